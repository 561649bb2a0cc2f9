/*
 * Stand-in for play-services-cast's internal binder proxy base: the same proxy as the old
 * basement name zzev, under the names the Cast pieces call, without the checked exception.
 */
package com.google.android.gms.internal.cast;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzev;

public class BaseProxy extends zzev {
    protected BaseProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    protected final Parcel obtainAndWriteInterfaceToken() {
        return zzbc();
    }

    protected final Parcel transactAndReadException(int code, Parcel data) {
        try {
            return zza(code, data);
        } catch (RemoteException e) {
            // Here a RemoteException turns unchecked; the library's proxy throws it as is.
            throw new IllegalStateException(e);
        }
    }
}
