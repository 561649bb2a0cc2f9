/*
 * Stand-in for play-services' (R8-renamed) RemoteCall: a call run on a client with its
 * completion source.
 */
package f6;

public interface i_2 {
    void accept(Object client, Object completion);
}
