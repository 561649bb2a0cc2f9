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
        // Returns the end position of this object; the loop reads fields until the parcel reaches
        // it.
        int i = SafeParcelReader.validateObjectHeader(source);
        // These defaults stand for fields absent from the parcel: null, false or 0.
        String str = null;
        ArrayList<String> arrayList = null;
        boolean flag4 = false;
        LaunchOptions launchOptions = null;
        boolean flag6 = false;
        CastMediaOptions mediaOptions = null;
        boolean flag8 = false;
        double dd = 0;
        boolean flag10 = false;
        boolean flag11 = false;
        boolean flag12 = false;
        while (source.dataPosition() < i) {
            int intHeader = SafeParcelReader.readHeader(source);
            // Fields may arrive in any order; each is matched by its id.
            switch (SafeParcelReader.getFieldId(intHeader)) {
                case 2:
                    str = SafeParcelReader.createString(source, intHeader);
                    continue;
                case 3:
                    arrayList = SafeParcelReader.createStringList(source, intHeader);
                    continue;
                case 4:
                    flag4 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 5:
                    launchOptions = SafeParcelReader.createParcelable(source, intHeader, LaunchOptions.CREATOR);
                    continue;
                case 6:
                    flag6 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 7:
                    mediaOptions = SafeParcelReader.createParcelable(source, intHeader, CastMediaOptions.CREATOR);
                    continue;
                case 8:
                    flag8 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 9:
                    dd = SafeParcelReader.readDouble(source, intHeader);
                    continue;
                case 10:
                    flag10 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 11:
                    flag11 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                case 12:
                    flag12 = SafeParcelReader.readBoolean(source, intHeader);
                    continue;
                default:
                    // Unknown ids are skipped rather than rejected, so parcels carrying extra
                    // fields still read.
                    SafeParcelReader.skipUnknownField(source, intHeader);
            }
        }
        // Confirms reading stopped exactly at the object end.
        SafeParcelReader.ensureAtEnd(source, i);
        // Argument order must match the CastOptions constructor; fields 2 to 12 map to these in
        // order.
        return new CastOptions(str, arrayList, flag4, launchOptions, flag6, mediaOptions, flag8, dd, flag10, flag11, flag12);
    }
    
    @Override
    public final Object[] newArray(int size) {
        return new CastOptions[size];
    }
}
