/*
 * Runnable that reports a timeout to its CrashService, passing the timestamp captured at
 * construction.
 */
package app.crash;

final class TimeoutTask implements Runnable
{
	private CrashService owner;

	private long timestamp;

	TimeoutTask(CrashService owner, long timestamp)
	{
		this.owner = owner;
		this.timestamp = timestamp;
	}

	@Override
	public final void run()
	{
		this.owner.onTimeout(this.timestamp);
	}
}
