/*
 * Stand-in for an old play-services name (zzev) of the binder proxy base: writes the interface
 * token and runs transactions on the remote binder.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Wraps a remote binder: zzbc starts a request parcel with the interface token, and zza transacts,
 * rethrows remote exceptions and hands back the reply.
 */
public class zzev implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zzev(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel zzbc() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final Parcel zza(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final void zzb(int code, Parcel data) throws RemoteException {
        zza(code, data).recycle();
    }
}
