/*
 * Tests the offline film features under Robolectric: downloading a film file, listing and opening
 * downloaded films, and playing them decrypted. setUp resets the backend, registers Picasso's
 * provider, reports a Wi-Fi network and seeds the device-id row, the download folder and the
 * static resume fields, so each test starts from the same state. Screens do their work in the
 * background, so tests read views, dialogs and started intents only after waitFor has driven the
 * main looper until the result is posted. download() builds the expected encrypted bytes with the
 * same AES/CTR key scheme the player uses, so tests can seed finished or partial downloads and
 * compare files byte for byte.
 */
package com.lanmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.films.EncryptedFileDataSourceFactory;
import app.films.FilmItem2;
import backend.Backend;

/** Offline films: download (OfflineDownloader), the library and open-with (OfflineVideolist), encrypted playback. */
@RunWith(AppTestRunner.class)
public class OfflineTest {
    /**
     * Screens pass the device id, film name, file path and playlist id to each other through this
     * application object, so tests set them before building a screen and read them afterwards.
     */
    private MfdcApp app;
    /**
     * Every file() helper writes here. The library lists this folder, and the document URIs in the
     * open-with tests point into it.
     */
    private File folder;

    @Before
    public void setUp() {
        // Reset before any screen issues requests, because several tests inspect
        // Backend.requests() for the calls a screen made.
        Backend.reset();
        // Registered under the given authority so that Picasso can get its context when the
        // library loads posters.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        // Tests run online by default; the offline test switches over with offline() after it has
        // used the network.
        online();
        // what Startup stores (the device id row) and MainActivity creates (the download folder)
        DbTools db = new DbTools();
        db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,mydid TEXT,UpdateData TEXT,FullName TEXT,EMailId TEXT", "tblMyDID_2023");
        db.execSql("insert into tblMyDID_2023(mydid,UpdateData,FullName,EMailId)values('demo-verified','1','','')");
        // Must match the mydid value inserted above; the check requests asserted later carry
        // did=demo-verified.
        app.setDeviceId("demo-verified");
        app.setPhoneNumber("9000000001");
        // Created here because the document URIs in the open-with tests point at
        // "primary:Download/MFDC_Offline/...".
        folder = new File(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/");
        folder.mkdirs();
        app.setContentMode("0");
        // These fields are static, so they outlive a single test in the same JVM; resetting them
        // keeps one test's resume position from reaching the next.
        MfdcApp.pageCount = 0;
        MfdcApp.resumeWindow = 0;
        MfdcApp.resumePosition = 0;
    }

    private void online() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object with only the Wi-Fi transport, attached to whatever the
        // shadow reports as the active network.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info is enough for OfflineVideolist.isNetworkAvailable to
        // report false; the assert confirms this before any screen relies on it.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(OfflineVideolist.isNetworkAvailable(app));
    }

    /** Runs the main looper (and its clock) until the condition holds: background steps post their last step there. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, so about 30 s of real time plus 30 s of looper clock.
        // Sleeping lets background threads progress, and idleFor advances the paused main looper
        // so their posted and delayed steps run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still doesn't hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen the activity opened, once its check has finished (its progress dialog is closed). */
    private static Intent started(Activity activity) throws InterruptedException {
        // Both must hold: a screen was started, and no dialog is still showing.
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns it and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on show, waiting for it. */
    private static String alert() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a running
        // download's progress dialog would be taken for the result alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The film's download as the backend serves it: its plain file encrypted with the film's key. */
    private static byte[] download(String film) throws Exception {
        // For "Nongallamdai", four is "nong". The key is "nong" plus 12 digits and the IV is 12
        // digits plus "nong", 16 bytes each, which gives AES-128. Names shorter than four
        // characters throw.
        String four = film.substring(0, 4).toLowerCase();
        // CTR with no padding gives a ciphertext as long as the plain file, so any prefix of it is
        // a valid partial download.
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((four + "567890123456").getBytes(), "AES"), new IvParameterSpec(("123456789012" + four).getBytes()));
        return c.doFinal(Backend.plainFile(film));
    }

    private File file(String name, byte[] content) throws Exception {
        File f = new File(folder, name);
        Files.write(f.toPath(), content);
        return f;
    }

    /** OfflineDownloader for the film, once it has fetched the download link. */
    private OfflineDownloader downloader(String film) throws InterruptedException {
        // Set before the activity is built, so the film name is in place when the screen starts.
        app.setDownloadFilmName(film);
        OfflineDownloader screen = Robolectric.buildActivity(OfflineDownloader.class).setup().get();
        // Waits until the link text has been filled in and the screen's own loading dialog has
        // closed.
        waitFor(() -> !text(screen, R.id.downloadlink).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The finished download's alert, with the progress dialog's last value. */
    private String downloadEnds(OfflineDownloader screen) throws InterruptedException {
        // The click starts the download, so the latest dialog right after it is the download's
        // progress dialog.
        screen.findViewById(R.id.btnProgressBar).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getMax());
        String message = alert();
        // Read after the completion alert shows, so it proves that the progress reached its
        // maximum of 100.
        assertEquals(100, progress.getProgress());
        return message;
    }

    // ---- OfflineDownloader ----

    @Test
    public void ownedFilmDownloadsToTheFolderWithProgress() throws Exception {
        // delete() succeeds only on an existing, empty directory, so this also proves that setUp
        // left the folder empty.
        assertTrue(folder.delete()); // not made yet: the download makes it
        OfflineDownloader screen = downloader("Nongallamdai");
        assertEquals("https://downloads.example/files/Nongallamdai.mp4", text(screen, R.id.downloadlink));
        assertEquals("Download", text(screen, R.id.btnProgressBar));

        assertEquals("Download Completed, FilmHub", downloadEnds(screen));
        assertArrayEquals(download("Nongallamdai"), Files.readAllBytes(new File(folder, "Nongallamdai.mp4").toPath()));
        // The completion alert's negative button; idling lets its handler run before the button
        // label is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play Now", text(screen, R.id.btnProgressBar));
    }

    @Test
    public void interruptedDownloadResumesFromItsSize() throws Exception {
        byte[] whole = download("Ahingba Lamjao");
        // The first 70000 bytes of the encrypted download, as an interrupted download would leave
        // them; the screen then offers "Resume".
        file("Ahingba Lamjao.mp4", Arrays.copyOf(whole, 70000));
        OfflineDownloader screen = downloader("Ahingba Lamjao");
        assertEquals("Resume", text(screen, R.id.btnProgressBar));

        // its dialog hidden and shown again, the one download goes on
        Button button = screen.findViewById(R.id.btnProgressBar);
        // Counted before the click, so the later check can require exactly one more file request.
        long fetched = fileRequests();
        button.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Hiding the progress dialog does not stop the download; the button turns to "Show", and
        // the next click shows the same dialog again.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show", button.getText().toString());
        assertFalse(progress.isShowing());
        button.performClick();
        assertTrue(progress.isShowing());
        File film = new File(folder, "Ahingba Lamjao.mp4");
        waitFor(() -> film.length() == whole.length);
        // Gives a second, duplicate download time to request the file before the count is checked.
        Thread.sleep(500); // a second download would have asked for the file by now
        assertEquals(fetched + 1, fileRequests());
        // The appended bytes from offset 70000 match the full encryption, so the download went on
        // from the file's size.
        assertArrayEquals(whole, Files.readAllBytes(film.toPath()));
    }

    private static long fileRequests() {
        // Counts logged requests whose text begins with "GET /files/", the download fetches.
        return Backend.requests().stream().filter(r -> r.startsWith("GET /files/")).count();
    }

    @Test
    public void finishedDownloadPlaysNowAfterTheEntitlementCheck() throws Exception {
        // A complete encrypted file already in the folder makes the screen offer "Play Now"
        // instead of "Download".
        File film = file("Nongallamdai.mp4", download("Nongallamdai"));
        OfflineDownloader screen = downloader("Nongallamdai");
        assertEquals("Play Now", text(screen, R.id.btnProgressBar));

        screen.findViewById(R.id.btnProgressBar).performClick();
        assertEquals(OfflinePlayer.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(film.getPath(), app.getOfflineFilePath());
        assertEquals("Nongallamdai", app.getOfflineFilmName());
        // Matched by prefix, so the key parameter's value is not checked.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api.aspx?rid=check&did=demo-verified&filmname=Nongallamdai&key=")));
    }

    @Test
    public void filmWithoutALinkSaysSo() throws Exception {
        OfflineDownloader screen = downloader("Khongjom Lanmei");
        assertEquals("Download Link is not yet generated, wait for some time...", text(screen, R.id.downloadlink));
        assertFalse(screen.findViewById(R.id.btnProgressBar).isEnabled());
    }

    @Test
    public void deviceWithoutTheFilmIsNotRegistered() throws Exception {
        // Another device id than the seeded one; opening the finished download then shows the
        // alert and starts no screen.
        app.setDeviceId("demo-tracked");
        file("Nongallamdai.mp4", download("Nongallamdai"));
        OfflineDownloader screen = downloader("Nongallamdai");

        screen.findViewById(R.id.btnProgressBar).performClick();
        assertEquals("Your Device Is not Register for this Film, Please Contact 00000000000", alert());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The row at the position of the screen's list, once the list has it. */
    private static View row(Activity screen, int listId, int position) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        // Waits until the adapter has an item at this position; scrolling and idling then bind and
        // lay out its view holder, which is null until then.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's menu button and picks the item of the popup menu it opens. */
    private static void menu(View row, int itemId) {
        row.findViewById(R.id.menu_item_raw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the menu ListView itself or a container whose first child
        // is that ListView.
        ListView items = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Picks the entry whose menu item id matches, and passes the same id to
            // performItemClick.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, itemId);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void downloadFromARowsMenuFetchesThatRowsFile() throws Exception {
        Program_List_View premieres = Robolectric.buildActivity(Program_List_View.class).setup().get();
        // Position 1 of the premiere list is the "Loktak Kumsi" row.
        menu(row(premieres, R.id.recycler_view, 1), R.id.download); // Loktak Kumsi
        assertEquals(OfflineDownloader.class.getName(), started(premieres).getComponent().getClassName());
        // The download screen from the menu stored the film name in the app; downloader() builds a
        // fresh screen for that name, whose link has the space encoded as %20.
        assertEquals("https://downloads.example/files/Loktak%20Kumsi.mp4", text(downloader(app.getDownloadFilmName()), R.id.downloadlink));

        // a film from a home row, with the premiere's mode and name still set
        Robolectric.buildActivity(Startup.class).get().syncProductDetails("");
        app.setDeviceName("1");
        NavigationMainActivity home = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        View film = row(home, R.id.recycler_view_main_activity, 2);
        String title = ((TextView) film.findViewById(R.id.filmName)).getText().toString();
        menu(film, R.id.download);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(OfflineDownloader.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The expected link is built from the row's shown title, with spaces encoded as %20.
        assertEquals("https://downloads.example/files/" + title.replace(" ", "%20") + ".mp4", text(downloader(title), R.id.downloadlink));
    }

    // ---- OfflineVideolist ----

    /** OfflineVideolist (started as the app starts it, or with the intent), once its list is shown. */
    private OfflineVideolist library(Intent intent) throws InterruptedException {
        // A null intent builds the screen as a plain launch; an ACTION_VIEW intent opens that
        // file.
        OfflineVideolist screen = Robolectric.buildActivity(OfflineVideolist.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.videoList);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** The list's row for the film, laid out. */
    private static View row(OfflineVideolist screen, int position) throws InterruptedException {
        ListView list = screen.findViewById(R.id.videoList);
        // A ListView has child views only after layout, so this waits for layout rather than for
        // the adapter.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The film's tblPlayerHistory row: ProductName, PlayIndex, PlayPosition, PlayDate. */
    private List<String> history(String film) {
        List<String> row = new ArrayList<>();
        try (SQLiteDatabase db = app.openOrCreateDatabase("mfdc.db", Context.MODE_PRIVATE, null);
             Cursor c = db.rawQuery("Select ProductName,PlayIndex,PlayPosition,PlayDate from tblPlayerHistory where ProductName=?", new String[]{film})) {
            // moveToFirst on each round keeps reading column i of the first row. With no row, the
            // list stays empty, and a SQL NULL column is added as null.
            for (int i = 0; c.moveToFirst() && i < 4; i++) {
                row.add(c.getString(i));
            }
        }
        return row;
    }

    @Test
    public void libraryListsTheDownloadedFilmsWithTheirPosters() throws Exception {
        // An empty file is enough, because the list entry and poster URL are built from the file
        // name.
        file("Ahingba Lamjao.mp4", new byte[0]);
        OfflineVideolist screen = library(null);
        assertEquals("My Device ID:- demo-verified", text(screen, R.id.DeviceID_Temp));
        ListView list = screen.findViewById(R.id.videoList);
        assertEquals(1, list.getAdapter().getCount());
        FilmItem2 item = (FilmItem2) list.getAdapter().getItem(0);
        assertEquals("Ahingba Lamjao.mp4", item.getTitle());
        // The poster URL is the title with its spaces and ".mp4" removed plus ".png", e.g.
        // "Ahingba Lamjao.mp4" gives "AhingbaLamjao.png".
        assertEquals("https://service.example/p_images/AhingbaLamjao.png", item.getImageUrl());

        // the loaded poster is Picasso's own drawable (the placeholder and error art are the app's PNGs)
        ImageView poster = row(screen, 0).findViewById(R.id.imageView);
        // Compared by simple class name, which tells a loaded poster apart from the placeholder
        // and error images the row shows first.
        waitFor(() -> poster.getDrawable() != null && poster.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("Ahingba Lamjao.mp4", ((TextView) row(screen, 0).findViewById(R.id.textViewName)).getText().toString());
    }

    @Test
    public void filmOpensOnlineThroughTheCheckIntoThePlayerAndStartsItsHistory() throws Exception {
        File film = file("Nongallamdai.mp4", download("Nongallamdai"));
        OfflineVideolist screen = library(null);

        // The row button with id buttonDelete is the one that opens the film here.
        row(screen, 0).findViewById(R.id.buttonDelete).performClick();
        assertEquals(OfflinePlayer.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(film.getPath(), app.getOfflineFilePath());
        assertEquals("app", app.getPlaylistId());
        assertTrue(Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api.aspx?rid=check&did=demo-verified&filmname=Nongallamdai&key=")));
        // Opening a film starts its history at index 0 and position 0, with no play date yet.
        assertEquals(Arrays.asList("Nongallamdai", "0", "0", null), history("Nongallamdai"));
    }

    @Test
    public void filmOpensOfflineFromTheActiveContentAtItsSavedPlace() throws Exception {
        file("Nongallamdai.mp4", download("Nongallamdai"));
        library(null); // online, the list stores what the device owns (ReadMyActiveData) in tblMyActiveContent
        // A saved position of 42000 ms, which opening the film offline should restore.
        new DbTools().execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('Nongallamdai','0','42000')");
        offline();
        // Without this the offline library would not go on to play; the value stands for the login
        // dialog's offline choice.
        MfdcApp.pageCount = 1; // the login dialog's offline button
        OfflineVideolist screen = library(null);

        row(screen, 0).findViewById(R.id.buttonDelete).performClick();
        assertEquals(OfflinePlayer.class.getName(), started(screen).getComponent().getClassName());
        // Offline, the film is allowed from the content stored during the first, online library
        // call, so no check request is made.
        assertFalse(Backend.requests().stream().anyMatch(r -> r.contains("rid=check")));
        assertEquals(42000, MfdcApp.resumePosition);
        // The play date is today's date as yyyy-MM-dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), history("Nongallamdai").get(3));
    }

    @Test
    public void fileOpenedFromAnotherAppGoesThroughTheCheck() throws Exception {
        File film = file("Nongallamdai.mp4", download("Nongallamdai"));
        // A document URI on the primary volume whose relative path resolves to the seeded file in
        // the folder.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/MFDC_Offline/Nongallamdai.mp4");
        OfflineVideolist screen = library(new Intent(Intent.ACTION_VIEW, uri));

        assertEquals(OfflinePlayer.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(film.getPath(), app.getOfflineFilePath());
        assertEquals("intent", app.getPlaylistId());
        assertEquals("Nongallamdai", history("Nongallamdai").get(0));

        // a file URI, its path without a colon
        app.setOfflineFilePath("");
        OfflineVideolist viewer = library(new Intent(Intent.ACTION_VIEW, Uri.fromFile(film)));
        assertEquals(OfflinePlayer.class.getName(), started(viewer).getComponent().getClassName());
        assertEquals(film.getPath(), app.getOfflineFilePath());
    }

    @Test
    public void filePickedWithThePickerGoesThroughThePremiereCheck() throws Exception {
        // The "@pre" suffix marks a premiere file; its content is encrypted with the key of
        // "Loktak Kumsi", that is "lokt".
        File film = file("Loktak Kumsi@pre.mp4", download("Loktak Kumsi"));
        OfflineVideolist screen = library(null);
        screen.findViewById(R.id.browse).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/MFDC_Offline/Loktak Kumsi@pre.mp4");
        // Delivers the picker's result to the screen as if the user had chosen the document.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The shown name is the file name without ".mp4".
        assertEquals("Loktak Kumsi@pre", text(screen, R.id.file_path));
        assertEquals(OfflinePlayer.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(film.getPath(), app.getOfflineFilePath());
        // Premiere files go to the programme-list authentication endpoint, with the name and its
        // "@pre" suffix as productname.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api_my_programlist_authentication.aspx?rid=check&did=demo-verified&productname=Loktak%20Kumsi@pre&key=")));
        // The history row uses the film name without the "@pre" suffix.
        assertEquals("Loktak Kumsi", history("Loktak Kumsi").get(0));
    }

    // ---- OfflinePlayer ----

    @Test
    public void playerDecryptsAndPlaysTheFileFromTheSavedPosition() throws Exception {
        File film = file("Nongallamdai.mp4", download("Nongallamdai"));
        app.setOfflineFilmName("Nongallamdai");
        app.setOfflineFilePath(film.getPath());
        new DbTools().execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('Nongallamdai','0','9000')");
        // Set by hand as well as in the history table, since the player starts from the static
        // resume position.
        MfdcApp.resumePosition = 9000;

        OfflinePlayer screen = Robolectric.buildActivity(OfflinePlayer.class).setup().get();
        Player player = ((PlayerView) screen.findViewById(R.id.simpleexoplayerview)).getPlayer();
        List<Long> seeks = new ArrayList<>();
        // Records the target position of each seek; the player is expected to seek once, to the
        // saved 9000 ms.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo from, Player.PositionInfo to, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    seeks.add(to.positionMs);
                }
            }
        });
        waitFor(() -> !seeks.isEmpty()); // OfflinePlayer seeks once the player is first ready
        // the film's header, read through the decrypting source, gives its length: 12.5 s and a little
        assertEquals(12, player.getDuration() / 1000);
        assertEquals(Arrays.asList(9000L), seeks);
        assertTrue(player.getCurrentPosition() >= 9000);
        // moved on in the film, the player keeps its place in the film's history (every 10 s)
        player.seekTo(11000);
        // Waits for the periodic history save to store a position of at least the new 11000 ms.
        waitFor(() -> Long.parseLong(history("Nongallamdai").get(2)) >= 11000);
        assertEquals(app.getDeviceID(), text(screen, R.id.watermark));
        // The window must carry FLAG_SECURE.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /** OfflinePlayer's data source gives the plain bytes from any offset of a file encrypted with the film's key. */
    @Test
    public void encryptedFileReadsPlainBytesAtAnOffset() throws Exception {
        String film = "Film One";
        byte[] plain = new byte[200000];
        // Seed 7 makes the 200000 plain bytes the same on every run.
        new Random(7).nextBytes(plain);
        // the key and IV as OfflinePlayer builds them from the film name
        SecretKeySpec key = new SecretKeySpec((film.substring(0, 4).toLowerCase() + "567890123456").getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(("123456789012" + film.substring(0, 4).toLowerCase()).getBytes());
        Cipher encrypt = Cipher.getInstance("AES/CTR/NoPadding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), film + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encrypt.doFinal(plain));
        }

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // The factory gets a cipher already set up for decryption, plus the key and IV; the last
        // argument is null.
        DataSource source = new EncryptedFileDataSourceFactory(cipher, key, iv, null).createDataSource();
        // 100003 = 6250 × 16 + 3, so reading starts 3 bytes into a cipher block rather than on a
        // block boundary.
        int offset = 100003;
        // open returns the bytes left from the offset: 200000 − 100003 = 99997.
        assertEquals(plain.length - offset, source.open(new DataSpec(Uri.fromFile(file), offset, C.LENGTH_UNSET)));
        byte[] read = new byte[5000];
        int n = 0;
        // A single read may return fewer bytes than asked for, so reads repeat until all 5000
        // bytes are filled; 5000 is far less than the 99997 bytes left, so the end of the file is
        // never reached.
        while (n < read.length) {
            n += source.read(read, n, read.length - n);
        }
        source.close();
        // The decrypted bytes must equal the plain bytes at the same offset.
        assertArrayEquals(Arrays.copyOfRange(plain, offset, offset + read.length), read);
    }
}
