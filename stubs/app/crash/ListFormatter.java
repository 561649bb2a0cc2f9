/*
 * Stand-in for the Firebase list formatter that CallKey uses in toString.
 */
package app.crash;

import java.util.List;

final class ListFormatter {
    static String format(List<String> keys) {
        return String.join(",", keys);
    }
}
