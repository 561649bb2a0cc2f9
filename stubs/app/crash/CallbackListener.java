/*
 * Stand-in for the Firebase listener type that Registration holds.
 */
package app.crash;

interface CallbackListener {
}
