/*
 * Shows the subscription plans for this device together with a status string. onCreate checks
 * connectivity, sets state to 1 and starts fetchPlans, whose background step calls loadPlans.
 * loadPlans reads the device id from the local database, asks a SOAP service for the plans, and
 * turns the JSON reply into FilmItem rows in planList plus a status kept on app. The post step
 * binds planList to a SubscriptionAdapter, prints the status and enables the list only when it is
 * "No". The state field is shared by these steps and by onBackPressed, which sets it to 599 before
 * leaving.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;
import app.films.SubscriptionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SubscriptionPlan extends AppCompatActivity {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays null until a fetch
     * starts.
     */
    protected ProgressDialog progressDialog;
    Activity activity = SubscriptionPlan.this;
    final Context context = this;
    /**
     * Cast from the application context in onCreate; it must be set before fetchPlans, since
     * loadPlans and onPostExecute pass the device id and plan status through it.
     */
    private MfdcApp app;

    private String storedDid = "";
    private String storedPhone = "";
    private String storedCode = "";
    private String storedName = "";
    private String storedStatus = "";
    private String storedValue = "";

    /**
     * Shared with the background task: 1 means load and bind the plans, and 599 (set by
     * onBackPressed) makes doInBackground navigate away instead.
     */
    private int state = 0;
    ServerClient webClient = new ServerClient();
    private DbTools dbTools = new DbTools();
    Cursor cursor = null;

    final String tableName = "tblStoreItems";
    private TextView validityView;
    private RecyclerView recyclerView;
    private List<FilmItem> planList;
    private SubscriptionAdapter planAdapter;
    public Toolbar toolbar;
    private int pageCount = 0;
    private int itemCount = 0;
    boolean loading = false;
    private Context contextRef = this;

    /**
     * On Android 10 and later, true only if the active network has a cellular, Wi-Fi or Ethernet
     * transport. Older releases need the active NetworkInfo to be connected and available, and an
     * exception there gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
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
     * Runs on the background step and touches no view. Any request or parse failure is swallowed,
     * leaving planList with only the rows added before the error.
     */
    public void loadPlans() {
        planList = new ArrayList<>();

        // Takes the device id from column 1 of the first tblMyDID_2023 row. If the table is empty or
        // the query fails, the id already held by app is kept and sent with the request.
        try {
            cursor = dbTools.rawQuery("Select *from tblMyDID_2023");
            if (! cursor.isAfterLast()) {
                cursor.moveToFirst();
                String dId = cursor.getString(1);
                app.setDeviceId(dId);
            }
        }catch(Exception e){
        }

        planList.clear();

        try {

            SoapObject request = new SoapObject("http://tempuri.org/", "readSubscriptionPlan_mobile");
            request.addProperty("did", app.getDeviceID());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // ksoap2 .NET compatibility mode for encoding the request.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE("https://www.vendor.example/Activation.asmx", MfdcApp.timeoutMillis);
            transport.debug = true;
            transport.call("http://tempuri.org/readSubscriptionPlan_mobile", envelope
            );

            Object response = envelope.getResponse();
            // Braces make the reply one JSON object, e.g.
            // "resultCount":[{"status":"No"}],"result":[] becomes
            // {"resultCount":[{"status":"No"}],"result":[]}.
            String streamDetails = "{" + response.toString() + "}";
            transport.getServiceConnection().disconnect();

            if (TextUtils.isEmpty(streamDetails) || streamDetails.equals("") || streamDetails.equals("programempty")) {
                loadPlans();
            } else {
                state = 1;
                JSONObject jsonObject = new JSONObject(streamDetails);
                JSONArray jsonArrayCount = jsonObject.getJSONArray("resultCount");
                JSONArray jsonArrayData = jsonObject.getJSONArray("result");
                JSONObject objCount = jsonArrayCount.getJSONObject(0);
                // Stored on app via setImageUrl; onPostExecute reads it back for validityView and
                // to enable or disable the list.
                String mgDays = objCount.getString("status");
                app.setImageUrl(mgDays);

                for (int i = 0; i < jsonArrayData.length(); i++) {
                    // Plan fields reuse FilmItem setters: PlanCode as year, PlanName as director,
                    // NoOfDevice as price, Validity as referral code, AccessLimit as description,
                    // Premiere as synopsis, Amount as release date.
                    FilmItem item = new FilmItem();
                    JSONObject obj = jsonArrayData.getJSONObject(i);
                    item.setYear(obj.getString("PlanCode"));
                    item.setDirector(obj.getString("PlanName"));
                    item.setPrice(obj.getString("NoOfDevice")); //NoOfDevice
                    item.setReferralCode(obj.getString("Validity"));
                    item.setDescription(obj.getString("AccessLimit")); //AccessLimit
                    item.setSynopsis(obj.getString("Premiere"));
                    String value = obj.getString("Amount");
                    // Drops trailing zero decimals, so "199.0" is stored as "199".
                    value = value.replaceAll("\\.0+$", "");
                    item.setReleaseDate(value);
                    planList.add(item);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        state = 599;
        try {
            Intent currentActivity = new Intent(context, NavigationMainActivity.class);
            // REORDER_TO_FRONT brings an existing NavigationMainActivity forward instead of
            // stacking a new one; finish then closes this screen.
            currentActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(currentActivity);
            finish();
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_option);

        recyclerView = findViewById(R.id.recycler_subscriptionview);
        validityView = findViewById(R.id.sub_validity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // DbTools uses this static context, so it is set before loadPlans queries the database.
        DbTools.context = SubscriptionPlan.this;
        app = (MfdcApp) activity.getApplicationContext();

        // With no network only a toast appears: no fetch, no dialog, and the list stays empty.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
        } else {
            state = 1;
            fetchPlans();
        }
    }

    void fetchPlans() {
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    if (state == 1) {
                        loadPlans();
                    } else if (state == 599) {
                        Intent currentActivity = new Intent(context, NavigationMainActivity.class);
                        currentActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(currentActivity);
                        finish();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onPostExecute() {
                if (state == 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    planAdapter = new SubscriptionAdapter(recyclerView, planList, activity);
                    recyclerView.setAdapter(planAdapter);
                }

                validityView.setText(app.getImageUrl());
                // The list stays enabled only for the "No" status
                if(app.getImageUrl().equals("No")){
                    recyclerView.setEnabled(true);
                } else {
                    recyclerView.setEnabled(false);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // A fresh dialog for each fetch; it cannot be cancelled by touch or back, so only
                // onPostExecute closes it.
                progressDialog = ProgressDialogFactory.createProgressDialog(context);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progressDialog != null)
                    progressDialog.show();
            }
        }.execute();
    }
}
