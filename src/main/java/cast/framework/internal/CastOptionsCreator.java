/*
 * Rebuilds a CastOptions from a Parcel written in the SafeParcel layout. createFromParcel reads
 * the object header to learn where the object ends, then walks field headers up to that position
 * and dispatches on each field id to the matching typed reader. Fields that never appear keep
 * their defaults, so absent data yields null references, false flags and a zero volume delta.
 * newArray supplies the typed array that Parcelable needs for arrays of this object.
 */
package cast.framework.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CastOptionsCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
        // Returns the parcel position just past this object. The loop below stops there rather
        // than at the end of the whole parcel, because other data may follow.
        int end = SafeParcelReader.validateObjectHeader(source);
        // These defaults hold for any field id that is missing. For example, a parcel carrying
        // only fields 2 and 4 yields an object with that id and flag set, and every other value
        // null, false or 0.
        String receiverApplicationId = null;
        ArrayList<String> supportedNamespaces = null;
        boolean stopReceiverApplicationWhenEndingSession = false;
        LaunchOptions launchOptions = null;
        boolean resumeSavedSession = false;
        CastMediaOptions castMediaOptions = null;
        boolean enableReconnectionService = false;
        double volumeDeltaBeforeIceCreamSandwich = 0;
        boolean enableIpv6Support = false;
        boolean outputSwitcherEnabled = false;
        boolean transferToLocalEnabled = false;
        while (source.dataPosition() < end) {
            // Each header packs a field id together with size information, which the typed readers
            // use to consume exactly that field's bytes.
            int intHeader = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(intHeader)) {
                case 2:
                    receiverApplicationId = SafeParcelReader.createString(source, intHeader);
                    continue;
                case 3:
                    supportedNamespaces = SafeParcelReader.createStringList(source, intHeader);
                    continue;
                case 4:
                    stopReceiverApplicationWhenEndingSession = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 5:
                    launchOptions = SafeParcelReader.createParcelable(source, intHeader, LaunchOptions.CREATOR);
                    continue;
                case 6:
                    resumeSavedSession = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 7:
                    castMediaOptions = SafeParcelReader.createParcelable(source, intHeader, CastMediaOptions.CREATOR);
                    continue;
                case 8:
                    enableReconnectionService = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 9:
                    volumeDeltaBeforeIceCreamSandwich = SafeParcelReader.readDouble(source, intHeader);
                    continue;
                case 10:
                    enableIpv6Support = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 11:
                    outputSwitcherEnabled = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 12:
                    transferToLocalEnabled = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                default:
                    // Ids outside 2 to 12, including 1, are stepped over using the size in their
                    // header, so extra fields from a writer do not stop the read.
                    SafeParcelReader.skipUnknownField(source, intHeader);
            }
        }
        // Throws if reading ran past the declared end, which means the header sizes and the data
        // disagree.
        SafeParcelReader.ensureAtEnd(source, end);
        // The argument order must match the CastOptions constructor's parameter order. Several
        // booleans sit next to each other, so swapping two of them would still compile.
        return new CastOptions(receiverApplicationId, supportedNamespaces, stopReceiverApplicationWhenEndingSession, launchOptions, resumeSavedSession, castMediaOptions, enableReconnectionService, volumeDeltaBeforeIceCreamSandwich, enableIpv6Support, outputSwitcherEnabled, transferToLocalEnabled);
    }
    
    @Override
    public final Object[] newArray(int size) {
        return new CastOptions[size];
    }
}
