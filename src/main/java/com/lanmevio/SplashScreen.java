/*
 * Decides the first screen. Without network it hands over to the login-mode dialog. Otherwise it
 * runs checkNewVersion on a worker, which stores the reply's fields in MfdcApp, and then on the UI
 * thread picks the permission notice or Startup according to FirstRunPrefs.
 */
package com.lanmevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.films.BackgroundTask;
import app.films.FirstRunPrefs;
import app.films.LoginModeDialog;
import app.films.PermissionNoticeDialog;

/**
 * The launcher. Offline it offers the login modes. Online it first runs the version check, whose
 * UpdateData Startup reads as the update id, then shows the permission notice on a first launch
 * or else opens Startup.
 */
public class SplashScreen extends AppCompatActivity {
	private MfdcApp app;
	/**
	 * Kept because inside the anonymous BackgroundTask "this" names the task, not the activity.
	 */
	private final Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		app = (MfdcApp) getApplicationContext();
		if (!NavigationMainActivity.isNetworkAvailable(this)) {
			new LoginModeDialog().showLoginDialog(this);
			// The return skips the version check, so no update data is stored when offline.
			return;
		}
		new BackgroundTask(this) {
			@Override
			public void doInBackground() {
				checkNewVersion();
			}

			@Override
			public void onPostExecute() {
				if (new FirstRunPrefs(activity).isFirstTimeLaunch()) {
					new PermissionNoticeDialog(activity).show();
				} else {
					startActivity(new Intent(activity, Startup.class));
					// finish drops the splash from the back stack.
					finish();
				}
			}
		}.execute();
	}

	/** checknewversion as MainActivity.checkNewVersion sends it and reads versioncheck[0]. */
	void checkNewVersion() {
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			SoapObject request = new SoapObject("http://tempuri.org/", "checknewversion");
			request.addProperty("version", String.valueOf(versionCode));
			request.addProperty("action", "");
			request.addProperty("rid", "");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			// Turns on ksoap2's .NET mode, to match the ASMX service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE("https://www.app.example/Activation.asmx", MfdcApp.timeoutMillis);
			transport.call("http://tempuri.org/checknewversion", envelope);
			// The response comes as JSON members without braces, in the form
			// "versioncheck":[{...}], so wrapping it in braces makes one object to parse.
			String reply = "{" + envelope.getResponse().toString() + "}";
			transport.getServiceConnection().disconnect();
			JSONObject vRecord = new JSONObject(reply).getJSONArray("versioncheck").getJSONObject(0);
			// Fields are stored in this order, so a missing one throws, leaving the earlier ones
			// set and the later ones unchanged. The exception is dropped, and the splash goes on
			// regardless.
			app.setUpdateData(vRecord.getString("UpdateData"));
			app.setShareUrl(vRecord.getString("livelink"));
			app.setNextPageToken(vRecord.getString("AdUrl"));
			app.setLogoUrl(vRecord.getString("skipornot"));
			app.setMediaTitle(vRecord.getString("PremierSub"));
		} catch (Exception e) {
		}
	}
}
