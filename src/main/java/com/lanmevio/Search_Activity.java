/*
 * A search screen that looks up products over SOAP and lists them. Typing in the auto-complete box
 * schedules a delayed "Search" call whose "Name-Type" strings feed the dropdown. Picking one runs
 * a "SearchComplete" call whose products fill the RecyclerView. Every action, including the
 * toolbar and bottom-navigation choices, sets the integer mode field and calls executeMode, which
 * runs a BackgroundTask. The task's pre, background and post steps each branch on that mode. The
 * background and UI steps pass data through fields: query, resultList and the static productList
 * and progressDialog.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.ProductAdapter;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;
import app.films.SuggestionAdapter;
import app.films.SupportDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Search_Activity extends AppCompatActivity {
    /**
     * Replaced with a new list on every searchProducts call and handed to ProductAdapter when a
     * mode-2 task finishes.
     */
    private static List<FilmItem> productList;
    private AppCompatAutoCompleteTextView searchEditText;
    private RecyclerView recyclerView;
    private ProductAdapter resultAdapter;
    private SuggestionAdapter suggestionAdapter;
    /**
     * query holds the text the next task sends; lastResult is set by searchProducts to the key and
     * the brace-wrapped response joined by four slashes.
     */
    private String query, lastResult = "";
    private Handler handler;
    private List<String> resultList;
    /**
     * Read-timeout for the product-search transport; the suggestion transport gets no timeout
     * argument.
     */
    static int timeout = MfdcApp.timeoutMillis;
    /**
     * Static, created in onPreExecute for modes 2 and 10 and dismissed in onPostExecute for mode
     * 2.
     */
    static ProgressDialog progressDialog;
    ServerClient sharedState = new ServerClient();
    public Toolbar toolbar;
    private MfdcApp app;
    BottomNavigationView bottomNavigation;
    /**
     * Action selector read by executeMode: 1 suggestions, 2 product search, 10 back to home, 300,
     * 301 and 302 for the bottom-navigation items; 0 is idle.
     */
    private int mode = 0;
    // repeated product searches for one pick, at most three
    private int searchRetries = 0;
    final Context context = this;
    final Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        app = (MfdcApp) activity.getApplicationContext();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        searchEditText = (AppCompatAutoCompleteTextView) findViewById(R.id.auto_complete_edit_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        // permitAll turns off every StrictMode thread check for this thread, so nothing done on
        // the main thread is flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 10 starts NavigationMainActivity brought to the front and finishes this
                // screen.
                mode = 10;
                executeMode();
            }
        });
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Three items map to modes and fall through to executeMode. Help shows its
                        // dialog directly and returns without a task. An unknown id returns true
                        // and leaves mode unchanged.
                        switch (item.getItemId()) {
                            case R.id.trackOrder:
                                mode = 302;
                                break;
                            case R.id.search:
                                app.setSessionKey("search");
                                mode = 301;
                                break;
                            case R.id.myPlayList:
                                mode = 300;
                                break;
                            case R.id.help:
                                try {
                                    SupportDialog sd = new SupportDialog();
                                    sd.showSupportDialog(activity);
                                } catch (Exception e) {
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            default:
                                return true;
                        }
                        executeMode();
                        return true;
                    }
                });


        suggestionAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line);
        // The dropdown appears once at least two characters are typed.
        searchEditText.setThreshold(2);
        searchEditText.setAdapter(suggestionAdapter);

        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The box now holds the chosen "Name-Type" string. Mode 2 makes the delayed
                // handler skip a suggestion lookup for this text change.
                query = searchEditText.getText().toString();
                mode = 2;
                try {
                    executeMode();
                } catch (Exception e) {
                }
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change drops the pending message 100 and posts a new one 300 ms
                // later. Typing "abc" quickly posts three times, but only the last post fires.
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Empty text is ignored, which also covers the setText("") after a search. While
                // mode is 2 a picked search is pending, so no lookup starts. Otherwise the results
                // list is hidden and a mode-1 lookup runs.
                if (msg.what == 100 && !TextUtils.isEmpty(searchEditText.getText())) {
                    query = searchEditText.getText().toString();
                    if (mode != 2) {
                        recyclerView.setVisibility(View.GONE);
                        mode = 1;
                        executeMode();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Wraps the current mode in a BackgroundTask. Network calls run in doInBackground, and the
     * results are applied to views in onPostExecute. Exceptions in the background step are
     * swallowed, so a failed call still reaches onPostExecute.
     */
    void executeMode() {
        BackgroundTask task = new BackgroundTask(activity) {
            // The task keeps the mode it was started with: picking a suggestion changes the
            // screen's mode while a suggestion lookup may still run.
            int mode = Search_Activity.this.mode;
            @Override
            public void doInBackground() {
                try {
                    if (mode == 1) {
                        searchSuggestions(query);
                    } else if (mode == 2) {
                        String searchValue = query;
                        // Only the text before the first hyphen is sent, so "Titanic-Movie"
                        // searches for "Titanic".
                        String result[] = searchValue.split("-");
                        // The retry budget is reset for each pick, so every pick gets at most
                        // three repeated searches.
                        searchRetries = 0;
                        searchProducts(result[0]);
                    } else if (mode == 10) {
                        Intent homeIntent = new Intent(context, NavigationMainActivity.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(homeIntent);
                        finish();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                // Setting the screen's mode back to 0 lets typing trigger suggestion lookups
                // again. The list is rebuilt from the productList left by searchProducts.
                if (mode == 2) {
                    Search_Activity.this.mode = 0;
                    query = "";
                    searchEditText.setText("");
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    resultAdapter = new ProductAdapter(recyclerView, productList, activity);
                    recyclerView.setAdapter(resultAdapter);
                    progressDialog.dismiss();
                } else if (mode == 4) {
                    recyclerView.setVisibility(View.GONE);
                } else if (mode == 300) {
                    Search_Activity.this.mode = 0;
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://shop.example/download"));
                    startActivity(viewIntent);
                } else if (mode == 301) {
                    Search_Activity.this.mode = 0;
                    Toast.makeText(context, "Same Page....", Toast.LENGTH_LONG).show();
                } else if (mode == 302) {
                    Search_Activity.this.mode = 0;
                    try {
                        // Puts the device ID and phone number into the tracking page's query
                        // string, stores it on the app and opens the Browser screen; any failure
                        // is swallowed.
                        app.setBrowserUrl("https://shop.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                        Intent browserIntent = new Intent(context, Browser.class);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                    }

                } else if (mode == 1) {
                    // resultList is reassigned only after a successful response, so a failed
                    // lookup pushes the previous list again.
                    suggestionAdapter.setData(resultList);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPreExecute() {
                // Only the product search and the return home show a dialog; a touch outside
                // cancels it.
                if (mode == 2 || mode == 10) {
                    progressDialog = ProgressDialogFactory.createProgressDialog(context);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setCancelable(true);
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Sends a SOAP 1.2 request and wraps the response in braces to make a JSON object. It turns
     * the "result" array into FilmItems. Retries are recursive calls that share searchRetries:
     * with the counter reset to 0, a fourth failure raises it to 4 and stops. At most four
     * attempts are made per pick.
     */
    void searchProducts(String key) {
        try {
            // A new list on each call means a retry discards the items gathered by the attempt
            // that triggered it.
            productList = new ArrayList<>();
            productList.clear();
            SoapObject request = new SoapObject("http://tempuri.org/", "SearchComplete");
            request.addProperty("text", key);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // ksoap2's dotNet flag shapes the request the way ASP.NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.shop.example/Activation.asmx", timeout);
            androidHttpTransport.debug = true;
            androidHttpTransport.call("http://tempuri.org/SearchComplete", envelope);
            String result = envelope.getResponse().toString();
            // The response is expected to be the inside of a JSON object, so "result":[...]
            // becomes {"result":[...]}.
            result = "{" + result + "}";
            lastResult = key + "////" + result;
            // An empty result, "{}", "{null}" or a body containing "programempty" counts as no
            // hits and spends a retry.
            if (!TextUtils.isEmpty(result) && !result.equals("{}") && !result.equals("{null}") && !result.contains("programempty")) {
                List<FilmItem> titles = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int x = 0; x < jsonArray.length(); x++) {
                    FilmItem filmItem = new FilmItem();
                    JSONObject object = jsonArray.getJSONObject(x);
                    // Spaces in the image name become %20 so the URL can be loaded.
                    filmItem.setImageUrl("https://shop.example/p_images/" + object.getString("ImageName").replace(" ", "%20"));
                    filmItem.setTitle(object.getString("ProductName"));
                    filmItem.setPcode(object.getString("PCode"));
                    // Hyphens in the cast are shown as commas.
                    String itemCast = object.getString("Cast").replace("-", ",");
                    filmItem.setActors(itemCast);
                    // "250.0" becomes "Rs. 250 /-": trailing zero decimals are removed.
                    String price = "Rs. " + object.getString("Price").replaceAll("\\.0+$", "") + " /-";
                    filmItem.setPrice(price);
                    productList.add(filmItem);
                    // Retry the search, up to three times, until the product names match the key
                    if (!object.getString("ProductName").toUpperCase().equals(key.toUpperCase()) && ++searchRetries <= 3) {
                        searchProducts(key);
                        break;
                    }
                }
                // The connection is closed only when the response had results.
                androidHttpTransport.getServiceConnection().disconnect();
            } else if (++searchRetries <= 3) {
                searchProducts(key);
            }

        } catch (Exception e) {
            // Network and JSON failures spend the same retry budget as empty answers.
            if (++searchRetries <= 3) searchProducts(key);
        }

    }

    /**
     * Calls "Search" and turns each entry into "ProductName-Type", the string the user picks and
     * executeMode later splits. It returns the wrapped response, or "" if the call failed before
     * then; executeMode ignores the value.
     */
    public String searchSuggestions(String key) {
        String result = "";
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "Search");
            request.addProperty("text", key);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.shop.example/Activation.asmx");
            androidHttpTransport.debug = true;
            androidHttpTransport.call("http://tempuri.org/Search", envelope);
            result = envelope.getResponse().toString();
            result = "{" + result + "}";
            resultList = new ArrayList<>();
            resultList.clear();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String productName = object.getString("ProductName");
                String type = object.getString("Type");
                resultList.add(productName + "-" + type);
            }
            androidHttpTransport.getServiceConnection().disconnect();
        } catch (Exception e) {
        }
        return result;
    }
}
