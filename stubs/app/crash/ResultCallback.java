/*
 * Stand-in for the Firebase Crash service's result callback binder interface.
 */
package app.crash;

import android.os.IInterface;

public interface ResultCallback extends IInterface {
}
