/*
 * Stand-in for play-services-cast's internal protobuf-lite message type.
 */
package com.google.android.gms.internal.cast;

import java.io.IOException;

public abstract class MessageLite {
    public abstract int getSerializedSize();

    public abstract void writeTo(CodedOutputStream output) throws IOException;
}
