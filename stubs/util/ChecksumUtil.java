/*
 * Stand-in for the Airpay SDK's checksum helper (the SDK is not served): the SHA-256 of the text,
 * in lower-case hex (the second argument, the checksum kind, is 1 where the app calls it).
 */
package util;

import java.security.MessageDigest;

public class ChecksumUtil {
    public static String generate(String text, int kind) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
