/*
 * Robolectric tests drive the drawer activity NavigationMainActivity and its home fragment
 * MainActivity against the Backend test server, checking which rows, dialogs and next screens each
 * device state produces. setUp clears Backend and the static MfdcApp fields and forces a Wi-Fi
 * connection. Each test then seeds what Startup would leave with startedAs, builds the shell with
 * openHome, and acts through helpers that tap rows, popup menus and the bottom bar. Background
 * steps end by posting to the main looper, so every check on their outcome goes through waitFor or
 * nextStarted, which keep idling that looper until the condition holds.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The drawer shell and its home screen, run against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class HomeScreensTest {
    /**
     * The Robolectric application cast to MfdcApp. Screens hand values to one another through it
     * (device id, phone, stream URL, browser URL, product fields), so tests both seed it and read
     * from it what a tap left for the next screen.
     */
    private MfdcApp app;

    @Before
    public void setUp() {
        // Runs first so that requests, registrations and device changes from an earlier test can't
        // leak into counts such as the three ReadSubscriptionStatus calls checked later.
        Backend.reset();
        // Picasso.get() takes its context from PicassoProvider, which Robolectric does not start
        // on its own, so the provider is registered by hand under the authority the app's manifest
        // gives it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        // Every test starts online; only the drawer test switches the connection off, near its
        // end.
        online(true);
        // app-wide state is static: each test starts from what a fresh run holds
        MfdcApp.pageCount = 0;
        MfdcApp.screenOrientation = 0;
        MfdcApp.muted = 1; // the promo player then stays down after an error instead of being rebuilt
        // An empty media base URL means the device was not reported as new; the registration test
        // sets "new" to take the other path.
        app.setMediaBaseUrl("");
        // The promo test shows that this field carries the splash screen's AdUrl; clearing it
        // keeps an earlier test's ad from playing.
        app.setNextPageToken("");
    }

    /**
     * With on false the capabilities carry no transport at all. The app reads that as having no
     * connection, which the drawer test confirms with its "No Internet!" toast.
     */
    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Runs the main looper (and its clock) until the condition holds: background steps post their last step there. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 s. Each round sleeps so worker threads can progress,
        // then advances the paused looper's clock by 50 ms so delayed posts run as well as ready
        // ones.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A condition that is still false after the last round fails the test here rather than
        // letting a later assertion fail less clearly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * What Startup leaves for a verified device before it opens the home screen: the device's id, phone and
     * membership as the stand-in reports them, and the catalogue synced into tblStoreItems by Startup's own sync.
     */
    private void startedAs(String did) {
        Backend.Device d = Backend.device(did);
        app.setDeviceId(did);
        app.setPhoneNumber(d.phone);
        // The app keeps membership in the device-name field: "0" for a device with a plan, "1" for
        // one without.
        app.setDeviceName(d.subscribed() ? "0" : "1");
        // Only the instance is built, with no lifecycle call, so Startup's own start-up flow never
        // runs; the product sync is called directly to fill the catalogue table the home rows
        // read.
        Robolectric.buildActivity(Startup.class).get().syncProductDetails("");
    }

    /** Opens the drawer shell and waits for the home screen's refresh (channels, subscription status). */
    private static NavigationMainActivity openHome() throws InterruptedException {
        // setup() runs create, start and resume. The home fragment's refresh shows the static
        // MainActivity.progressDialog, so that dialog must exist by the time setup returns, and
        // its closing marks the end of the refresh.
        NavigationMainActivity shell = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        waitFor(() -> !MainActivity.progressDialog.isShowing());
        return shell;
    }

    /**
     * The next screen the app starts (the SMS permission request that a premiere tap makes on the way is passed
     * over), once the progress dialog of the step that started it has closed, as a user must wait for it.
     */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        // A one-element array, so the lambda can keep the intent it has found from one round of
        // waitFor to the next.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Takes started intents off the queue until a non-permission one is found. A
            // permission request is set back to null so the loop pulls the next intent, and once
            // an intent is held no more are consumed on later rounds.
            while (next[0] == null && (next[0] = shadowOf(from).getNextStartedActivity()) != null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction())) {
                next[0] = null;
            }
            // The intent alone is not enough: a progress dialog still showing means the step that
            // started the screen is still running, and later checks would see its state
            // half-written.
            return next[0] != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        });
        return next[0];
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        // Started intents name their target through a ComponentName, so the class names are
        // compared, not the Class objects.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static View item(RecyclerView row, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there first and the looper idled so layout happens. The view is
        // recycled on the next scroll, so read it before scrolling again.
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads filmName at every adapter position in order, scrolling to each one, so the list
     * reflects the whole adapter and not just the rows on screen.
     */
    private static List<String> titles(Activity shell, int rowId) {
        RecyclerView row = shell.findViewById(rowId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            titles.add(text(item(row, i), R.id.filmName));
        }
        return titles;
    }

    /** Taps the row's menu button and picks the item from the popup that opens. */
    private static void choose(View film, int itemId) {
        film.findViewById(R.id.menu_item_raw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu shows its items in a ListView whose adapter returns MenuItemImpl, so each
        // entry's item id can be matched against the one asked for.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItemImpl) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A fresh row view from the adapter is passed so that the list's click listener
                // receives a real view, as it would from a touch.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static void tap(BottomNavigationView bar, int itemId) {
        // The bar's first child holds one item view per menu item, in menu order, so menu index i
        // maps to child i. Clicking that view goes through the bar's own selection listener.
        BottomNavigationMenuView items = (BottomNavigationMenuView) bar.getChildAt(0);
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (bar.getMenu().getItem(i).getItemId() == itemId) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    private static String fetch(String url) throws Exception {
        // Spaces are replaced first because browser URLs carry film names with spaces, which would
        // otherwise break the HTTP request line. The whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void homeRowsShowTheCatalogueAndAnUnsubscribedDeviceOnlyItsFreeFilms() throws Exception {
        // Paid, unsubscribed devices see the old-movies row only when some old film is free, so
        // marking the last such film as needing a plan leaves that row empty.
        Backend.film("Sanaleibak Ama").subscription = "On"; // no old film left for a device without a plan
        for (String show : new String[]{"HBL201", "HBL202", "HBL203", "HBL204"}) {
            // Setting every premiere's show a week back leaves nothing upcoming, so both the
            // premiere row and its header should be hidden.
            Backend.premiere(show).showTime = LocalDateTime.now().minusDays(7); // and no premiere still to come
        }
        // Without the invalidate an earlier test's cached poster would be served from memory, and
        // the GET awaited below would never reach Backend.
        Picasso.get().invalidate("https://app.example/p_images/ahingba_lamjao.png"); // loaded anew, not from an earlier test
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();

        Fragment host = shell.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainActivity);
        // The same catalogue appears in a different order in each row; the horror and sumang rows
        // each hold only films of their kind.
        assertEquals(Arrays.asList("Khongjom Lanmei", "Ahingba Lamjao", "Nongallamdai"), titles(shell, R.id.recycler_view_main_activity));
        assertEquals(Arrays.asList("Ahingba Lamjao", "Nongallamdai", "Khongjom Lanmei"), titles(shell, R.id.recycler_view_main_activity1));
        assertEquals(Arrays.asList("Ahingba Lamjao"), titles(shell, R.id.recycler_view_main_activity_horror));
        assertEquals(Arrays.asList("Khongjom Lanmei"), titles(shell, R.id.recycler_view_main_activity_sumang_kumhei));
        View film = item(shell.findViewById(R.id.recycler_view_main_activity_horror), 0);
        // An unsubscribed device sees the price and a BUY label; the subscriber test expects PLAY
        // in the same slot.
        assertEquals("HD", text(film, R.id.Quality));
        assertEquals("120", text(film, R.id.Pricing));
        assertEquals("BUY", text(film, R.id.buyBtn));
        waitFor(() -> Backend.requests().contains("GET /p_images/ahingba_lamjao.png"));
        // the empty old-movies and premiere rows are hidden with their headers
        assertEquals(0, ((RecyclerView) shell.findViewById(R.id.recycler_view_Old_Movies)).getAdapter().getItemCount());
        for (int id : new int[]{R.id.recycler_view_Old_Movies, R.id.textViewOldMovie, R.id.btnOldMovies,
                R.id.recycler_view_Premiere, R.id.textViewPremiere, R.id.btnPremiere}) {
            assertEquals(View.GONE, shell.findViewById(id).getVisibility());
        }
        // Only rows that are empty are hidden: the horror row has one film, so its button stays
        // visible.
        assertEquals(View.VISIBLE, shell.findViewById(R.id.btnHorror).getVisibility());
    }

    @Test
    public void myMovieAndMyPremiereRowsShowWhatTheDeviceOwns() throws Exception {
        startedAs("demo-subscriber"); // owns nothing
        NavigationMainActivity shell = openHome();
        // Hiding the My Premiere row is the refresh's last step, so waiting on it, and not only on
        // the progress dialog, means both owned rows have been decided.
        waitFor(() -> shell.findViewById(R.id.recycler_view_MyPremiere).getVisibility() == View.GONE); // the refresh's last step
        for (int id : new int[]{R.id.recycler_view_main_activity2, R.id.textView14, R.id.btnMyMovie,
                R.id.recycler_view_MyPremiere, R.id.textViewMyPremiere, R.id.btnMyPremiere}) {
            assertEquals(View.GONE, shell.findViewById(id).getVisibility());
        }

        startedAs("demo-verified"); // owns the film Nongallamdai and the premiere Loktak Kumsi
        // This Startup is created, unlike the one in startedAs, before its sync of owned content
        // copies the device's purchases into the local tables the owned rows read.
        Robolectric.buildActivity(Startup.class).create().get().syncActiveContent(); // Startup's sync of what it owns
        NavigationMainActivity owner = openHome();
        waitFor(() -> ((RecyclerView) owner.findViewById(R.id.recycler_view_MyPremiere)).getAdapter() != null);
        // The owned premiere is listed ahead of the owned film in the My Movie row, and it also
        // has its own row.
        assertEquals(Arrays.asList("Loktak Kumsi", "Nongallamdai"), titles(owner, R.id.recycler_view_main_activity2));
        assertEquals(Arrays.asList("Loktak Kumsi"), titles(owner, R.id.recycler_view_MyPremiere));
        View film = item(owner.findViewById(R.id.recycler_view_main_activity2), 1);
        film.findViewById(R.id.filmPoster).performClick();
        assertOpens(ProductView.class, nextStarted(owner));
        assertEquals("HBV101", app.getProductCode());
        // The request is cancelled and the image cleared so the share finds no bitmap. The
        // chooser's inner intent must then carry no stream extra while still being started.
        Picasso.get().cancelRequest((ImageView) film.findViewById(R.id.filmPoster)); // shared before its poster has come
        ((ImageView) film.findViewById(R.id.filmPoster)).setImageDrawable(null);
        choose(film, R.id.shareFilm);
        assertNull(((Intent) nextStarted(owner).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        item(owner.findViewById(R.id.recycler_view_MyPremiere), 0).findViewById(R.id.filmPoster).performClick();
        assertOpens(MFDCPlayer.class, nextStarted(owner));
        // A premiere the device owns plays at once: its poster opens the player with the
        // premiere's own stream URL, not its product page.
        assertEquals(Backend.premiere("HBL201").url, app.getStreamUrl());
    }

    @Test
    public void premiereAndPreBookingRowsAndAPremiereTapOpensItsProduct() throws Exception {
        // The row shows the price as the server wrote it, but a tap stores it with the decimal
        // part dropped ("55.00" shown, "55" kept), as the last checks show.
        Backend.premiere("HBL204").mrp = "55.00"; // two decimals, as a server may write them
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();

        RecyclerView premieres = shell.findViewById(R.id.recycler_view_Premiere);
        assertEquals(2, premieres.getAdapter().getItemCount());
        // Each premiere row item binds two premieres, one through the plain ids and one through
        // the ids ending in 1, so two items hold the four premieres.
        View pair = item(premieres, 0);
        assertEquals("Mapan Gi Ningthou", text(pair, R.id.filmName));
        assertEquals("HBL204", text(pair, R.id.PCode));
        assertEquals("Rs. 55.00/-", text(pair, R.id.free1));
        assertEquals("500", text(pair, R.id.left_value));
        assertEquals("Loktak Kumsi", text(pair, R.id.filmName1));
        // Show times are formatted as day/month/year with 24-hour time and seconds; pre-booking
        // rows below show only the release date.
        assertEquals(Backend.premiere("HBL201").showTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")),
                text(pair, R.id.Showtime1));
        RecyclerView preBookings = shell.findViewById(R.id.premiere_prebooking);
        assertEquals(2, preBookings.getAdapter().getItemCount());
        View preBooking = item(preBookings, 0);
        assertEquals("Yaiphabi Nongmei", text(preBooking, R.id.filmName));
        assertEquals(Backend.premiere("HBL301").releaseDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(preBooking, R.id.reasingDate));

        pair.findViewById(R.id.filmPoster).performClick();
        assertOpens(ProductView.class, nextStarted(shell));
        assertEquals("Mapan Gi Ningthou", app.getFilmName());
        assertEquals("HBL204", app.getProductCode());
        assertEquals("55", app.getPrice());
        assertEquals("500", app.getSeatsLeft());
    }

    @Test
    public void tvChannelsPlayWhenFreeAndAskForASubscriptionOtherwise() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();

        RecyclerView channels = shell.findViewById(R.id.recycler_view_TvChannel);
        // Nine channels are listed. The first is free and plays at once; the second requires a
        // plan.
        assertEquals(9, channels.getAdapter().getItemCount());
        View free = item(channels, 0);
        assertEquals("Manipur News FREE", text(free, R.id.filmName));
        free.findViewById(R.id.filmPoster).performClick();
        assertOpens(MFDCPlayer.class, nextStarted(shell));
        assertEquals(Backend.channel("CH01").stream, app.getStreamUrl());

        item(channels, 1).findViewById(R.id.filmPoster).performClick();
        // A channel that needs a plan only shows a toast on an unsubscribed device, and the queue
        // stays empty, so no screen opens.
        waitFor(() -> "Please Subscribe First...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(shell).getNextStartedActivity());
    }

    @Test
    public void aSubscriberIsAMemberWhoPlaysEveryChannel() throws Exception {
        startedAs("demo-subscriber");
        NavigationMainActivity shell = openHome();

        // startedAs already wrote "0"; the check confirms the home refresh kept it rather than
        // overwriting it.
        assertEquals("0", app.getDeviceName());
        assertEquals("BSUB", MfdcApp.pendingAction);
        // The activation dialog is the one with a yes button, and none was shown at any point, so
        // a subscribed device is never asked to activate.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btn_yes) != null));
        assertEquals("PLAY", text(item(shell.findViewById(R.id.recycler_view_main_activity), 0), R.id.buyBtn));
        View channel = item(shell.findViewById(R.id.recycler_view_TvChannel), 1);
        assertEquals("Loktak TV", text(channel, R.id.filmName));
        channel.findViewById(R.id.filmPoster).performClick();
        assertOpens(MFDCPlayer.class, nextStarted(shell));
        assertEquals(Backend.channel("CH02").stream, app.getStreamUrl());
    }

    @Test
    public void withoutAPlanTheActivationDialogOpensThePlansAndItsYesRechecksTheStatus() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();
        assertEquals("1", app.getDeviceName());
        Dialog activation = ShadowDialog.getLatestDialog();
        // The dialog is filled with the phone number startedAs stored for the device.
        assertEquals("9000000001", ((EditText) activation.findViewById(R.id.phoneValue)).getText().toString());
        activation.findViewById(R.id.subscribebtn).performClick();
        assertOpens(SubscriptionPlan.class, nextStarted(shell));
        // Choosing a plan opens the plan screen and also closes the dialog, so it won't be on
        // screen when the user comes back.
        waitFor(() -> !activation.isShowing());

        // on the next start the dialog shows again; the plan is paid meanwhile, and its yes finds it
        openHome();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(activation, second);
        // The plan is granted on Backend only after the second dialog is up, so only the yes tap
        // can learn of it.
        Backend.device("demo-verified").plan = "BSUB";
        Backend.device("demo-verified").planExpiry = LocalDate.now().plusDays(30);
        second.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> !second.isShowing());
        assertEquals("0", app.getDeviceName());
        assertEquals("BSUB", MfdcApp.pendingAction);
        // Three status reads: one from each of the two home refreshes and one from the yes tap.
        assertEquals(3, Backend.requests().stream().filter(r -> r.startsWith("SOAP ReadSubscriptionStatus")).count());
    }

    @Test
    public void thePromoPlaysTheVersionChecksAdUrlInALoopAndTheAudioButtonTogglesIt() throws Exception {
        // Marking the first launch as done lets the splash screen skip its intro and run the
        // version check, which stores the AdUrl setting where the promo player reads it.
        new app.films.FirstRunPrefs(app).setFirstTimeLaunch(false);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        String adUrl = Backend.setting("AdUrl");
        assertEquals(adUrl, app.getNextPageToken());
        startedAs("demo-verified");
        // Overrides setUp's muted value so that the player is built with sound and kept running.
        MfdcApp.muted = 0; // the sound is on when the app starts
        ActivityController<NavigationMainActivity> home = Robolectric.buildActivity(NavigationMainActivity.class).setup();
        NavigationMainActivity shell = home.get();
        waitFor(() -> !MainActivity.progressDialog.isShowing());

        SimpleExoPlayer promo = (SimpleExoPlayer) MainActivity.playerView.getPlayer();
        assertEquals(Uri.parse(adUrl), promo.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(MimeTypes.APPLICATION_M3U8, promo.getCurrentMediaItem().playbackProperties.mimeType);
        // the source loops: after its only window comes the same window again
        assertEquals(0, promo.getCurrentTimeline().getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false));
        waitFor(() -> Backend.requests().contains("GET /hls/promo.m3u8"));

        // Muting replaces nothing: the same player is silenced, told not to play and stopped,
        // which leaves it idle.
        shell.findViewById(R.id.audioID).performClick(); // sound off: silenced and released
        assertEquals(1, MfdcApp.muted);
        SimpleExoPlayer muted = (SimpleExoPlayer) MainActivity.playerView.getPlayer();
        assertEquals(0f, muted.getVolume(), 0f);
        assertFalse(muted.getPlayWhenReady());
        assertEquals(Player.STATE_IDLE, muted.getPlaybackState());
        // Pausing and resuming must not rebuild the player while muted; only unmuting makes a new
        // one.
        home.pause().resume(); // left and come back: still silent
        assertEquals(muted, MainActivity.playerView.getPlayer());

        shell.findViewById(R.id.audioID).performClick(); // sound on: a new player on the same source
        assertEquals(0, MfdcApp.muted);
        SimpleExoPlayer unmuted = (SimpleExoPlayer) MainActivity.playerView.getPlayer();
        assertNotSame(muted, unmuted);
        assertEquals(Uri.parse(adUrl), unmuted.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(unmuted.getPlayWhenReady());
    }

    @Test
    public void myIdPanelShowsPhoneAndDeviceIdAndANewDeviceIsRegisteredOnItsWayToAList() throws Exception {
        Backend.addDevice("new-device-7", "9000000077", "new");
        startedAs("new-device-7");
        // Startup writes "new" here for a device Backend reported as new; the home screen then
        // registers the phone number before opening the store.
        app.setMediaBaseUrl("new"); // Startup's mark for a device the stand-in reported as new
        NavigationMainActivity shell = openHome();

        shell.findViewById(R.id.showDeviceInfo).performClick();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.hidden_panel).getVisibility());
        assertEquals("Hide", ((TextView) shell.findViewById(R.id.showDeviceInfo)).getText().toString());
        EditText phone = shell.findViewById(R.id.editText1);
        assertEquals("9000000077", phone.getText().toString());
        assertEquals("new-device-7", ((TextView) shell.findViewById(R.id.textView7)).getText().toString());

        phone.setText("");
        shell.findViewById(R.id.btnOnlineStore).performClick();
        // An empty phone is caught before any request: there is an error on the field, no screen
        // starts and no registration reaches Backend.
        assertEquals("Phone No/Device ID Cannot Empty!", phone.getError().toString());
        assertNull(shadowOf(shell).getNextStartedActivity());
        assertTrue(Backend.registrations().isEmpty());

        phone.setText("9000000078");
        shell.findViewById(R.id.btnOnlineStore).performClick();
        assertOpens(MainEndlessRecycle.class, nextStarted(shell));
        assertEquals("latest", app.getSortOrder());
        Map<String, String> registration = Backend.registrations().get(0);
        assertEquals("registration", registration.get("rid"));
        assertEquals("new-device-7", registration.get("did"));
        assertEquals("9000000078", registration.get("phoneno"));
        // Registration updates the phone number Backend holds for the device, not only what the
        // app stores locally.
        assertEquals("9000000078", Backend.device("new-device-7").phone);
    }

    @Test
    public void filmRowActionsOpenTheProductTheBuyPageCastDownloadAndShare() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();
        RecyclerView popular = shell.findViewById(R.id.recycler_view_main_activity1);
        View ahingba = item(popular, 0);
        assertEquals("Ahingba Lamjao", text(ahingba, R.id.filmName));

        ahingba.findViewById(R.id.filmPoster).performClick();
        assertOpens(ProductView.class, nextStarted(shell));
        assertEquals("Ahingba Lamjao", app.getFilmName());
        assertEquals("120", app.getPrice());

        ahingba.findViewById(R.id.buyBtn).performClick();
        assertOpens(Browser.class, nextStarted(shell));
        // The buy page is opened in the in-app browser with the device id in its query, and
        // fetching it from Backend confirms which film, price and quality it sells.
        assertTrue(app.getBrowserUrl().startsWith("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=demo-verified"));
        assertTrue(fetch(app.getBrowserUrl()).contains("Ahingba Lamjao: Rs. 120 (HD) for device demo-verified"));

        // Cast is offered only for bought films: an unbought film sends the user to the buy page
        // instead.
        choose(ahingba, R.id.cast); // not bought: the buy page instead
        assertOpens(Browser.class, nextStarted(shell));
        View nongallamdai = item(popular, 1);
        assertEquals("Nongallamdai", text(nongallamdai, R.id.filmName));
        choose(nongallamdai, R.id.cast); // bought: cast
        assertOpens(ChromeCast.class, nextStarted(shell));
        // Films are cast as "vod"; the channel list casts with "tvchannel".
        assertEquals("vod", app.getCastType());

        choose(nongallamdai, R.id.download);
        assertOpens(OfflineDownloader.class, nextStarted(shell));
        assertEquals("Nongallamdai", app.getDownloadFilmName());

        choose(nongallamdai, R.id.shareFilm);
        Intent chooser = nextStarted(shell);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Nongallamdai - A Manipuri Feature Film"));
        Uri poster = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // When the poster has loaded, the share carries it as an image stream backed by a
        // non-empty file.
        assertTrue(new File(poster.getPath()).length() > 0);
    }

    @Test
    public void bottomBarOpensSearchSupportWithLiveSupportThePlaylistPageAndOrders() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();
        BottomNavigationView bar = shell.findViewById(R.id.bottom_navigation);

        tap(bar, R.id.search);
        assertOpens(Search_Activity.class, nextStarted(shell));

        tap(bar, R.id.help);
        Dialog support = ShadowDialog.getLatestDialog();
        ((Spinner) support.findViewById(R.id.spinner1)).setSelection(2);
        ((EditText) support.findViewById(R.id.editText1)).setText("9000000001 & 9000000002");
        support.findViewById(R.id.mydevice_ok).performClick();
        waitFor(() -> "Sended Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> message = Backend.supportMessages().get(0);
        assertEquals("demo-verified", message.get("did"));
        assertTrue(message.get("textbody").contains("9000000001 & 9000000002"));
        assertTrue(message.get("textbody").endsWith("Offline File Could Not Watch"));

        tap(bar, R.id.help);
        ShadowDialog.getLatestDialog().findViewById(R.id.Linkview).performClick();
        Intent live = nextStarted(shell);
        assertOpens(LiveSupport.class, live);
        // The intent the help dialog started is launched for real, so the chat screen gets the
        // same extras it would on a device.
        LiveSupport chat = Robolectric.buildActivity(LiveSupport.class, live).setup().get();
        ((EditText) chat.findViewById(R.id.msg_input)).setText("Film stops at 10 minutes");
        chat.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> Backend.supportMessages().size() == 2);
        assertTrue(Backend.supportMessages().get(1).get("textbody").endsWith("Film stops at 10 minutes"));
        // The sent line must also appear in the chat's log once the send has come back.
        waitFor(() -> ((TextView) chat.findViewById(R.id.supportLog)).getText().toString().contains("Film stops at 10 minutes"));

        tap(bar, R.id.myPlayList);
        Intent playlist = nextStarted(shell);
        assertEquals(Intent.ACTION_VIEW, playlist.getAction());
        // The playlist tab hands the download page to another app through ACTION_VIEW instead of
        // opening an in-app screen.
        assertEquals(Uri.parse("https://app.example/download"), playlist.getData());

        tap(bar, R.id.trackOrder);
        assertOpens(Browser.class, nextStarted(shell));
        assertEquals("https://app.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=demo-verified&phoneno=9000000001", app.getBrowserUrl());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPagesAndResetEmptiesThePlayHistory() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();
        NavigationView drawer = shell.findViewById(R.id.navigationView);
        // The history row is written straight into the app's database so that the Reset item has
        // something to empty.
        SQLiteDatabase db = app.openOrCreateDatabase("mfdc.db", Context.MODE_PRIVATE, null);
        ContentValues played = new ContentValues();
        played.put("ProductName", "Nongallamdai");
        db.insert("tblPlayerHistory", null, played);

        drawer.getMenu().performIdentifierAction(R.id.otherdevice, 0);
        assertOpens(Pay_For_Other_Device.class, nextStarted(shell));
        drawer.getMenu().performIdentifierAction(R.id.onlineStore, 0);
        assertOpens(MainEndlessRecycle.class, nextStarted(shell));
        assertEquals("latest", app.getSortOrder());
        drawer.getMenu().performIdentifierAction(R.id.subscribenow, 0);
        assertOpens(SubscriptionPlan.class, nextStarted(shell));

        drawer.getMenu().performIdentifierAction(R.id.Reset, 0);
        assertEquals("Reset Done...", ShadowToast.getTextOfLatestToast());
        // Reset empties every row of the play-history table, not just the rows added by this test.
        assertEquals(0, db.rawQuery("select * from tblPlayerHistory", null).getCount());

        String portal = "https://www.portal.example/shjdasd4554bxbuybgyubujshcnnj/";
        String device = "?did=demo-verified&phoneno=9000000001";
        // Each drawer item and its expected URL sit at the same index. Device pages get the device
        // id and phone as a query; the privacy page gets none.
        int[] pages = {R.id.LogOut, R.id.trackOrder, R.id.subscribersmovie, R.id.manageDevice_slidingdrawer, R.id.privacyPolicy};
        String[] urls = {portal + "deviceLogout.aspx" + device, portal + "trackOrder.aspx" + device, portal + "MySubscription.aspx" + device,
                portal + "deviceManager.aspx" + device, "https://portal.example/MFDCPrivacyPolicy_2023.aspx"};
        Intent page = null;
        for (int i = 0; i < pages.length; i++) {
            drawer.getMenu().performIdentifierAction(pages[i], 0);
            page = nextStarted(shell);
            assertOpens(Browser.class, page);
            assertEquals(urls[i], app.getBrowserUrl());
        }
        // The last intent from the loop, the privacy page, is launched so that the browser's
        // WebView can be checked for having loaded the URL handed to it.
        Browser browser = Robolectric.buildActivity(Browser.class, page).setup().get();
        assertEquals("https://portal.example/MFDCPrivacyPolicy_2023.aspx", shadowOf(browser.webView).getLastLoadedUrl());

        online(false);
        // Offline, the store item only shows a toast and starts nothing.
        drawer.getMenu().performIdentifierAction(R.id.onlineStore, 0);
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shell).getNextStartedActivity());
    }

    @Test
    public void deviceInfoDialogShowsPhoneDeviceIdReferralCodeAndTheirQrCode() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();

        shell.findViewById(R.id.showDeviceInfo_nav).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The dialog's fields are read under its content root with the same text helper that the
        // rows use.
        assertEquals("9000000001", text(info.findViewById(android.R.id.content), R.id.editText1));
        assertEquals("demo-verified", text(info.findViewById(android.R.id.content), R.id.textView7));
        assertEquals("5001", text(info.findViewById(android.R.id.content), R.id.referalCode));
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageViewResult)).getDrawable()).getBitmap();
        // The QR bitmap is read as ARGB pixels and then decoded with ZXing: luminance source,
        // binarizer, QR reader. The code must hold the device id and phone joined by a comma.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("demo-verified,9000000001", new QRCodeReader().decode(image).getText());

        info.findViewById(R.id.myAccount).performClick();
        assertOpens(Browser.class, nextStarted(shell));
        assertEquals("https://films.example/shjdasd4554bxbuybgyubujshcnnj/myReferral.aspx?did=demo-verified&phoneno=9000000001", app.getBrowserUrl());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        startedAs("demo-verified");
        NavigationMainActivity shell = openHome();

        shell.onBackPressed();
        assertEquals("please click BACK to exit", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so the next back press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        shell.onBackPressed(); // too late: asks again
        assertFalse(shell.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so installing and later restoring the
        // manager pass. checkExit turns System.exit into an exception, so the JVM keeps running
        // and the exit status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // This press falls inside two seconds of the previous one, so the app finishes and
            // exits with status 0.
            shell.onBackPressed();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so later tests run without an exit that throws.
            System.setSecurityManager(before);
        }
        assertTrue(shell.isFinishing());
    }
}
