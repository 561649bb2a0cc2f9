/*
 * Exercises the launch path (SplashScreen, Startup and the OTP screen) and the Firebase messaging
 * services under Robolectric. In a typical test, phone() sets the device id and grants
 * permissions, and launch() marks the first run done, runs the splash until it finishes and builds
 * Startup from the intent the splash started. Startup's background work ends on the main looper,
 * which waitFor keeps idling. Results are read from Backend's records and, through rows(), from
 * the app's SQLite database. setUp resets Backend and Startup's static update ids so each test
 * behaves like a fresh install.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.films.FirstRunPrefs;
import app.films.PermissionNoticeDialog;
import backend.Backend;

@RunWith(AppTestRunner.class)
public class StartScreensTest {
    /** What Startup makes of this phone's ANDROID_ID (it has no IMEI from API 29 on and Robolectric no line number). */
    private static final String DID = "A1B2C3D4E5F60718";

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Each test is a fresh install in a new process: the update ids Startup keeps in statics start at 0.
        for (String name : new String[]{"savedUpdateId", "latestUpdateId"}) {
            Field f = Startup.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    /** Runs the main looper until the condition holds (BackgroundTask posts its last step there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 seconds. Unlike the film page's helper, this only
        // runs what is already due and does not advance the looper's clock.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Class<?> nextStarted(Activity activity) {
        // Consumes the intent, so a second call sees the next launch. An intent without a
        // component gives null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent() == null ? null : classOf(next.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed there is no active network, so the splash takes its offline
        // path.
        shadowOf(cm).clearAllNetworks();
    }

    @Test
    public void startActivitiesOpenWithTheirLayout() {
        // The splash then only shows its layout and the login-mode dialog.
        goOffline(); // the splash then only shows its layout and the login-mode dialog
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup splashRoot = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("MFDC", ((TextView) splashRoot.getChildAt(1)).getText().toString());

        // Without the permissions granted Startup shows its layout and asks for them.
        Activity startup = Robolectric.buildActivity(Startup.class).setup().get();
        ViewGroup startupRoot = (ViewGroup) ((ViewGroup) startup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("MFDC", ((TextView) startupRoot.getChildAt(0)).getText().toString());

        // The Downloader is expected to stay open after setup.
        assertFalse(Robolectric.buildActivity(Downloader.class).setup().get().isFinishing());
    }

    @Test
    public void firstLaunchShowsPermissionNoticeWhoseButtonOpensStartup() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The permission notice comes up after the splash's first step, so the test waits for it
        // rather than reading the dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PermissionNoticeDialog);

        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_yes).performClick();

        assertEquals(Startup.class, nextStarted(splash));
        assertFalse(notice.isShowing());
        // Tapping the button also clears the first-launch flag, so the next launch skips the
        // notice.
        assertFalse(new FirstRunPrefs(splash).isFirstTimeLaunch());
    }

    @Test
    public void offlineShowsLoginModeDialogWhoseOfflineButtonOpensOfflineVideolist() throws Exception {
        goOffline();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog loginMode = ShadowDialog.getLatestDialog();
        assertNotNull(loginMode.findViewById(R.id.ofllinemode));

        loginMode.findViewById(R.id.ofllinemode).performClick();
        // The offline button finishes the splash, possibly from a posted step, so the test waits
        // for that before reading the next screen.
        waitFor(splash::isFinishing);

        assertEquals(OfflineVideolist.class, nextStarted(splash));
        // Opening the offline list is expected to leave MfdcApp.pageCount at 1.
        assertEquals(1, MfdcApp.pageCount);
    }

    /** A phone with its ANDROID_ID whose user grants Startup's permissions. */
    private static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored in lower case; the tests compare Backend and database entries with the uppercase
        // DID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DID.toLowerCase());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** A later launch: the splash runs the version check, then opens Startup. */
    private static ActivityController<Startup> launch() throws InterruptedException {
        // With the first run marked done, the splash skips the permission notice and goes to its
        // version check.
        new FirstRunPrefs(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Startup.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so any extras it passes reach Startup.
        return Robolectric.buildActivity(Startup.class, next).setup();
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Opens the app's database and joins each row's columns with commas; a null cell shows as
        // "null". The cursor and the database are closed even if a read throws.
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mfdc.db", Context.MODE_PRIVATE, null);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String[] cells = new String[c.getColumnCount()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = c.getString(i);
                }
                rows.add(String.join(",", cells));
            }
        }
        return rows;
    }

    @Test
    public void verifiedDeviceKeepsItsIdSyncsCatalogueAndPurchasesThenOpensHome() throws Exception {
        phone();
        Backend.addDevice(DID, "9000000011", "verify");
        Backend.own(DID, "HBV102");

        Startup startup = launch().get();
        waitFor(startup::isFinishing);

        assertEquals(NavigationMainActivity.class, nextStarted(startup));
        // One device row, holding the update id Backend reported, 5 unless a test sets another.
        assertEquals(Arrays.asList(DID + ",5"), rows("select mydid, UpdateData from tblMyDID_2023"));
        assertEquals("9000000011", MfdcApp.phoneNumber); // from ReadDeaviceStatus
        Backend.Film film = Backend.film("HBV101");
        // The stored catalogue row for HBV101 must match Backend's auto id, name, price and
        // quality.
        assertEquals(Arrays.asList(film.autoId + "," + film.productName + "," + film.price + "," + film.quality),
                rows("select aid, p_name, price, quality from tblStoreItems where aid = " + film.autoId));
        // The purchase given to the device in Backend shows up as active content with view status
        // 0.
        assertEquals(Arrays.asList("Ahingba Lamjao," + DID + ",0,HBV102"),
                rows("select ProductName, DID, ViewStatus, Pcode from tblMyActiveContent"));
    }

    @Test
    public void newDeviceIsVerifiedWithTheIssuedOtpAndAWrongOneIsRefused() throws Exception {
        phone();
        ActivityController<Startup> controller = launch();
        // A device Backend doesn't know gets the OTP dialog; Backend's issued code is read back
        // for the second try.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog otpScreen = ShadowDialog.getLatestDialog();
        String issued = Backend.otpFor(DID);
        assertNotNull(issued);

        ((EditText) otpScreen.findViewById(R.id.otp_phone)).setText("9000000021");
        ((EditText) otpScreen.findViewById(R.id.otp_input)).setText("0000"); // the stand-in issues 1000..9999
        otpScreen.findViewById(R.id.otp_submit).performClick();
        // A wrong code is refused with a toast and leaves the device unverified.
        waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new", Backend.device(DID).verification);

        ((EditText) otpScreen.findViewById(R.id.otp_input)).setText(issued);
        otpScreen.findViewById(R.id.otp_submit).performClick();
        // After the right code Startup is recreated, finds the device verified and finishes into
        // the home screen.
        waitFor(() -> controller.get().isFinishing()); // recreated, Startup finds the device verified

        assertFalse(otpScreen.isShowing());
        assertEquals("verify", Backend.device(DID).verification);
        // The phone number typed in the OTP screen replaces the device's number in Backend.
        assertEquals("9000000021", Backend.device(DID).phone);
        assertEquals(NavigationMainActivity.class, nextStarted(controller.get()));
    }

    @Test
    public void trackedDeviceReportsItsLocation() throws Exception {
        phone();
        // A tracking flag of "1" makes Startup report the device's location.
        Backend.addDevice(DID, "9000000013", "verify").trackingFlag = "1";
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location must be on, with GPS enabled and a last known fix, for Startup to have
        // coordinates to send.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.817);
        fix.setLongitude(93.9368);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Startup startup = launch().get();
        waitFor(startup::isFinishing);

        List<Map<String, String>> reports = Backend.locations();
        assertEquals(1, reports.size());
        assertEquals(DID, reports.get(0).get("did"));
        assertEquals("9000000013", reports.get(0).get("phone"));
        // Coordinates arrive as the double's string form, longitude and latitude under separate
        // keys.
        assertEquals("93.9368", reports.get(0).get("long"));
        assertEquals("24.817", reports.get(0).get("lat"));
        assertEquals(NavigationMainActivity.class, nextStarted(startup));
    }

    @Test
    public void changedUpdateDataMakesStartupClearAndRefillTheCatalogue() throws Exception {
        phone();
        Backend.addDevice(DID, "9000000011", "verify");
        Startup first = launch().get();
        waitFor(first::isFinishing);
        Backend.Film film = Backend.film("HBV101");
        String oldName = film.productName;
        List<String> before = rows("select p_name from tblStoreItems");
        assertTrue(before.contains(oldName));

        // Backend renames the film and raises its update id, and the second launch is expected to
        // notice the change.
        film.productName = "Nongallamdai Restored"; // the backend's catalogue changes, with a new update id
        Backend.setting("UpdateData", "6");
        Startup second = launch().get();
        waitFor(second::isFinishing);

        assertEquals(Arrays.asList(DID + ",6"), rows("select mydid, UpdateData from tblMyDID_2023"));
        List<String> names = rows("select p_name from tblStoreItems");
        // Same row count, with the new name in place of the old one: the catalogue was cleared and
        // refilled, not appended to.
        assertEquals(before.size(), names.size());
        assertTrue(names.contains("Nongallamdai Restored"));
        assertFalse(names.contains(oldName));
    }

    private static ShadowActivity.IntentForResult nextStartedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult r;
        // Drains queued for-result launches until one with the wanted request code; others are
        // discarded, and null means none was queued.
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null && r.requestCode != requestCode) { }
        return r;
    }

    /** Play services broadcasts SMS_RETRIEVED with its own send permission. */
    private static void smsRetrieved(Status status, Intent consent) {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver only accepts the broadcast from a sender holding this permission.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, status).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // Delivers the broadcast to the registered receiver before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsConsentFromTheOtpScreenFillsTheOtpField() {
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        // Shows the OTP screen straight on a Startup that was only set up, without the launch
        // flow.
        new OTPClass().showOtpScreen(startup);

        // A timed-out retrieval must not start the consent screen.
        smsRetrieved(new Status(CommonStatusCodes.TIMEOUT), null);
        assertNull(nextStartedForResult(startup, 200));

        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        smsRetrieved(new Status(CommonStatusCodes.SUCCESS), consent);
        // A successful one starts the consent intent it was handed, with request code 200.
        ShadowActivity.IntentForResult request = nextStartedForResult(startup, 200);
        assertEquals(consent, request.intent);

        shadowOf(startup).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your MFDC code is 4821. Do not share it."));
        assertEquals("4821", OTPClass.otpInput.getText().toString());
    }

    /** A message as FCM's receiver hands it to the service: notification fields under gcm.notification.*, the rest is data. */
    private static Intent message(boolean withNotification) {
        // "from" and "imageUrl" are data; the image URL points at the film's poster so a
        // notification has a picture to load.
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000000");
        bundle.putString("imageUrl", "https://app.example/p_images/" + Backend.film("HBV101").imageName);
        if (withNotification) {
            bundle.putString("gcm.notification.e", "1");
            bundle.putString("gcm.notification.title", "New film");
            bundle.putString("gcm.notification.body", "Nongallamdai is out now");
        }
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle);
    }

    @Test
    public void pushMessagePostsNotificationThatOpensSplashAndDataOnlyPostsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the one service that FCM finds for its MESSAGING_EVENT in this package, for messages and new tokens alike
        String found = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name;
        assertEquals(MyFirebaseMessagingService.class.getName(), found);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A data-only message posts no notification.
        service.handleIntent(message(false));
        assertEquals(0, shadowOf(notifications).size());

        service.handleIntent(message(true));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification is expected on "admin_channel", with the message's title and body, a
        // large icon and a 96-pixel-wide big picture loaded from the image URL.
        assertEquals("admin_channel", posted.getChannelId());
        assertEquals("New film", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nongallamdai is out now", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(posted.getLargeIcon());
        assertEquals(96, ((Bitmap) posted.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        // Sending the content intent starts the splash with a "notification" extra.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("notification"));
    }

    @Test
    public void newTokenWithoutFcmKeepsTheStoredToken() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the stored token is in place before the service runs.
        prefs.edit().putString("firebase token", "earlier-token").commit();

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("new-token");
        // the same token request the service made: FCM isn't there, so it fails
        Task<String> request = FirebaseMessaging.getInstance().getToken();
        waitFor(request::isComplete);
        // The service's failure listener is posted to the main thread after the request fails; the
        // sleep and the idle let it run before the checks.
        Thread.sleep(200); // the service's listener is posted to the main thread as the request fails
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(request.isSuccessful());
        // A failed token request leaves the stored token unchanged.
        assertEquals("earlier-token", prefs.getString("firebase token", null));
    }
}
