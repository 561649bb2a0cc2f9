package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    /** MFDCPlayer opens with its layout and prepares its player on MfdcApp's .m3u8 stream as HLS. */
    @Test
    public void onlinePlayerOpensOnTheStream() {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setPlaylistName("1");
        app.setNotificationTitle("2");
        app.setAccountName("Film One");
        app.setSearchQuery("http://127.0.0.1:9/hls/film_one.m3u8");

        ActivityController<MFDCPlayer> controller = Robolectric.buildActivity(MFDCPlayer.class).setup();
        MFDCPlayer screen = controller.get();
        MediaItem item = ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem();
        assertEquals(app.getSearchQuery(), item.playbackProperties.uri.toString());
        assertEquals(MimeTypes.APPLICATION_M3U8, item.playbackProperties.mimeType);
        assertEquals("Film One", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_play_back_speed)).getText().toString());
        assertNotNull(screen.findViewById(R.id.exo_progress));
        assertEquals(4, ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).getMenu().size());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        controller.pause().stop().destroy();
    }

    /** OnlinePlayer loads MfdcApp's live page (appKey) in its HTML5WebView, landscape and secure. */
    @Test
    public void webPlayerLoadsTheLivePage() {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setPlaylistName("1");
        app.setAppKey("https://live.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=abc&filmname=Film One");

        OnlinePlayer screen = Robolectric.buildActivity(OnlinePlayer.class).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        HTML5WebView webView = (HTML5WebView) frame.getChildAt(0);
        assertEquals(app.getAppKey(), shadowOf((WebView) webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /** ChromeCast opens with its layout and its route selector for the app's receiver; offline it says so. */
    @Test
    public void castScreenOpens() {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.setApiKey("vod");
        app.setAccountName("Film One");

        ChromeCast screen = Robolectric.buildActivity(ChromeCast.class).setup().get();
        assertEquals("Film One", ((TextView) screen.findViewById(R.id.chromeCast_filmName)).getText().toString());
        assertNotNull(screen.findViewById(R.id.filmPoster));
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());
        Menu menu = ((Toolbar) screen.findViewById(R.id.mr_toolbar)).getMenu();
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item_online));
        assertTrue(provider.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast(screen.getString(R.string.app_id))));
    }

    /** TestFile shows the mfdc_player layout. */
    @Test
    public void testFileOpens() {
        TestFile screen = Robolectric.buildActivity(TestFile.class).setup().get();
        assertNotNull(screen.findViewById(R.id.player_view));
    }
}
