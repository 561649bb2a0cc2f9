/*
 * Same thread hand-off as BackgroundTask: onPreExecute runs on the caller's thread, doInBackground
 * runs on a new thread, and onPostExecute is posted to the activity's UI thread.
 */
package app.films;

import android.app.Activity;

/**
 * Like BackgroundTask, but doInBackground returns a String and may call publishProgress from the
 * worker thread; a subclass overrides publishProgress to show the progress.
 */
public abstract class ProgressBackgroundTask {
    private final Activity activity;

    public ProgressBackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract String doInBackground();

    /**
     * Called from the worker thread and not posted by this class, so an override that updates
     * views must switch to the UI thread itself.
     */
    protected void publishProgress(String... progress) {
    }

    public void onPostExecute() {
    }

    public void execute() {
        onPreExecute();
        new Thread(() -> {
            doInBackground();
            activity.runOnUiThread(this::onPostExecute);
        }).start();
    }
}
