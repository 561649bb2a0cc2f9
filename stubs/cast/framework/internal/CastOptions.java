/*
 * Stand-in for play-services-cast-framework 21.0.1's CastOptions, whose 11-argument constructor
 * CastOptionsCreator calls (the served 18.1.0 has another one): a plain holder of the options.
 */
package cast.framework.internal;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

/**
 * A plain holder: unlike the library's public, parcelable CastOptions, this package-private stub
 * has no getters or builder and writes nothing to a parcel, so its fields are only read directly
 * within the package.
 */
final class CastOptions {
    final String receiverApplicationId;
    final List<String> supportedNamespaces;
    final boolean stopReceiverApplicationWhenEndingSession;
    final LaunchOptions launchOptions;
    final boolean resumeSavedSession;
    final CastMediaOptions castMediaOptions;
    final boolean enableReconnectionService;
    final double volumeDeltaBeforeIceCreamSandwich;
    final boolean enableIpv6Support;
    final boolean outputSwitcherEnabled;
    final boolean transferToLocalEnabled;

    CastOptions(String receiverApplicationId, List<String> supportedNamespaces,
            boolean stopReceiverApplicationWhenEndingSession, LaunchOptions launchOptions,
            boolean resumeSavedSession, CastMediaOptions castMediaOptions, boolean enableReconnectionService,
            double volumeDeltaBeforeIceCreamSandwich, boolean enableIpv6Support, boolean outputSwitcherEnabled,
            boolean transferToLocalEnabled) {
        this.receiverApplicationId = receiverApplicationId;
        this.supportedNamespaces = supportedNamespaces;
        this.stopReceiverApplicationWhenEndingSession = stopReceiverApplicationWhenEndingSession;
        this.launchOptions = launchOptions;
        this.resumeSavedSession = resumeSavedSession;
        this.castMediaOptions = castMediaOptions;
        this.enableReconnectionService = enableReconnectionService;
        this.volumeDeltaBeforeIceCreamSandwich = volumeDeltaBeforeIceCreamSandwich;
        this.enableIpv6Support = enableIpv6Support;
        this.outputSwitcherEnabled = outputSwitcherEnabled;
        this.transferToLocalEnabled = transferToLocalEnabled;
    }
}
