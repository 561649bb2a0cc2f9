/*
 * Builds the confirmation from the film name MfdcApp holds at show time; only Yes leads on, to
 * PlayOptionDialog on the same activity.
 */
package films;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanmevio.MfdcApp;

import app.films.PlayOptionDialog;

/**
 * Shown by ProductView when checkPreTvData answers "alertconfirm": the user confirms, then play goes
 * on as for "ok" (PlayOptionDialog); No closes it.
 */
public class ConfirmDialog {

    public void show(final Activity activity) {
        MfdcApp app = (MfdcApp) activity.getApplicationContext();
        // Not cancelable, so back or an outside tap cannot close it; only Yes or No do.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("Do you want to watch " + app.getFilmName() + " now?")
                .setPositiveButton("Yes", (dialog, which) -> new PlayOptionDialog().show(activity))
                .setNegativeButton("No", null)
                .show();
    }
}
