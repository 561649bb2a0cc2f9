/*
 * Stand-in for play-services-cast's internal protobuf output stream over a byte array.
 */
package com.google.android.gms.internal.cast;

public final class CodedOutputStream {
    private final byte[] buffer;
    private int position;

    private CodedOutputStream(byte[] buffer) {
        this.buffer = buffer;
    }

    public static CodedOutputStream newInstance(byte[] buffer) {
        return new CodedOutputStream(buffer);
    }

    public void checkNoSpaceLeft() {
        // No method here advances position, so any non-empty buffer throws.
        if (position != buffer.length) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }
}
