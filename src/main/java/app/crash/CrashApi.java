/*
 * Binder interface for a remote crash service. It initializes with a wrapped context, optionally
 * with a result callback, then logs timestamped events with a Bundle of params, sets the user id
 * and user properties, toggles collection and reports whether measurement is enabled. Every call
 * can throw RemoteException.
 */
package app.crash;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;

import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

@Hide
public interface CrashApi extends IInterface {
	void setUserProperties(List<String> userProperties)
		throws RemoteException;

	boolean isMeasurementEnabled()
		throws RemoteException;

	void logEvent(String eventName, long timestampMillis, Bundle eventParams)
		throws RemoteException;

	void initializeWithCallback(IObjectWrapper wrappedContext, ResultCallback callback)
		throws RemoteException;

	void initialize(IObjectWrapper wrappedContext)
		throws RemoteException;

	void setCollectionEnabled(boolean enabled)
		throws RemoteException;

	void setUserId(String userId)
		throws RemoteException;
}
