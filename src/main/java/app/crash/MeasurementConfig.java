/*
 * Keeps the measurement state of one app id: identifiers, timestamps, counters and flags, each
 * with plain accessors. Every method, and the constructor, asserts through the owner's thread
 * checker that it runs on the expected thread. Setters compare the new value with the stored one
 * and OR any difference into a shared dirty flag, which stays raised until clearChanged.
 * incrementEventIndex raises the flag unconditionally and wraps the index at the int limit.
 */
package app.crash;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

final class MeasurementConfig
{
	/**
	 * Source of the thread checker that every method asserts against, and of the logger used when
	 * the event index wraps.
	 */
	private final MeasurementContext owner;

	/**
	 * Set once in the constructor after a non-empty check; it is the only field with no setter.
	 */
	private final String appId;

	/**
	 * String fields start null, and their setters store whatever they are given. Only the app
	 * instance id setter normalizes, turning an empty string into null.
	 */
	private String gmpAppId;

	private String firebaseName;

	private String appInstanceId;

	private String firebaseInstanceId;

	private String appInstanceToken;

	private String adId;

	private String appVersion;

	/**
	 * Time and counter fields default to 0 until set. No setter checks their sign, their range or
	 * their order relative to each other.
	 */
	private long firstOpenTime;

	private long lastVisitTime;

	private long lastEngagementTime;

	private long sessionStartTime;

	private long sessionCount;

	private long firstInstallTime;

	private long lastEventTime;

	private long lastPurchaseTime;

	private long lastSessionTime;

	private long lastAdTime;

	private long lastCampaignTime;

	private long lastNotificationTime;

	private long appStartCount;

	private long trialEndTime;

	/**
	 * Never negative: setEventIndex rejects values below 0, and incrementEventIndex wraps to 0
	 * past Integer.MAX_VALUE, though setEventIndex itself accepts larger longs.
	 */
	private long eventIndex;

	/**
	 * Both flags default to false until their setters run.
	 */
	private boolean optedOut;

	private boolean consentGranted;

	/**
	 * Dirty flag shared by all setters. Any stored value that differs raises it, and only
	 * clearChanged lowers it.
	 */
	private boolean changed;

	MeasurementConfig(MeasurementContext measurementContext, String appId) {
		super();
		Preconditions.checkNotNull(measurementContext);
		Preconditions.checkNotEmpty(appId);
		this.owner = measurementContext;
		this.appId = appId;
		// Runs after both checks and both assignments, so construction itself is bound to the
		// checker's thread.
		this.owner.getThreadChecker().assertOnThread();
	}

	public final void setAdId(String adId)
	{
		this.owner.getThreadChecker().assertOnThread();
		// The |= keeps the flag raised once any earlier change set it, so a later assignment equal
		// to the stored value cannot clear it. The comparison uses StringUtils.areEqual.
		this.changed |= !StringUtils.areEqual(this.adId, adId);
		this.adId = adId;
	}

	public final long getEventIndex()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.eventIndex;
	}

	public final void setGmpAppId(String gmpAppId)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= !StringUtils.areEqual(this.gmpAppId, gmpAppId);
		this.gmpAppId = gmpAppId;
	}

	public final void setAppInstanceId(String instanceId)
	{
		this.owner.getThreadChecker().assertOnThread();
		String s = instanceId;
		// Empty input becomes null before the comparison. Since the field can never hold an empty
		// string, passing "" while null is stored counts as no change.
		if (TextUtils.isEmpty(instanceId))
		{
			s = null;
		}
		this.changed |= !StringUtils.areEqual(this.appInstanceId, s);
		this.appInstanceId = s;
	}

	public final void setLastSessionTime(long lastSessionTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		// Longs are compared with !=, so any different value, smaller ones included, marks a
		// change.
		this.changed |= this.lastSessionTime != lastSessionTime;
		this.lastSessionTime = lastSessionTime;
	}

	/** Returns the current value and clears it. */
	public final String takeFirebaseName()
	{
		this.owner.getThreadChecker().assertOnThread();
		final String s = this.firebaseName;
		// Clearing goes through setFirebaseName, so taking a non-null name raises the dirty flag.
		// The caller receives the name that was stored before.
		this.setFirebaseName(null);
		return s;
	}

	public final void setEventIndex(long eventIndex)
	{
		// The argument check comes before the thread assertion. A negative index therefore throws
		// IllegalArgumentException even on the wrong thread, and leaves both the index and the
		// flag untouched.
		Preconditions.checkArgument(eventIndex >= 0);
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.eventIndex != eventIndex);
		this.eventIndex = eventIndex;
	}

	public final long getLastPurchaseTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastPurchaseTime;
	}

	public final boolean isOptedOut()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.optedOut;
	}

	public final String getAppInstanceToken()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.appInstanceToken;
	}

	public final void setAppInstanceToken(String appInstanceToken)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= !StringUtils.areEqual(this.appInstanceToken, appInstanceToken);
		// Tokens are stored as given, with no normalization of empty strings, unlike the app
		// instance id.
		this.appInstanceToken = appInstanceToken;
	}

	public final void setFirstOpenTime(long firstOpenTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.firstOpenTime != firstOpenTime);
		this.firstOpenTime = firstOpenTime;
	}

	public final long getLastNotificationTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastNotificationTime;
	}

	public final void setLastNotificationTime(long lastNotificationTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastNotificationTime != lastNotificationTime);
		this.lastNotificationTime = lastNotificationTime;
	}

	public final String getAppId()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.appId;
	}

	public final void setLastAdTime(long lastAdTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastAdTime != lastAdTime);
		this.lastAdTime = lastAdTime;
	}

	public final void setFirstInstallTime(long firstInstallTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.firstInstallTime != firstInstallTime);
		this.firstInstallTime = firstInstallTime;
	}

	public final void setLastVisitTime(long lastVisitTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastVisitTime != lastVisitTime);
		this.lastVisitTime = lastVisitTime;
	}

	public final void setSessionCount(long sessionCount)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.sessionCount != sessionCount);
		this.sessionCount = sessionCount;
	}

	public final long getLastCampaignTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastCampaignTime;
	}

	public final void setLastPurchaseTime(long lastPurchaseTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastPurchaseTime != lastPurchaseTime);
		this.lastPurchaseTime = lastPurchaseTime;
	}

	public final void setTrialEndTime(long trialEndTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.trialEndTime != trialEndTime);
		this.trialEndTime = trialEndTime;
	}

	public final String getAdId()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.adId;
	}

	/** Advances the event index, wrapping to 0 once it would exceed the int range. */
	public final void incrementEventIndex()
	{
		this.owner.getThreadChecker().assertOnThread();
		long n = this.eventIndex + 1;
		// Example: from 2147483647 the next value, 2147483648, exceeds the limit, so a warning
		// with the formatted app id is logged and the index becomes 0. A larger value stored
		// earlier through setEventIndex also wraps to 0 here.
		if (n > 2147483647L)
		{
			this.owner.getLogger().warning().log("Bundle index overflow. appId", LogFormat.format(this.appId));
			n = 0;
		}
		// Raised unconditionally because the new index always differs from the old one: it either
		// grows by one or drops to 0 from at least the int limit.
		this.changed = true;
		this.eventIndex = n;
	}

	public final String getGmpAppId()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.gmpAppId;
	}

	public final void setLastEngagementTime(long lastEngagementTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastEngagementTime != lastEngagementTime);
		this.lastEngagementTime = lastEngagementTime;
	}

	public final long getLastEventTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastEventTime;
	}

	public final void setConsentGranted(boolean consentGranted)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.consentGranted != consentGranted);
		this.consentGranted = consentGranted;
	}

	public final long getSessionCount()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.sessionCount;
	}

	public final long getSessionStartTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.sessionStartTime;
	}

	public final String getFirebaseInstanceId()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.firebaseInstanceId;
	}

	public final long getLastVisitTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastVisitTime;
	}

	public final void setOptedOut(boolean optedOut)
	{
		this.owner.getThreadChecker().assertOnThread();
		// Boolean setters follow the same pattern, so the flag rises only when the stored value
		// actually flips.
		this.changed |= (this.optedOut != optedOut);
		this.optedOut = optedOut;
	}

	public final String getFirebaseName()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.firebaseName;
	}

	public final void setFirebaseName(String firebaseName)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= !StringUtils.areEqual(this.firebaseName, firebaseName);
		this.firebaseName = firebaseName;
	}

	public final void setSessionStartTime(long sessionStartTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.sessionStartTime != sessionStartTime);
		this.sessionStartTime = sessionStartTime;
	}

	public final void setAppVersion(String appVersion)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= !StringUtils.areEqual(this.appVersion, appVersion);
		this.appVersion = appVersion;
	}

	public final long getAppStartCount()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.appStartCount;
	}

	public final void setAppStartCount(long appStartCount)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.appStartCount != appStartCount);
		this.appStartCount = appStartCount;
	}

	public final long getTrialEndTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.trialEndTime;
	}

	public final long getLastAdTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastAdTime;
	}

	public final long getLastSessionTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastSessionTime;
	}

	public final void setLastEventTime(long lastEventTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastEventTime != lastEventTime);
		this.lastEventTime = lastEventTime;
	}

	public final void setLastCampaignTime(long lastCampaignTime)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= (this.lastCampaignTime != lastCampaignTime);
		this.lastCampaignTime = lastCampaignTime;
	}

	public final void setFirebaseInstanceId(String firebaseInstanceId)
	{
		this.owner.getThreadChecker().assertOnThread();
		this.changed |= !StringUtils.areEqual(this.firebaseInstanceId, firebaseInstanceId);
		this.firebaseInstanceId = firebaseInstanceId;
	}

	public final boolean isConsentGranted()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.consentGranted;
	}

	public final long getFirstInstallTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.firstInstallTime;
	}

	public final String getAppVersion()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.appVersion;
	}

	public final void clearChanged()
	{
		this.owner.getThreadChecker().assertOnThread();
		// Lowering the flag undoes no values; the fields keep whatever the setters stored.
		this.changed = false;
	}

	public final String getAppInstanceId()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.appInstanceId;
	}

	public final long getLastEngagementTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.lastEngagementTime;
	}

	public final long getFirstOpenTime()
	{
		this.owner.getThreadChecker().assertOnThread();
		return this.firstOpenTime;
	}
}
