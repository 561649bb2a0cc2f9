/*
 * Launches every app activity through Robolectric's full setup, using one shared set of extras and
 * app-wide statics. It asserts that each content view has children and that enough activities were
 * launched.
 */
package com.lanmevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class AppActivitiesTest {
    /** Every activity of the app that the manifest declares opens with its layout, given the extras its starters pass. */
    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        // Starts from a reset backend so that state left by other tests in the same run does not
        // carry over.
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so no screen stops at a permission check.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Registers Picasso's provider under the app's authority, as the installed app would at
        // start, so image loading has its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        // One intent holds the union of what the starters pass; each activity reads the extras it
        // needs and ignores the rest.
        Intent extras = new Intent().putExtra("ORDER_ID", "PG1001").putExtra("CUST_ID", "DEMO-PHONE")
                .putExtra("TXN_AMOUNT", "80").putExtra("PCODE", "PG001").putExtra("FilmName", "Sanaleibak Ama")
                .putExtra("PhoneNo", "9000000005").putExtra("DID", "DEMO-PHONE").putExtra("TxnStatus", "Failure")
                .putExtra("order_id", "PG1001").putExtra("amount", "80").putExtra("currency", "INR")
                .putExtra("access_code", "YOUR_ACCESS_CODE").putExtra("merchant_id", "1")
                .putExtra("rsa_key_url", "https://server.example/ccavenuetrx/GetRSA.aspx");
        // the film that the starters of the film, player and payment screens set
        MfdcApp.filmName = "Sanaleibak Ama";
        MfdcApp.offlineFilmName = "Sanaleibak Ama";
        MfdcApp.streamUrl = "https://films.example/hls/PG001.m3u8";
        MfdcApp.contentMode = "0";
        int opened = 0;
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // the SDK stand-ins' activities aren't the app's; Downloader is started by nothing and has no layout
            if (!info.name.startsWith("com.lanmevio.") || info.name.equals(Downloader.class.getName())) {
                continue;
            }
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // Each activity gets its own copy of the intent; setup takes it through create, start
            // and resume until it is visible.
            Activity activity = Robolectric.buildActivity(screen, new Intent(extras)).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Children under android.R.id.content show that setContentView ran; the message names
            // the failing activity.
            assertTrue(info.name, content.getChildCount() > 0);
            opened++;
        }
        // Guards against a manifest read that yields too few activities, which would let the loop
        // pass trivially.
        assertTrue(opened >= 25);
    }
}
