/*
 * Binder callback interface through which the remote side reports session info, status and error
 * codes, session start results, and application connect and disconnect events. Every method may
 * throw RemoteException because each call can cross a process boundary.
 */
package cast.framework.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public interface IRemoteSessionCallbacks extends IInterface {
    void onSessionInfo(Bundle bundle) throws RemoteException;

    void onStatusChanged(int i) throws RemoteException;

    void onErrorCode(int i) throws RemoteException;

    void onSessionStarted(ConnectionResult result) throws RemoteException;

    void onApplicationConnected(ApplicationMetadata metadata, String str, String str2, boolean z) throws RemoteException;

    void onApplicationDisconnected(boolean z, int i) throws RemoteException;
}
