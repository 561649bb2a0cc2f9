/*
 * Registers the client's listener stub with the connected cast service, asks the service for a
 * status update, and then completes the task with a null result.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RegisterListenerCall implements RemoteCall<CastGmsClient, TaskCompletionSource<Void>> {

    public final CastClient client;
    public RegisterListenerCall(CastClient client) {
        this.client = client;
    }

    @Override
    public final void accept(CastGmsClient connection, TaskCompletionSource<Void> completion) {
        connection.getService().registerListener(this.client.listenerStub);
        connection.getService().requestStatus();
        // The task completes as soon as both calls return, without waiting for any status to
        // arrive. If either call throws, this line is skipped.
        completion.setResult(null);
    }
}
