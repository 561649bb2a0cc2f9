/*
 * Stand-in for play-services-basement's (R8-renamed) BaseGmsClient: getService() is I().
 */
package h6;

public class c_2 {
    private final Object service = new a6.g_2();

    public Object I() {
        return service;
    }
}
