/*
 * Builds request text piece by piece: joining formatParam results gives, for example,
 * "amount=80&currency=INR&", with each value inserted unchanged.
 */
package payment;

/** Small helpers for the card checkout's request text. */
public class RequestParams {
    /** The value itself, or "" when it is null. */
    public static Object orEmpty(Object value) {
        return value == null ? "" : value;
    }

    /** One form parameter followed by "&", as "key=value&". */
    public static String formatParam(String key, String value) {
        return key + "=" + value + "&";
    }
}
