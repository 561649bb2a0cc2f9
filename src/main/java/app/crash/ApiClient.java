package app.crash;

import android.content.Context;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

/**
 * Makes GoogleApi's constructor public and adds no behaviour of its own.
 */
public final class ApiClient<O extends Api.ApiOptions> extends GoogleApi<O> {
    public ApiClient(Context context, Api<O> api, O options, StatusExceptionMapper exceptionMapper) {
        super(context, api, options, exceptionMapper);
    }
}
