/*
 * Stand-in for the Firebase measurement string helper.
 */
package app.crash;

import android.text.TextUtils;

final class StringUtils {
    static boolean areEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
