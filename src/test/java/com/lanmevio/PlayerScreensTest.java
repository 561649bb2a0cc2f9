/*
 * Drives the app's player screens under Robolectric and checks what each one shows, plays, stores
 * and opens. Every test starts from setUp, which resets Backend, gives MfdcApp a known device,
 * phone, film and content mode, and clears its statics and the media router. play() builds an
 * MFDCPlayer for a stream URL and records its controller in opened; closeScreens later walks that
 * list to release the players. Helpers reach into a screen's ExoPlayer, its event listener, its
 * search adapter and the history table. waitFor alternates idling the main looper with real
 * sleeps, so results that come from background threads can arrive. webm() writes a minimal WebM
 * file so that track selection can run without a network.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Each test builds its own screens, and opened is the only link between them and teardown.
 */
@RunWith(AppTestRunner.class)
public class PlayerScreensTest {
    /**
     * The runner's application, cast to MfdcApp; the screens read their settings from its setters,
     * so they are set before a screen is built.
     */
    private MfdcApp app;
    /**
     * Controllers built through play() and the recreated cast screen. Screens built straight from
     * Robolectric.buildActivity are not listed here, so closeScreens leaves them alone.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Backend is reset before anything else, because later tests assert on Backend.requests
        // and record ownership through Backend.own.
        Backend.reset();
        // Picasso.get() takes its context from PicassoProvider, so the provider is created under
        // the app's authority before any screen asks for a poster.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setDeviceId("demo-verified");
        app.setPhoneNumber("9000000001");
        app.setFilmName("Nongallamdai");
        app.setContentMode("1");
        // MfdcApp's statics outlive a test: the ad flag off, no resume spot, no "you may play" list, no other title
        app.setNotificationTitle("2");
        app.setPlayerTitle("");
        app.setDeviceName("");
        app.setCastType("");
        MfdcApp.resumeWindow = 0;
        MfdcApp.resumePosition = 0;
        MfdcApp.premiereData = "";
        forgetMediaRouter();
        // AsyncTask's serial executor serves the whole run: a task left running by an earlier test's screen would hold up this test's
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void closeScreens() {
        // stops the players they started
        for (ActivityController<?> controller : opened) {
            // Runs the lifecycle in its normal order, so each screen's onPause, onStop and
            // onDestroy get their chance to release what they hold. A test that already removed
            // and closed its controller is not closed twice.
            controller.pause().stop().destroy();
        }
        forgetMediaRouter();
    }

    /** AndroidX's MediaRouter keeps one router per process, which Robolectric doesn't reset; its framework router it does. */
    private static void forgetMediaRouter() {
        // Clearing the static router makes the next MediaRouter.getInstance build a fresh one. If
        // the field cannot be found, the test fails at once instead of running on with a router
        // left over from an earlier test.
        try {
            Field global = MediaRouter.class.getDeclaredField("sGlobal");
            global.setAccessible(true);
            global.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** MFDCPlayer picks the source by the stream: HLS for .m3u8 and for a TV channel, the ad before the film, else by type. */
    @Test
    public void playerPlaysTheStreamAsItsKind() {
        // A film URL ending in .m3u8 is expected to play as HLS, with content mode "1" from setUp.
        String film = "https://vod.example/hls/HBV101.m3u8";
        assertEquals(MimeTypes.APPLICATION_M3U8, items(play(film)).get(0).playbackProperties.mimeType);

        // Content mode "100" marks a TV channel: the channel URL has no .m3u8 suffix and is still
        // given the HLS type.
        app.setContentMode("100");
        String channel = "https://vod.example/live/CH01";
        MediaItem tv = items(play(channel)).get(0);
        assertEquals(channel, tv.playbackProperties.uri.toString());
        assertEquals(MimeTypes.APPLICATION_M3U8, tv.playbackProperties.mimeType);

        app.setContentMode("1");
        // With the notification title "1" and the ad URL in nextPageToken, the playlist holds two
        // items: the ad first, then the film.
        app.setNotificationTitle("1");
        app.setNextPageToken(Backend.setting("AdUrl"));
        List<MediaItem> adThenFilm = items(play(film));
        assertEquals(2, adThenFilm.size());
        assertEquals(Backend.setting("AdUrl"), adThenFilm.get(0).playbackProperties.uri.toString());
        assertEquals(film, adThenFilm.get(1).playbackProperties.uri.toString());

        // The title goes back to "2" so the remaining streams are picked by their suffix alone.
        app.setNotificationTitle("2");
        assertEquals(MimeTypes.APPLICATION_MPD, items(play("https://vod.example/dash/HBV101.mpd")).get(0).playbackProperties.mimeType);
        MediaItem progressive = items(play("https://vod.example/cast/HBV101.mp4")).get(0);
        assertEquals("https://vod.example/cast/HBV101.mp4", progressive.playbackProperties.uri.toString());
        // For the .mp4 stream no type is set, which leaves ExoPlayer to work the format out from
        // the URI.
        assertNull(progressive.playbackProperties.mimeType);
    }

    /** The film's title and the device id are shown; when ready it resumes at tblPlayerHistory's spot and saves it every 10 s. */
    @Test
    public void playerResumesFromTheHistoryAndKeepsItUpToDate() throws Exception {
        DbTools db = new DbTools();
        // Seeds a history row at position 0 for the film set in setUp. Only a later write by the
        // player can turn it into "5000".
        db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('Nongallamdai','0','0')");
        // what PlayOptionDialog read from tblPlayerHistory before it opened the player
        MfdcApp.resumePosition = 5000;
        // Taken before the screen opens, so the count after it closes can be compared with this
        // baseline.
        long writers = historyWriters();
        MFDCPlayer screen = play("https://vod.example/hls/HBV101.m3u8");
        assertEquals("Nongallamdai", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("demo-verified", ((TextView) screen.findViewById(R.id.marquee)).getText().toString());
        assertEquals("demo-verified", ((TextView) screen.findViewById(R.id.scrolltext)).getText().toString());

        // the device's decoders are absent here, so the player's listener is told that the film is ready
        listenerOf(screen).onPlayerStateChanged(true, Player.STATE_READY);
        // The listener's seek puts the player at MfdcApp.resumePosition, here 5000 ms.
        assertEquals(5000, playerOf(screen).getCurrentPosition());
        assertEquals("Resume...", ShadowToast.getTextOfLatestToast());

        // The writer saves every 10 s, so 15 s leaves room for one write.
        waitFor(() -> "5000".equals(historyPosition(db)), 15000);
        assertEquals("5000", historyPosition(db));

        // closed, the screen stops its history writer
        opened.remove(0).pause().stop().destroy();
        // The writer thread may end a little after onDestroy, so the count is polled until it
        // drops back.
        waitFor(() -> historyWriters() <= writers, 5000);
        assertTrue(historyWriters() <= writers);
    }

    /** The players' history writers running in this JVM (MFDCPlayer's own threads). */
    private static long historyWriters() {
        // Counts threads whose class is MFDCPlayer or a class nested in it, since nested classes'
        // names start with the outer name. A writer that is a plain Thread running a Runnable
        // would not be counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(MFDCPlayer.class.getName())).count();
    }

    /** Rewind and forward move 10 s, the speed button goes 1x..5x and back, full screen turns to landscape and back. */
    @Test
    public void playerControlsSeekChangeSpeedAndTurnTheScreen() {
        MFDCPlayer screen = play("https://vod.example/hls/HBV101.m3u8");
        SimpleExoPlayer player = playerOf(screen);
        // From 30000 ms, one forward tap gives 40000 and two back taps give 20000.
        player.seekTo(30000);
        screen.findViewById(R.id.img_fwd).performClick();
        assertEquals(40000, player.getCurrentPosition());
        screen.findViewById(R.id.img_bwd).performClick();
        screen.findViewById(R.id.img_bwd).performClick();
        assertEquals(20000, player.getCurrentPosition());

        TextView speed = screen.findViewById(R.id.tv_play_back_speed);
        // Starting at 1x, each tap adds one up to 5 and then wraps to 1. The label and the
        // player's speed are checked to match exactly, with a delta of 0.
        for (String next : new String[]{"2", "3", "4", "5", "1"}) {
            speed.performClick();
            assertEquals(next, speed.getText().toString());
            assertEquals(Float.parseFloat(next), player.getPlaybackParameters().speed, 0f);
        }

        View fullScreen = screen.findViewById(R.id.img_full_screen_enter_exit);
        // Entering full screen asks for landscape and hides the bottom bar. The second tap must
        // undo both.
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_navigation).getVisibility());
        // the device turns as asked; the next tap returns to portrait
        shadowOf(screen.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_navigation).getVisibility());
    }

    /** Once the film's tracks are known, the quality button opens the track selection dialog for the video tracks. */
    @Test
    public void qualityButtonOpensTheTrackSelection() throws IOException {
        // A local WebM file lets the player read its tracks without any server. Its one video
        // track is 320x240.
        MFDCPlayer screen = play(Uri.fromFile(webm(app.getCacheDir())).toString());
        View quality = screen.findViewById(R.id.img_setting);
        // The button is tapped again on every round, because a tap made before the tracks are
        // known opens no dialog.
        waitFor(() -> {
            quality.performClick();
            return ShadowDialog.getLatestDialog() != null;
        }, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Select Video Resolution", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        TrackSelectionView tracks = dialog.findViewById(R.id.exo_track_selection_view);
        // The last child of the selection view is expected to be the file's single video track,
        // labelled with its size.
        assertEquals("320 \u00d7 240", ((TextView) tracks.getChildAt(tracks.getChildCount() - 1)).getText().toString());
    }

    /** A stream the server hasn't got fails, and the player shows the app's message. */
    @Test
    public void playerErrorShowsTheAppsMessage() throws Exception {
        MFDCPlayer screen = play("https://vod.example/hls/HBV999.m3u8");
        // The failure reaches the player on its own thread, so the test waits up to 20 s for
        // getPlayerError.
        waitFor(() -> playerOf(screen).getPlayerError() != null, 20000);
        TextView message = screen.findViewById(R.id.exo_error_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(screen.getString(R.string.error_generic), message.getText().toString());

        // play again after the error: a new player, the failed one released
        SimpleExoPlayer failed = playerOf(screen);
        // The release flag is hooked onto the failed player before the tap, because the tap is
        // what releases it.
        boolean[] released = whenReleased(failed);
        screen.findViewById(R.id.exo_play).performClick();
        // Idling the main looper lets the posted rebuild run before the player reference is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playerOf(screen) != failed);
        assertTrue(released[0]);

        // a live stream fallen behind its window starts again on a new player too
        SimpleExoPlayer behind = playerOf(screen);
        released = whenReleased(behind);
        // Passes the error through a fresh instance of the screen's listener class. This checks
        // the screen's reaction without needing a real live stream.
        listenerOf(screen).onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playerOf(screen) != behind);
        assertTrue(released[0]);
    }

    private static boolean[] whenReleased(SimpleExoPlayer player) {
        // A one-element array because the anonymous listener can only capture an effectively final
        // variable; it flips the slot when the player is released.
        boolean[] released = new boolean[1];
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        return released;
    }

    /** The "you may play" list shows MfdcApp.premiereData's films, newest last; a poster opens ProductView, casting an unbought film PurchaseDialog. */
    @Test
    public void youMayPlayListOpensTheFilmOrThePurchase() {
        // The JSON lists Nongallamdai first and Imagi Laija second. Row 0 then shows Imagi Laija,
        // so the list is shown in reverse order.
        MfdcApp.premiereData = "{\"tblProgramList\":[{\"ProductName\":\"Nongallamdai\",\"Image\":\"nongallamdai.png\",\"MRP\":\"Rs. 150.0 /-\",\"PCode\":\"HBV101\"},"
                + "{\"ProductName\":\"Imagi Laija\",\"Image\":\"imagi_laija.png\",\"MRP\":\"Rs. 150.0 /-\",\"PCode\":\"HBV104\"}],\"resultCount\":[{\"status\":\"Ok\"}]}";
        MFDCPlayer screen = play("https://vod.example/hls/HBV101.m3u8");
        RecyclerView list = screen.findViewById(R.id.recycler_view_youmay_play);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Imagi Laija", ((TextView) row.findViewById(R.id.filmName)).getText().toString());
        // The price "Rs. 150.0 /-" is shown as "150".
        assertEquals("150", ((TextView) row.findViewById(R.id.Pricing)).getText().toString());

        row.findViewById(R.id.filmPoster).performClick();
        Intent[] started = new Intent[1];
        // The poster's click reaches ProductView only after background work, so the started intent
        // is polled for. The assignment inside the lambda keeps the intent that was found.
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000);
        assertEquals(ProductView.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Imagi Laija", app.getFilmName());

        // the row's menu: Cast; the device hasn't bought the film, so the server says no
        row.findViewById(R.id.menu_item_raw).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        ListAdapter items = menu.getAdapter();
        // Item 1 of the row's popup menu is Cast. The click needs the item's view, position and
        // id, as a real tap would pass them.
        assertEquals(screen.getString(R.string.product_cast), items.getItem(1).toString());
        menu.performItemClick(items.getView(1, null, menu), 1, items.getItemId(1));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mydevice_ok) != null, 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mydevice_ok));
        // The registration request must name the film URL-encoded, with %20 for the space, and end
        // with the chromecast flag.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api.aspx?rid=onlinedeviceRegistration") && r.contains("filmname=Imagi%20Laija") && r.endsWith("&chromecast=chromecast")));

        // shared before its poster has come: the text goes without the picture
        Picasso.get().cancelRequest((ImageView) row.findViewById(R.id.filmPoster));
        ((ImageView) row.findViewById(R.id.filmPoster)).setImageDrawable(null);
        row.findViewById(R.id.menu_item_raw).performClick();
        menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Share is found by its id rather than its position. performItemClick accepts a null view
        // because only the position and id are used.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.shareFilm) {
                menu.performItemClick(null, i, R.id.shareFilm);
            }
        }
        // The started intent is the chooser; the ACTION_SEND intent it wraps is kept in
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The search box suggests every stored film to a subscriber (device name "0"), else only the films outside the subscription. */
    @Test
    public void searchSuggestsTheStoreFilmsTheDeviceMaySee() {
        DbTools db = new DbTools();
        // tblStoreItems as Startup stores the catalogue
        db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,aid INTEGER,p_image TEXT,p_name TEXT,price TEXT,"
                + "quality TEXT,upload_date TEXT,Description TEXT,Category TEXT,Subscription TEXT,HitPoint INTEGER,Casting TEXT", "tblStoreItems");
        // Three films: two with Subscription 'Off' and Imagi Laija with 'On'.
        db.execSql("insert into tblStoreItems(aid,p_name,Description,Subscription)values(101,'Nongallamdai','Family Drama','Off')");
        db.execSql("insert into tblStoreItems(aid,p_name,Description,Subscription)values(104,'Imagi Laija','Romance','On')");
        db.execSql("insert into tblStoreItems(aid,p_name,Description,Subscription)values(105,'Sanaleibak Ama','Classic Drama','Off')");

        // Device name "0" gets all three films, in reverse order of insertion and aid. Each entry
        // is the name, "- " and the description.
        app.setDeviceName("0");
        assertEquals(List.of("Sanaleibak Ama- Classic Drama", "Imagi Laija- Romance", "Nongallamdai- Family Drama"),
                suggestions(play("https://vod.example/hls/HBV101.m3u8")));
        // Any other device name drops the 'On' film, which leaves the two 'Off' films in the same
        // order.
        app.setDeviceName("1");
        assertEquals(List.of("Sanaleibak Ama- Classic Drama", "Nongallamdai- Family Drama"),
                suggestions(play("https://vod.example/hls/HBV101.m3u8")));
        // With the table empty, a new screen's adapter is empty too, not null.
        db.execSql("delete from tblStoreItems");
        assertEquals(List.of(), suggestions(play("https://vod.example/hls/HBV101.m3u8")));
    }

    /** Back once warns, back again within 2 s stops the film and returns to the home screen. */
    @Test
    public void backTwiceReturnsHome() {
        MFDCPlayer screen = play("https://vod.example/hls/HBV101.m3u8");
        // The first back only warns; the screen must still be running.
        screen.onBackPressed();
        assertEquals("Click Again To Get Exit...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The second back comes at once, well inside the 2 s window.
        screen.onBackPressed();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000);
        assertEquals(NavigationMainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Returning home stops the film and leaves the player idle.
        assertEquals(Player.STATE_IDLE, playerOf(screen).getPlaybackState());
    }

    /** The bottom bar opens search, support, the playlist page and orders as on the home screen; the menu's search opens Search_Activity, minimize picture-in-picture. */
    @Test
    public void bottomBarAndMenuOpenTheirScreens() {
        MFDCPlayer screen = play("https://vod.example/hls/HBV101.m3u8");
        Menu bar = ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).getMenu();
        bar.performIdentifierAction(R.id.search, 0);
        assertEquals(Search_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        bar.performIdentifierAction(R.id.help, 0);
        // Help opens a dialog, recognised by its spinner.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner1));
        bar.performIdentifierAction(R.id.myPlayList, 0);
        Intent playlist = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playlist.getAction());
        assertEquals(Uri.parse("https://store.example/download"), playlist.getData());
        bar.performIdentifierAction(R.id.trackOrder, 0);
        assertEquals(Browser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The order page is opened through Browser, with the device id and phone number from setUp
        // in its URL.
        assertEquals("https://store.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=demo-verified&phoneno=9000000001", app.getBrowserUrl());

        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Tapping the SearchView's own search button also starts Search_Activity, the same as the
        // bottom bar.
        menu.findItem(R.id.menuSearch).getActionView().findViewById(R.id.search_button).performClick();
        assertEquals(Search_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.minimize);
        assertTrue(screen.isInPictureInPictureMode());
    }

    /** OnlinePlayer loads MfdcApp's live page (webPlayerUrl) in its HTML5WebView, landscape and immersive; secure only for mode "1". */
    @Test
    public void webPlayerLoadsTheLivePage() {
        app.setWebPlayerUrl("https://live.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=https://vod.example/hls/HBL201.m3u8&filmname=Loktak Kumsi");
        // Not added to opened, so this screen stays open after the test.
        OnlinePlayer screen = Robolectric.buildActivity(OnlinePlayer.class).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        HTML5WebView webView = (HTML5WebView) frame.getChildAt(0);
        assertEquals(app.getWebPlayerUrl(), shadowOf((WebView) webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // Immersive means the decor view's flags include SYSTEM_UI_FLAG_FULLSCREEN.
        assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Content mode "1" from setUp turns on FLAG_SECURE; mode "0" below leaves it off.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        app.setContentMode("0");
        OnlinePlayer open = Robolectric.buildActivity(OnlinePlayer.class).setup().get();
        assertEquals(0, open.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** ChromeCast gets a bought film's stream from api_chromecast.aspx and a channel's from api_tv_chromecast.aspx, with name and poster. */
    @Test
    public void castScreenGetsTheStreamForAFilmAndAChannel() {
        // The active network is given Wi-Fi capabilities before the cast screen is built.
        online();
        // Records the device as having bought the film, because the stream lookup is for bought
        // films.
        Backend.own("demo-verified", "Nongallamdai");
        app.setCastType("vod");
        // videoUrl is static, so it is cleared first; this way the wait sees this screen's answer,
        // not the previous one.
        ChromeCast.videoUrl = "";
        ChromeCast film = Robolectric.buildActivity(ChromeCast.class).setup().get();
        // The stream and the poster arrive separately, so the wait needs both.
        waitFor(() -> !ChromeCast.videoUrl.isEmpty() && isPoster(film), 15000);
        assertEquals("https://vod.example/cast/HBV101.mp4", ChromeCast.videoUrl);
        assertEquals("Nongallamdai", ((TextView) film.findViewById(R.id.chromeCast_filmName)).getText().toString());
        assertEquals("Nongallamdai", ((TextView) film.findViewById(R.id.CastName)).getText().toString());
        assertTrue(Backend.requests().contains("GET /p_images/Nongallamdai.png"));

        // The "tvchannel" cast type switches the lookup to the channel API, keyed by the film name
        // set just after.
        app.setCastType("tvchannel");
        app.setFilmName("Manipur News FREE");
        ChromeCast.videoUrl = "";
        ChromeCast channel = Robolectric.buildActivity(ChromeCast.class).setup().get();
        waitFor(() -> !ChromeCast.videoUrl.isEmpty() && isPoster(channel), 15000);
        assertEquals(Backend.channel("Manipur News FREE").stream, ChromeCast.videoUrl);
        assertTrue(Backend.requests().contains("GET /p_images/manipur_news.png"));
        assertTrue(Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api_tv_chromecast.aspx?filmname=Manipur%20News%20FREE&key=")));
    }

    /** Its cast button looks for the app's receiver; picking a Cast device starts the Cast connection, which fails without Google Play services. */
    @Test
    public void castScreenConnectsToThePickedDevice() throws Exception {
        app.setCastType("");
        ActivityController<ChromeCast> controller = Robolectric.buildActivity(ChromeCast.class).setup();
        // recreate swaps the activity held by the controller, so get() returns the new screen.
        opened.add(controller.recreate()); // turned: the new screen alone hears the router
        ChromeCast screen = controller.get();
        // before a device is picked, the remote's buttons do nothing
        for (int button : new int[]{R.id.buttonForWard, R.id.buttonBackWard, R.id.buttonVolumeUp, R.id.buttonVolumeDown}) {
            // These taps must neither throw nor finish the screen while no device is picked.
            screen.findViewById(button).performClick();
        }
        String category = CastMediaControlIntent.categoryForCast(screen.getString(R.string.app_id));
        Menu menu = ((Toolbar) screen.findViewById(R.id.mr_toolbar)).getMenu();
        // The route button's selector must ask for the Cast category of the app's receiver id, or
        // Cast devices would not be offered.
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item_online));
        assertTrue(provider.getRouteSelector().hasControlCategory(category));

        // a Cast device on the network, as Google Play services' route provider would publish it
        Constructor<CastDevice> device = CastDevice.class.getDeclaredConstructor(String.class, String.class, String.class, String.class,
                String.class, int.class, List.class, int.class, int.class, String.class, String.class, int.class, String.class, byte[].class, String.class);
        device.setAccessible(true);
        Bundle extras = new Bundle();
        // putInBundle stores the device in the route's extras, where Cast code looks it up with
        // CastDevice.getFromBundle.
        device.newInstance("tv-1", "192.168.1.20", "Living Room TV", "Chromecast", "1.0", 8009, Collections.emptyList(), 1, 0, null, null, -1, null, null, null)
                .putInBundle(extras);
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        // The empty body makes an anonymous subclass whose only job is to publish the one route
        // below.
        MediaRouteProvider castRoutes = new MediaRouteProvider(app) {
        };
        castRoutes.setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("tv-1", "Living Room TV")
                .addControlFilter(filter).setExtras(extras).build()).build());
        MediaRouter router = MediaRouter.getInstance(app);
        router.addProvider(castRoutes);
        // A snapshot of the existing clients, so that only a client created by the selection is
        // counted.
        List<GoogleApiClient> before = new ArrayList<>(GoogleApiClient.getAllClients());
        // Idling lets the router take in the provider's descriptor before its routes are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.getName().equals("Living Room TV")) {
                route.select();
            }
        }
        // Lets the screen's router callback handle the selection before the clients are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        GoogleApiClient cast = null;
        int casts = 0;
        for (GoogleApiClient client : GoogleApiClient.getAllClients()) {
            if (client.hasApi(Cast.API) && !before.contains(client)) {
                cast = client;
                casts++;
            }
        }
        // Exactly one new client with the Cast API shows the selection started one connection, not
        // several.
        assertEquals(1, casts);
        GoogleApiClient connection = cast;
        waitFor(() -> !connection.isConnecting(), 10000);
        assertFalse(cast.isConnecting());
        assertFalse(cast.isConnected());
        // The connection ends unconnected, and GooglePlayServicesUtil logs that the services are
        // missing; the screen stays open regardless.
        assertTrue(ShadowLog.getLogsForTag("GooglePlayServicesUtil").stream().anyMatch(l -> l.msg.contains("missing")));
        assertFalse(screen.isFinishing());
    }

    /** TestFile shows the player layout. */
    @Test
    public void testFileOpensWithItsLayout() {
        TestFile screen = Robolectric.buildActivity(TestFile.class).setup().get();
        assertNotNull(screen.findViewById(R.id.player_view));
        assertNotNull(screen.findViewById(R.id.recycler_view_youmay_play));
    }

    private MFDCPlayer play(String stream) {
        // The URL is set before the build, because the screen reads it while being created.
        app.setStreamUrl(stream);
        ActivityController<MFDCPlayer> controller = Robolectric.buildActivity(MFDCPlayer.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private static SimpleExoPlayer playerOf(MFDCPlayer screen) {
        // The view's player is cast to SimpleExoPlayer so tests can seek, read speed, add
        // analytics listeners and compare instances.
        return (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    private static List<MediaItem> items(MFDCPlayer screen) {
        Player player = playerOf(screen);
        List<MediaItem> items = new ArrayList<>();
        // Copies the playlist in play order; for the ad case, index 0 is the ad.
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            items.add(player.getMediaItemAt(i));
        }
        return items;
    }

    /** The player's own event listener (MFDCPlayer.PlayerEventListener), as ExoPlayer calls it. */
    private static Player.EventListener listenerOf(MFDCPlayer screen) throws Exception {
        // PlayerEventListener is an inner class, so its constructor takes the enclosing MFDCPlayer
        // as its only parameter. The instance is new and not registered with the player, so calls
        // on it reach only the screen.
        Constructor<?> listener = Class.forName(MFDCPlayer.class.getName() + "$PlayerEventListener").getDeclaredConstructor(MFDCPlayer.class);
        listener.setAccessible(true);
        return (Player.EventListener) listener.newInstance(screen);
    }

    private static String historyPosition(DbTools db) {
        Cursor cursor = db.rawQuery("Select PlayPosition from tblPlayerHistory where ProductName='Nongallamdai'");
        // Returns null when the film has no row, and otherwise the first row's position as text.
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    private static List<String> suggestions(MFDCPlayer screen) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        // The suggestions are read straight from the search box's adapter, so no query has to be
        // typed.
        ListAdapter adapter = ((SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((String) adapter.getItem(i));
        }
        return out;
    }

    private void online() {
        // Only capabilities are set, on the network already reported as active; nothing else about
        // connectivity changes.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** The poster came from the server: the stand-in's posters are 96 px wide, the placeholder and error images 48 px. */
    private static boolean isPoster(ChromeCast screen) {
        ImageButton poster = screen.findViewById(R.id.filmPoster);
        // A drawable that is not a BitmapDrawable is never counted as a poster, whatever its size.
        return poster.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() != 48;
    }

    private static void waitFor(BooleanSupplier done, long millis) {
        try {
            // Each round runs 50 ms of looper time, then sleeps 20 ms so background threads can
            // progress. With 10000 ms that is at most about 500 rounds. It returns quietly when
            // time runs out, which is why callers assert again afterwards.
            for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A WebM film with one 320x240 VP8 video track and one frame: enough for the player to learn its tracks. */
    private static File webm(File dir) throws IOException {
        byte[] frame = new byte[104];
        frame[0] = (byte) 0x81; // track 1, time 0
        frame[3] = (byte) 0x80; // key frame
        // The file is a header element followed by one segment holding the info, the track and a
        // cluster with a single block.
        byte[] file = concat(ebml(0x1A45DFA3, ebml(0x4282, "webm".getBytes())),
                ebml(0x18538067,
                        ebml(0x1549A966, ebml(0x2AD7B1, number(1000000))),
                        ebml(0x1654AE6B, ebml(0xAE, ebml(0xD7, number(1)), ebml(0x83, number(1)), ebml(0x86, "V_VP8".getBytes()),
                                ebml(0xE0, ebml(0xB0, number(320)), ebml(0xBA, number(240))))),
                        ebml(0x1F43B675, ebml(0xE7, number(0)), ebml(0xA3, frame))));
        // Always written as film.webm in the given folder, replacing any earlier file.
        File webm = new File(dir, "film.webm");
        try (FileOutputStream out = new FileOutputStream(webm)) {
            out.write(file);
        }
        return webm;
    }

    /** An EBML element: its id, its size in 8 bytes, its content. */
    private static byte[] ebml(int id, byte[]... content) {
        // The content parts are joined first, because the size written before them is their total
        // length.
        byte[] data = concat(content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            // Only the id's leading zero bytes are skipped, and write keeps just the low 8 bits.
            // For 0x4282 this writes 0x42 then 0x82.
            if ((id >>> shift) != 0) {
                out.write(id >>> shift);
            }
        }
        // The OR sets the length marker so the first size byte is 0x01, which tells a reader that
        // the size takes 8 bytes. For the four bytes of "webm" this gives 01 00 00 00 00 00 00 04.
        out.writeBytes(ByteBuffer.allocate(8).putLong(data.length | 0x0100000000000000L).array());
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static byte[] number(long value) {
        // Always 8 bytes, big-endian: 320 becomes 00 00 00 00 00 00 01 40.
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /**
     * Joins the parts in argument order; with no parts it returns an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
