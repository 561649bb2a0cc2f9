package com.lanmevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Reacts only to SMS Retriever broadcasts. Both SUCCESS and TIMEOUT end by throwing, and any other
 * status code does nothing.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == SmsRetriever.SMS_RETRIEVED_ACTION) {
            Bundle extras = intent.getExtras();
            // The broadcast must carry extras with a status; otherwise a NullPointerException is
            // thrown here.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Consent intent for reading the retrieved message
                    Intent messageIntent = (Intent) extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    // The retrieved message is not handled and fails here
                    throw new NullPointerException();
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for the SMS timed out; this fails as well
                    throw new NullPointerException();
            }

        }
    }
}
