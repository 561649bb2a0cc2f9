/*
 * Stand-in for play-services-cast's (R8-renamed) MediaSeekOptions and its Builder.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class j_2 {
    final long position;
    final int resumeState;
    final JSONObject customData;

    private j_2(a_2 b) {
        position = b.position;
        resumeState = b.resumeState;
        customData = b.customData;
    }

    public static final class a_2 {
        private long position;
        private int resumeState;
        private JSONObject customData;

        public a_2 d(long value) { position = value; return this; }
        public a_2 e(int value) { resumeState = value; return this; }
        public a_2 b(JSONObject value) { customData = value; return this; }
        public j_2 a() { return new j_2(this); }
    }
}
