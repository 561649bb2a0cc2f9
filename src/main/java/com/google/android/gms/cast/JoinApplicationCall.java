/*
 * Wraps a join-application request as a RemoteCall. The constructor keeps the client, session id
 * and namespace, and accept, called with the connected service, passes them along with the
 * connection and the completion source to the client's joinApplication.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class JoinApplicationCall implements RemoteCall<CastGmsClient, TaskCompletionSource<Void>> {

    public final CastClient client;
    public final String sessionId;
    public final String namespace;
    public JoinApplicationCall(CastClient client, String sessionId, String namespace, JoinCallback callback) {
        this.client = client;
        this.sessionId = sessionId;
        this.namespace = namespace;
    }

    @Override
    public final void accept(CastGmsClient connection, TaskCompletionSource<Void> completion) {
        // Delegates to the client with session id and namespace, and null as the third argument.
        this.client.joinApplication(this.sessionId, this.namespace, null, connection, completion);
    }
}
