/*
 * Stand-in for play-services-cast's (R8-renamed) JoinOptions-like callback type.
 */
package v5;

public class z_2 {
}
