/*
 * Starts from the launcher intent and loops: it builds and sets up the activity, lets follow watch
 * it until it starts another activity, then launches that one. follow and show write each step to
 * stdout and target/tour, and shots numbers the files and ends the tour after ten pictures.
 */
package com.lanmevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the manifest's MAIN/LAUNCHER activity under Robolectric against the backend
 * stand-in, follows the screens that the app itself opens (pressing a dialog's yes button as a user would), and for
 * each prints its class and visible texts and saves a PNG under target/tour/. The device is the stand-in's verified
 * demo device. Not part of the test run (surefire excludes it).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppTour {
    private final File dir = new File("target/tour");
    /**
     * Counts every saved picture, dialogs included, so fewer than ten screens may be reached.
     */
    private int shots;

    @Test
    public void tour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Fixes ANDROID_ID to "demo-phone" so every run presents the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "demo-phone");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        dir.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when a screen opens nothing within follow's wait, or after ten pictures.
        while (next != null && shots < 10) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            next = follow(Robolectric.buildActivity(screen, next).setup().get());
        }
    }

    /** Waits for the screen to open the next one; prints and saves it and each dialog it shows. */
    private Intent follow(Activity activity) throws Exception {
        Dialog seen = null;
        // Thirty seconds of polling: each pass runs what is queued on the main looper, then sleeps
        // 200 ms so work on other threads can post its results.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started intent consumes it, so each intent is acted on once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // seen keeps the same dialog from being saved and clicked on every pass.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                // Only dialogs with a btn_yes view are answered; others stay open while polling
                // goes on.
                View yes = dialog.findViewById(R.id.btn_yes);
                if (yes != null) {
                    yes.performClick();
                }
            }
            Thread.sleep(200);
        }
        // Timed out without a new screen: the last state is saved, and the null return ends the
        // tour.
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return null;
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third picture, if it is SplashScreen's dialog, is saved as
        // 03-SplashScreen-dialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is hidden, so hidden subtrees add no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
