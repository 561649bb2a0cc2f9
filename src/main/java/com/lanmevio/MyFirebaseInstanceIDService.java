/*
 * On each token refresh, asks FirebaseMessaging for the current token and, once that asynchronous
 * task succeeds, saves it in the default SharedPreferences under "firebase token"; a failed task
 * saves nothing.
 */
package com.lanmevio;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.preference.PreferenceManager;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A one-element array lets the anonymous listener store the result, since captured locals
        // must be effectively final; the token argument itself is not saved.
        String[] result = {""};
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                result[0] = task.getResult();
                // store the token once it has arrived
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firebase token", result[0]).apply();
            }
        });
    }
}
