/*
 * Shows an endlessly scrolling list of film items in a RecyclerView, filled either from a SOAP
 * product service or from a local table of active content. onCreate wires the toolbar and bottom
 * navigation, copies a stored device id into the app object, sets pendingAction to 1 and calls
 * loadInitialItems. That method's background task fills the shared storeItems list, and its
 * post-execute step builds the adapter. The adapter's load-more callback appends a placeholder
 * row, waits five seconds and fetches the next page, starting at the current list size. onResume
 * checks connectivity, asks the server for subscription status to set the device name that picks
 * the fetch branch, and deletes a temporary file.
 */
package com.lanmevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.FilmListAdapter3;
import app.films.OnLoadMoreListener;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;
import app.films.SupportDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainEndlessRecycle extends AppCompatActivity {

    protected ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private FilmListAdapter3 adapter;
    /**
     * Shared list behind the adapter: background fetches append to it, the paging code adds and
     * removes a null placeholder, and the adapter reads it after each notify.
     */
    private List<FilmItem> storeItems;
    /**
     * Application object holding the sort order, device name, device id and other values that
     * decide which page is fetched and how.
     */
    private MfdcApp app;
    private DbTools dbTools = new DbTools();
    /**
     * Reused by the device id lookup in onCreate and by every loadActiveContent call, so each
     * query replaces the previous cursor.
     */
    Cursor cursor = null;
    ServerClient subscriptionApi = new ServerClient();

    private Context context = MainEndlessRecycle.this;

    final String appVersion = "4.6";
    final String tableName = "tblStoreItems";
    /**
     * Used as the owner of dialogs and as the start point for activities launched from
     * onPostExecute.
     */
    Activity activity = MainEndlessRecycle.this;
    BottomNavigationView bottomNavigation;
    Toolbar toolbar;
    // Selects what the background task does and what runs once it has finished
    private int pendingAction = 0;

    /**
     * Returns false for a null context or a missing connectivity service. On Android Q and later
     * it checks the active network's capabilities. Earlier versions require the active NetworkInfo
     * to be both connected and available.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) return false;

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Network network = connectivityManager.getActiveNetwork();
                final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // A null capabilities object, or a network with none of the three listed
                // transports, falls through to the final false.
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
                    // Any exception on this older path is swallowed, and the method returns false.
                    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
                } catch (final Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Runs one BackgroundTask in three steps: onPreExecute shows a non-cancelable progress dialog,
     * doInBackground loads the first page at offset "0" only when pendingAction is 1, and
     * onPostExecute dispatches on pendingAction and dismisses the dialog. Callers set
     * pendingAction before calling.
     */
    void loadInitialItems() {

        new BackgroundTask(MainEndlessRecycle.this) {
            @Override
            public void doInBackground() {

                try {
                    if (pendingAction == 1) {
                        // The device name is set to "0" in onResume when the subscription reply is
                        // "1". Both branches map the same sort orders and differ only in check
                        // order and the casing of the type sent for "horror".
                        if (app.getDeviceName().equals("0")) {

                            // "sumang" sends "Kumhei" as both type and phrase, and "mymovie" reads
                            // the local table instead of the service. A sort order matching none
                            // of these adds nothing, so the list stays empty.
                            if (app.getSortOrder().equals("latest"))
                                fetchProducts("latest", "0","");
                            else if (app.getSortOrder().equals("popular"))
                                fetchProducts("popular", "0","");
                            else if (app.getSortOrder().equals("horror"))
                                fetchProducts("Horror", "0","Horror");
                            else if (app.getSortOrder().equals("sumang"))
                                fetchProducts("Kumhei", "0","Kumhei");
                            else if (app.getSortOrder().equals("Old"))
                                fetchProducts("Old", "0","Old");
                            else if (app.getSortOrder().equals("mymovie"))
                                loadActiveContent("0");

                        } else {

                            if (app.getSortOrder().equals("latest"))
                                fetchProducts("latest", "0","");
                            else if (app.getSortOrder().equals("sumang"))
                                fetchProducts("Kumhei", "0","Kumhei");
                            else if (app.getSortOrder().equals("popular"))
                                fetchProducts("popular", "0","");
                            else if (app.getSortOrder().equals("horror"))
                                fetchProducts("horror", "0","Horror");
                            else if (app.getSortOrder().equals("Old"))
                                fetchProducts("Old", "0","Old");
                            else if (app.getSortOrder().equals("mymovie"))
                                loadActiveContent("0");
                        }

                    }
                } catch (final Exception ignored) {
                }
            }

            @Override
            public void onPostExecute() {

                // Codes 300, 301, 302 and 3 are reset to 0 before acting, so a later run of this
                // task does not repeat the same follow-up.
                if (pendingAction == 300) {
                    pendingAction = 0;
                    // Continue sets the content mode to "0" and then starts the player. Cancel
                    // only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.alert)
                            .setTitle("Confirmation !")
                            .setMessage("To Watch Premiere Movie Please Click On the Primiere Movie Poster, For Other Movies Please click Continue")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The content mode is set before the player starts.
                                    app.setContentMode("0");
                                    Intent i = new Intent(activity, MFDCPlayer.class);
                                    activity.startActivity(i);

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();


                } else if (pendingAction == 301) {
                    pendingAction = 0;
                    // Resets the sort order to "latest" and starts a new instance of this
                    // activity, whose onCreate loads its own first page.
                    app.setSortOrder("latest");
                    final Intent intent = new Intent(activity, MainEndlessRecycle.class);
                    activity.startActivity(intent);

                } else if (pendingAction == 302) {
                    pendingAction = 0;

                    try {
                        // Opens the tracking page in the in-app Browser, passing device id and
                        // phone number as query parameters. Exceptions are swallowed, so a failure
                        // leaves the user on this screen.
                        app.setBrowserUrl("https://media.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                        Intent i = new Intent(activity, Browser.class);
                        activity.startActivity(i);
                    } catch (Exception e) {
                    }

                } else if (pendingAction == 3) {
                    pendingAction = 0;
                    // Opens the navigation screen and finishes this one so it is not left on the
                    // back stack.
                    Intent i = new Intent(activity, NavigationMainActivity.class);
                    startActivity(i);
                    finish();
                } else if (pendingAction == 1) {
                    // Binds the adapter only now, after doInBackground has filled storeItems with
                    // the first page.
                    setupRecycler();
                }


                // Reached after every branch, so the dialog shown in onPreExecute is always
                // closed.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {

                // A fresh dialog is created on each run and stored in the shared field, which lets
                // onPostExecute dismiss exactly the one shown here.
                progressDialog = ProgressDialogFactory.createProgressDialog(MainEndlessRecycle.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

        }.execute();

    }

    /**
     * Creates a new layout manager and adapter on each call, both bound to the same storeItems
     * list. Later appends become visible only after a notify call.
     */
    void setupRecycler() {

        recyclerView.setLayoutManager(new LinearLayoutManager(MainEndlessRecycle.this));

        adapter = new FilmListAdapter3(recyclerView, storeItems, MainEndlessRecycle.this);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // placeholder row while the next page loads
                storeItems.add(null);
                // With 10 loaded items, the null lands at index 10, the size becomes 11 and
                // position 10 is reported as inserted.
                adapter.notifyItemInserted(storeItems.size() - 1);

                // The Handler uses the looper of the thread calling onLoadMore and runs the page
                // load after 5000 ms, keeping the placeholder visible until then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Removes the placeholder. Continuing the example, the size drops back to
                        // 10, and notifyItemRemoved(10) names the position where the null was.
                        storeItems.remove(storeItems.size() - 1);
                        adapter.notifyItemRemoved(storeItems.size());
                        // The current size is the next offset: it is sent as the service's "size"
                        // property and used as the SQL LIMIT offset. For example, 10 requests
                        // items from position 10 onward.
                        int index = storeItems.size();


                        // The page is fetched off the UI thread; the list is told once it has come.
                        new BackgroundTask(MainEndlessRecycle.this) {
                            @Override
                            public void doInBackground() {
                                // Same sort-order mapping as the first page, with the offset in
                                // place of "0".
                                if (app.getDeviceName().equals("0")) {

                                    if (app.getSortOrder().equals("latest")) {
                                        fetchProducts("latest", String.valueOf(index),"");
                                    } else if (app.getSortOrder().equals("popular")) {
                                        fetchProducts("popular", String.valueOf(index),"");
                                    } else if (app.getSortOrder().equals("horror")) {
                                        fetchProducts("horror", String.valueOf(index),"Horror");
                                    } else if (app.getSortOrder().equals("sumang")) {
                                        fetchProducts("Kumhei", String.valueOf(index),"Kumhei");
                                    } else if (app.getSortOrder().equals("Old")) {
                                        fetchProducts("Old", String.valueOf(index),"Old");
                                    } else if (app.getSortOrder().equals("mymovie")) {
                                        loadActiveContent(String.valueOf(index));
                                    }



                                } else {

                                    if (app.getSortOrder().equals("latest")) {
                                        fetchProducts("latest", String.valueOf(index),"");
                                    }else if (app.getSortOrder().equals("sumang")) {
                                        fetchProducts("Kumhei", String.valueOf(index),"Kumhei");
                                    } else if (app.getSortOrder().equals("popular")) {
                                        fetchProducts("popular", String.valueOf(index),"");
                                    } else if (app.getSortOrder().equals("horror")) {
                                        fetchProducts("horror", String.valueOf(index),"Horror");
                                    } else if (app.getSortOrder().equals("Old")) {
                                        fetchProducts("Old", String.valueOf(index),"Old");
                                    } else if (app.getSortOrder().equals("mymovie")) {
                                        loadActiveContent(String.valueOf(index));
                                    }
                                }
                            }

                            @Override
                            public void onPostExecute() {
                                // Every row is redrawn because the number of items the fetch
                                // appended is not tracked.
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                            }
                        }.execute();
                    }
                }, 5000);
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the views are looked up. DbTools.context must be set
        // before the first dbTools query below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintestendlessrecycle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DbTools.context = MainEndlessRecycle.this;

        app = (MfdcApp) getApplicationContext();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Permits every operation under the thread policy, so disk or network work on the main
        // thread is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Returns true for every item, including ids not matched below, so the tapped item is
        // always shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Uri uri;
                Intent in;

                switch (item.getItemId()) {

                    case R.id.myPlayList:
                        // Opens the download page in whatever app handles ACTION_VIEW for that
                        // link.
                        uri = Uri.parse("https://media.example/download");
                        in = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(in);
                        return true;

                    case R.id.search:
                        // Sets the session key to "search" before the search screen starts.
                        app.setSessionKey("search");
                        in = new Intent(context, Search_Activity.class);
                        context.startActivity(in);
                        return true;

                    case R.id.trackOrder:

                        try {
                            app.setBrowserUrl("https://media.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                            Intent i = new Intent(context, Browser.class);
                            context.startActivity(i);
                        } catch (Exception e) {
                        }
                        return true;

                    case R.id.help:
                        try {

                            // Any exception while showing the support dialog is reported as a
                            // short toast containing the exception text.
                            final SupportDialog dialog = new SupportDialog();
                            dialog.showSupportDialog(activity);

                        } catch (Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }

                        return true;

                }
                return true;
            }
        });

        storeItems = new ArrayList<>();

        try {
            // Takes column index 1 of the first row as the device id. An empty table or a failing
            // query leaves the id in the app object unchanged. onResume runs after onCreate, so
            // its subscription request uses the id stored here.
            cursor = dbTools.rawQuery("Select *from tblMyDID_2023");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String deviceId = cursor.getString(1);
                app.setDeviceId(deviceId);
            }
        } catch (final Exception ignored) {
        }

        // The order matters: the list is emptied, pendingAction is set to 1, and only then is the
        // load started, because doInBackground fetches nothing unless pendingAction is 1.
        storeItems.clear();
        pendingAction = 1;
        loadInitialItems();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Without a network, only a toast is shown and the device name keeps its previous value.
        // The temp file is still removed below.
        if (!isNetworkAvailable(MainEndlessRecycle.this)) {
            Toast.makeText(MainEndlessRecycle.this, "No Internet!", Toast.LENGTH_SHORT).show();
        } else {
            // A reply of exactly "1" sets the device name to "0". Any other reply sets it to "1".
            // Both loadInitialItems and the paging code choose their branch from this value. The
            // request goes off the UI thread.
            new BackgroundTask(MainEndlessRecycle.this) {
                @Override
                public void doInBackground() {
                    // The reply decides which branch loadInitialItems and the paging code take on
                    // their next run.
                    String result = subscriptionApi.request("Api_SubscriptionStatus.aspx?did=" + app.getDeviceID());

                    if (result.equals("1"))
                        app.setDeviceName("0");
                    else
                        app.setDeviceName("1");
                }
            }.execute();
        }

        try {
            // Deletes the temporary file at the app's temp path on each resume, if it exists. Any
            // failure is ignored.
            File tempFile = new File(app.getTempFilePath());
            if (tempFile.exists())
                tempFile.delete();
        } catch (Exception e) {
        }
    }


    /**
     * Makes a SOAP 1.2 call with type, size (the offset) and phrase, then wraps the reply in
     * braces to form a JSON object. The object must hold a "resultCount" array whose first entry
     * has a status, plus a "StoreData" array. Only when that status is "Ok" does each entry become
     * a FilmItem appended to storeItems. Any exception is swallowed, and items added before a
     * failing entry stay in the list.
     */
    void fetchProducts(final String type, final String index, String phrase) {

        try {

            // SOAP request to the product web service
            final String nameSpace = "http://tempuri.org/";
            final String methodName = "readProductDetails_custom";

            final SoapObject request = new SoapObject(nameSpace, methodName);

            request.addProperty("type", type);
            request.addProperty("size", index);
            request.addProperty("phrase", phrase);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // Sets ksoap2's flag for .NET web services, which affects how the request body is
            // encoded.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The service endpoint, with the shared timeout from MfdcApp.timeoutMillis.
            final HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.media.example/Activation.asmx", MfdcApp.timeoutMillis);
            androidHttpTransport.debug = true;

            // The SOAP action is the namespace followed by the method name.
            androidHttpTransport.call(nameSpace + methodName, envelope);

            final StringBuilder reply = new StringBuilder();
            // For example, a response of "resultCount":[{"status":"Ok"}],"StoreData":[...] becomes
            // a parseable JSON object once the braces are added.
            reply.append("{").append(envelope.getResponse().toString()).append("}");

            androidHttpTransport.getServiceConnection().disconnect();

            if (!TextUtils.isEmpty(reply) && !reply.toString().equals("") && !reply.toString().equals("programempty")) {

                JSONObject jsonObj = new JSONObject(reply.toString());

                JSONArray resultsArray = jsonObj.getJSONArray("resultCount");
                // Only the first resultCount entry is read for the status.
                JSONObject statusObject = resultsArray.getJSONObject(0);
                String checkStatus = statusObject.getString("status");

                JSONArray contacts = jsonObj.getJSONArray("StoreData");

                if (checkStatus.equals("Ok")) {
                    // looping through all store items
                    for (int i = 0; i < contacts.length(); i++) {

                        JSONObject product = contacts.getJSONObject(i);

                        FilmItem item = new FilmItem();

                        item.setTitle(product.getString("ProductName"));
                        // Spaces in the image name are encoded for the URL, so "My Film.jpg"
                        // becomes "My%20Film.jpg".
                        item.setPosterName("https://media.example/p_images/" + product.getString("ImageName").replace(" ", "%20"));

                        item.setQuality(product.getString("Quality"));
                        // Trailing zero decimals are stripped from the price text. For example, "150.0" becomes
                        // "150".
                        item.setPricing(product.getString("Price").replaceAll("\\.0+$", ""));

                        // Service items get "NA" as their code, while items from the local table
                        // carry their stored Pcode.
                        item.setPcode("NA");


                        // Items are appended in the order the service returned them, after any
                        // already loaded.
                        storeItems.add(item);
                    }
                }
            }

        } catch (final Exception ignored) {
        }
    }

    /**
     * Reads at most five rows from the local active-content table, newest id first, starting at
     * the given offset. Posters come from the product name with spaces removed, for example "Star
     * Wars" becomes "StarWars". The quality is set to "NA" and the price to "0". Exceptions are
     * swallowed.
     */
    void loadActiveContent(String currentindex) {

        try {

            // SQLite's LIMIT offset,count form: an offset of "10" returns rows 11 to 15 of the
            // descending order.
            cursor = dbTools.rawQuery("Select ProductName,DID,ViewStatus,Pcode from tblMyActiveContent Order By id Desc limit " + currentindex + ",5");

            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                // moveToFirst returns false for an empty result, so the loop is skipped and
                // nothing is added.
                if (cursor.moveToFirst()) {
                    do {
                        FilmItem item = new FilmItem();
                        item.setTitle(cursor.getString(0));
                        item.setPosterName("https://media.example/p_images/" + cursor.getString(0).replace(" ", ""));
                        item.setQuality("NA");
                        item.setPricing("0");
                        item.setPcode(cursor.getString(3));
                        storeItems.add(item);
                    } while (cursor.moveToNext());
                }
            }

        } catch (final Exception ignored) {
        }

    }

}
