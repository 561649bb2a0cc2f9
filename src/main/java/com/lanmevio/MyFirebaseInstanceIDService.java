package com.lanmevio;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import g7.Task;
import g7.d_2;

import o1.b_2;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public void q(String token) {
        super.q(token);
        // One-element array so the anonymous callback can assign the result.
        String[] result = {""};
        FirebaseMessaging.g().i().b(new d_2<String>() {
            @Override
            public void a(Task<String> task) {
                // A failed fetch stores nothing, so any earlier stored token is kept.
                if (!task.p()) {
                    return;
                }
                result[0] = task.l();
                // store the token once it has arrived
                b_2.a(getApplicationContext()).edit().putString("firebase token", result[0]).apply();
            }
        });
    }
}
