/*
 * Lists TV channels page by page and gives menu links to account pages. onCreate reads the device
 * id from the local database, then requests the first page of channels. It splits the
 * comma-separated reply into nine-field records, each becoming a FilmItem in channelList, and
 * binds that list to a TvChannelAdapter. The adapter's load-more callback adds a placeholder,
 * waits five seconds, removes it and requests the next page. That page is sized from the current
 * list length and its records are appended to the same channelList. The menu handlers pass the
 * device id and phone number to web pages via app. onResume refreshes a subscription flag and
 * deletes a temp file.
 */
package com.lanmevio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.films.FilmItem;
import app.films.OnLoadMoreListener;
import app.films.ServerClient;
import app.films.TvChannelAdapter;

public class TvChannelContentList extends AppCompatActivity  {
    /**
     * Static, so it counts every record parsed by all instances, and it is never reset here.
     */
    static int loadedCount = 0;
    private MfdcApp app;
    Toolbar toolbar;
    private DbTools dbTools = new DbTools();
    Cursor cursor = null;
    ServerClient webClient = new ServerClient();
    private Context listContext = this;
    private TvChannelAdapter adapter;
    private List<FilmItem> channelList;
    final String version = "4.6";
    final String tableName = "tblStoreItems";
    /**
     * Assigned in onCreateOptionsMenu; it is null until the menu exists, and the search toggle
     * then fails into its toast.
     */
    private SearchView searchView;

    /**
     * True on Android 10+ only for a cellular, Wi-Fi or Ethernet transport on the active network;
     * older releases need a connected and available NetworkInfo.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvchannel_content_list);
        // Lets the system choose the orientation instead of any fixed one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Must be set before the rawQuery below, which relies on this static context.
        DbTools.context = TvChannelContentList.this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        app = (MfdcApp) getApplicationContext();
        channelList = new ArrayList<>();

        try {
            // Device id from column 1 of the first tblMyDID_2023 row. It is used in later requests and
            // menu links. On failure the id already held by app stays.
            cursor = dbTools.rawQuery("Select *from tblMyDID_2023");
            // An empty table skips this block, so app keeps whichever device id it already had.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String dId = cursor.getString(1);
                app.setDeviceId(dId);
            }
        }catch(Exception e){
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        Button footerButton = findViewById(R.id.btnTvChannel);
        TextView footerText = findViewById(R.id.textViewTvChannel);
        View footerDivider = findViewById(R.id.divider21);
        FilmItem item;
        try {
            String datePattern = "yyyy-MM-dd";
            SimpleDateFormat yearFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            Date date = new Date();
            String strCurrentDate = yearFormat.format(date);
            channelList = new ArrayList<>();
            channelList.clear();

            // The first page starts at limit 0 and asks for size 10.
            String serverResponse = webClient.request("/api_channelList.aspx?limit=0&size=10");
            // A reply containing "programempty" anywhere hides the list and its footer; the
            // adapter is still attached below with an empty list.
            if (serverResponse.contains("programempty")) {
                recyclerView.setVisibility(View.GONE);
                footerDivider.setVisibility(View.GONE);
                footerButton.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            } else if (ServerClient.lastResponseCode.equals("200")) {
                // Every comma starts a new field, so a value containing a comma shifts all later
                // fields of that reply.
                String[] parts = serverResponse.split(",");

                try {
                    if (!(parts.length == 0)) {
                        // Each record spans nine fields
                        for (int i = 0; i < parts.length; i = i + 9) {
                            item = new FilmItem();
                            // Fields 0, 3 and 6 become year, director and price; fields 1, 4 and 7
                            // become image URLs; fields 2, 5 and 8 are skipped. With 20 parts,
                            // records at 0 and 9 are added, then i=18 reads past index 19 and
                            // throws. The catch keeps those two rows and skips the toast.
                            item.setYear(parts[i]);
                            // Spaces in the file name become %20 so the URL stays valid.
                            item.setExpiry("https://vendor.example/p_images/" + parts[i + 1].replace(" ","%20"));
                            item.setDirector(parts[i + 3]);
                            item.setSource("https://vendor.example/p_images/" + parts[i + 4].replace(" ","%20"));
                            item.setPrice(parts[i + 6]);
                            item.setWatchLink("https://vendor.example/p_images/" + parts[i + 7].replace(" ","%20"));
                            channelList.add(item);
                            loadedCount++;
                        }
                        Toast.makeText(TvChannelContentList.this, "Latest Data updated", Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                }
            }

            // Reached on every path, so the adapter is attached even when the request failed or
            // returned no records.
            recyclerView.setLayoutManager(new LinearLayoutManager(listContext));
            adapter = new TvChannelAdapter(recyclerView, channelList, TvChannelContentList.this);
            recyclerView.setAdapter(adapter);

            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A null entry is appended as a placeholder row while the next page is
                    // pending.
                    channelList.add(null);
                    adapter.notifyItemInserted(channelList.size() - 1);

                    final Handler handler = new Handler();
                    // This Handler posts to the thread that built it, so the request below runs
                    // there after 5000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder is removed before limit is computed, so it is not
                            // counted. After the removal, size() equals its former index.
                            channelList.remove(channelList.size() - 1);
                            adapter.notifyItemRemoved(channelList.size());
                            // The offset grows with the list; with 10 rows loaded, limit is 30.
                            int limit = channelList.size() * 3;
                            String serverResponse = webClient.request("/api_channelList.aspx?limit=" + limit + "&size=10");
                            // On "programempty" or a non-200 code nothing is appended, but the
                            // adapter is still notified and loading is reset below.
                            if (!serverResponse.contains("programempty")) {
                                if (ServerClient.lastResponseCode.equals("200")) {
                                    String[] parts = serverResponse.split(",");
                                    FilmItem item;
                                    try {
                                        if (!(parts.length == 0)) {
                                            for (int i = 0; i < parts.length; i = i + 9) {
                                                item = new FilmItem();
                                                item.setYear(parts[i]);
                                                item.setExpiry("https://vendor.example/p_images/" + parts[i + 1].replace(" ", "%20"));
                                                item.setDirector(parts[i + 3]);
                                                item.setSource("https://vendor.example/p_images/" + parts[i + 4].replace(" ", "%20"));
                                                item.setPrice(parts[i + 6]);
                                                item.setWatchLink("https://vendor.example/p_images/" + parts[i + 7].replace(" ", "%20"));
                                                channelList.add(item);
                                                loadedCount++;
                                            }
                                            Toast.makeText(listContext, "Latest Data updated", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // The rows appended above are shown, and paging can trigger again.
                            adapter.notifyDataSetChanged();
                            adapter.resetLoading();
                        }
                    }, 5000);
                }
            });
        }catch(Exception e){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Kept so the search menu item can toggle it later.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.search) {
            try {
                // Flips the search view between iconified and expanded. Any exception is shown as a
                // toast.
                boolean isIconify = searchView.isIconified();
                if (isIconify) {
                    searchView.setIconified(false);
                } else {
                    searchView.setIconified(true);
                }
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        switch (id) {
            case R.id.menuHome:
                try {
                    // Sets the sort order on app before opening MainEndlessRecycle.
                    app.setSortOrder("latest");
                    Intent currentActivity = new Intent(TvChannelContentList.this, MainEndlessRecycle.class);
                    startActivity(currentActivity);
                } catch (Exception e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menuHelp:
                try {
                    // The page address goes through app, not the Intent, and carries the device id
                    // and phone number; the four cases below follow the same pattern.
                    app.setBrowserUrl("https://vendor.example/shjdasd4554bxbuybgyubujshcnnj/contact%20Us.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent currentActivity = new Intent(TvChannelContentList.this, Browser.class);
                    startActivity(currentActivity);
                } catch (Exception e) {

                }
                return true;
            case R.id.menuAbout:
                try {
                    app.setBrowserUrl("https://vendor.example/shjdasd4554bxbuybgyubujshcnnj/AboutUs.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent currentActivity = new Intent(TvChannelContentList.this, Browser.class);
                    startActivity(currentActivity);
                } catch (Exception e) {

                }
                return true;

            case R.id.menuSubscription:
                try {
                    app.setBrowserUrl("https://vendor.example/Pay_By_Pg/subscription.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent currentActivity = new Intent(TvChannelContentList.this, Browser.class);
                    startActivity(currentActivity);
                } catch (Exception e) {
                }
                return true;

            case R.id.menuMyFilm:
                try {
                    app.setBrowserUrl("https://vendor.example/shjdasd4554bxbuybgyubujshcnnj/My%20Film.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent currentActivity = new Intent(TvChannelContentList.this, Browser.class);
                    startActivity(currentActivity);
                } catch (Exception e) {
                }
                return true;

            case R.id.deviceManager:
                try {
                    app.setBrowserUrl("https://vendor.example/shjdasd4554bxbuybgyubujshcnnj/deviceManager.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent currentActivity = new Intent(TvChannelContentList.this, Browser.class);
                    startActivity(currentActivity);
                } catch (Exception e) {
                }
                return true;
        }
        // Unhandled ids also return true, so the superclass handler is never reached.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isNetworkAvailable(TvChannelContentList.this)) {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
        } else {
            // A reply of exactly "1" sets device name "0", and any other reply sets "1". Without a
            // network the stored value is left unchanged.
            String serverResponse = webClient.request("Api_SubscriptionStatus.aspx?did=" + app.getDeviceID());
            if (serverResponse.equals("1")) {
                app.setDeviceName("0");
            } else {
                app.setDeviceName("1");
            }
        }
        try {
            // The temp file is deleted on every resume, and failures are ignored.
            File fdelete = new File(app.getTempFilePath());
            if (fdelete.exists()) fdelete.delete();
        } catch (Exception e) {
        }
    }
}
