/*
 * Gives subclasses a three-step run: onPreExecute runs on the thread that called execute,
 * doInBackground runs on a new thread, and onPostExecute is then posted to the stored activity's
 * UI thread.
 */
package app.films;

import android.app.Activity;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on
 * the UI thread of the given activity.
 */
public abstract class BackgroundTask {
    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    /**
     * Each call starts a fresh thread. If doInBackground throws, that thread ends before posting,
     * so onPostExecute never runs.
     */
    public void execute() {
        onPreExecute();
        new Thread(() -> {
            doInBackground();
            activity.runOnUiThread(this::onPostExecute);
        }).start();
    }
}
