/*
 * Stand-in for play-services' (R8-renamed) GoogleApiClient type.
 */
package e6;

public class f_2 {
}
