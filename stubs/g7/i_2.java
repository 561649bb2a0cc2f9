/*
 * Stand-in for play-services-tasks' (R8-renamed) TaskCompletionSource: c is setResult.
 */
package g7;

public class i_2 {
    Object result;

    public void c(Object value) { result = value; }
}
