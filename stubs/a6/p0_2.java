/*
 * Stand-in for play-services-cast's (R8-renamed) Cast client implementation.
 */
package a6;

public class p0_2 {
}
