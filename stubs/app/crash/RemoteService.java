/*
 * Stand-in for the Firebase measurement remote service interface.
 */
package app.crash;

import android.os.RemoteException;

interface RemoteService {
    void resetData(ResetRequest request) throws RemoteException;
}
