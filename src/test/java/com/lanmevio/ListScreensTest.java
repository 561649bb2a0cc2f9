/*
 * Robolectric tests for four list screens run against Backend: films by sort order
 * (MainEndlessRecycle), search (Search_Activity), the TV channel grid (TvChannelContentList) and
 * premieres (Program_List_View). setUp clears Backend, forces Wi-Fi and seeds a verified device.
 * Each test opens a screen, waits for its first load with list, reads rows with row and names, and
 * brings in further pages with scrollToEnd. Backend records every request, so the tests can check
 * paging parameters. This waitFor runs only tasks that are already due, so any delay a screen
 * schedules has to be advanced explicitly.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The four list screens (films, search, TV channels, premieres), run against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class ListScreensTest {
    /**
     * The MfdcApp the screens share. Tests seed it with the device and sort order and read what a
     * tap left for the next screen.
     */
    private MfdcApp app;

    @Before
    public void setUp() {
        Backend.reset();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Every test starts as the verified device without a plan unless it switches devices
        // itself.
        device("demo-verified");
    }

    /** What Startup leaves for a device: its id, phone and membership ("0" = subscribed). */
    private void device(String did) {
        // Seeds only what Startup would store about the device; unlike HomeScreensTest.startedAs,
        // it runs no catalogue sync.
        Backend.Device d = Backend.device(did);
        app.setDeviceId(did);
        app.setPhoneNumber(d.phone);
        app.setDeviceName(d.subscribed() ? "0" : "1");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idle() runs only what is due now and leaves the clock where it is. Delays such as
            // the load-more step or the typing pause need idleFor elsewhere.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The list once the screen's first load has bound it. */
    private static RecyclerView list(Activity screen, int id) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        // The adapter is attached only once the first load returns, so a non-null adapter marks
        // that rows exist.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls to the list's end and lets the load-more step (5 s after the loading row appears) run. */
    private static void scrollToEnd(RecyclerView list) {
        // Showing the last position makes the screen add its loading row and schedule the next
        // load. The first idle lays out the list, and the 5 s step runs the delayed load.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The row's view at the position, scrolled to (read it before the next scroll: its view is reused). */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Scroll and idle are needed because the holder is null for a position that is not laid
        // out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the rows from the top (a loading row has no name: it ends the list). */
    private static List<String> names(RecyclerView list, int... ids) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // The loading row has no filmName, so the walk stops there instead of failing on a
            // missing view.
            if (row.findViewById(R.id.filmName) == null) {
                break;
            }
            // Several ids give several texts per row, in row order. The channel grid gives three
            // names per row; the purchases list gives name and code pairs.
            for (int id : ids) {
                names.add(text(row, id));
            }
        }
        return names;
    }

    private static boolean has(String request) {
        return Backend.requests().contains(request);
    }

    private static void asked(String request) {
        // The failure message lists every recorded request, so a request that differs only in its
        // parameters is easy to spot.
        assertTrue(request + " not in " + Backend.requests(), has(request));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity screen) throws InterruptedException {
        // peek waits without taking the intent; the get that follows takes it, so the next call
        // sees the following start.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String alertMessage() throws InterruptedException {
        // not the ProgressDialog (an AlertDialog, message "") a screen shows while its worker runs
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Dismissing means the next call waits for a new dialog, since a dismissed one no longer
        // passes the isShowing check.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** The list of the popup shown last (a popup menu's items, a dropdown's suggestions). */
    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A popup menu's content is the ListView itself, while the autocomplete dropdown wraps its
        // list in a container whose first child is that list.
        return (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
    }

    /** Clicks the view, then picks the item of the popup menu it opened. */
    private static void menu(View button, int itemId) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = popupList();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // The item id is passed as the row id, and the idle that follows lets the menu's
                // handler run before the caller checks for a started screen.
                items.performItemClick(null, i, itemId);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    private static MainEndlessRecycle films(String sortOrder) {
        ((MfdcApp) RuntimeEnvironment.getApplication()).setSortOrder(sortOrder);
        return Robolectric.buildActivity(MainEndlessRecycle.class).setup().get();
    }

    // ---- MainEndlessRecycle ----

    @Test
    public void filmsPageFiveAtATimeUntilNoneIsLeftAndResumeSetsMembership() throws Exception {
        device("demo-subscriber");
        // The device holds a plan on Backend, but "1" is stored locally, so the flip to "0" can
        // only come from the screen's own status check on resume.
        app.setDeviceName("1");
        RecyclerView list = list(films("latest"), R.id.recycler_view);
        waitFor(() -> "0".equals(app.getDeviceName())); // asked off the UI thread on resume
        assertEquals("0", app.getDeviceName()); // Api_SubscriptionStatus: subscribed
        assertEquals(Arrays.asList("Thawanmichak Horror", "Nongallamdai", "Ahingba Lamjao", "Khongjom Lanmei", "Imagi Laija"),
                names(list, R.id.filmName));

        scrollToEnd(list);
        // The size parameter is the number of rows already shown, used as the offset: 5 on the
        // first scroll, which adds 3 more, for 8.
        asked("SOAP readProductDetails_custom {type=latest, size=5, phrase=}");
        assertEquals(Arrays.asList("Thawanmichak Horror", "Nongallamdai", "Ahingba Lamjao", "Khongjom Lanmei", "Imagi Laija",
                "Leirang Kumhei", "Sanaleibak Ama", "Eikhoigi Yum"), names(list, R.id.filmName));
        View last = row(list, 7);
        // The eighth film shows SD quality, price 60 and "NA" as its code.
        assertEquals(Arrays.asList("SD", "60", "NA"), Arrays.asList(text(last, R.id.Quality), text(last, R.id.Pricing), text(last, R.id.pcode)));

        scrollToEnd(list); // none left
        // The second scroll asks from offset 8, gets nothing back and leaves the list at 8 rows.
        asked("SOAP readProductDetails_custom {type=latest, size=8, phrase=}");
        assertEquals(8, names(list, R.id.filmName).size());
    }

    @Test
    public void eachSortOrderListsItsFilmsAndAFilmOpensItsPage() throws Exception {
        assertEquals(Arrays.asList("Imagi Laija", "Ahingba Lamjao", "Thawanmichak Horror", "Nongallamdai", "Khongjom Lanmei"),
                names(list(films("popular"), R.id.recycler_view), R.id.filmName));
        // The horror and sumang orders list only films of their kind, so each has a single page of
        // two.
        assertEquals(Arrays.asList("Thawanmichak Horror", "Ahingba Lamjao"), names(list(films("horror"), R.id.recycler_view), R.id.filmName));
        assertEquals(Arrays.asList("Khongjom Lanmei", "Leirang Kumhei"), names(list(films("sumang"), R.id.recycler_view), R.id.filmName));
        MainEndlessRecycle old = films("Old");
        RecyclerView list = list(old, R.id.recycler_view);
        assertEquals(Arrays.asList("Sanaleibak Ama", "Eikhoigi Yum"), names(list, R.id.filmName));

        row(list, 1).findViewById(R.id.filmPoster).performClick();
        assertEquals(ProductView.class.getName(), started(old).getComponent().getClassName());
        assertEquals("Eikhoigi Yum", app.getFilmName());
        // Content mode "0" marks a film; a premiere found by search sets "1".
        assertEquals("0", app.getContentMode());
        assertEquals("60", app.getPrice());
    }

    @Test
    public void myMoviesPageTheDevicesPurchasesNewestFirst() throws Exception {
        for (String code : new String[]{"HBV102", "HBV103", "HBV104", "HBV105"}) {
            // With four more purchases and the earlier ones, the device owns six titles, one more
            // than a page of five.
            Backend.own("demo-verified", code);
        }
        // The purchases list reads the local copy, so Startup's sync has to run after the
        // purchases are added on Backend.
        Robolectric.buildActivity(Startup.class).create().get().syncActiveContent(); // Startup's copy of the purchases
        RecyclerView list = list(films("mymovie"), R.id.recycler_view);
        // Pairs of name and product code, newest purchase first; the premiere HBL201 is listed
        // among the films.
        assertEquals(Arrays.asList("Sanaleibak Ama", "HBV105", "Imagi Laija", "HBV104", "Khongjom Lanmei", "HBV103",
                "Ahingba Lamjao", "HBV102", "Loktak Kumsi", "HBL201"), names(list, R.id.filmName, R.id.pcode));

        scrollToEnd(list);
        // The scroll adds the sixth and oldest purchase, and its poster is fetched by name.
        assertEquals(Arrays.asList("Sanaleibak Ama", "Imagi Laija", "Khongjom Lanmei", "Ahingba Lamjao", "Loktak Kumsi", "Nongallamdai"),
                names(list, R.id.filmName));
        asked("GET /p_images/Nongallamdai.png");
    }

    // ---- Search_Activity ----

    @Test
    public void searchSuggestsNamesAndListsThePickedFilmOrNoneWhenNothingMatches() throws Exception {
        // A poster already in Picasso's memory cache would never be requested from Backend, so the
        // wait for that GET below would fail.
        Picasso.get().invalidate("https://shop.example/p_images/nongallamdai.png"); // not from an earlier test's cache
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class).setup().get();
        AppCompatAutoCompleteTextView box = search.findViewById(R.id.auto_complete_edit_text);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);

        // The box is focused first, as it would be while a user types into it.
        box.requestFocus();
        // Suggestions are the name plus "-Movie" or "-Premiere"; the Search call gets the typed
        // text as it was typed.
        assertEquals(Arrays.asList("Nongallamdai-Movie", "Ching Ngaosi-Premiere"), suggestions(box, "nga"));
        asked("SOAP Search {text=nga}");

        pick(0);
        waitFor(() -> results.getAdapter() != null);
        // The picked suggestion is searched with its type suffix dropped, so only the bare name
        // goes to SearchComplete.
        asked("SOAP SearchComplete {text=Nongallamdai}");
        View film = row(results, 0);
        assertEquals(Arrays.asList("Nongallamdai", "Tomba Singh,Bala Devi", "Rs. 150 /-"),
                Arrays.asList(text(film, R.id.filmName), text(film, R.id.filmCast), text(film, R.id.Pricing)));
        assertEquals(1, results.getAdapter().getItemCount());
        waitFor(() -> has("GET /p_images/nongallamdai.png"));

        film.performClick();
        assertEquals(ProductView.class.getName(), started(search).getComponent().getClassName());
        assertEquals("Nongallamdai", app.getFilmName());
        assertEquals("150", app.getPrice());

        assertEquals(Arrays.asList("Sanaleibak Ama-Movie"), suggestions(box, "sanalei"));
        // Renaming the film on Backend makes the full search for the old suggestion find nothing.
        Backend.film("Sanaleibak Ama").productName = "Sanaleibak Ama Returns"; // gone from the catalogue meanwhile
        pick(0);
        waitFor(() -> has("SOAP SearchComplete {text=Sanaleibak Ama}") && results.getAdapter().getItemCount() == 0);
        // With no match the results list stays visible with zero rows rather than being hidden.
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void aPremiereFoundBySearchOpensAsAPremiere() throws Exception {
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class).setup().get();
        AppCompatAutoCompleteTextView box = search.findViewById(R.id.auto_complete_edit_text);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);
        box.requestFocus();
        assertEquals(Arrays.asList("Loktak Kumsi-Premiere"), suggestions(box, "loktak"));
        pick(0);
        waitFor(() -> results.getAdapter() != null);

        row(results, 0).performClick();
        assertEquals(ProductView.class.getName(), started(search).getComponent().getClassName());
        // A premiere opens its product page in content mode "1", with the premiere's code.
        assertEquals("1", app.getContentMode());
        assertEquals("HBL201", app.getProductCode());
    }

    /** Types the text and returns the dropdown's suggestions once Search has answered. */
    private static List<String> suggestions(AppCompatAutoCompleteTextView box, String text) throws InterruptedException {
        box.setText(text);
        // Advances the clock past the pause the box waits for after typing, before it asks Search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the pause after typing
        // The first suggestion must contain the typed text, so a list left over from the previous
        // query does not count as the answer.
        waitFor(() -> box.getAdapter().getCount() > 0 && box.getAdapter().getItem(0).toString().toLowerCase().contains(text));
        // Robolectric's window reports itself GONE, so the box skips showing its dropdown: shown here as on a device
        box.showDropDown();
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            suggestions.add(box.getAdapter().getItem(i).toString());
        }
        return suggestions;
    }

    /** Clicks a suggestion in the box's dropdown. */
    private static void pick(int position) {
        popupList().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- TvChannelContentList ----

    @Test
    public void channelsShowThreeARowAndPageUntilNoneIsLeft() throws Exception {
        // 24 extra channels on top of the nine already there make 33, more than three pages of ten
        // rows of three.
        for (int i = 10; i <= 33; i++) {
            Backend.addChannel("Extra Channel " + i, "CH" + i);
        }
        Picasso.get().invalidate("https://vendor.example/p_images/sangai_music.png"); // not from an earlier test's cache
        RecyclerView list = list(Robolectric.buildActivity(TvChannelContentList.class).setup().get(), R.id.recycler_view);
        // Pages are fetched by offset and page size in rows of three: the first call starts at
        // offset 0.
        asked("GET /api_channelList.aspx?limit=0&size=10");
        List<String> names = names(list, R.id.filmName, R.id.filmName1, R.id.filmName2); // 10 rows of 3
        assertEquals(30, names.size());
        assertEquals(Arrays.asList("Manipur News FREE", "Loktak TV", "Sangai Music"), names.subList(0, 3));
        waitFor(() -> has("GET /p_images/sangai_music.png"));

        scrollToEnd(list);
        // After 30 names the second call starts at 30 and returns the last 3 channels.
        asked("GET /api_channelList.aspx?limit=30&size=10");
        names = names(list, R.id.filmName, R.id.filmName1, R.id.filmName2);
        assertEquals(Arrays.asList("Extra Channel 31", "Extra Channel 32", "Extra Channel 33"), names.subList(30, names.size()));

        scrollToEnd(list); // "programempty": nothing more
        // The third call starts at 33 and gets the empty answer, so the list stays at 33 names.
        asked("GET /api_channelList.aspx?limit=33&size=10");
        assertEquals(33, names(list, R.id.filmName, R.id.filmName1, R.id.filmName2).size());
    }

    @Test
    public void aChannelPlaysOrCastsWhenValidAsksForASubscriptionOtherwiseAndDownloads() throws Exception {
        TvChannelContentList channels = Robolectric.buildActivity(TvChannelContentList.class).setup().get();
        // The first grid row holds three channels; the ids ending in 1 and 2 are its second and
        // third columns.
        View row = row(list(channels, R.id.recycler_view), 0);

        menu(row.findViewById(R.id.menu_item_raw), R.id.play); // Manipur News FREE
        assertEquals(MFDCPlayer.class.getName(), started(channels).getComponent().getClassName());
        assertEquals(Backend.channel("CH01").stream, app.getStreamUrl());
        // Playing first goes through a validity check that carries the device, the channel name
        // encoded for a URL, a numeric key of at least eight digits and a cast flag.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.matches(
                "GET /api\\.aspx\\?rid=validitycheck&did=demo-verified&.*&filmname=Manipur%20News%20FREE&key=\\d{8,}&chromecast=chromecast")));

        menu(row.findViewById(R.id.menu_item_raw1), R.id.play); // Loktak TV, for subscribers
        // A channel that needs a plan shows an alert and starts nothing.
        assertEquals("Please Subscribed to access TV Channel", alertMessage());
        assertNull(shadowOf(channels).peekNextStartedActivity());

        menu(row.findViewById(R.id.menu_item_raw), R.id.cast);
        assertEquals(ChromeCast.class.getName(), started(channels).getComponent().getClassName());
        assertEquals("tvchannel", app.getCastType());

        menu(row.findViewById(R.id.menu_item_raw2), R.id.download);
        assertEquals(OfflineDownloader.class.getName(), started(channels).getComponent().getClassName());
        assertEquals("Sangai Music", app.getDownloadFilmName());

        // shared before its poster has come: the text goes without the picture
        int[][] slots = {{R.id.filmPoster, R.id.menu_item_raw}, {R.id.filmPoster1, R.id.menu_item_raw1}, {R.id.filmPoster2, R.id.menu_item_raw2}};
        for (int[] slot : slots) {
            Picasso.get().cancelRequest((ImageView) row.findViewById(slot[0]));
            ((ImageView) row.findViewById(slot[0])).setImageDrawable(null);
            menu(row.findViewById(slot[1]), R.id.shareFilm);
            Intent share = started(channels).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void channelMenuOpensThePagesInTheBrowserAndTogglesTheSearch() throws Exception {
        TvChannelContentList channels = Robolectric.buildActivity(TvChannelContentList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = channels.findViewById(R.id.toolbar);
        String who = "?did=demo-verified&phoneno=9000000001";
        // Each toolbar item and its expected page share an index; every page gets the device id
        // and phone appended as its query.
        int[] items = {R.id.menuHelp, R.id.menuAbout, R.id.menuSubscription, R.id.menuMyFilm, R.id.deviceManager};
        String[] pages = {"shjdasd4554bxbuybgyubujshcnnj/contact%20Us.aspx", "shjdasd4554bxbuybgyubujshcnnj/AboutUs.aspx",
                "Pay_By_Pg/subscription.aspx", "shjdasd4554bxbuybgyubujshcnnj/My%20Film.aspx", "shjdasd4554bxbuybgyubujshcnnj/deviceManager.aspx"};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(Browser.class.getName(), started(channels).getComponent().getClassName());
            assertEquals("https://vendor.example/" + pages[i] + who, app.getBrowserUrl());
        }

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        assertTrue(searchView.isIconified());
        // The search item toggles the SearchView: one action expands it, the next collapses it
        // again.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        assertFalse(searchView.isIconified());
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        assertTrue(searchView.isIconified());
    }

    @Test
    public void channelGridsHomeListsTheLatestFilms() throws Exception {
        app.setSortOrder("channel"); // as the home screen leaves it when it opens the grid
        TvChannelContentList channels = Robolectric.buildActivity(TvChannelContentList.class).setup().get();
        ((Toolbar) channels.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuHome, 0);
        Intent home = started(channels);
        assertEquals(MainEndlessRecycle.class.getName(), home.getComponent().getClassName());

        RecyclerView list = list(Robolectric.buildActivity(MainEndlessRecycle.class, home).setup().get(), R.id.recycler_view);
        // The home item replaces the "channel" sort order with "latest" and loads from offset 0.
        asked("SOAP readProductDetails_custom {type=latest, size=0, phrase=}");
        assertEquals("Thawanmichak Horror", names(list, R.id.filmName).get(0));
    }

    // ---- Program_List_View ----

    @Test
    public void premieresPageByShowTime() throws Exception {
        // Java's \d matches only ASCII digits, so the pattern below fails if the date is sent in
        // the locale's own digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a device whose digits aren't Latin: the date is sent in Latin digits
        LocalDateTime now = LocalDateTime.now();
        // Two more premieres after the four known ones make six, one beyond a page of five.
        Backend.addPremiere("HBL211", "Premiere Five", now.plusDays(3));
        Backend.addPremiere("HBL212", "Premiere Six", now.plusDays(4));
        RecyclerView list = list(Robolectric.buildActivity(Program_List_View.class).setup().get(), R.id.recycler_view);
        assertEquals(Arrays.asList("Mapan Gi Ningthou", "Loktak Kumsi", "Ching Ngaosi", "Nura Pakhang", "Premiere Five"),
                names(list, R.id.filmName));
        View row = row(list, 2);
        assertEquals(Arrays.asList("HBL202", "60", Backend.premiere("HBL202").showTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")), "500"),
                Arrays.asList(text(row, R.id.PCode), text(row, R.id.Pricing), text(row, R.id.Showtime), text(row, R.id.left_value)));

        scrollToEnd(list);
        // The next page is asked for with today's date and an offset of 5, the number already
        // shown.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.matches("SOAP ReadPrimiereData_Custom \\{todaydate=[-\\d]+, size=5}")));
        assertEquals("Premiere Six", names(list, R.id.filmName).get(5));

        scrollToEnd(list); // none left
        // Offset 6 returns nothing, so the list stays at six.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.matches("SOAP ReadPrimiereData_Custom \\{todaydate=[-\\d]+, size=6}")));
        assertEquals(6, names(list, R.id.filmName).size());
    }

    @Test
    public void aShowIsBookedBeforeItsTimeAndPlayedAfterIt() throws Exception {
        Program_List_View premieres = Robolectric.buildActivity(Program_List_View.class).setup().get();
        // Rows are ordered by show time: the two begun shows come first, then tomorrow's.
        RecyclerView list = list(premieres, R.id.recycler_view); // HBL204 (begun), HBL201 (begun, booked), HBL202 (tomorrow)

        row(list, 2).findViewById(R.id.buyBtn).performClick();
        assertEquals(Browser.class.getName(), started(premieres).getComponent().getClassName());
        // Booking a show that has not yet begun opens the in-app browser with the film name, code
        // and rate in the query, the name unencoded.
        assertEquals("https://portal.example/api.aspx?rid=mobiletheater&did=demo-verified&phoneno=9000000001&approvemode=Online"
                + "&filmname=Ching Ngaosi&pcode=HBL202&rate=60", app.getBrowserUrl());
        row(list, 0).findViewById(R.id.buyBtn).performClick();
        // A show that has begun can no longer be booked.
        assertEquals("Sorry ! Booking Close, Please Try Other Show ", alertMessage());

        row(list, 1).findViewById(R.id.play).performClick();
        assertEquals(OnlinePlayer.class.getName(), started(premieres).getComponent().getClassName());
        // Playing a booked show that has begun opens the web player with the premiere's stream URL
        // and film name.
        assertEquals("https://portal.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=" + Backend.premiere("HBL201").url
                + "&filmname=Loktak Kumsi", app.getWebPlayerUrl());
        row(list, 0).findViewById(R.id.play).performClick();
        // A begun show the device has not booked is refused.
        assertEquals("Sorry, No Booking history found", alertMessage());
        // 181 minutes back puts the show's start just past the 180 minutes it runs, so the booked
        // show has now ended.
        Backend.premiere("HBL201").showTime = LocalDateTime.now().minusMinutes(181); // its 180 minutes are over
        row(list, 1).findViewById(R.id.play).performClick();
        assertEquals("Show is ended, kindly try in other session", alertMessage());
        // None of the refusals started a screen.
        assertNull(shadowOf(premieres).peekNextStartedActivity());
    }
}
