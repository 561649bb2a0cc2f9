/*
 * Stand-in for play-services-cast's (R8-renamed) request callback: keeps the last request sent.
 */
package a6;

public final class t_2 {
    String sent;
}
