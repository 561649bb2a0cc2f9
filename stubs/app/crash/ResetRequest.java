/*
 * Stand-in for the Firebase measurement reset request.
 */
package app.crash;

final class ResetRequest {
}
