/*
 * Drives the film page, ProductView, under Robolectric through its film (content mode "0"),
 * premiere ("1") and pre-booking ("10") paths, and checks what it shows and which screen, order or
 * Backend request each tap produces. Every test first seeds MfdcApp the way a list row's poster
 * tap would (device(), then film() or premiere()), then builds the page through open(), which
 * waits for the page's progress dialog to close before anything is clicked. Backend and MfdcApp
 * both keep state across tests in one run, so setUp resets both. Page work finishes on worker
 * threads, so waitFor and started poll while moving the main looper's clock forward.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The film page (ProductView) and its dialogs, run against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class ProductScreensTest {
    /**
     * Day, month, four-digit year, then 24-hour time with seconds: the form the page receives
     * through setLogFilePath, and the form the "Link will Be available after" message is compared
     * in.
     */
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private MfdcApp app;

    @Before
    public void setUp() {
        // The counts asserted later, such as exactly one rating or one order per purchase, assume
        // Backend starts each test empty.
        Backend.reset();
        // Picasso.get() takes its context from this provider, so it must be created before the
        // page loads its poster.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        // Gives the active network Wi-Fi capabilities so the page sees an online device;
        // filmPageOpensWithItsLayout undoes this by clearing the active network info.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // app-wide state is static: each test starts from what a fresh run holds
        MfdcApp.premiereData = "";
        // With no position left from an earlier test, only a test that inserts player history can
        // see a resumed play.
        MfdcApp.resumePosition = 0;
        // Starting from an empty stream URL means a test that reads a URL afterwards sees one the
        // page itself set.
        app.setStreamUrl("");
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds. Each round sleeps so worker threads can
     * progress, then advances the main looper 50 ms so steps they post run. On timeout the failure
     * message is Backend's request log, which shows how far the page got.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Plain idle() would run only what is already due; frames are scheduled ahead, so the
            // clock has to move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // frames (layout) come on the clock
        }
        assertTrue(String.valueOf(Backend.requests()), condition.getAsBoolean());
    }

    /** The next screen the page opened (the page's steps start it from the worker or the UI thread). */
    private static Intent started(Activity page) throws InterruptedException {
        // Peeking leaves the intent queued while polling; the get below then removes it, so the
        // next started() call sees the following launch.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view holds no such id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String alertMessage() {
        // Reads the most recent AlertDialog; if the page showed none, this throws rather than
        // returning an empty message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** What Startup leaves for a device: its id, phone and membership ("0" = subscribed). */
    private void device(String did) {
        // Backend's record supplies the phone number, which later appears in the URLs the page
        // builds.
        Backend.Device d = Backend.device(did);
        app.setDeviceId(did);
        app.setPhoneNumber(d.phone);
        // The page reads membership from the device name: "0" for a subscribed device, "1"
        // otherwise.
        app.setDeviceName(d.subscribed() ? "0" : "1");
    }

    /** A film row's poster tap (FilmListAdapter5): mode "0", the film's price and name. */
    private ProductView film(String name) throws InterruptedException {
        // The fields must be set before open() builds the page, because the page reads them while
        // it loads.
        Backend.Film f = Backend.film(name);
        app.setContentMode("0");
        app.setPrice(f.price);
        app.setFilmName(f.productName);
        return open();
    }

    /**
     * A premiere row's poster tap (PremiereAdapter2; PreBookingAdapter with mode "10"): no link yet, the
     * seats left, name, price, code and show time.
     */
    private ProductView premiere(String pcode, String playlist) throws InterruptedException {
        // Backend's premiere supplies every field, so the page's texts and prices can be checked
        // against it.
        Backend.Premiere p = Backend.premiere(pcode);
        app.setContentMode(playlist);
        // Clearing the link means a playable premiere has to fetch its own stream URL.
        app.setStreamUrl("");
        app.setSeatsLeft(String.valueOf(p.seats));
        app.setFilmName(p.productName);
        app.setPrice(p.mrp);
        app.setProductCode(p.pcode);
        // Handed in SHOW_TIME's form; the not-yet-showing message quotes it back in that form.
        app.setLogFilePath(p.showTime.format(SHOW_TIME));
        return open();
    }

    private static ProductView open() throws InterruptedException {
        // setup() runs create, start and resume, which starts the page's load; the page is not
        // used until its progress dialog closes.
        ProductView page = Robolectric.buildActivity(ProductView.class).setup().get();
        waitFor(() -> !page.progressDialog.isShowing());
        return page;
    }

    /** Opens the page's popup menu and picks the item. */
    private static void menu(ProductView page, int itemId) {
        // Opens the page's popup menu from its menu anchor; idling lets the popup show before it
        // is looked up.
        page.findViewById(R.id.menu_item_raw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the list.
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // Items are matched by menu id, not position, so reordering the menu does not break the
        // helper; a missing id ends in fail().
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, itemId);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /**
     * A RecyclerView binds holders only for laid-out positions, so the row is scrolled and laid
     * out first; otherwise findViewHolderForAdapterPosition returns null.
     */
    private static View item(RecyclerView row, int position) {
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The film page opens with its layout; offline its load ends with "No Internet!" and the post step runs. */
    @Test
    public void filmPageOpensWithItsLayout() throws Exception {
        // With no active network info the page's connectivity check fails, and its load ends with
        // the "No Internet!" toast instead of a request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.setContentMode("0");
        app.setFilmName("Film One");

        ProductView page = Robolectric.buildActivity(ProductView.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Gives the offline load up to 10 seconds of wall time, idling the main looper every 20
        // ms, for the progress dialog to close.
        for (long end = System.currentTimeMillis() + 10000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());

        assertNotNull((ImageView) page.findViewById(R.id.productPoster));
        assertNotNull((TextView) page.findViewById(R.id.StoryLineText));
        assertNotNull((RecyclerView) page.findViewById(R.id.recycler_view_youmay_like));
        assertEquals(View.VISIBLE, page.findViewById(R.id.menu_item_raw).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.castCrewText).getVisibility());
        // The bottom navigation is expected to carry exactly four items.
        assertEquals(4, ((BottomNavigationView) page.findViewById(R.id.bottom_navigation)).getMenu().size());
    }

    // ---- films (mode "0") ----

    @Test
    public void anOwnedFilmShowsItsPosterStoryAndCastAndPlaysItsStream() throws Exception {
        device("demo-verified"); // owns Nongallamdai
        // Picasso's memory cache would otherwise serve the poster without a request, and the
        // waitFor on the GET below would time out.
        Picasso.get().invalidate("https://filmserver.example/p_images/poster_nongallamdai.png"); // Picasso's memory outlives a test
        ProductView page = film("Nongallamdai");

        Backend.Film f = Backend.film("Nongallamdai");
        assertEquals(f.story, text(page, R.id.StoryLineText));
        assertEquals(f.cast, text(page, R.id.castCrewText));
        waitFor(() -> Backend.requests().contains("GET /p_images/poster_nongallamdai.png"));
        Button play = page.findViewById(R.id.player);
        assertEquals("PLAY", play.getText().toString());

        // Playing an owned film is expected to open MFDCPlayer with the film's HLS link stored in
        // MfdcApp.
        play.performClick();
        assertEquals(MFDCPlayer.class.getName(), started(page).getComponent().getClassName());
        assertEquals("https://vod.example/hls/HBV101.m3u8", app.getStreamUrl());

        // back from the player, the page opens afresh in place of this one: no copies pile up
        ActivityController<ProductView> shown = Robolectric.buildActivity(ProductView.class).setup();
        waitFor(() -> !shown.get().progressDialog.isShowing());
        shown.pause().stop().restart();
        // On restart the page is expected to start a new ProductView and finish itself, so only
        // one copy stays on the back stack.
        assertEquals(ProductView.class.getName(), shadowOf(shown.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.get().isFinishing());
    }

    @Test
    public void aFilmNotOwnedOffersToSubscribeOrBuyAndBuyingStartsItsOrder() throws Exception {
        device("demo-verified");
        ProductView page = film("Ahingba Lamjao");
        Button buy = page.findViewById(R.id.player);
        assertEquals("BUY NOW", buy.getText().toString());

        // The options dialog shows the film's price, 120, and leaves it to the user to subscribe
        // or buy.
        buy.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("120", text(options, R.id.mrpText_value));
        options.findViewById(R.id.radioSubscribeNow).performClick();
        // Picking "Subscribe now" closes the dialog before SubscriptionPlan opens.
        assertFalse(options.isShowing());
        assertEquals(SubscriptionPlan.class.getName(), started(page).getComponent().getClassName());

        buy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick(); // "Buy Now" is preselected
        Intent pay = started(page);
        assertEquals(Airpay_Payment.class.getName(), pay.getComponent().getClassName());
        assertEquals("120", pay.getStringExtra("TXN_AMOUNT"));
        assertEquals("Ahingba Lamjao", pay.getStringExtra("FilmName"));
        // The order is looked up by the ORDER_ID the page sent to the payment screen. Its kind
        // "PG" marks a film purchase and its status stays "unpaid" until payment completes.
        Backend.Order order = Backend.order(pay.getStringExtra("ORDER_ID"));
        assertEquals("PG", order.kind);
        assertEquals("unpaid", order.status); // api_newpayment took the key and registered it
        assertEquals("Ahingba Lamjao", order.productName);
        assertEquals("demo-verified", order.did);
    }

    // ---- premieres (mode "1") and pre-bookings ("10") ----

    @Test
    public void aBookedPremierePlaysFromWhereTheLastPlayStopped() throws Exception {
        device("demo-verified"); // booked Loktak Kumsi, whose show has begun
        // Inserted before the page opens, so its lookup of the last play position finds 95000 for
        // this film.
        new DbTools().execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('Loktak Kumsi','0','95000')");
        ProductView page = premiere("HBL201", "1");
        assertEquals("Sadananda,Bonita", text(page, R.id.StoryLineText));
        Button play = page.findViewById(R.id.player);
        assertEquals("PLAY", play.getText().toString());

        play.performClick();
        // Confirms the device dialog shown before playback; only then does the player start, with
        // resumePosition taken from the history row.
        ShadowDialog.getLatestDialog().findViewById(R.id.mydevice_ok).performClick();
        assertEquals(MFDCPlayer.class.getName(), started(page).getComponent().getClassName());
        assertEquals(95000, MfdcApp.resumePosition);
        assertEquals(Backend.premiere("HBL201").url, app.getStreamUrl());
    }

    @Test
    public void aPremiereOpenToThePlanAsksFirstThenGoesOnToThePlayOptions() throws Exception {
        // A plan "PRMS" that runs 10 more days is what opens the premiere to this device without a
        // booking.
        Backend.Device member = Backend.addDevice("demo-premiere-plan", "9000000009", "verify");
        member.plan = "PRMS";
        member.planExpiry = LocalDate.now().plusDays(10);
        device("demo-premiere-plan");
        ProductView page = premiere("HBL201", "1");

        page.findViewById(R.id.player).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to watch Loktak Kumsi now?", alertMessage());
        // Accepting the confirmation leads to the play-options dialog; idle() lets it appear
        // before it is looked up.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.Cancel).performClick(); // the web player
        assertEquals(Browser.class.getName(), started(page).getComponent().getClassName());
        // The URL carries the device id, the premiere code, its rate of 50 and a key of at least
        // eight digits; ".*" allows for the fields in between.
        assertTrue(app.getBrowserUrl(), app.getBrowserUrl().matches(
                "https://backend\\.example/api\\.aspx\\?rid=mobiletheaterwebplayer&did=demo-premiere-plan&.*&pcode=HBL201&rate=50&key=\\d{8,}&chromecast=chromecast"));
    }

    @Test
    public void aPremiereOnlyOfflineOrNotYetShowingTellsSoInsteadOfPlaying() throws Exception {
        device("demo-verified");
        // Owning both premieres means the page reaches its availability checks instead of offering
        // to book.
        Backend.own("demo-verified", "HBL204"); // offline only
        Backend.own("demo-verified", "HBL202"); // shows tomorrow
        premiere("HBL204", "1").findViewById(R.id.player).performClick();
        assertEquals("The Film is Only Available For Offline, please contact your retailer shop / Download", alertMessage());

        premiere("HBL202", "1").findViewById(R.id.player).performClick();
        // The message quotes the show time in SHOW_TIME's form.
        assertEquals("Link will Be available after - " + Backend.premiere("HBL202").showTime.format(SHOW_TIME), alertMessage());
    }

    @Test
    public void aPremiereNotBookedOffersItsQualityTiersWhileSeatsLast() throws Exception {
        // This device has not booked HBL201, so the page offers booking.
        device("demo-tracked");
        ProductView page = premiere("HBL201", "1");
        Button book = page.findViewById(R.id.player);
        assertEquals("Book NOW", book.getText().toString());

        book.performClick();
        Dialog tiers = ShadowDialog.getLatestDialog();
        // The tier dialog starts at the premiere's base rate, 50; "All in one" shows 549 and "HD"
        // 90. The last choice made sets the price and code sent to payment.
        assertEquals("50", text(tiers, R.id.mrpText_value));
        tiers.findViewById(R.id.radioAllInOne).performClick();
        assertEquals("549", text(tiers, R.id.mrpText_value));
        tiers.findViewById(R.id.radioHD).performClick();
        assertEquals("90", text(tiers, R.id.mrpText_value));
        tiers.findViewById(R.id.proceed).performClick();
        Intent pay = started(page);
        assertEquals(Airpay_Payment.class.getName(), pay.getComponent().getClassName());
        // The HD choice sends the premiere code with the suffix "_1" to the payment screen.
        assertEquals("HBL201_1", pay.getStringExtra("PCODE"));
        Backend.Order order = Backend.order(pay.getStringExtra("ORDER_ID"));
        // Premiere bookings are recorded with kind "PGL" at the tier's amount, 90, and stay
        // unpaid.
        assertEquals("PGL", order.kind);
        assertEquals("unpaid", order.status);
        assertEquals("90", order.amount);

        // HBL203 has no seats left, so booking ends with the closing notice instead of the tier
        // dialog.
        premiere("HBL203", "1").findViewById(R.id.player).performClick(); // no seats left
        assertEquals("Booking Close..., For more details please contact 0100000000", alertMessage());
    }

    @Test
    public void aBookedPreBookingConfirmsItsReleaseDate() throws Exception {
        device("demo-verified");
        Backend.own("demo-verified", "HBL301");
        // Set before the page opens and in "dd/MM/yyyy", so the release date the page quotes can
        // be compared with this value.
        MfdcApp.releaseDate = Backend.premiere("HBL301").releaseDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        ProductView page = premiere("HBL301", "10");
        // Opening a pre-booking is expected to ask Backend for this device's booking status of
        // HBL301.
        assertTrue(Backend.requests().contains("SOAP readPreBookingStatus {DID=demo-verified, PCode=HBL301}"));

        page.findViewById(R.id.player).performClick();
        assertTrue(alertMessage().startsWith("Congrats ! \nYour Booking is Confirm, But this Digital Content will be streaming On/From "
                + MfdcApp.releaseDate + "\n"));
    }

    @Test
    public void aRatingIsSentAndThanked() throws Exception {
        device("demo-verified");
        ProductView page = premiere("HBL201", "1");
        RatingBar bar = page.findViewById(R.id.ratingBar1);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar's change listener sends the rating; the value arrives as "4.0", the float's
        // string form.
        bar.setRating(4f);
        waitFor(() -> "Thank You ! Keep Rating".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> ratings = Backend.ratings();
        assertEquals(1, ratings.size());
        assertEquals("demo-verified", ratings.get(0).get("did"));
        assertEquals("HBL201", ratings.get(0).get("pcode"));
        assertEquals("4.0", ratings.get(0).get("rating"));
    }

    // ---- the film page's menu, buttons and rows ----

    @Test
    public void theMenuPlaysCastsSharesAndHasNoSongsYet() throws Exception {
        device("demo-verified");
        ProductView page = film("Nongallamdai");

        // Each menu() call reopens the popup, since picking an item closes it.
        menu(page, R.id.songs);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        menu(page, R.id.play);
        assertEquals(MFDCPlayer.class.getName(), started(page).getComponent().getClassName());
        menu(page, R.id.cast);
        assertEquals(ChromeCast.class.getName(), started(page).getComponent().getClassName());
        assertEquals("vod", app.getCastType());
        menu(page, R.id.shareFilm);
        Intent chooser = started(page);
        // The share is wrapped in a chooser; the real ACTION_SEND intent travels in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Nongallamdai - A Manipuri Feature Film"));

        // For a film the device does not own, Cast goes to the film's registration page in the
        // Browser instead of ChromeCast; startsWith leaves out the key, which differs per call.
        ProductView other = film("Ahingba Lamjao"); // not owned: casting sends to its purchase page
        menu(other, R.id.cast);
        assertEquals(Browser.class.getName(), started(other).getComponent().getClassName());
        assertTrue(app.getBrowserUrl(), app.getBrowserUrl().startsWith(
                "https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=demo-verified&phoneno=9000000001&approvemode=Online&filmname=Ahingba Lamjao&key="));
    }

    @Test
    public void theDownloadButtonOpensTheOrderPage() throws Exception {
        device("demo-verified");
        ProductView page = film("Nongallamdai");

        // The download button's order page carries the device id, phone and film name as query
        // parameters.
        page.findViewById(R.id.download).performClick();
        assertEquals(Browser.class.getName(), started(page).getComponent().getClassName());
        assertEquals("https://filmserver.example/shjdasd4554bxbuybgyubujshcnnj/ordercd.aspx?did=demo-verified&phoneno=9000000001&productName=Nongallamdai",
                app.getBrowserUrl());
    }

    @Test
    public void youMayLikeAndThePremiereRowShowAndOpenTheirFilms() throws Exception {
        device("demo-verified");
        // Without READ_SMS the premiere row asks for the permission before it shows anything.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS); // else the premiere row asks for it first
        // Only constructed, not set up: the catalogue sync is called directly so the page has
        // films to suggest.
        Robolectric.buildActivity(Startup.class).get().syncProductDetails(""); // Startup's catalogue sync
        // Fills MfdcApp.premiereData, which the page's premiere row reads.
        new MainActivity().loadPremiereData(); // the home screen's premiere fetch into MfdcApp.premiereData
        ProductView page = film("Nongallamdai");

        RecyclerView like = page.findViewById(R.id.recycler_view_youmay_like);
        // Only one film is suggested to this device: the one old film that needs no plan.
        assertEquals(1, like.getAdapter().getItemCount()); // the old films free to a device without a plan
        View old = item(like, 0);
        assertEquals("Sanaleibak Ama", text(old, R.id.filmName));
        assertEquals("80", text(old, R.id.Pricing));
        // Tapping a suggestion opens a new ProductView with that film's name and price in MfdcApp.
        old.findViewById(R.id.filmPoster).performClick();
        assertEquals(ProductView.class.getName(), started(page).getComponent().getClassName());
        assertEquals("Sanaleibak Ama", app.getFilmName());
        assertEquals("80", app.getPrice());

        RecyclerView premieres = page.findViewById(R.id.recycler_view_Premiere_you_may_like);
        // Each premiere row item holds two films side by side (filmName and filmName1), so two
        // items hold up to four premieres.
        assertEquals(2, premieres.getAdapter().getItemCount());
        View pair = item(premieres, 0);
        assertEquals("Nura Pakhang", text(pair, R.id.filmName));
        assertEquals("Ching Ngaosi", text(pair, R.id.filmName1));
        // Tapping the second poster of a pair opens that premiere in mode "1" with its code and
        // price.
        pair.findViewById(R.id.filmPoster1).performClick();
        assertEquals(ProductView.class.getName(), started(page).getComponent().getClassName());
        assertEquals("1", app.getContentMode());
        assertEquals("Ching Ngaosi", app.getFilmName());
        assertEquals("HBL202", app.getProductCode());
        assertEquals("60", app.getPrice());
    }
}
