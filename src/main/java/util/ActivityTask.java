package util;

import android.app.Activity;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on
 * the UI thread of the given activity, like app.films.BackgroundTask; here doInBackground returns
 * a String, which nothing reads.
 */
public abstract class ActivityTask {
    private final Activity activity;

    public ActivityTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract String doInBackground();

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
