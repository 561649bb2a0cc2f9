package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.films.FirstRunPrefs;
import app.films.PermissionNoticeDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /** Runs the main looper until the condition holds (BackgroundTask posts its last step there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Class<?> nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent() == null ? null : classOf(next.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
    }

    @Test
    public void startActivitiesOpenWithTheirLayout() {
        goOffline(); // the splash then only shows its layout and the login-mode dialog
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup splashRoot = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("MFDC", ((TextView) splashRoot.getChildAt(1)).getText().toString());

        // Without the permissions granted Startup shows its layout and asks for them.
        Activity startup = Robolectric.buildActivity(Startup.class).setup().get();
        ViewGroup startupRoot = (ViewGroup) ((ViewGroup) startup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("MFDC", ((TextView) startupRoot.getChildAt(0)).getText().toString());

        assertFalse(Robolectric.buildActivity(Downloader.class).setup().get().isFinishing());
    }

    @Test
    public void firstLaunchShowsPermissionNoticeWhoseButtonOpensStartup() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PermissionNoticeDialog);

        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_yes).performClick();

        assertEquals(Startup.class, nextStarted(splash));
        assertFalse(notice.isShowing());
        assertFalse(new FirstRunPrefs(splash).isFirstTimeLaunch());
    }

    @Test
    public void laterLaunchOpensStartup() throws Exception {
        new FirstRunPrefs(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);

        assertEquals(Startup.class, nextStarted(splash));
    }

    @Test
    public void offlineShowsLoginModeDialogWhoseOfflineButtonOpensOfflineVideolist() throws Exception {
        goOffline();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog loginMode = ShadowDialog.getLatestDialog();
        assertNotNull(loginMode.findViewById(R.id.ofllinemode));

        loginMode.findViewById(R.id.ofllinemode).performClick();
        waitFor(splash::isFinishing);

        assertEquals(OfflineVideolist.class, nextStarted(splash));
        assertEquals(1, MfdcApp.pageCount);
    }

    private static ShadowActivity.IntentForResult nextStartedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null && r.requestCode != requestCode) { }
        return r;
    }

    /** Play services broadcasts SMS_RETRIEVED with its own send permission. */
    private static void smsRetrieved(Status status, Intent consent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, status).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsConsentFromTheOtpScreenFillsTheOtpField() {
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        new OTPClass().showOtpScreen(startup);

        smsRetrieved(new Status(CommonStatusCodes.TIMEOUT), null);
        assertNull(nextStartedForResult(startup, 200));

        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        smsRetrieved(new Status(CommonStatusCodes.SUCCESS), consent);
        ShadowActivity.IntentForResult request = nextStartedForResult(startup, 200);
        assertEquals(consent, request.intent);

        shadowOf(startup).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your MFDC code is 4821. Do not share it."));
        assertEquals("4821", OTPClass.otpInput.getText().toString());
    }
}
