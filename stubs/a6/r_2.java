/*
 * Stand-in for play-services-cast's (R8-renamed) media control channel; each request is handed to
 * its callback, as no receiver is connected here.
 */
package a6;

import com.google.android.gms.cast.f_2;
import com.google.android.gms.cast.j_2;

import org.json.JSONObject;

public final class r_2 {
    public void O(t_2 callback, f_2 loadRequest) { callback.sent = "load"; }
    public void P(t_2 callback, JSONObject customData) { callback.sent = "pause"; }
    public void Q(t_2 callback, JSONObject customData) { callback.sent = "play"; }
    public void k(t_2 callback, j_2 seekOptions) { callback.sent = "seek"; }
    public void m(t_2 callback, double volume, JSONObject customData) { callback.sent = "volume"; }
}
