/*
 * Adds nothing to ProgressBackgroundTask: the constructor only hands the activity up, and
 * subclasses still supply the task's steps.
 */
package util;

import android.app.Activity;

import app.films.ProgressBackgroundTask;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on
 * the UI thread of the given activity: the same task as app.films.ProgressBackgroundTask.
 */
public abstract class ActivityTask extends ProgressBackgroundTask {
    public ActivityTask(Activity activity) {
        super(activity);
    }
}
