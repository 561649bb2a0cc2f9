/*
 * Runs a device activation dialog that takes a phone number and then starts a background task.
 * Depending on which button was pressed, the task either reads the device's subscription status
 * from a SOAP web service and may register the device, or opens the subscription plan screen.
 * showActivationDialog must be called first, because it sets the dialog, activity and app fields
 * that the other instance methods use. The shared state field tells the background task which
 * button was pressed. Results are stored in the MfdcApp object rather than returned.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevio.MfdcApp;
import com.lanmevio.R;
import com.lanmevio.SubscriptionPlan;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SubscriptionActivation {
    private Dialog dialog;
    private Activity activity;
    /**
     * Selects the task's work: 0 is idle, 1 follows the yes button (read status, maybe register),
     * and 100 follows the subscribe button (open SubscriptionPlan).
     */
    private int state = 0;
    private TextView tutorView;
    private MfdcApp app;
    public ProgressBar progressBar;
    protected ProgressDialog progressDialog;
    ServerClient registrar = new ServerClient();
    /**
     * Sent as the version parameter of the registration request.
     */
    final String appVersion = "4.6";

    /**
     * A null context or a missing ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // On Android 10 and later, the active network counts only if it has a cellular, Wi-Fi
            // or Ethernet transport; earlier versions require the active NetworkInfo to be both
            // connected and available.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

            }
        }
        return false;
    }

    /**
     * onPreExecute creates and shows the spinner that onPostExecute dismisses, so the completion
     * hook assumes the pre hook already ran.
     */
    void processSubscription() {
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                // Failures in the status read, registration or activity start are swallowed here.
                try {
                    // The status read runs first because it may overwrite the phone number that
                    // the registration URL then carries; registration is sent only when the media
                    // base URL is the literal "new".
                    if (state == 1) {
                        readSubscriptionStatus();
                        if (app.getMediaBaseUrl().equals("new")) {
                            registrar.request("deviceRegister.aspx?rid=registration&did=" + app.getDeviceID().toString() + "&phoneno=" + app.getPhoneNumber() + "&version=" + appVersion);
                        }
                    } else if (state == 100) {
                        Intent i = new Intent(activity, SubscriptionPlan.class);
                        activity.startActivity(i);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPostExecute() {
                // State 1 is reset to 0, while state 100 is kept; both close the activation
                // dialog, and the spinner is closed in every case.
                if (state == 1) {
                    state = 0;
                    dialog.dismiss();
                } else if (state == 100) {

                    dialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

    void readSubscriptionStatus() {
        // Network, SOAP or JSON errors, such as a missing key, are swallowed, leaving the app
        // fields unchanged or only partly updated.
        try {
            SoapObject request;
            request = new SoapObject("http://tempuri.org/", "ReadSubscriptionStatus");
            request.addProperty("did", app.getDeviceID());
            // Uses SOAP 1.2 with .NET-style encoding and sends the device ID as the did property.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport;
            transport = new HttpTransportSE("https://www.activation-service.example/Activation.asmx", MfdcApp.timeoutMillis);
            transport.debug = true;
            transport.call("http://tempuri.org/ReadSubscriptionStatus", envelope);
            // The response text is wrapped in braces so it parses as a JSON object holding
            // resultCount and result arrays; the connection is closed right after.
            String samjaustring = "{" + envelope.getResponse().toString() + "}";
            transport.getServiceConnection().disconnect();
            if (TextUtils.isEmpty(samjaustring) || samjaustring.equals("") || samjaustring.equals("programempty")) {
                readSubscriptionStatus();
            } else {
                JSONObject jsonObject = new JSONObject(samjaustring);
                JSONArray jsonArray = jsonObject.getJSONArray("resultCount");
                JSONObject countObject = jsonArray.getJSONObject(0);
                JSONArray results = jsonObject.getJSONArray("result");
                JSONObject result = results.getJSONObject(0);
                // When resultCount[0].status is "Ok", the device name becomes "0" and the pending
                // action takes the subscription type; any other status sets them to "1" and "0".
                // The phone number and tracking flag come from result[0] in both cases.
                if (countObject.getString("status").equals("Ok")) {
                    app.setDeviceName("0");
                    app.setPendingAction(result.getString("subscriptiontype"));
                    app.setPhoneNumber(result.getString("phoneNo"));
                    app.setCategoryId(result.getString("trackingFlag"));

                } else {
                    app.setDeviceName("1");
                    app.setPendingAction("0");
                    app.setPhoneNumber(result.getString("phoneNo"));
                    app.setCategoryId(result.getString("trackingFlag"));
                }
            } // end else
        } catch (Exception ex) {

        }
    }

    /**
     * Stores a and its MfdcApp for processSubscription and readSubscriptionStatus, then builds the
     * non-cancelable dialog and wires its buttons.
     */
    public void showActivationDialog(final Activity a) {
        dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);
        activity = a;
        app = (MfdcApp) a.getApplicationContext();

        // Permit Multition Thread Policy
        StrictMode.ThreadPolicy policy;
        // Permitting everything lets network calls run on the calling thread without StrictMode
        // penalties.
        policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        final EditText phoneInput;
        phoneInput = (EditText) dialog.findViewById(R.id.phoneValue);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);

        tutorView = (TextView) dialog.findViewById(R.id.tutor);
        // Linking the video tutorial directly on btn
        tutorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://www.youtube.com/playlist?list=PLAYLIST_ID_PLACEHOLDER";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {

                    }
                } catch (Exception ex) {
                }
            }
        });
        // The saved phone number is prefilled only when a network is available; the set call then
        // stores the field's text back unchanged.
        if (!isNetworkAvailable(a)) {
            Toast.makeText(a, "No Internet!", Toast.LENGTH_SHORT).show();
        } else {
            phoneInput.setText(app.getPhoneNumber());
            app.setPhoneNumber(phoneInput.getText().toString());
        }
        Button btnSubscribe = (Button) dialog.findViewById(R.id.subscribebtn);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validate deviceId
                if (app.getDeviceID().equals("null") || app.getDeviceID().equals("NULL") || app.getDeviceID().equals("") || TextUtils.isEmpty(app.getDeviceID())) {
                    Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (!TextUtils.isEmpty(phoneInput.getText()) && phoneInput.getText().length() >= 10) {
                            app.setPhoneNumber(phoneInput.getText().toString());
                            state = 100;
                            processSubscription();
                        } else {
                            phoneInput.setError("Enter Correct No !");
                        }
                    } catch (Exception exception) {

                    }
                }

            }
        });
        Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the 10-character minimum, input containing "java" is refused; a valid
                // number sets the total count to 1 and the state to 1 before the task starts.
                if (!TextUtils.isEmpty(phoneInput.getText()) && phoneInput.getText().length() >= 10 && !phoneInput.getText().toString().contains("java")) {
                    app.setTotalCount(1);
                    state = 1;
                    app.setPhoneNumber(phoneInput.getText().toString());
                    processSubscription();
                } else {

                    phoneInput.setError("Enter Correct No !");
                }
            }
        });

        //now that the dialog is set up, it's time to show it
        dialog.show();
    }
}
