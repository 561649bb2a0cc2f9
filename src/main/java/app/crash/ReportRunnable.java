/*
 * Deferred dispatch of one event to the owner's event bridge. When run, it sends the event name
 * with no payload if the package name is null. Otherwise it builds a payload carrying the origin,
 * package name and timestamp.
 */
package app.crash;

final class ReportRunnable implements Runnable
{
	private EventSink owner;

	private String packageName;

	private String eventName;

	private String origin;

	private long timestamp;

	ReportRunnable(EventSink owner, String packageName, String eventName, String origin, long timestamp)
	{
		this.owner = owner;
		this.packageName = packageName;
		this.eventName = eventName;
		this.origin = origin;
		this.timestamp = timestamp;
	}

	@Override
	public final void run()
	{
		// A null package name drops the payload even when an origin and timestamp were supplied.
		if (this.packageName == null)
		{
			this.owner.service.getEventBridge().dispatch(this.eventName, null);
		} else {
			final EventPayload payload = new EventPayload();
			payload.origin = this.origin;
			payload.packageName = this.packageName;
			payload.timestamp = this.timestamp;
			this.owner.service.getEventBridge().dispatch(this.eventName, payload);
		}
	}
}
