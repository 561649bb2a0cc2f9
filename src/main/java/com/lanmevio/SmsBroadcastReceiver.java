package com.lanmevio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Reacts only to SMS Retriever broadcasts. Registered by the OTP screen on its activity: SUCCESS
 * starts the consent intent there for result 200, TIMEOUT leaves the OTP to be typed in, and any
 * other status code does nothing.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    // Set by the OTP screen that registers this receiver
    Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The broadcast must carry extras with a status; otherwise a NullPointerException is
            // thrown here.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Consent intent for reading the retrieved message
                    Intent messageIntent = (Intent) extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    // Startup's onActivityResult(200) reads the message the user consents to
                    activity.startActivityForResult(messageIntent, 200);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for the SMS timed out; the OTP is typed in by hand
                    break;
            }

        }
    }
}
