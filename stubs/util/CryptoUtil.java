/*
 * Stand-in for the Airpay SDK's request encryption (the SDK is not served). The SDK encrypts with
 * the merchant's keys (res/values ekey/dkey, empty placeholders here, and no key is made), so this
 * stand-in only carries the text Base64-encoded (UTF-8, no line breaks): no secrecy. The backend
 * stand-in reads and answers "enc" the same way.
 */
package util;

import android.app.Activity;
import android.util.Base64;

public class CryptoUtil {
    public static String encrypt(String text, Activity activity) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String decrypt(String text, Activity activity) throws Exception {
        return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
    }
}
