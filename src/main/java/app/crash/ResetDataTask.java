/*
 * Runnable that asks the owner's RemoteService to reset data with the stored request. It logs an
 * error if the service is absent or if the remote call throws.
 */
package app.crash;

import android.os.RemoteException;

final class ResetDataTask implements Runnable
{
	private ServiceConnector owner;

	private ResetRequest request;

	ResetDataTask(ServiceConnector connectedListener, ResetRequest request) {
		this.owner = connectedListener;
		this.request = request;
	}

	@Override
	public final void run()
	{
		final RemoteService service = owner.service;
		if (service == null)
		{
			this.owner.getLogger().error().log("Failed to reset data on the service; null service");
			return;
		}
		try
		{
			service.resetData(request);
		}
		catch (RemoteException remoteException)
		{
			owner.getLogger().error().log("Failed to reset data on the service", remoteException);
		}
		// Reached after success or after a RemoteException, but not for a null service, which
		// returns before the owner is notified.
		owner.onResetFinished();
	}
}
