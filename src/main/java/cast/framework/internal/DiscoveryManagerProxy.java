/*
 * Client proxy for the remote discovery manager. It sends calls over the given IBinder under the
 * interface descriptor passed to BaseProxy.
 */
package cast.framework.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.cast.BaseProxy;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class DiscoveryManagerProxy extends BaseProxy implements IDiscoveryManager {
    
    DiscoveryManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.framework.IDiscoveryManager");
    }
    
    @Override
    public final IObjectWrapper getDiscoveryWrapper() {
        // Writes the interface token and sends transaction code 5, which must match the code the
        // remote side assigns to this call. It then turns the returned binder into an
        // IObjectWrapper before recycling the reply parcel.
        Parcel data = obtainAndWriteInterfaceToken();
        Parcel result = transactAndReadException(5, data);
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return wrapper;
    }
}
