/*
 * Keeps a stored first-launch flag in private shared preferences: the constructor opens two
 * preference files with their editors, and the flag is read and written only through the first
 * one.
 */
package app.films;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPrefs {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SharedPreferences prefsSecondary;
    SharedPreferences.Editor prefsSecondaryEditor;
    /**
     * Holds 0, the same value as Context.MODE_PRIVATE, used to open the second preference file.
     */
    int privateMode = 0;

    public FirstRunPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("androidhive-welcome", Context.MODE_PRIVATE);
        editor = prefs.edit();
        prefsSecondary = this.context.getSharedPreferences(
                "androidhive-welcome_p", privateMode);
        prefsSecondaryEditor = prefsSecondary.edit();
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until false has been stored, because true is the default when the key is
        // missing.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

}
