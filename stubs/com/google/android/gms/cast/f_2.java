/*
 * Stand-in for play-services-cast's (R8-renamed) MediaLoadRequestData and its Builder.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class f_2 {
    final MediaInfo mediaInfo;
    final boolean autoplay;
    final long currentTime;
    final long[] activeTrackIds;
    final JSONObject customData;

    private f_2(a_2 b) {
        mediaInfo = b.mediaInfo;
        autoplay = b.autoplay;
        currentTime = b.currentTime;
        activeTrackIds = b.activeTrackIds;
        customData = b.customData;
    }

    public static final class a_2 {
        private MediaInfo mediaInfo;
        private boolean autoplay;
        private long currentTime;
        private long[] activeTrackIds;
        private JSONObject customData;

        public a_2 j(MediaInfo value) { mediaInfo = value; return this; }
        public a_2 e(boolean value) { autoplay = value; return this; }
        public a_2 h(long value) { currentTime = value; return this; }
        public a_2 b(long[] value) { activeTrackIds = value; return this; }
        public a_2 i(JSONObject value) { customData = value; return this; }
        public f_2 a() { return new f_2(this); }
    }
}
