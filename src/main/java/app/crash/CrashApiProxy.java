/*
 * Implements CrashApi on the client side of a binder. Each call is marshalled into a Parcel
 * obtained from zzbc and sent under the interface descriptor passed to the superclass. All methods
 * but one write their arguments, hand the Parcel to zzb and read nothing back.
 * isMeasurementEnabled instead sends through zza and reads a boolean from the reply.
 */
package app.crash;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzev;
import com.google.android.gms.internal.zzex;

import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder proxy for the remote crash API; the numbers passed to the transact helpers are transaction codes.
 */
public final class CrashApiProxy extends zzev
		implements CrashApi
{
	CrashApiProxy(IBinder wrapped)
	{
		super(wrapped, "com.google.firebase.crash.internal.IFirebaseCrashApi");
	}

	@Override
	public final void setUserProperties(List<String> list)
			throws RemoteException
	{
		Parcel parcel = zzbc();
		parcel.writeStringList(list);
		zzb(11, parcel);
	}

	@Override
	public final boolean isMeasurementEnabled()
			throws RemoteException
	{
		Parcel reply = zza(9, zzbc());
		boolean result = zzex.zza(reply);
		// Recycled only after the boolean is read, which returns the reply to Android's Parcel
		// pool.
		reply.recycle();
		return result;
	}

	@Override
	public final void logEvent(String eventName, long timestampMillis, Bundle bundle)
			throws RemoteException
	{
		Parcel parcel = zzbc();
		parcel.writeString(eventName);
		parcel.writeLong(timestampMillis);
		// Writes follow the parameter order, and a Parcel is read back in the order it was
		// written, so reordering these lines breaks the call.
		zzex.zza(parcel, bundle);
		zzb(7, parcel);
	}

	@Override
	public final void initializeWithCallback(IObjectWrapper wrappedContext, ResultCallback callback) throws RemoteException
	{
		Parcel parcel = zzbc();
		zzex.zza(parcel, wrappedContext);
		zzex.zza(parcel, callback);
		zzb(1, parcel);
	}

	@Override
	public final void initialize(IObjectWrapper wrappedContext) throws RemoteException
	{
		Parcel parcel = zzbc();
		zzex.zza(parcel, wrappedContext);
		zzb(5, parcel);
	}

	@Override
	public final void setUserId(String userId) throws RemoteException
	{
		Parcel parcel = zzbc();
		parcel.writeString(userId);
		zzb(6, parcel);
	}

	@Override
	public final void setCollectionEnabled(boolean flag) throws RemoteException
	{
		Parcel parcel = zzbc();
		zzex.zza(parcel, flag);
		zzb(10, parcel);
	}
}
