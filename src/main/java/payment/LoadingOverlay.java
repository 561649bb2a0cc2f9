/*
 * Keeps at most one progress dialog, in a static field shared across the app. show always clears
 * the previous dialog first, and dismiss may be called any number of times, even when none is
 * shown.
 */
package payment;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "Loading..." dialog of the card checkout: show replaces any dialog still shown, dismiss
 * closes it.
 */
public class LoadingOverlay {
    static ProgressDialog progressDialog;

    public static void show(Context context, String message) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
