/*
 * Supplies the Cast framework's configuration when it builds CastContext. The receiver id is read
 * from string resources on each call, so the cast target can be changed in resources alone.
 */
package com.lanmevio;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * The Cast options that CastContext reads through the manifest: the receiver application that
 * ChromeCast casts to (R.string.app_id), and no other session providers.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.app_id)).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
