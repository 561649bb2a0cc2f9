/*
 * Builds the non-cancelable OTP dialog, registers an SMS receiver on the given activity and starts
 * SMS user consent. On submit it sends the phone and OTP to deviceRegister.aspx on a worker and
 * acts on the reply on the UI thread. otpInput is static so code outside this dialog can fill it,
 * and reply carries the answer from the worker to the post step.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.films.BackgroundTask;
import app.films.ServerClient;

/**
 * OTP screen for a device that is not verified. The SMS user consent result reaches Startup's
 * onActivityResult(200), which writes the code into otpInput. An accepted OTP recreates Startup,
 * which checks the device again.
 */
public class OTPClass {
	static EditText otpInput;
	private String reply = "";

	public void showOtpScreen(final Activity activity) {
		final MfdcApp app = (MfdcApp) activity.getApplicationContext();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable: the dialog closes only through an accepted OTP.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.otp_screen);
		final EditText phoneInput = (EditText) dialog.findViewById(R.id.otp_phone);
		otpInput = (EditText) dialog.findViewById(R.id.otp_input);
		Button submitButton = (Button) dialog.findViewById(R.id.otp_submit);

		// The receiver starts the consent intent on this activity when the SMS arrives.
		final SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();
		smsReceiver.activity = activity;
		IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
		// From API 33 a receiver for a non-system broadcast must state whether it is exported;
		// SEND_PERMISSION limits senders to those holding the SMS retriever's permission.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
		} else {
			activity.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
		}
		// A null sender lets the consent prompt match an SMS from any number.
		SmsRetriever.getClient(activity).startSmsUserConsent(null);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneInput.getText().toString();
				final String otp = otpInput.getText().toString();
				new BackgroundTask(activity) {
					@Override
					public void doInBackground() {
						reply = new ServerClient().request("deviceRegister.aspx?rid=otp&did=" + app.getDeviceID() + "&phoneno=" + phone + "&otp=" + otp);
					}

					@Override
					public void onPostExecute() {
						// Only "ok" counts; any other reply keeps the dialog and the receiver for
						// another try.
						if (reply.equals("ok")) {
							activity.unregisterReceiver(smsReceiver);
							dialog.dismiss();
							activity.recreate();
						} else {
							Toast.makeText(activity, "Wrong OTP", Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		});
		dialog.show();
	}
}
