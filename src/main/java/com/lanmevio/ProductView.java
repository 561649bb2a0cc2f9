/*
 * Shows one film's detail page and runs everything the user can do from it: play, buy or book,
 * cast, share, download and rate. On create it fills two horizontal lists, one from the local
 * store table and one from premiere JSON held on MfdcApp. It then runs action 1, which asks the
 * film server over SOAP for the film's status and fills the poster, description, cast and rating.
 * Each button sets the integer `action` field and calls runAction. Its background step does the
 * network work and records results in the shared `status`, `posterUrl`, `description`, `cast` and
 * `rating` fields, which its post step reads to update the screen or start the next activity. Film
 * name, product code, price, device id, phone number, content mode and stream url travel between
 * screens on the MfdcApp object.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.films.BackgroundTask;
import films.ConfirmDialog;
import app.films.FilmItem;
import app.films.FilmListAdapter;
import app.films.PlayOptionDialog;
import app.films.PremiereAdapter2;
import app.films.ProgressDialogFactory;
import app.films.QualityPurchaseDialog;
import app.films.ServerClient;
import app.films.SupportDialog;
import app.films.VodPurchaseDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProductView extends AppCompatActivity {
    /**
     * Holds the query result for the "you may like" list. It is reassigned on each loadYouMayLike
     * call and is not closed in the shown code.
     */
    Cursor cursor = null;
    /**
     * Sends relative api requests to the film server and returns the reply body as a string. The
     * static `ServerClient.lastResponseCode` is read right after a request to tell whether that
     * request got an HTTP 200.
     */
    ServerClient webHelper = new ServerClient();
    Cursor cursor2 = null;
    Cursor cursor3 = null;
    /**
     * Holds the single-row result read by loadPreSubsAllow.
     */
    Cursor subsAllowCursor = null;
    /**
     * Queries are run through DbTools, whose static context onCreate sets before any query here
     * runs.
     */
    private DbTools db = new DbTools();
    /**
     * Local table read by loadYouMayLike. It is accessed by column position (2 image, 3 title, 4
     * price, 5 quality), so its column order must not change.
     */
    final String TABLE_NAME = "tblStoreItems";
    /**
     * Both fields point at this activity. They are captured so that anonymous listeners and the
     * background task can start activities and show toasts.
     */
    Activity activity = this;
    final Context context = this;
    private MfdcApp app;
    protected ProgressDialog progressDialog;
    /**
     * Selects the work runAction does. Codes seen here: 1 load status, 5/6 share and cast, 200
     * back, 222 rating, 350 download, 500/600 payment, 501 mobile theater page, 502 registration
     * page, 647 order page, 5000/5001 play. Several branches reset it to 0 once handled, so a
     * later runAction does not repeat the step.
     */
    private int action = 0;
    /**
     * Result of the last status lookup, read by the post step and the play button: 20 film
     * available, 1 not bought, 30 booking or premiere confirmed, 40 not booked, 1000 casting
     * allowed. The post step turns 1 and 40 back to 0 after setting the button text, while 20 and
     * 30 stay for later clicks.
     */
    private int status = 0;
    private int pendingAction = 0;
    // repeated requests after a failed or unusable answer, at most three each
    private int productStatusRetries = 0, preTvDataRetries = 0;
    /**
     * Empty until a status load sets it. The post step only loads the poster when this is
     * non-empty.
     */
    private String posterUrl = "";
    private String cast = "";
    private String description = "";
    private String productCode = "";
    /**
     * Holds the last "status" string from checkPreTvData, such as "ok" or "alertconfirm". The play
     * button uses it to choose which dialog to show. Being static, it keeps its value across
     * instances of this screen.
     */
    public static String bookingStatus = "";
    private TextView ratingValueText, ratingText, castCrew, storyLineText, castCrewText;
    private View ratingView;
    private Button playButton, downloadButton;
    private ImageView productPoster;
    /**
     * The static fields below are filled by loadPreTvData and read by the play button and rating
     * bar. They outlive a single instance of the page, so a new page shows the previous film's
     * values until its own load finishes.
     */
    private static String releaseDate = "";
    private static String playMode = "";
    private static String onlyOffline = "";
    /**
     * Parsed with Float.parseFloat when the rating bar is shown, so it must hold a number. A
     * non-number makes the post step skip the rating views through its catch.
     */
    private static String rating = "0";
    /**
     * The value the user last picked on the rating bar. submitRating sends it as is.
     */
    private static String userRating = "";
    private RecyclerView premiereRecyclerView;
    private List<FilmItem> premiereList;
    private PremiereAdapter2 premiereAdapter;
    private List<FilmItem> youMayLikeList;
    private FilmListAdapter youMayLikeAdapter;
    public Button menuButton;
    private RatingBar ratingBar;

    // Server value multiplied by a random number, followed by that random number
    private String computeKey(String filmName) {
        // Stays empty if any step below throws, and the empty string is then sent as the key
        // parameter.
        String hashKey = "";
        try {

            String did = app.getDeviceID();
            String phoneNumber = app.getPhoneNumber();
            // The server reply must be a plain decimal integer, or Long.parseLong throws and the
            // key stays empty.
            String reply = webHelper.request("authenticationApi.aspx?rid=registration&did=" + did + "&phoneno=" + phoneNumber + "&filmName=" + filmName);
            long serverNumber = Long.parseLong(reply);
            long randomValue = Long.parseLong(randomNumber());
            // Example: reply 12 and random 1234567 give product 14814804, and the key becomes
            // "148148041234567". The random value is always seven digits, so its share of the key
            // can be split off as the last seven characters.
            long product = serverNumber * randomValue;
            hashKey = String.valueOf(product);
            hashKey = hashKey + String.valueOf(randomValue);
        } catch (Exception e) {
        }
        return hashKey;
    }

    private String randomNumber() {
        Random r = new SecureRandom();
        int Low = 1000000;
        int High = 9000000;
        // nextInt(9000000) yields 0 to 8999999, and adding 1000000 gives 1000000 to 9999999, so
        // the result always has exactly seven digits.
        int result = r.nextInt(High) + Low;
        return String.valueOf(result);
    }

    public void startPayment() {
        // Computes the key before asking for an order id, so every pass through this method costs
        // one extra server request.
        String key = computeKey(app.getFilmName());
        String apiPay = app.getContentMode();
        String did = app.getDeviceID();
        String phoneNo = app.getPhoneNumber();
        String filmName = app.getFilmName();
        String toggle = "onlinedeviceRegistration";
        String payAmount = "";

        // The content mode is sent as the rid value, so the order id prefix the server returns
        // depends on that mode.
        String orderId = webHelper.request("api_GenerateOrderID.aspx?rid=" + apiPay + "&did=" + did);
        // Only an HTTP 200 on the order id request counts. On any other code the whole sequence
        // starts again from a new key.
        if (ServerClient.lastResponseCode.equals("200")) {

            // "PGL" is tested before "PG" because every id containing "PGL" also contains "PG".
            // Testing them the other way round would send mobile theater orders down the plain
            // registration request.
            if (orderId.contains("PGL") || orderId.contains("PG") || orderId.contains("SUB") || orderId.contains("SUBT")) {
                if (orderId.contains("PGL")) {
                    toggle = "mobiletheater";
                    // Mobile theater orders also carry the product code and price, while the plain
                    // "PG" request below sends only film, device and phone.
                    payAmount = webHelper.request("api_newpayment.aspx?rid=" + toggle + "&did=" + did + "&phoneno=" + phoneNo + "&approvemode=Online&filmname=" + filmName + "&pcode=" + app.getProductCode() + "&rate=" + app.getPrice() + "&key=" + key + "&orderid=" + orderId);
                } else if (orderId.contains("PG")) {
                    payAmount = webHelper.request("api_newpayment.aspx?rid=" + toggle + "&did=" + did + "&phoneno=" + phoneNo + "&approvemode=Online&filmname=" + filmName + "&key=" + key + "&orderid=" + orderId);
                }
                if (ServerClient.lastResponseCode.equals("200")) {
                    // The server must answer exactly "ok" before the gateway screen opens. Any
                    // other body restarts this method with a fresh key and order id.
                    if (payAmount.equals("ok")) {

                        // Hands the order id, device id as customer id, price, product code and
                        // film name to the gateway screen as intent extras.
                        Intent intent = new Intent(context, Select_Payment_Gateway.class);
                        intent.putExtra("ORDER_ID", orderId);
                        intent.putExtra("CUST_ID", did);
                        intent.putExtra("TXN_AMOUNT", app.getPrice());
                        intent.putExtra("PCODE", app.getProductCode());
                        intent.putExtra("FilmName", filmName);

                        startActivity(intent);
                    } else {

                        startPayment();
                    }
                }
            } else {
                // This method can run off the main thread from runAction, so the toast is posted
                // to the UI thread.
                runOnUiThread(() -> Toast.makeText(context, "Server Busy, Try Again", Toast.LENGTH_SHORT).show());

            }
        } else {

            startPayment();
        }
    }

    void openRegistrationPage() {
        String key = computeKey(app.getFilmName());
        String did = app.getDeviceID();
        String phoneNo = app.getPhoneNumber();
        String filmName = app.getFilmName();
        String toggle = "onlinedeviceRegistration";

        // The browser screen takes its URL from the app object, so setBrowserUrl must come before
        // the activity starts.
        app.setBrowserUrl("https://filmserver.example/api.aspx?rid=" + toggle + "&did=" + did + "&phoneno=" + phoneNo + "&approvemode=Online&filmname=" + filmName + "&key=" + key);

        Intent intent = new Intent(context, Browser.class);
        context.startActivity(intent);
    }

    void openMobileTheaterPayment() {
        String key = computeKey(app.getFilmName());
        String did = app.getDeviceID();
        String phoneNo = app.getPhoneNumber();
        String filmName = app.getFilmName();
        String toggle = "mobiletheater";

        // Unlike the registration page, this URL carries product code and price, and the content
        // mode is then forced to "1".
        app.setBrowserUrl("https://filmserver.example/api.aspx?rid=" + toggle + "&did=" + did + "&phoneno=" + phoneNo + "&approvemode=Online&filmname=" + filmName + "&pcode=" + app.getProductCode() + "&rate=" + app.getPrice() + "&key=" + key);
        app.setContentMode("1");
        Intent intent = new Intent(context, Browser.class);
        context.startActivity(intent);
    }

    /**
     * Returns true only when the active network has cellular, Wi‑Fi or ethernet transport. On
     * older releases it instead requires a connected and available NetworkInfo. A null context, a
     * missing manager or absent capabilities all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // From Android 10, NetworkCapabilities of the active network is used. Below that, the
            // older NetworkInfo API is the only path here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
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
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return activeNetworkInfo.isAvailable();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public void checkPreBookingStatus() {

        // Without a network the lookup is skipped and `status` keeps whatever value it had.
        if (!isNetworkAvailable(context)) {
            runOnUiThread(() -> Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show());
            return;
        }
        try {
            SoapSerializationEnvelope envelope;
            HttpTransportSE androidHttpTransport;
            String URL = "https://www.filmserver.example/Activation.asmx";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "readPreBookingStatus";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("DID", app.getDeviceID());
            request.addProperty("PCode", app.getProductCode());

            // SOAP 1.2 envelope with dotNet set, which makes ksoap2 qualify parameters in the way
            // ASP.NET web services expect.
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            // The shared timeout from MfdcApp bounds both connect and read, and an expiry lands in
            // the catch below, leaving `status` unchanged.
            androidHttpTransport = new HttpTransportSE(URL, MfdcApp.timeoutMillis);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            Object response = envelope.getResponse();

            final JSONObject obj;

            // The service reply is the inside of a JSON object without its braces, so braces are
            // added before it is parsed.
            String xml = "{" + response.toString() + "}";
            androidHttpTransport.getServiceConnection().disconnect();

            if (!TextUtils.isEmpty(xml)) {
                if (!xml.equals("") && !xml.equals("programempty")) {
                    obj = new JSONObject(xml);
                    JSONArray resultCount = obj.getJSONArray("resultCount");
                    JSONObject jsonServerResponseStatus = resultCount.getJSONObject(0);

                    // Matches "Ok" exactly, case included. Any other status, such as "OK", becomes
                    // 40. A missing "resultCount" throws and leaves `status` as it was.
                    if (jsonServerResponseStatus.getString("status").equals("Ok")) {
                        status = 30;
                    } else {
                        status = 40;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public Uri saveShareImage(ImageView image) {

        // Stays null when the poster is not a BitmapDrawable, for example while a placeholder
        // animation still shows, or when writing fails.
        Uri localUri = null;
        File file;
        if (image.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable b = (BitmapDrawable) image.getDrawable();
            Bitmap bitmap = b.getBitmap();

            try {
                // A timestamp in the name gives each share a new file in the public Downloads
                // folder. Files are never deleted here.
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                localUri = Uri.fromFile(file);

            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return localUri;
    }

    /**
     * Opens and at once closes the stream. Any failure, whether a bad URL, a network error or an
     * HTTP error status, gives false.
     */
    public boolean urlExists(String URLName) {
        try {

            URL url = new URL(URLName);
            url.openStream().close();
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    public void loadProductStatus() {

        try {

            if (!isNetworkAvailable(context)) {
                runOnUiThread(() -> Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show());
                return;
            }

            String todayDate = "";
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date();
            todayDate = s.format(date);

            String URL = "https://www.filmserver.example/Activation.asmx";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "readProductStatus_single";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Asks for this film's status for this phone and device with the approve mode fixed to
            // "Online".
            request.addProperty("phoneNo", app.getPhoneNumber());
            request.addProperty("DeviceID", app.getDeviceID());
            request.addProperty("FilmName", app.getFilmName());
            request.addProperty("approveMode", "Online");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, MfdcApp.timeoutMillis);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            Object response = envelope.getResponse();

            final JSONObject obj;
            // As in checkPreBookingStatus, the reply is wrapped in braces to form a JSON object
            // with "StoreData" and "resultCount" arrays.
            String xml = "{" + response.toString() + "}";
            androidHttpTransport.getServiceConnection().disconnect();

            if (!TextUtils.isEmpty(xml)) {
                if (!xml.equals("") && !xml.equals("programempty")) {
                    obj = new JSONObject(xml);
                    JSONArray Videoarray = obj.getJSONArray("StoreData");
                    JSONArray resultCount = obj.getJSONArray("resultCount");
                    JSONObject jsonServerResponseStatus = resultCount.getJSONObject(0);

                    // Status is compared in upper case, so "ok", "Ok" and "OK" all match here.
                    if (jsonServerResponseStatus.getString("status").toUpperCase().equals("OK")) {
                        FilmItem movieItem;
                        // Status 20 is set before the array check, so an empty StoreData still
                        // marks the film playable but leaves the poster and texts empty.
                        status = 20;

                        if (Videoarray.length() <= 0) {
                            return;
                        }

                        movieItem = new FilmItem();
                        JSONObject jsonServerResponse = Videoarray.getJSONObject(0);
                        // Spaces in the image name become %20. For example, "Big Day.png" gives
                        // ".../poster_Big%20Day.png".
                        posterUrl = "https://filmserver.example/p_images/poster_" + jsonServerResponse.getString("ImageName").replace(" ", "%20");
                        description = jsonServerResponse.getString("Description");
                        // An "OK" film gets its stream link stored on the app object, while "NO"
                        // below clears it to an empty string.
                        app.setStreamUrl(jsonServerResponse.getString("ChromeCastLink"));
                        cast = jsonServerResponse.getString("Cast");
                    } else if (jsonServerResponseStatus.getString("status").toUpperCase().equals("NO")) {
                        FilmItem movieItem;
                        status = 1;

                        if (Videoarray.length() <= 0) {
                            return;
                        }

                        movieItem = new FilmItem();
                        JSONObject jsonServerResponse = Videoarray.getJSONObject(0);
                        posterUrl = "https://filmserver.example/p_images/poster_" + jsonServerResponse.getString("ImageName").replace(" ", "%20");
                        description = jsonServerResponse.getString("Description");
                        app.setStreamUrl("");
                        cast = jsonServerResponse.getString("Cast");

                    } else if (jsonServerResponseStatus.getString("status").toUpperCase().equals("TRY")) {
                        // "TRY" and every failure path share one counter that is never reset, so
                        // an instance of this screen retries at most three times in total, each
                        // retry running a full new SOAP call.
                        if (++productStatusRetries <= 3) loadProductStatus();
                    }
                } else {
                    if (++productStatusRetries <= 3) loadProductStatus();
                }
            } else {
                if (++productStatusRetries <= 3) loadProductStatus();
            }
        } catch (Exception e) {

            if (++productStatusRetries <= 3) loadProductStatus();
        }

    }

    public void loadPreTvData() {

        if (!isNetworkAvailable(context)) {
            runOnUiThread(() -> Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show());
            return;
        }
        try {

            SoapSerializationEnvelope envelope;
            HttpTransportSE androidHttpTransport;
            String URL = "https://www.filmserver.example/Activation.asmx";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "checkPreTvData";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // All film details from the app object go along, and the server decides from them
            // whether this device has booked the film.
            request.addProperty("rate_p", app.getPrice());
            request.addProperty("pcode_p", app.getProductCode());
            request.addProperty("PhoneNo_p", app.getPhoneNumber());
            request.addProperty("did_p", app.getDeviceID());
            request.addProperty("approvemode_p", "Online");
            request.addProperty("filmname_p", app.getFilmName());

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            androidHttpTransport = new HttpTransportSE(URL, MfdcApp.timeoutMillis);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            Object response = envelope.getResponse();

            final JSONObject obj;
            String xml = "{" + response.toString() + "}";
            androidHttpTransport.getServiceConnection().disconnect();

            if (!TextUtils.isEmpty(xml)) {
                if (!xml.equals("") && !xml.equals("programempty")) {
                    obj = new JSONObject(xml);
                    JSONArray Videoarray = obj.getJSONArray("result");
                    // Every result entry overwrites the same fields, so with several entries the
                    // last one decides `status`, `bookingStatus` and the stream url.
                    for (int i = 0; i < Videoarray.length(); i++) {
                        FilmItem movieItem;
                        movieItem = new FilmItem();
                        JSONObject jsonServerResponse = Videoarray.getJSONObject(i);

                        // Both "ok" and "alertconfirm" count as booked and set status 30. The
                        // exact string is kept in `bookingStatus` so the play button can choose
                        // between ConfirmDialog and PlayOptionDialog.
                        if (jsonServerResponse.getString("status").equals("ok") || jsonServerResponse.getString("status").equals("alertconfirm")) {
                            bookingStatus = jsonServerResponse.getString("status");
                            app.setStreamUrl(jsonServerResponse.getString("url"));
                            status = 30;
                            try {
                                // The optional "adornot" and "description" keys are read in their
                                // own try blocks, so their absence does not stop the required keys
                                // below from being read.
                                app.setNotificationTitle(jsonServerResponse.getString("adornot"));
                            } catch (Exception e) {
                            }
                            try {
                                cast = jsonServerResponse.getString("description");
                            } catch (Exception e) {
                            }
                            // These keys are required. A missing one throws into the outer catch,
                            // which starts a retry.
                            playMode = jsonServerResponse.getString("mode");
                            onlyOffline = jsonServerResponse.getString("OnlyOffline");
                            rating = jsonServerResponse.getString("rating");
                            releaseDate = jsonServerResponse.getString("DateOfReasling");
                        } else {
                            bookingStatus = jsonServerResponse.getString("status");
                            try {
                                app.setStreamUrl("");
                                cast = jsonServerResponse.getString("description");
                                rating = jsonServerResponse.getString("rating");
                            } catch (Exception e) {
                            }
                            // Set after the optional reads, so even when "description" or "rating"
                            // is missing the film still ends up with status 40.
                            status = 40;
                        }
                    }
                } else {
                    if (++preTvDataRetries <= 3) loadPreTvData();
                }
            } else {
                if (++preTvDataRetries <= 3) loadPreTvData();
            }

            // This poster name comes from the film name with spaces removed, not from a server
            // field. For example, "Big Day" gives poster_BigDay.png. The .png is probed first and
            // .jpg is used when it is not reachable.
            posterUrl = "https://filmserver.example/p_images/poster_" + app.getFilmName().replace(" ", "") + ".png";

            if (urlExists(posterUrl)) {
                posterUrl = "https://filmserver.example/p_images/poster_" + app.getFilmName().replace(" ", "") + ".png";
            } else {
                posterUrl = "https://filmserver.example/p_images/poster_" + app.getFilmName().replace(" ", "") + ".jpg";
            }
            // Hyphens in the server description become commas, so "Actor A-Actor B" is shown as
            // "Actor A,Actor B".
            description = cast.replace("-", ",");

            // For content mode "10", the booking lookup runs second and its 30/40 result replaces
            // the one set above.
            if (app.getContentMode().equals("10")) {
                checkPreBookingStatus();
            }
        } catch (Exception e) {

            if (++preTvDataRetries <= 3) loadPreTvData();
        }
    }

    // Does the work for the current action code in the background, then updates the screen
    void runAction() {
        // The background step does the network work and only writes fields. The post step reads
        // `status`, `posterUrl`, `description`, `cast`, `rating` and `action` to update the views.
        // Because of that, any new action that needs a screen change must record its result in a
        // field for onPostExecute.
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    // 5000 and 5001 play the film: an HLS (.m3u8) link opens in MFDCPlayer, and
                    // any other link opens the server web player or registration page in Browser.
                    if (action == 5000) {
                        if (app.getStreamUrl().contains(".m3u8")) {
                            app.setContentMode("1");
                            Intent intent = new Intent(context, MFDCPlayer.class);
                            context.startActivity(intent);
                        } else {
                            String key = "";
                            key = computeKey(app.getFilmName());
                            app.setContentMode("1");
                            // The web player URL carries a freshly computed key, so every play
                            // opens a URL with a new key.
                            app.setBrowserUrl("https://filmserver.example/api.aspx?rid=mobiletheaterwebplayer&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&pcode=" + app.getProductCode() + "&rate=" + app.getPrice() + "&key=" + key + "&chromecast=chromecast");
                            Intent intent = new Intent(context, Browser.class);
                            context.startActivity(intent);
                        }
                    } else if (action == 5001) {
                        // Content mode is set to "0" here and then switched to "1" only for HLS
                        // links, so the player sees a different mode depending on the link.
                        app.setContentMode("0");
                        app.setPlayerTitle(app.getFilmName());
                        if (app.getStreamUrl().contains(".m3u8")) {
                            app.setContentMode("1");
                            Intent intent = new Intent(context, MFDCPlayer.class);
                            context.startActivity(intent);
                        } else {
                            app.setContentMode("0");
                            String key = "";
                            key = computeKey(app.getFilmName());
                            app.setBrowserUrl("https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                            Intent intent = new Intent(context, Browser.class);
                            context.startActivity(intent);
                        }
                    } else if (action == 500) {
                        startPayment();
                    } else if (action == 501) {
                        openMobileTheaterPayment();
                    } else if (action == 502) {
                        openRegistrationPage();
                    } else if (action == 350) {
                        // Only the film name is recorded here. The downloader screen opens in the
                        // post step.
                        app.setDownloadFilmName(app.getFilmName());
                    } else if (action == 1) {
                        // Cleared first so that the post step, which still sees this value, falls
                        // through every action branch and only updates the status views.
                        action = 0;
                        // Modes "1" and "10" use the booking lookup, and every other mode uses the
                        // product status lookup.
                        if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                            loadPreTvData();
                        } else {
                            loadProductStatus();
                        }
                    } else if (action == 600) {
                        startPayment();
                    } else if (action == 6) {
                        String key = computeKey(app.getFilmName());
                        String method = webHelper.request("api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key + "&chromecast=chromecast");
                        // An "ok" reply marks the cast type as vod and sets status 1000. The early
                        // return skips the browser fallback, and the post step's action 6 branch
                        // then opens ChromeCast.
                        if (method.equals("ok")) {
                            app.setCastType("vod");
                            status = 1000;
                            return;
                        }
                        // The fallback opens registration in the browser with a second, newly
                        // computed key rather than the one sent above.
                        key = computeKey(app.getFilmName());
                        app.setBrowserUrl("https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                        Intent intent = new Intent(context, Browser.class);
                        context.startActivity(intent);
                    } else if (action == 222) {
                        submitRating();
                    } else if (action == 647) {
                        // The order page gets device id, phone number and film name as query
                        // parameters.
                        app.setBrowserUrl("https://filmserver.example/shjdasd4554bxbuybgyubujshcnnj/ordercd.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&productName=" + app.getFilmName().toString());
                        Intent intent = new Intent(context, Browser.class);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPostExecute() {
                // Picasso loads the poster asynchronously, showing the progress drawable meanwhile
                // and the error drawable if the load fails.
                if (!posterUrl.equals("")) Picasso.get().load(posterUrl).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(productPoster);
                // Both branches show the description, and only modes other than "1" and "10" also
                // fill the cast text, matching onCreate hiding the cast views in those modes.
                if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                    storyLineText.setText(description);
                } else {
                    storyLineText.setText(description);
                    castCrewText.setText(cast);
                }
                // The button text set here is what the play button's click handler later tests, so
                // these labels must stay in step with the strings compared there.
                if (status == 30) {
                    playButton.setText("PLAY");
                    try {
                        // The stored rating is applied before this call attaches its listener, so
                        // showing it does not by itself send a rating.
                        ratingBar.setRating(Float.parseFloat(rating));
                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {

                                // Ratings are only sent in modes "1" and "10". In other modes the
                                // bar moves but nothing is stored or submitted.
                                if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                                    ratingValueText.setText(String.valueOf(ratingBar.getRating()));

                                    ProductView.setUserRating(String.valueOf(value));
                                    ProductView.setRating(String.valueOf(value));
                                    // The new value goes through the static setters into
                                    // `userRating`, which submitRating sends through action 222.
                                    action = 222;
                                    runAction();

                                    progressDialog.dismiss();
                                }
                            }
                        });
                        ratingValueText.setText(rating);
                        ratingValueText.setVisibility(View.VISIBLE);
                        ratingText.setVisibility(View.VISIBLE);
                        ratingView.setVisibility(View.VISIBLE);
                        ratingBar.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {

                    }
                } else if (status == 40) {
                    // Statuses 40 and 1 are reset to 0 after the label is set, so later checks
                    // such as `status != 30` treat the film as not booked.
                    status = 0;
                    playButton.setText("Book NOW");
                } else if (status == 20) {
                    playButton.setText("PLAY");
                } else if (status == 1) {
                    status = 0;
                    playButton.setText("BUY NOW");
                }
                // The action checks run after the status update, so actions such as back (200)
                // still refresh the poster and texts before leaving.
                if (action == 200) {
                    try {
                        action = 0;
                        Intent intent = new Intent(context, NavigationMainActivity.class);
                        // REORDER_TO_FRONT brings an existing main screen forward instead of
                        // stacking a new one, and finish() then drops this page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {

                    }
                    return;
                } else if (action == 300) {
                    action = 0;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://filmserver.example/download"));
                    startActivity(intent);
                } else if (action == 301) {
                    action = 0;
                    // Sets device id and phone number back to their own values on the app object
                    // before search opens.
                    app.setDeviceId(app.getDeviceID());
                    app.setPhoneNumber(app.getPhoneNumber());
                    Intent intent = new Intent(context, Search_Activity.class);
                    context.startActivity(intent);
                } else if (action == 302) {
                    action = 0;
                    try {
                        app.setBrowserUrl("https://filmserver.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                        Intent intent = new Intent(context, Browser.class);
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                } else if (action == 4) {
                    Intent intent = new Intent(context, OfflineDownloader.class);
                    context.startActivity(intent);
                } else if (action == 6) {
                    if (status == 1000) {
                        status = 0;
                        Intent intent = new Intent(context, ChromeCast.class);
                        context.startActivity(intent);
                    }
                } else if (action == 350) {
                    if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                        action = 0;
                        Intent intent = new Intent(context, OfflineDownloader.class);
                        context.startActivity(intent);
                    } else {
                        action = 0;
                        Intent intent = new Intent(context, OfflineDownloader.class);
                        context.startActivity(intent);
                    }
                } else if (action == 500 || action == 600) {
                    action = 0;
                } else if (action == 222) {
                    action = 0;
                    Toast.makeText(context, "Thank You ! Keep Rating", Toast.LENGTH_LONG).show();
                } else if (action == 648) {
                    webHelper.showMessage("Kindly book the film and download it later. If you've already paid for the film and has validity but unable to watch or donwload it, Please Contact 0100000000", context);
                }
                if (pendingAction == 2001 || pendingAction == 2002) {
                    action = 0;
                }
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // A new dialog is created for every run and made non-cancelable, so the user
                // cannot dismiss it or touch the page while the request runs.
                progressDialog = ProgressDialogFactory.createProgressDialog(context);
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
     * Sends the device, product code and `userRating` to the rating api. The reply and any failure
     * are ignored.
     */
    void submitRating() {
        try {
            webHelper.request("api_rating.aspx?did=" + app.getDeviceID() + "&pcode=" + app.getProductCode() + "&rating=" + userRating);
        } catch (Exception e) {

        }
    }

    void loadPreSubsAllow() {
        try {
            // "limit 0,1" returns at most the first row, so the loop below runs at most once and
            // stores column 1 as the media title.
            subsAllowCursor = db.rawQuery("Select * from tblPreSubsAllow limit 0,1");
            int count = subsAllowCursor.getCount();

            if (count > 0) {
                subsAllowCursor.moveToFirst();
                if (subsAllowCursor.moveToFirst()) {
                    do {

                        String name = subsAllowCursor.getString(1);
                        app.setMediaTitle(name);

                    } while (subsAllowCursor.moveToNext());
                }
            }

        } catch (Exception ex) {

        }
    }

    void loadYouMayLike() {
        try {

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_youmay_like);
            youMayLikeList = new ArrayList<>();
            youMayLikeList.clear();
            // A device name of "0" lists every "Old" film. Any other value lists only those whose
            // Subscription column is 'Off'. Either way the newest ten by aid come first.
            if (app.getDeviceName().equals("0")) {
                cursor = db.rawQuery("Select *from " + TABLE_NAME + " where Category like '%Old%' Order By aid Desc limit 0,10");
            } else {
                cursor = db.rawQuery("Select *from " + TABLE_NAME + " where Category like '%Old%' and Subscription='Off' Order By aid Desc limit 0,10");
            }
            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        FilmItem filmItem = new FilmItem();
                        filmItem.setTitle(cursor.getString(3));
                        // Column 2 is an image file name. Spaces become %20 to form the poster
                        // URL.
                        filmItem.setPosterName("https://filmserver.example/p_images/" + cursor.getString(2).replace(" ", "%20"));
                        filmItem.setQuality(cursor.getString(5));
                        filmItem.setPricing(cursor.getString(4));
                        youMayLikeList.add(filmItem);

                    } while (cursor.moveToNext());
                }

            }

            // The adapter is attached even when the query returned no rows, so the list then shows
            // empty.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(ProductView.this.context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            youMayLikeAdapter = new FilmListAdapter(recyclerView, youMayLikeList, ProductView.this);
            recyclerView.setAdapter(youMayLikeAdapter);

        } catch (Exception ex) {

        }
    }

    void loadPremiereList() {
        try {
            // The premiere list is rebuilt from the JSON string kept in MfdcApp.premiereData,
            // which onSaveInstanceState also saves.
            premiereList = new ArrayList<>();
            premiereList.clear();

            try {
                // An empty or "programempty" string hides the premiere list.
                if (!TextUtils.isEmpty(MfdcApp.premiereData)) {
                    if (!MfdcApp.premiereData.equals("") && !MfdcApp.premiereData.equals("programempty")) {
                        JSONObject obj = new JSONObject(MfdcApp.premiereData);
                        JSONArray jArray = obj.getJSONArray("tblProgramList");
                        JSONArray resultCount = obj.getJSONArray("resultCount");
                        JSONObject jsonServerResponseStatus = resultCount.getJSONObject(0);
                        // Only status "Ok" fills the list. Any other status still shows the list,
                        // but with no items.
                        if (jsonServerResponseStatus.getString("status").equals("Ok")) {

                            // Each item holds two films, taken from the end of the list
                            for (int i = jArray.length() - 1; i >= 0; i--) {
                                FilmItem item = new FilmItem();
                                try {
                                    JSONObject jResult = jArray.getJSONObject(i);
                                    item.setTitle(jResult.getString("ProductName"));
                                    item.setPosterName("https://filmserver.example/p_images/" + jResult.getString("Image").replace(" ", "%20"));
                                    item.setPcode(jResult.getString("PCode"));
                                    // The price text is reduced to a bare number. For example,
                                    // "Rs. 150.00 /-" becomes "150.00" and then "150" when the
                                    // trailing zeros are removed. "Rs. 99.50 /-" stays "99.50"
                                    // because the pattern only removes a fraction of all zeros.
                                    item.setPricing(jResult.getString("MRP").replace("Rs. ", "").replace(" /-", "").replaceAll("\\.0+$", ""));
                                    item.setPhone(jResult.getString("ShowTime"));
                                    item.setTrailerUrl("500");
                                } catch (Exception ex) {
                                    // A bad first entry ends the whole method, which also skips
                                    // attaching the adapter and making the list visible.
                                    return;
                                }
                                // The extra decrement takes the second film of the pair. With
                                // three entries (0, 1, 2), the first item pairs 2 with 1 and the
                                // second item pairs 0 with "empty".
                                i--;
                                if (i >= 0) {
                                    try {
                                        JSONObject jResult = jArray.getJSONObject(i);
                                        item.setFilmId(jResult.getString("ProductName"));
                                        item.setImageUrl("https://filmserver.example/p_images/" + jResult.getString("Image").replace(" ", "%20"));
                                        item.setCategory(jResult.getString("PCode"));
                                        item.setDuration(jResult.getString("MRP").replace("Rs. ", "").replace(" /-", "").replaceAll("\\.0+$", ""));
                                        item.setStatus(jResult.getString("ShowTime"));
                                        item.setActors("500");
                                    } catch (Exception ex) {

                                    }
                                } else {
                                    // An odd count leaves the last item with one film. Its second
                                    // slot is filled with "empty" markers, and the loop stops
                                    // since no entries remain.
                                    try {
                                        item.setFilmId("empty");
                                        item.setImageUrl("empty");
                                        item.setCategory("empty");
                                        item.setDuration("empty");
                                        item.setStatus("empty");
                                        item.setActors("500");
                                        premiereList.add(item);
                                        break;
                                    } catch (Exception ex2) {

                                    }
                                }
                                try {
                                    premiereList.add(item);
                                } catch (Exception ex) {
                                    return;
                                }
                            }
                        }

                        premiereRecyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(ProductView.this.context, LinearLayoutManager.HORIZONTAL, false);
                        premiereRecyclerView.setLayoutManager(horizontalLayoutManager);
                        premiereAdapter = new PremiereAdapter2(premiereRecyclerView, premiereList, activity);
                        premiereRecyclerView.setAdapter(premiereAdapter);
                    } else {
                        premiereRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    premiereRecyclerView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {

            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Code 200 makes the post step of runAction open the main screen and finish this one.
        action = 200;
        try {
            runAction();
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public Toolbar toolbar;
    private Button shareIdbutton;


    BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // DbTools needs its context set before the first query in loadPreSubsAllow and
        // loadYouMayLike.
        DbTools.context = ProductView.this;
        // The MfdcApp object is read here and used by every load below, so this must precede them.
        app = (MfdcApp) activity.getApplicationContext();
        shareIdbutton = (Button) findViewById(R.id.shareIdbutton);
        premiereRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_Premiere_you_may_like);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        // Allows network and disk access on the main thread. Click handlers such as the play
        // button call computeKey, which makes a server request, directly on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        loadPreSubsAllow();

        ratingValueText = (TextView) findViewById(R.id.ratingValue);
        ratingText = (TextView) findViewById(R.id.rating);
        ratingView = (View) findViewById(R.id.ratingView);


        try {
            playButton = (Button) findViewById(R.id.player);
            downloadButton = (Button) findViewById(R.id.download);
            castCrewText = (TextView) findViewById(R.id.castCrewText);
            storyLineText = (TextView) findViewById(R.id.StoryLineText);
            productPoster = (ImageView) findViewById(R.id.productPoster);
            castCrew = (TextView) findViewById(R.id.castCrew);
            menuButton = (Button) findViewById(R.id.menu_item_raw);

            // In modes "1" and "10", the popup menu and the cast views are hidden, so the menu
            // actions below only exist in other modes.
            if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                menuButton.setVisibility(View.GONE);
                castCrew.setVisibility(View.INVISIBLE);
                castCrewText.setVisibility(View.INVISIBLE);
            } else {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popupMenu = new PopupMenu(ProductView.this.activity, v);
                        MenuInflater inflater = popupMenu.getMenuInflater();
                        inflater.inflate(R.menu.pop_up_raw_menu, popupMenu.getMenu());

                        popupMenu.show();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {
                                    case R.id.play:
                                        // The device id is compared with the literal text "null",
                                        // so a missing id stored as that string blocks play and
                                        // cast.
                                        if (app.getDeviceID().equals("null")) {
                                            Toast toast = Toast.makeText(ProductView.this.activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG);
                                            toast.show();
                                        } else {
                                            // Plays in MFDCPlayer only when the label is PLAY and
                                            // the last product status was 20. A status of 30 from
                                            // the booking lookup still falls to the purchase
                                            // dialog here.
                                            if (playButton.getText().equals("PLAY")) {

                                                if (status == 20) {
                                                    app.setPlayerTitle(app.getFilmName());
                                                    Intent intent = new Intent(context, MFDCPlayer.class);

                                                    context.startActivity(intent);
                                                } else {
                                                    VodPurchaseDialog dlg = new VodPurchaseDialog();
                                                    dlg.show(activity);
                                                }

                                            } else {
                                                VodPurchaseDialog dlg = new VodPurchaseDialog();
                                                dlg.show(activity);
                                            }
                                        }
                                        return true;
                                    case R.id.cast:
                                        if (app.getDeviceID().equals("null")) {
                                            Toast toast = Toast.makeText(ProductView.this.activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG);
                                            toast.show();
                                        } else {
                                            // Casting first asks the server for permission in the
                                            // background step. ChromeCast then opens from the post
                                            // step only if that succeeds.
                                            action = 6;
                                            runAction();
                                        }
                                        return true;
                                    case R.id.songs:
                                        Toast toast = Toast.makeText(ProductView.this.activity, "Coming soon", Toast.LENGTH_LONG);
                                        toast.show();
                                        return true;
                                    case R.id.shareFilm:
                                        action = 5;
                                        // The share image is the poster as currently drawn. If it
                                        // is not yet a bitmap, the URI is null and "null" is
                                        // stored as the temp file path.
                                        Uri localUri = saveShareImage(productPoster);
                                        app.setTempFilePath(String.valueOf(localUri));
                                        try {
                                            final Intent shareIntent = new Intent();
                                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            // The read grant lets the receiving app open the
                                            // shared image URI.
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType("image/*");
                                            shareIntent.putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    "Watch" + System.getProperty("line.separator") + app.getFilmName() + " - A Manipuri Feature Film " + System.getProperty("line.separator") + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                            context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                        } catch (Exception e) {

                                        }
                                        return true;
                                    default:
                                        return true;
                                }
                            }
                        });
                    }
                });
            }
            shareIdbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    action = 5;
                    Uri localUri = saveShareImage(productPoster);
                    app.setTempFilePath(String.valueOf(localUri));
                    try {
                        final Intent shareIntent = new Intent();
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "Watch" + System.getProperty("line.separator") + app.getFilmName() + " - A Manipuri Feature Film " + System.getProperty("line.separator") + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    } catch (Exception e) {

                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The download button opens the order page through action 647 instead of
                    // starting a download.
                    action = 647;
                    runAction();
                }
            });

            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    Intent intent;
                    switch (item.getItemId()) {
                        case R.id.help:
                            try {
                                SupportDialog dlg = new SupportDialog();
                                dlg.showSupportDialog(ProductView.this.activity);
                            } catch (Exception e) {
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        case R.id.myPlayList:
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://filmserver.example/download"));
                            startActivity(intent);
                            return true;
                        case R.id.search:
                            // The session key "search" is set before the search screen opens.
                            app.setSessionKey("search");
                            intent = new Intent(context, Search_Activity.class);
                            context.startActivity(intent);
                            return true;
                        case R.id.trackOrder:
                            try {
                                app.setBrowserUrl("https://filmserver.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                                intent = new Intent(context, Browser.class);
                                context.startActivity(intent);
                            } catch (Exception e) {

                            }
                            return true;
                    }
                    return true;
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The label set in the post step decides the path: PLAY means the film is
                        // playable or booked, and any other label leads to purchase.
                        if (playButton.getText().equals("PLAY")) {

                            if (app.getContentMode().equals("1")) {

                                // In mode "1", an empty stream url means the server gave no link
                                // yet, so the release date from loadPreTvData is shown instead.
                                if (app.getStreamUrl().equals("")) {
                                    webHelper.showMessage("Link will Be available after - " + getReleaseDate(), context);
                                } else {
                                    // Without status 30, action 500 runs the payment flow. With
                                    // it, playback is allowed.
                                    if (status != 30) {
                                        action = 500;
                                        runAction();
                                    } else {
                                        app.setContentMode("1");
                                        app.setPlayerTitle(app.getFilmName());
                                        // Online play is allowed when the mode is "online" or the
                                        // film is not offline-only. Only a non-online mode
                                        // together with OnlyOffline "1" shows the offline message.
                                        if ((getMode().toLowerCase().equals("online")) || (!getOnlyOffline().equals("1"))) {
                                            app.setContentMode("1");
                                            if (bookingStatus.equals("alertconfirm")) {
                                                ConfirmDialog bonusAlert = new ConfirmDialog();
                                                bonusAlert.show(activity);

                                            } else if (bookingStatus.equals("ok")) {
                                                PlayOptionDialog bonusAlert = new PlayOptionDialog();
                                                bonusAlert.show(activity);
                                            }
                                        } else {
                                            webHelper.showMessage("The Film is Only Available For Offline, please contact your retailer shop / Download", context);
                                        }
                                    }
                                }
                            } else if (app.getContentMode().equals("10")) {
                                // Mode "10" never plays from here. It shows the static release
                                // date held on MfdcApp, not the one from loadPreTvData.
                                webHelper.showMessage("Congrats ! \nYour Booking is Confirm, But this Digital Content will be streaming On/From " + MfdcApp.releaseDate + "\nFor Premium Subscriber's Please Stream On Date Of Releasing\nThank you for your patience", context);
                            } else {
                                // For other modes, a status other than 20 opens the registration
                                // page with a fresh key, while status 20 plays through action
                                // 5001.
                                if (status != 20) {
                                    String key = "";
                                    key = computeKey(app.getFilmName());
                                    app.setBrowserUrl("https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                                    Intent intent = new Intent(context, Browser.class);
                                    context.startActivity(intent);
                                } else {
                                    action = 5001;
                                    runAction();
                                }
                            }
                        } else {
                            // The purchase path sets the image url to "NA" before any dialog
                            // opens.
                            app.setImageUrl("NA");
                            if (app.getContentMode().equals("1") || app.getContentMode().equals("10")) {
                                // Seats left must be numeric text. Parsing fails into the outer
                                // catch and nothing happens. Zero or fewer seats shows the
                                // booking-closed message.
                                int left = Integer.parseInt(app.getSeatsLeft());
                                if (left > 0) {
                                    QualityPurchaseDialog dlg = new QualityPurchaseDialog();
                                    dlg.show(activity);
                                } else {
                                    webHelper.showMessage("Booking Close..., For more details please contact 0100000000", context);
                                }
                            } else {
                                VodPurchaseDialog dlg = new VodPurchaseDialog();
                                dlg.show(activity);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });

            try {
                // On a fresh start the bundle is null, and the exception it causes is caught, so
                // restoring only happens after a recreation that saved "save" as "1".
                if (savedInstanceState.getString("save").equals("1")) {

                    app.setProductCode(savedInstanceState.getString("Temp_Pcode"));
                    app.setPrice(savedInstanceState.getString("mrp"));
                    app.setFilmName(savedInstanceState.getString("filmName"));
                    app.setPhoneNumber(savedInstanceState.getString("phoneNo"));
                    app.setDeviceId(savedInstanceState.getString("did"));
                    app.setContentMode(savedInstanceState.getString("pre"));
                    MfdcApp.premiereData = savedInstanceState.getString("premiereData");
                    app.setSeatsLeft(savedInstanceState.getString("leftValue"));
                }
            } catch (Exception ex) {

            }

            // The lists are built first and the status load runs last, so the progress dialog from
            // runAction appears over a page that already shows both lists.
            loadYouMayLike();
            loadPremiereList();
            action = 1;
            runAction();
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back reopens the page afresh in place of this one.
        try {
            // Starting the same intent reruns onCreate, so action 1 reloads the film status
            // whenever the user comes back to this page.
            startActivity(getIntent());
            finish();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The "save" marker tells onCreate that the other keys were written. Each key here must
        // match the name read back there.
        savedInstanceState.putString("save", "1");

        savedInstanceState.putString("Temp_Pcode", app.getProductCode());
        savedInstanceState.putString("mrp", app.getPrice());
        savedInstanceState.putString("filmName", app.getFilmName());
        savedInstanceState.putString("phoneNo", app.getPhoneNumber());
        savedInstanceState.putString("did", app.getDeviceID());
        savedInstanceState.putString("pre", app.getContentMode());
        savedInstanceState.putString("premiereData", MfdcApp.premiereData);
        savedInstanceState.putString("leftValue", app.getSeatsLeft());

    }

    /**
     * These static accessors read and write the shared static fields, so their values are the same
     * for every instance of this page.
     */
    private static String getMode() {
        return playMode;
    }

    private static String getOnlyOffline() {
        return onlyOffline;
    }

    private static void setRating(String rating) {
        ProductView.rating = rating;
    }

    private static void setUserRating(String setUserRating) {
        ProductView.userRating = setUserRating;
    }

    private static String getReleaseDate() {
        return releaseDate;
    }

}
