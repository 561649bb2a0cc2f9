/*
 * Stand-in for play-services-cast's (R8-renamed) GmsClient of the Cast client.
 */
package a6;

public class q0_2 extends h6.c_2 {
}
