/*
 * Home screen fragment that fills horizontal film rows from local SQLite tables, plays a looping
 * HLS stream in its header, and opens list screens from section buttons. onCreateView wires views
 * and handlers, then starts runStartupTask for network work and runs the store-row loaders
 * directly on the UI thread. The int field pendingAction is shared by the buttons, the loaders,
 * checkNewVersion and the task, and each reads or writes its own codes. featuredState,
 * myPremiereState and tvChannelState carry results from the task's work to onPostExecute. Device
 * ID, phone number, mute flag and stream address live on the MfdcApp instance, so onResume and the
 * player callbacks restart playback from app.getNextPageToken().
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import app.films.PremiereAdapter;
import app.films.ServerClient;
import app.films.SupportDialog;
import app.films.FilmListAdapter2;
import app.films.FilmItem;
import app.films.ProgressDialogFactory;
import app.films.PreBookingAdapter;
import app.films.PremiereAdapter2;
import app.films.FilmListAdapter5;
import app.films.BackgroundTask;
import app.films.ChannelAdapter;
import app.films.SubscriptionActivation;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.ksoap2.transport.HttpTransportSE;

/**
 * Hosted as a fragment: onAttach keeps the Context, and onCreateView needs an attached activity
 * because it locks orientation through getActivity() and builds the data source factory from that
 * activity's application.
 */
public class MainActivity extends Fragment{

    /**
     * Made visible by playStream and kept visible while the player reports state 2 (buffering);
     * every other state hides it.
     */
    public ProgressBar progressBar;
    /**
     * Built once per view from the application's factory; every HLS source that createMediaSource
     * makes reads through it.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    /**
     * Static, so the view reference is shared across fragment instances; onCreateView rebinds it
     * to the current layout and playStream attaches each new player to it.
     */
    static PlayerView playerView;
    /**
     * Static player: playStream replaces it and releasePlayer sets it to null, so a null value
     * means no stream is running.
     */
    private static SimpleExoPlayer player;
    private Handler handler;
    /**
     * One listener instance is attached to every player playStream builds and is removed before
     * each release, so a released player no longer reaches it.
     */
    private PlayerEventListener playerListener;
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Static: each startup task creates one in onPreExecute, and onPostExecute and
     * onActivityCreated dismiss it; when two tasks overlap, the second replaces the reference to
     * the first dialog.
     */
    static ProgressDialog progressDialog;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Static list that loadPremiereItems replaces with a new one on every call; PremiereAdapter2
     * is handed the new list each time.
     */
    private static List<FilmItem> premiereList;
    private List<FilmItem> latestItems,hitPointItems,featuredItems,sumangKumheiItems,horrorItems,oldMovieItems,preBookingItems,
            myPremiereItems,tvChannelItems;
    private RecyclerView featuredRecycler,tvChannelRecycler,premiereRecycler,myPremiereRecycler,preBookingRecycler;
    private PreBookingAdapter preBookingAdapter;
    private View dividerView,tvChannelDivider,premiereDivider,myPremiereDivider;
    private ChannelAdapter tvChannelAdapter;
    private PremiereAdapter myPremiereAdapter;
    private FilmListAdapter5 hitPointAdapter,latestAdapter,horrorAdapter,sumangKumheiAdapter,oldMoviesAdapter;
    /**
     * pendingAction is the fragment's shared command code: the buttons set 2 to 9, onCreateView
     * and onResume set 1 or 400, the premiere loaders use 2001 and 2002, and checkNewVersion
     * writes 3, 4, 10 and 99. myPremiereState uses 3001/3002 and preBookingState 8001/8002, each
     * reset to 0 once its views are updated.
     */
    private int pendingAction = 0,myPremiereState=0,preBookingState=0;
    private PremiereAdapter2 premiereAdapter;
    View hiddenPanel;
    boolean deviceInfoVisible;
    BottomNavigationView bottomNavigation;
    private FilmListAdapter2 featuredAdapter;
    /**
     * 4001 hides and 4002 shows the TV channel row; loadTvChannels sets it and onPostExecute
     * applies it and clears it to 0.
     */
    private int tvChannelState = 0;
    /**
     * 1 while loadMyMovieItems has found no rows, 0 otherwise; onPostExecute hides the My Movie
     * row on 1 and attaches its adapter on 0.
     */
    private int featuredState = 0;
    private TextView featuredTitle,myPremiereLabel, preBookingLabel, tvChannelLabel,phoneInput,deviceIdInput,premiereLabel;
    Context context;
    /**
     * HTTP helper used for device registration and the channel list; ServerClient.lastResponseCode
     * is read after a request to check the status.
     */
    ServerClient apiClient = new ServerClient();
    private Button myMovieButton,myPremiereButton, tvChannelButton,myIdButton,premiereButton,audioButton;
    /**
     * Set in onCreateView from the application context; every handler, loader and player callback
     * reads it, so none of them may run before that assignment.
     */
    private MfdcApp app = null;
    /**
     * Its queries rely on DbTools.context, which onCreateView sets before the first rawQuery.
     */
    private DbTools db = new DbTools();
    /**
     * Cursors live in fields and are overwritten by later queries; the plain cursor field is
     * reused by onCreateView, loadLatestItems, reloadDeviceInfo and checkNewVersion.
     */
    Cursor cursor = null,hitPointCursor=null,tvChannelCursor=null,myPremiereCursor=null,sumangKumheiCursor=null,
            horrorCursor = null , oldMoviesCursor = null,preBookingCursor=null,premiereCursor=null;
    private View rootView;
    /**
     * Passed to app.setChannelName; the registration requests in the button handlers spell the
     * same version inside their query strings, so both places change together.
     */
    final String appVersion = "6.2";
    final Activity activity = getActivity();
    boolean initialized = false;
    private String[] infoValues = new String[5];
    private Fragment currentFragment = null;
    final String storeTable = "tblStoreItems";
    private String title = "";
    private String streamUrl = "";
    private String subtitle = "";

    /**
     * The stored Context backs the toasts and alert dialogs; onAttach runs before onCreateView,
     * the first place that uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Builds the whole screen: finds views, installs navigation and button handlers, restores the
     * saved device ID, then starts runStartupTask and the row loaders. Order matters: app and
     * DbTools.context are set before any query, and runStartupTask captures pendingAction = 1
     * before loadPremiereItems overwrites the field.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        // permitAll lifts the platform's main-thread checks, so the registration calls in the
        // button handlers, the SOAP calls that loadPremiereItems reaches through loadPremiereData,
        // and the SQLite queries can run on the UI thread without a NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        playerView = (PlayerView) rootView.findViewById(R.id.simpleexoplayerview);
        // Needs the activity's application, so it runs here, once the fragment is attached, rather
        // than in a field initialiser.
        dataSourceFactory = createDataSourceFactory();
        handler = new Handler();
        playerListener = new PlayerEventListener();
        // Temporary selector; playStream replaces it with an adaptive one that carries a bitrate
        // cap.
        trackSelector = new DefaultTrackSelector();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Marquee text is fixed here, and restartScroll is called after text and colour are set so
        // the scroll starts from the beginning.
        ScrollTextView scrollText = (ScrollTextView) rootView.findViewById(R.id.scrolltext);
        scrollText.setText("Validity for Premiere Movie is only 4 Days From Date Of Activation" +
                "                       After Every Ten(10) days Acme is planning to Release New Digital Content, Be in Touch With Acme Apps, For Any Support Please Call Us At 01200000000" +
                "                         For advertisement please contact us/whatsapp @ 555-010-0100" +
                "                       For New Distributors/Retailers Please contact us/whatsapp @ 555-010-0100 ");
        scrollText.setTextColor(Color.WHITE);
        scrollText.restartScroll();
        // Kept for playStream, onPostExecute and the loaders, which take their Context and views
        // from it.
        this.rootView = rootView;
        // The application object must be an MfdcApp; otherwise this cast throws and no view is
        // returned.
        app=(MfdcApp)rootView.getContext().getApplicationContext();
        bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        // Every case and the fall-through return true, so the tapped item is shown as selected,
        // including ids outside these four.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.search:
                        app.setSessionKey("search");
                        Intent SINotServiceIntent = new Intent(getContext(), Search_Activity.class);
                        getContext().startActivity(SINotServiceIntent);
                        return true;
                    case R.id.help:
                        try {
                            // A failure to show the support dialog becomes a toast of the
                            // exception text instead of escaping the navigation handler.
                            new SupportDialog().showSupportDialog(getActivity());
                        } catch (Exception ee) {
                            Toast.makeText(context, ee.toString(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.myPlayList:
                        // Opens the download page in whatever app handles a view intent;
                        // onPostExecute builds the same intent for code 300.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://app.example/download"));
                        startActivity(i);
                        return true;
                    case R.id.trackOrder:
                        try {
                            // Builds the order-tracking address from the current device ID and
                            // phone number and stores it on app before opening Browser; any
                            // exception leaves the screen as it is.
                            app.setBrowserUrl("https://app.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                            Intent Tiur = new Intent(MainActivity.this.rootView.getContext(), Browser.class);
                            MainActivity.this.rootView.getContext().startActivity(Tiur);
                        } catch (Exception e) {
                        }
                        return true;
                }
                return true;
            }
        });
        // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus before any of its children, and
        // focusable-in-touch-mode lets it do so in touch mode too.
        ScrollView sv = ( ScrollView )rootView.findViewById(R.id.ScrollViewID);
        sv.setFocusableInTouchMode(true);
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Static context for DbTools; it has to be set before the first rawQuery below.
        DbTools.context = getContext();

        audioButton = (Button) rootView.findViewById(R.id.audioID);
        hiddenPanel = rootView.findViewById(R.id.hidden_panel);
        myIdButton = (Button) rootView.findViewById(R.id.showDeviceInfo);
        // Hidden panel, "MyID" label and a false flag start in agreement; the click handler picks
        // its branch from deviceInfoVisible alone, so the three must stay in step.
        hiddenPanel.setVisibility(View.GONE);
        myIdButton.setText("MyID");
        deviceInfoVisible = false;
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute lives on app as 0 (playing) or 1 (muted), so it outlives this view. Muting
                // silences, stops and releases the player; unmuting builds a fresh one from
                // app.getNextPageToken(), the address checkNewVersion copies from the AdUrl field.
                // The player callbacks and onResume check this flag before restarting playback.
                if (app.getMuted()==0){
                    app.setMuted(1);
                    player.setVolume(0.0f);
                    player.setPlayWhenReady(false);
                    releasePlayer();
                }else {
                    app.setMuted(0);
                    playStream(app.getNextPageToken());
                }
            }
        });
        myIdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Hiding starts the slide-down animation and sets GONE straight away; showing
                    // makes the panel visible and slides it up. The flag flips only when the
                    // branch finishes without an exception, and the catch leaves it unchanged.
                    if (deviceInfoVisible) {
                        hidePanel(hiddenPanel);
                        hiddenPanel.setVisibility(View.GONE);
                        myIdButton.setText("MyID");
                    } else {
                        showPanel(hiddenPanel);
                        myIdButton.setText("Hide");
                    }
                    deviceInfoVisible = !deviceInfoVisible;
                }catch (Exception ee){
                    Toast.makeText(context, ee.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        setHasOptionsMenu(true);
        // Locks the hosting activity to portrait; the SuppressLint on onCreateView covers this
        // call.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        phoneInput = (TextView) rootView.findViewById(R.id.editText1);
        deviceIdInput = (TextView) rootView.findViewById(R.id.textView7);
        try {
            // Only the first row of tblMyDID_2023 is read: column 1 is the device ID, also shown
            // in deviceIdInput, column 3 goes to setLastUpdated and column 4 to setChannelId. A
            // missing table or an empty one leaves the input blank, so the section buttons below
            // refuse to proceed.
            cursor = db.rawQuery("Select *from tblMyDID_2023");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                app.setDeviceId(cursor.getString(1));
                deviceIdInput.setText(cursor.getString(1));
                app.setLastUpdated(cursor.getString(3));
                app.setChannelId(cursor.getString(4));
            }
        } catch (Exception e) {

        }

        // These section views are the ones onPostExecute and the premiere and pre-booking loaders
        // show or hide.
        featuredRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_main_activity2);
        dividerView = rootView.findViewById(R.id.divider23);
        myMovieButton = (Button) rootView.findViewById(R.id.btnMyMovie);
        featuredTitle = (TextView) rootView.findViewById(R.id.textView14);

        preBookingRecycler = (RecyclerView) rootView.findViewById(R.id.premiere_prebooking);
        preBookingLabel = (TextView) rootView.findViewById(R.id.prebookingText);

        premiereRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_Premiere);
        premiereButton = (Button) rootView.findViewById(R.id.btnPremiere);
        premiereLabel = (TextView) rootView.findViewById(R.id.textViewPremiere);
        premiereDivider = rootView.findViewById(R.id.divider22);

        myPremiereRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_MyPremiere);
        myPremiereButton = (Button) rootView.findViewById(R.id.btnMyPremiere);
        myPremiereLabel = (TextView) rootView.findViewById(R.id.textViewMyPremiere);
        myPremiereDivider = rootView.findViewById(R.id.divider221);

        tvChannelRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_TvChannel);
        tvChannelButton = (Button) rootView.findViewById(R.id.btnTvChannel);
        tvChannelLabel = (TextView) rootView.findViewById(R.id.textViewTvChannel);
        tvChannelDivider = rootView.findViewById(R.id.divider21);
        // btnMyMovie, btnPremiere and btnTvChannel are looked up again as locals; they use the
        // same ids as myMovieButton, premiereButton and tvChannelButton.
        Button btnOnlineStore1 = (Button) rootView.findViewById(R.id.btnOnlineStore1);
        Button btnOnlineStore = (Button) rootView.findViewById(R.id.btnOnlineStore);
        Button btnSumangKumhei = (Button) rootView.findViewById(R.id.btnSumangKumhei);
        Button btnHorror = (Button) rootView.findViewById(R.id.btnHorror);
        Button btnMyMovie = (Button) rootView.findViewById(R.id.btnMyMovie);
        Button btnOldMovie = (Button) rootView.findViewById(R.id.btnOldMovies);
        Button btnPremiere = (Button) rootView.findViewById(R.id.btnPremiere);
        Button btnTvChannel = (Button) rootView.findViewById(R.id.btnTvChannel);
        // Starting focus goes to the latest-items button.
        btnOnlineStore.requestFocus();
        // The version string is stored on app through setChannelName.
        app.setChannelName(appVersion);
        try {
            // When the network check fails, none of the section buttons gets a click handler, so
            // they stay inert until the view is created again.
            boolean connected = true;
            if (!isNetworkAvailable(getContext())) {
                connected = false;
            }
            if (connected==false){
                Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
            }else {
                // The section buttons share one pattern: both the phone and device ID fields must
                // be non-empty, with the error shown on the phone field either way; the two values
                // are copied to app; the device may be registered with the server; then
                // pendingAction and the sort order are set and the list screen opens.
                btnTvChannel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                // Device name "0" is what checkSubscriptionStatus sets on status
                                // Ok, so subscribed devices skip registration. The request runs on
                                // the UI thread, which the StrictMode policy above allows.
                                if (app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                // Code 9 with sort order "channel" opens TvChannelContentList;
                                // runStartupTask has a matching branch for 9.
                                pendingAction = 9;
                                app.setSortOrder("channel");
                                Intent i = new Intent(getContext(), TvChannelContentList.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            // Any exception in the handler is shown in a non-cancelable dialog
                            // with the exception text, and OK only dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnPremiere.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if (app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                // Code 8 with sort order "Premiere" opens Program_List_View,
                                // matching runStartupTask's branch for 8.
                                pendingAction = 8;
                                app.setSortOrder("Premiere");
                                Intent i = new Intent(getContext(), Program_List_View.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnOldMovie.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if (app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                // Code 7 pairs with sort order "Old".
                                pendingAction = 7;
                                app.setSortOrder("Old");
                                // The Old, mymovie, sumang, horror, latest and popular buttons all
                                // open MainEndlessRecycle; only the sort order stored on app and
                                // the code (7, 6, 4, 5, 3, 2) tell them apart.
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnMyMovie.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if(app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                // Code 6 pairs with sort order "mymovie".
                                pendingAction = 6;
                                app.setSortOrder("mymovie");
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnSumangKumhei.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if(app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                // Code 4 pairs with sort order "sumang".
                                pendingAction = 4;
                                app.setSortOrder("sumang");
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnHorror.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if(app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                app.setSortOrder("horror");
                                // Code 5 pairs with sort order "horror"; here the sort order is
                                // set before the code, which changes nothing since both are plain
                                // assignments.
                                pendingAction = 5;
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnOnlineStore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if(app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                app.setSortOrder("latest");
                                // Code 3 pairs with sort order "latest".
                                pendingAction = 3;
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                btnOnlineStore1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(deviceIdInput.getText())) {
                                MainActivity.this.phoneInput.setError("Phone No/Device ID Cannot Empty!");
                            } else {
                                app.setDeviceId(deviceIdInput.getText().toString());
                                app.setPhoneNumber(phoneInput.getText().toString());
                                if(app.getMediaBaseUrl().equals("new") && !app.getDeviceName().equals("0")) {
                                    apiClient.request("deviceRegister.aspx?rid=registration&did=" + deviceIdInput.getText().toString() + "&phoneno=" + phoneInput.getText().toString() + "&version=6.2");
                                }
                                app.setSortOrder("popular");
                                // Code 2 pairs with sort order "popular".
                                pendingAction = 2;
                                Intent i = new Intent(getContext(), MainEndlessRecycle.class);
                                getContext().startActivity(i);
                            }
                        }catch (Exception e1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Error 2019:-" +e1.toString()).setCancelable(
                                    false).setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });

            }
        } catch (Exception e1) {
            // Reached when anything throws while the handlers are being installed; the dialog
            // shows a fixed error code instead of the exception text.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Error Code: 01, Please contact service center").setCancelable(
                    false).setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        // runStartupTask must start while pendingAction is 1, because it copies the code when it
        // is built and loadPremiereItems below overwrites the field. The loaders run on the UI
        // thread and read app.getDeviceName() as it stands now, which may be before the task's
        // subscription check changes it. An exception in any loader skips the ones after it, and
        // loadOldMovies has no catch of its own.
        try {
            app.setStreamUrl("");
            pendingAction = 1;
            runStartupTask();
            loadHorrorItems(rootView);
            loadLatestItems(rootView);
            loadHitPointItems(rootView);
            loadSumangKumheiItems(rootView);
            loadOldMovies(rootView);
            loadPremiereItems(rootView);
            loadPreBookingItems(rootView);
        }catch (Exception e){

        }
        return rootView;
    }

    /**
     * Keeps the header stream going: an error, an ended stream, an unknown state or a parameter
     * change each release the player and build a new one from app.getNextPageToken(), but only
     * while the mute flag is 0.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (app.getMuted()==0){
                releasePlayer();
                playStream(app.getNextPageToken());
            }
        }

        @Override
        public void onLoadingChanged(boolean isTimelineStatic) {
        }

        /**
         * Switches on the raw state number, then sets the progress bar from that same number.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            switch (playbackState) {
                // Idle: nothing is restarted; the bar is hidden here and again after the switch.
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                    break;
                // Ended: rewinds, then replaces the player with a fresh one on the same address.
                case 4:
                    if (app.getMuted()==0){
                        player.seekTo(0L);
                        releasePlayer();
                        playStream(app.getNextPageToken());
                    }
                    break;
                // Any state number outside 1 to 4 restarts the stream in the same way as an error.
                default:
                    if (app.getMuted()==0){
                        releasePlayer();
                        playStream(app.getNextPageToken());
                    }
                    break;
            }
            // The bar tracks buffering only: visible for state 2 and hidden for everything else,
            // which also undoes the VISIBLE that playStream set.
            if(playbackState == 2){
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // A speed or pitch change rebuilds the player instead of applying the change to the
            // running one.
            if (app.getMuted()==0){
                releasePlayer();
                playStream(app.getNextPageToken());
            }
        }

        @Override
        public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            // Each time the track selection changes, playback seeks back to position 0 and
            // resumes; this includes the moment a newly prepared stream first reports its tracks.
            if (app.getMuted()==0){
                player.seekTo(0L);
                player.setPlayWhenReady(true);
            }

        }
    }

    /**
     * Delegates to MfdcApp.buildDataSourceFactory; getActivity() must be non-null, so this only
     * works while the fragment is attached.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory() {
        return ((MfdcApp) getActivity().getApplication()).buildDataSourceFactory();
    }

    /**
     * Every source is built as HLS, so the address from app.getNextPageToken() has to point at an
     * HLS playlist.
     */
    private MediaSource createMediaSource(Uri uri) {
        return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
    /**
     * Reports whether an active network exists, not whether the internet is reachable. From
     * Android 10 (Q) it checks the active network's transports and accepts only cellular, Wi-Fi or
     * Ethernet, so a network with another transport counts as offline; earlier versions use the
     * NetworkInfo connected-and-available flags. A null context, no ConnectivityManager or an
     * exception gives false.
     */
    public static boolean isNetworkAvailable(Context c) {
        if (c == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true;
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())
                        return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Starts from scratch each time: any existing player is detached and released, then a new
     * track selector, renderers, load control and player are built, prepared on a looping HLS
     * source and bound to playerView. Its Context comes from rootView, so the fragment's view must
     * already exist.
     */
    private void playStream(String streamUrl) {
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        // Caps video at 40,000 bits per second (40 kbps), so adaptive selection keeps to the
        // lowest-bitrate HLS variants.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()
                .setMaxVideoBitrate(40_000)
                .build();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector =new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);
        progressBar.setVisibility(View.VISIBLE);
        // Mode 2 is the library's prefer-extensions setting: extension decoders, where present,
        // are tried before the platform decoders.
        com.google.android.exoplayer2.DefaultRenderersFactory renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(rootView.getContext()).setExtensionRendererMode(2);
        // Buffering keeps at least 300,000 ms (5 minutes) and up to 900,000,000 ms (about 250
        // hours); playback starts with 3,000 ms buffered, or 5,000 ms after a rebuffer. A target
        // of -1 bytes lets the load control size the buffer from the tracks, prioritising time
        // lets the duration limits win over that size, and memory comes in 65,536-byte segments
        // trimmed on reset.
        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl.Builder().setAllocator(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, 65536)).setBufferDurationsMs(300_000, 900_000_000, 3000, 5000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build();
        player = new SimpleExoPlayer.Builder(rootView.getContext(), renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(playerListener);

        // The library's EventLogger writes player events and the current track selection to the
        // log.
        player.addAnalyticsListener(new EventLogger(trackSelector));
        MediaSource mediaSource = createMediaSource(Uri.parse(streamUrl));
        // The looping wrapper repeats the HLS source indefinitely.
        com.google.android.exoplayer2.source.LoopingMediaSource wrappedSource = new com.google.android.exoplayer2.source.LoopingMediaSource(mediaSource);
        player.prepare(wrappedSource, true, true);
        player.setPlayWhenReady(true);
        player.prepare(wrappedSource, true, true);
        // The view is bound last, once the player is built and prepared.
        playerView.setPlayer(player);

    }
    /**
     * Removing the listener first means the released player can no longer reach
     * onPlayerStateChanged or onPlayerError and start another playStream. Nulling the static field
     * tells playStream and onResume that no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }
    /**
     * Builds the premiere row from tblPremiereData, two rows to a FilmItem, and shows or hides the
     * section from the pendingAction code left by the path taken.
     */
    void loadPremiereItems(View v) {
        try {
            premiereList = new ArrayList<>();
            premiereList.clear();
            premiereCursor = db.rawQuery("Select *from tblPremiereData Order By ID Asc");
            // A fresh cursor reports isAfterLast only when it has no rows. So an empty or missing
            // (null cursor) tblPremiereData goes to loadPremiereData, which creates and fills the
            // table and calls back into this method.
            if (premiereCursor != null && !premiereCursor.isAfterLast()) {
                // 2002 records that rows were found, so the section is shown further down.
                pendingAction = 2002;
                premiereCursor.moveToFirst();
                if (premiereCursor.moveToFirst()) {
                    int i = 0;
                    // each list entry holds two premieres side by side
                    do {
                        FilmItem feedItem = new FilmItem();
                        // Column order follows tblPremiereData as loadPremiereData creates it: 1
                        // PCode, 2 PName, 3 PImage, 4 Pricing, 5 ShowTime, 6 LeftValue.
                        feedItem.setTitle(premiereCursor.getString(2));
                        feedItem.setPosterName("https://app.example/p_images/" + premiereCursor.getString(3).replace(" ", "%20"));
                        feedItem.setPcode(premiereCursor.getString(1));
                        feedItem.setPricing(premiereCursor.getString(4));
                        feedItem.setPhone(premiereCursor.getString(5));
                        feedItem.setTrailerUrl(premiereCursor.getString(6));
                        i++;
                        try {
                            premiereCursor.moveToNext();
                            // Worked case with 3 rows: row 0 fills the first half and i becomes 1;
                            // the cursor moves to row 1, 1 < 3, so row 1 fills the second half, i
                            // becomes 2 and the item is added. The loop moves to row 2, i becomes
                            // 3, the cursor passes the end and 3 < 3 fails, so the second half
                            // gets placeholders and the item is added before break. Three rows
                            // give two items.
                            if (i<premiereCursor.getCount()){
                                feedItem.setFilmId(premiereCursor.getString(2));
                                feedItem.setImageUrl("https://app.example/p_images/" + premiereCursor.getString(3).replace(" ", "%20"));
                                feedItem.setCategory(premiereCursor.getString(1));
                                feedItem.setDuration(premiereCursor.getString(4));
                                feedItem.setStatus(premiereCursor.getString(5));
                                feedItem.setActors(premiereCursor.getString(6));
                            }else{
                                // The placeholder half holds "empty" strings and "500" in actors,
                                // the same value loadPremiereData stores as LeftValue.
                                feedItem.setFilmId("empty");
                                feedItem.setImageUrl("empty");
                                feedItem.setCategory("empty");
                                feedItem.setDuration("empty");
                                feedItem.setStatus("empty");
                                feedItem.setActors("500");
                                premiereList.add(feedItem);
                                break;
                            }
                        }catch(Exception e){

                        }
                        // A failure while reading the second row is swallowed above; its fields
                        // stay unset, but the item is still added here.
                        i++;
                        premiereList.add(feedItem);
                    } while (premiereCursor.moveToNext());
                }
            } else {
                loadPremiereData();
            }
            // 2001 comes from loadPremiereData when the server lists no premieres, 2002 from the
            // branch above, and both are reset to 0. When loadPremiereData filled the table and
            // called this method again, that inner call already showed the row and set 0, so the
            // outer call matches neither branch.
            if (pendingAction == 2001) {
                pendingAction = 0;
                premiereRecycler.setVisibility(View.GONE);
                premiereDivider.setVisibility(View.GONE);
                premiereButton.setVisibility(View.GONE);
                premiereLabel.setVisibility(View.GONE);
            } else if (pendingAction == 2002) {

                pendingAction = 0;
                premiereRecycler.setVisibility(View.VISIBLE);
                premiereDivider.setVisibility(View.VISIBLE);
                premiereButton.setVisibility(View.VISIBLE);
                premiereLabel.setVisibility(View.VISIBLE);
                premiereRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                premiereAdapter = new PremiereAdapter2(premiereRecycler, premiereList, getActivity());
                premiereRecycler.setAdapter(premiereAdapter);
            }
        } catch (Exception ee) {
        }
    }
    /**
     * Latest row: the 10 newest store items by aid, restricted to Subscription='Off' unless the
     * device name is "0" (subscription Ok). The loop stops once i exceeds 5, so at most 6 items
     * show: after the sixth add i is 6 and break fires.
     */
    void loadLatestItems(View v) {
        try {
            latestItems = new ArrayList<>();
            latestItems.clear();
            if (app.getDeviceName().equals("0")){
                cursor = db.rawQuery("Select *from tblStoreItems Order By aid Desc limit 0,10");
            }else{
                cursor = db.rawQuery("Select *from tblStoreItems where Subscription='Off' Order By aid Desc limit 0,10");
            }

            if (!cursor.isAfterLast()) {

                if (cursor.moveToFirst()) {
                    int i = 0;
                    do {
                        FilmItem feedItem = new FilmItem();
                        // Store-item columns used by every store row: 2 image name with spaces
                        // turned into %20, 3 title, 4 price, 5 quality.
                        feedItem.setTitle(cursor.getString(3));
                        feedItem.setPosterName("https://app.example/p_images/" + cursor.getString(2).replace(" ", "%20"));
                        feedItem.setQuality(cursor.getString(5));
                        feedItem.setPricing(cursor.getString(4));
                        latestItems.add(feedItem);
                        i++;
                        if (i > 5) {
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
            // The adapter is attached even to an empty list, so the row stays visible with no
            // items.
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_main_activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            latestAdapter = new FilmListAdapter5(recyclerView, latestItems, getActivity());
            recyclerView.setAdapter(latestAdapter);
        } catch (Exception ee) {
        }
    }
    /**
     * Hit-point row: the 10 store items with the highest HitPoint, with the same subscription
     * filter and column mapping as loadLatestItems but no six-item limit.
     */
    void loadHitPointItems(View v) {
        try {
            hitPointItems = new ArrayList<>();
            hitPointItems.clear();
            if (app.getDeviceName().equals("0")) {
                hitPointCursor = db.rawQuery("Select *from tblStoreItems Order By HitPoint Desc limit 0,10");
            }else{
                hitPointCursor = db.rawQuery("Select *from tblStoreItems where Subscription='Off' Order By " +
                        " HitPoint Desc limit 0,10");
            }
            if (!hitPointCursor.isAfterLast()) {

                hitPointCursor.moveToFirst();
                if (hitPointCursor.moveToFirst()) {
                    do {
                        FilmItem feedItem = new FilmItem();
                        feedItem.setTitle(hitPointCursor.getString(3));
                        feedItem.setPosterName("https://app.example/p_images/" + hitPointCursor.getString(2).replace(" ", "%20"));
                        feedItem.setQuality(hitPointCursor.getString(5));
                        feedItem.setPricing(hitPointCursor.getString(4));
                        hitPointItems.add(feedItem);
                    } while (hitPointCursor.moveToNext());
                }
            }
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_main_activity1);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            hitPointAdapter = new FilmListAdapter5(recyclerView, hitPointItems, getActivity());
            recyclerView.setAdapter(hitPointAdapter);
        } catch (Exception ee) {
        }

    }
    /**
     * Asks the server whether this build is current, copies the reply's settings onto app and into
     * local tables, and sets pendingAction codes. Called from the startup task, it writes the
     * fragment's field, not the task's copy. A network failure or missing JSON key stops it where
     * it happens, keeping any values already set.
     */
    void checkNewVersion() {
        try {
            // The installed package's versionCode, sent as text, is what the server receives;
            // appVersion plays no part here.
            int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;

            SoapObject request = new SoapObject("http://tempuri.org/", "checknewversion");
            request.addProperty("version", String.valueOf(versionCode));
            request.addProperty("action", "");
            request.addProperty("rid", "");
            // SOAP 1.2 envelope with dotNet set, the ksoap2 switch for .NET-style services.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.app.example/Activation.asmx",MfdcApp.timeoutMillis);
            androidHttpTransport.debug=true;
            androidHttpTransport.call("http://tempuri.org/checknewversion", envelope);
            // The reply is wrapped in braces to parse as one JSON object, e.g.
            // "resultCount":[...],"versioncheck":[...] becomes
            // {"resultCount":[...],"versioncheck":[...]}.
            String  checkNewVersionRecord = "{"+envelope.getResponse().toString()+"}";
            androidHttpTransport.getServiceConnection().disconnect();
            if (!TextUtils.isEmpty(checkNewVersionRecord) && !checkNewVersionRecord.equals("") && !checkNewVersionRecord.equals("programempty")) {
                JSONObject mainObject = new JSONObject(checkNewVersionRecord);
                JSONArray resultCount = mainObject.getJSONArray("resultCount");
                JSONObject resultRecord = resultCount.getJSONObject(0);
                // Status "new" sets 3 and "old" sets 4; any other status leaves the code as it
                // was.
                if (resultRecord.getString("status").equals("new")) {
                    pendingAction = 3;
                }else if (resultRecord.getString("status").equals("old")) {
                    pendingAction = 4;
                }
                JSONArray versioncrecord = mainObject.getJSONArray("versioncheck");
                if (versioncrecord.length()>0) {
                    // Only the first versioncheck record counts. AdUrl becomes the next page
                    // token, which playStream uses as its stream address; livelink goes to the
                    // share URL, skipornot to setLogoUrl and PremierSub to setMediaTitle.
                    // UpdateData "0" overrides the code with 10.
                    JSONObject vRecord = versioncrecord.getJSONObject(0);
                    app.setUpdateData(vRecord.getString("UpdateData"));
                    app.setShareUrl(vRecord.getString("livelink"));
                    app.setNextPageToken(vRecord.getString("AdUrl"));
                    app.setLogoUrl(vRecord.getString("skipornot"));
                    app.setMediaTitle(vRecord.getString("PremierSub"));
                    if (vRecord.getString("UpdateData").equals("0")){
                        pendingAction = 10;
                    }
                }
                // Tables are created, cleared, then given one row each, so tblAdLink and
                // tblPreSubsAllow hold just the latest values; a failed delete is ignored and the
                // insert still runs.
                db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,adLink TEXT,SkipOrNot TEXT", "tblAdLink");
                db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,preallowsub TEXT", "tblPreSubsAllow");
                db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,agreeornot TEXT", "tblUserNotification");
                try {
                    db.execSql("delete from tblAdLink");
                } catch (Exception e) {
                }
                try {
                    db.execSql("delete from tblPreSubsAllow");
                } catch (Exception e) {
                }
                // quotes are doubled so server values stay inside the SQL literals
                db.execSql("insert into tblAdLink(adLink,SkipOrNot)values('"+String.valueOf(app.getNextPageToken()).replace("'", "''")+"','"+String.valueOf(app.getLogoUrl()).replace("'", "''")+"')");
                // String.valueOf turns a null media title into the text "null" before the quotes
                // are doubled.
                db.execSql("insert into tblPreSubsAllow(preallowsub)values('"+String.valueOf(app.getMediaTitle()).replace("'", "''")+"')");
                // An empty tblUserNotification sets 99; it is the last code written, so it
                // overrides 3, 4 or 10.
                cursor = db.rawQuery("Select  agreeornot From tblUserNotification");
                    if (cursor.getCount() == 0) {
                        pendingAction = 99;
                    }
            } else if (checkNewVersionRecord.equals("programempty") || checkNewVersionRecord.equals("") || TextUtils.isEmpty(checkNewVersionRecord)) {
                checkNewVersion();
            }
        } catch (Exception ee) {

        }
    }
    /**
     * Reads subscription details for app.getDeviceID(). status "Ok" sets the device name to "0"
     * and takes the subscriptiontype. Any other status sets "1" and a pending action of "0". Phone
     * number, tracking flag and AutoId are copied in both cases.
     */
    void checkSubscriptionStatus() {
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "ReadSubscriptionStatus");
            // The device ID is whatever app holds at this point: from tblMyDID_2023 in
            // onCreateView or reloadDeviceInfo, or from the input field after a button press.
            request.addProperty("did", app.getDeviceID());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.app.example/Activation.asmx",MfdcApp.timeoutMillis);
            androidHttpTransport.debug=true;
            androidHttpTransport.call("http://tempuri.org/ReadSubscriptionStatus", envelope);
            String subStatusRecord = "{"+envelope.getResponse().toString()+"}";
            androidHttpTransport.getServiceConnection().disconnect();
            if (!TextUtils.isEmpty(subStatusRecord) && !subStatusRecord.equals("") && !subStatusRecord.equals("programempty")) {
                JSONObject mainObject = new JSONObject(subStatusRecord);
                JSONArray resultCount = mainObject.getJSONArray("resultCount");
                JSONObject resultRecord = resultCount.getJSONObject(0);
                // Both branches read result[0], so a reply without a result entry throws here,
                // before any app value changes.
                JSONArray substatusReader = mainObject.getJSONArray("result");
                JSONObject responseStatus=substatusReader.getJSONObject(0);
                if (resultRecord.getString("status").equals("Ok")) {
                    // Device name "0" unlocks the full store rows in the loaders and skips device
                    // registration in the button handlers.
                    app.setDeviceName("0");
                    app.setPendingAction(responseStatus.getString("subscriptiontype"));
                    app.setPhoneNumber(responseStatus.getString("phoneNo"));
                    app.setCategoryId(responseStatus.getString("trackingFlag"));
                    app.setVideoQuality(responseStatus.getString("AutoId"));

                } else {
                    // Device name "1" makes onPostExecute offer the activation dialog while
                    // MfdcApp.pageCount is 0.
                    app.setDeviceName("1");
                    app.setPendingAction("0");
                    app.setPhoneNumber(responseStatus.getString("phoneNo"));
                    app.setCategoryId(responseStatus.getString("trackingFlag"));
                    app.setVideoQuality(responseStatus.getString("AutoId"));
                }
            } else if (subStatusRecord.equals("programempty") || subStatusRecord.equals("") || TextUtils.isEmpty(subStatusRecord)) {
                checkSubscriptionStatus();
            }
        } catch (Exception ee) {

        }
    }
    /**
     * On resume: may drop the old player, re-runs startup work when needed, and restarts the
     * stream unless muted.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // On API 23 and below, or when no player exists, the player is released here before
            // being rebuilt below; releasePlayer does nothing when the field is already null.
            if (Util.SDK_INT <= 23 || player == null) {
                try {
                    if (app.getMuted()==0){
                        releasePlayer();
                    }
                }catch (Exception e){

                }
            }
            if (!isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "No Internet!", Toast.LENGTH_SHORT).show();
            } else {
                // A blank or literal "null" device ID or phone number starts a task with code 400,
                // which rereads the stored device row, checks subscription and version, and
                // refreshes the inputs.
                if (app.getDeviceID().toString().equals("") || app.getDeviceID().toString().equals("null") ||
                        app.getPhoneNumber().toString().equals("") || app.getPhoneNumber().toString().equals("null")) {
                    pendingAction = 400;
                    runStartupTask();
                }
                // screenOrientation 1 or pageIndex 2 re-run the full startup with code 1. A 400
                // task started just above has already captured its own code, so resetting the
                // field here doesn't change it.
                if (MfdcApp.screenOrientation == 1) {
                    app.setStreamUrl("");
                    pendingAction = 1;
                    runStartupTask();
                } else if (MfdcApp.pageIndex == 2) {
                    app.setStreamUrl("");
                    pendingAction = 1;
                    runStartupTask();
                }
            }
            // This runs on every resume after the network check, whether or not a network was
            // found, unless the audio button has muted and released the player.
            if (app.getMuted()==0){
                playStream(app.getNextPageToken());
            }
        }catch (Exception ee){

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Both SDK branches release the player; onResume builds a new one when not muted.
            if (Util.SDK_INT <=  23) {
                releasePlayer();
            } else {
                releasePlayer();
            }
            player.setPlayWhenReady(false);
        }catch (Exception ee){

        }
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Releases again on stop at any SDK level; a player already released in onPause leaves
            // releasePlayer with nothing to do.
            if (Util.SDK_INT >  23){
                releasePlayer();
            }else{
                releasePlayer();
            }
            player.setPlayWhenReady(false);
        }catch (Exception ee){}
    }
    /**
     * Rereads the stored device row into app, leaving the inputs to onPostExecute (code 400), then
     * checks subscription status over the network; failures in either step are ignored.
     */
    public void reloadDeviceInfo(){
        try {
            cursor = db.rawQuery("Select *from tblMyDID_2023");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                app.setDeviceId(cursor.getString(1));
                app.setLastUpdated(cursor.getString(3));
                app.setChannelId(cursor.getString(4));
            }
            checkSubscriptionStatus();
        }catch (Exception e){

        }

    }
    /**
     * progressDialog is static and may still be showing from an earlier task; dismissing it here
     * clears it when the activity is created again. With no dialog yet the call throws and is
     * ignored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
    /**
     * Only request code 1 is answered, with a toast on whether the first permission was granted;
     * an empty result counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission was granted",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "Permission denied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }
    /**
     * Runs the action chosen by pendingAction off the UI thread, then updates views in
     * onPostExecute. The task keeps the code the field holds when this method is called: the
     * UI-thread loaders of onCreateView use the field for the premiere section meanwhile.
     * Codes 2 to 9 reopen the list screens with the same numbers the section buttons set.
     */
    void runStartupTask(){
        new BackgroundTask(getActivity()){
            // Copied when the task object is built, on the calling thread, and it shadows the
            // fragment field inside the task: the task's own writes, such as resetting to 0, stay
            // local, while checkNewVersion and loadPremiereData still write the fragment's field.
            // For example, onResume can start one task that captures 400 and then another that
            // captures 1.
            int pendingAction = MainActivity.this.pendingAction;
            // Runs the one branch chosen by the copied code; an exception anywhere ends that
            // branch silently.
            @Override
            public void doInBackground() {

                try {
                    // 2000 is accepted and does nothing.
                    if (pendingAction == 2000) {
                        // nothing to do in this state
                    } else if (pendingAction == 4490) {
                        // Channels load only while MfdcApp.pageCount is 0.
                        if (MfdcApp.pageCount == 0) {
                            loadTvChannels(rootView);
                        }
                    }else if (pendingAction == 5213){
                        checkNewVersion();
                    } else if (pendingAction == 1) {
                        // Full startup. The copy is cleared first, so onPostExecute matches none
                        // of its own code branches. With pageCount 0, channels and subscription
                        // are refreshed; with screenOrientation 1, channels, version and
                        // subscription are refreshed and the flag is reset so this part runs once.
                        // The My Movie and My Premiere rows are always rebuilt, and any file at
                        // app.getUpdateFilePath() is deleted.
                        pendingAction = 0;
                        if (MfdcApp.pageCount == 0) {
                            loadTvChannels(rootView);
                            checkSubscriptionStatus();
                        }
                        if (MfdcApp.screenOrientation == 1) {
                            loadTvChannels(rootView);
                            checkNewVersion();
                            MfdcApp.screenOrientation = 0;
                            checkSubscriptionStatus();
                        }
                        loadMyMovieItems(rootView);
                        loadMyPremiereItems(rootView);
                        File notBoardedUpdFile = new File(app.getUpdateFilePath() );
                        if (notBoardedUpdFile.exists()) {
                            notBoardedUpdFile.delete();
                        }
                    } else if (pendingAction == 2) {
                        // Codes 2 to 7 all open MainEndlessRecycle and differ only in number; the
                        // sort order on app is whichever one a button set last.
                        pendingAction = 0;
                        Intent Gi = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi);
                    }else if (pendingAction == 3) {
                        pendingAction = 0;
                        Intent Gi1 = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi1);
                    }else if (pendingAction == 4) {
                        pendingAction = 0;
                        Intent Gi25 = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi25);
                    }else if (pendingAction == 5) {
                        pendingAction = 0;
                        Intent Gi500 = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi500);
                    }else if (pendingAction == 6) {
                        pendingAction = 0;
                        Intent Gi50 = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi50);
                    }else if (pendingAction == 7) {
                        pendingAction = 0;
                        Intent Gi500 = new Intent(getContext(), MainEndlessRecycle.class);
                        getContext().startActivity(Gi500);
                    }else if (pendingAction==8){
                        pendingAction=0;
                        Intent viewFeaturedList = new Intent(getContext(), Program_List_View.class);
                        getContext().startActivity(viewFeaturedList);
                    }else if (pendingAction==9){
                        pendingAction=0;
                        Intent i = new Intent(getContext(), TvChannelContentList.class);
                        getContext().startActivity(i);
                    }else if(pendingAction == 300){
                        // Code 300 only checks the network here; onPostExecute, which still sees
                        // 300 in the copy, opens the download page.
                        if (!isNetworkAvailable(context)) {
                            Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
                        }
                    }else if(pendingAction==400){
                        // Code 400 stays set in the copy, so onPostExecute refreshes the inputs
                        // once this work is done.
                        reloadDeviceInfo();
                        checkNewVersion();
                    }
                }catch (Exception eee4){

                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // Refilled from app each time, so values set by checkSubscriptionStatus or
                    // reloadDeviceInfo show up in the inputs.
                    phoneInput.setText(app.getPhoneNumber());
                    deviceIdInput.setText(app.getDeviceID());
                    // Device name "1" comes from a non-Ok subscription reply; the dialog is
                    // offered only while MfdcApp.pageCount is 0.
                    if (app.getDeviceName().equals("1")) {
                        if (MfdcApp.pageCount==0){
                            new SubscriptionActivation().showActivationDialog(getActivity());
                        }
                    }
                    if(pendingAction == 300){
                        pendingAction = 0;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://app.example/download"));
                        startActivity(i);
                    }else if(pendingAction == 301){
                        pendingAction = 0;
                        Intent SINotServiceIntent = new Intent(getContext(), Search_Activity.class);
                        getContext().startActivity(SINotServiceIntent);
                    }else if(pendingAction == 302){
                        pendingAction = 0;
                        try {
                            app.setBrowserUrl("https://app.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                            Intent Tiur = new Intent(rootView.getContext(), Browser.class);
                            rootView.getContext().startActivity(Tiur);
                        }catch (Exception e4){}
                    }else if(pendingAction == 400){
                        pendingAction = 0;
                        deviceIdInput.setText(app.getDeviceID());
                        phoneInput.setText(app.getPhoneNumber());
                    }
                    // featuredState is 1 only when loadMyMovieItems found no rows; 0, which is
                    // also the starting value, attaches whatever featuredItems holds to a new
                    // adapter.
                    if (featuredState == 1) {
                        featuredState = 0;
                        featuredRecycler.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        myMovieButton.setVisibility(View.GONE);
                        featuredTitle.setVisibility(View.GONE);
                    } else if (featuredState == 0) {
                        featuredState = 0;
                        featuredRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        featuredAdapter = new FilmListAdapter2(featuredRecycler, featuredItems, getActivity());
                        featuredRecycler.setAdapter(featuredAdapter);
                    }
                    // 3001 and 3002 come from loadMyPremiereItems; 0 means that loader didn't run
                    // in this task, and the row is left as it is.
                    if (myPremiereState == 3001) {
                        myPremiereState = 0;
                        myPremiereRecycler.setVisibility(View.GONE);
                        myPremiereDivider.setVisibility(View.GONE);
                        myPremiereButton.setVisibility(View.GONE);
                        myPremiereLabel.setVisibility(View.GONE);
                    } else if (myPremiereState == 3002) {
                        myPremiereState = 0;
                        myPremiereRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        myPremiereAdapter = new PremiereAdapter(myPremiereRecycler, myPremiereItems, getActivity());
                        myPremiereRecycler.setAdapter(myPremiereAdapter);
                    }
                    // 4001 when the server sent programempty, 4002 otherwise; 0 leaves the row
                    // untouched.
                    if (tvChannelState == 4001) {
                        tvChannelState = 0;
                        tvChannelRecycler.setVisibility(View.GONE);
                        tvChannelDivider.setVisibility(View.GONE);
                        tvChannelButton.setVisibility(View.GONE);
                        tvChannelLabel.setVisibility(View.GONE);
                    } else if (tvChannelState == 4002) {
                        tvChannelState = 0;
                        tvChannelRecycler.setVisibility(View.VISIBLE);
                        tvChannelDivider.setVisibility(View.VISIBLE);
                        tvChannelButton.setVisibility(View.VISIBLE);
                        tvChannelLabel.setVisibility(View.VISIBLE);
                        tvChannelRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        tvChannelAdapter = new ChannelAdapter(tvChannelRecycler, tvChannelItems, getActivity());
                        tvChannelRecycler.setAdapter(tvChannelAdapter);
                    }
                    // pageIndex is set to 1 straight after, so the offline folder is created only
                    // on a completion that finds another value; onResume treats 2 as a reason to
                    // reload.
                    if (MfdcApp.pageIndex != 1) {
                        try {
                            File file = new File(Environment.getExternalStorageDirectory()
                                    + "/Download/MFDC_Offline/");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        } catch (Exception ee) {
                        }
                    }
                    MfdcApp.pageIndex = 1;
                    progressDialog.dismiss();
                }catch (Exception exp){

                }
            }

            @Override
            public void onPreExecute() {
                // Each task gets a new dialog that neither a touch outside nor the back key can
                // cancel, so the screen stays blocked until onPostExecute dismisses it.
                try {
                    progressDialog = ProgressDialogFactory.createProgressDialog(rootView.getContext());
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }catch (Exception e){}
            }
        }.execute();
    }
    /** The My Movie row: the device's bought content, newest first, as the "mymovie" list reads it. */
    void loadMyMovieItems(View v) {
        try {
            featuredItems = new ArrayList<>();
            // featuredState starts at 1 (hide) and becomes 0 only once a row is found, so a failed
            // query also hides the row.
            featuredState = 1;
            Cursor featuredCursor = db.rawQuery("Select ProductName,DID,ViewStatus,Pcode from tblMyActiveContent Order By id Desc limit 0,10");
            if (featuredCursor.moveToFirst()) {
                featuredState = 0;
                do {
                    FilmItem feedItem = new FilmItem();
                    feedItem.setTitle(featuredCursor.getString(0));
                    // The poster name is the product name with spaces removed, unlike the %20
                    // encoding the other rows use; quality and price are fixed at "NA" and "0".
                    feedItem.setPosterName("https://media.example/p_images/" + featuredCursor.getString(0).replace(" ", ""));
                    feedItem.setQuality("NA");
                    feedItem.setPricing("0");
                    feedItem.setPcode(featuredCursor.getString(3));
                    featuredItems.add(feedItem);
                } while (featuredCursor.moveToNext());
            }
        } catch (Exception ee) {
        }
    }
    /** The My Premiere row: the premieres in tblPremiereData that the device has bought. */
    void loadMyPremiereItems(View v) {
        try {
            myPremiereItems = new ArrayList<>();
            // 3001 (hide) remains when no owned premiere exists or the query fails; 3002 is set
            // once a row is found.
            myPremiereState = 3001;
            // Same column mapping as loadPremiereItems, but with one premiere per item instead of
            // two.
            myPremiereCursor = db.rawQuery("Select * from tblPremiereData where PCode in (Select Pcode from tblMyActiveContent) Order By ID Asc");
            if (myPremiereCursor.moveToFirst()) {
                myPremiereState = 3002;
                do {
                    FilmItem feedItem = new FilmItem();
                    feedItem.setTitle(myPremiereCursor.getString(2));
                    feedItem.setPosterName("https://app.example/p_images/" + myPremiereCursor.getString(3).replace(" ", "%20"));
                    feedItem.setPcode(myPremiereCursor.getString(1));
                    feedItem.setPricing(myPremiereCursor.getString(4));
                    feedItem.setPhone(myPremiereCursor.getString(5));
                    feedItem.setTrailerUrl(myPremiereCursor.getString(6));
                    myPremiereItems.add(feedItem);
                } while (myPremiereCursor.moveToNext());
            }
        } catch (Exception ee) {
        }
    }
    /**
     * Fetches the channel list from the server and turns it into tvChannelItems, setting
     * tvChannelState for onPostExecute; it runs inside the startup task.
     */
    void loadTvChannels(View v) {
        try {
            tvChannelItems = new ArrayList<>();
            tvChannelItems.clear();
            SimpleDateFormat dateFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date newDate = new Date();
            String todayAsString = dateFormatter.format(newDate);
            String channelList = apiClient.request("/api_channelList.aspx?limit=0&size=10");
            // An empty or "busy" reply is retried at once by calling this method again, with no
            // pause between attempts.
            if (channelList.equals("") || channelList.equals("busy")) {
                loadTvChannels(v);
            } else if (channelList.contains("programempty")) {
                tvChannelState = 4001;
            } else {
                // 4002 is set before the response code is checked, so a non-200 reply shows the
                // row with an empty list.
                tvChannelState = 4002;
                if (ServerClient.lastResponseCode.equals("200")) {
                    // Worked case: "A,a.jpg,x,B,b b.jpg,y" splits into 6 parts; i = 0 gives A with
                    // poster a.jpg, i = 3 gives B with b%20b.jpg, and i = 6 ends the loop. With 4
                    // parts, i = 3 reads index 4 and throws, so only A is kept.
                    String[] arrayList = channelList.split(",");
                    String[] databaseValuesList = new String[arrayList.length];
                    int a = 0;
                    for (String massage : arrayList) {
                        databaseValuesList[a] = massage;
                        a++;
                    }
                    int i = 0;
                    // entries come in groups of three: name, image, extra field
                    if (arrayList.length != 0) {
                        do {
                            FilmItem feedItem = new FilmItem();
                            feedItem.setTitle((databaseValuesList[i]));
                            feedItem.setPosterName("https://app.example/p_images/" + databaseValuesList[i + 1].replace(" ", "%20"));
                            tvChannelItems.add(feedItem);
                            i += 3;
                        }
                        while (i < arrayList.length);
                    }
                }
            }
        } catch (Exception eee2) {
        }
    }
    /**
     * Builds the pre-booking row from MfdcApp.preBookingData, the JSON that loadPremiereData stores. The
     * row is shown only when preBookCount has status "Ok" and at least one item parsed.
     */
    void loadPreBookingItems(View v){
        try {
            preBookingItems = new ArrayList<>();
            preBookingItems.clear();
            // preBookingData is filled by loadPremiereData, which only runs when tblPremiereData
            // is empty; otherwise this reads whatever MfdcApp already held.
            if (!TextUtils.isEmpty(MfdcApp.preBookingData)&&!MfdcApp.preBookingData.equals("")&&!MfdcApp.preBookingData.equals("programempty")) {
                JSONObject mainObject = new JSONObject(MfdcApp.preBookingData);
                JSONArray resultCount = mainObject.getJSONArray("tblPreBookingList");
                JSONArray preBookCount = mainObject.getJSONArray("preBookCount");
                JSONObject responseSubRec = preBookCount.getJSONObject(0);
                if (responseSubRec.getString("status").equals("Ok")) {
                    preBookingState = 8002;
                    for(int i=0;i<resultCount.length(); i++){
                        FilmItem feedItem = new FilmItem();
                        JSONObject mainMessageObject = resultCount.getJSONObject(i);
                        feedItem.setTitle(mainMessageObject.getString("ProductName"));
                        // Poster names get a "poster_" prefix and %20 for spaces; ShowTime goes to
                        // phone, DateOfReleasing to link, and trailerUrl is fixed at "500".
                        feedItem.setPosterName("https://app.example/p_images/" + "poster_"+mainMessageObject.getString("Image").replace(" ","%20"));
                        feedItem.setPcode(mainMessageObject.getString("PCode"));
                        feedItem.setPricing(mainMessageObject.getString("MRP"));
                        feedItem.setPhone(mainMessageObject.getString("ShowTime"));
                        feedItem.setLink(mainMessageObject.getString("DateOfReleasing"));
                        feedItem.setTrailerUrl("500");
                        preBookingItems.add(feedItem);
                    }
                }else{
                    preBookingState = 8001;
                }
            }else if(MfdcApp.preBookingData.equals("programempty") || MfdcApp.preBookingData.equals("")||TextUtils.isEmpty(MfdcApp.preBookingData)){
                preBookingState = 8001;
            }
            // An Ok status with no listed items still hides the row.
            if (preBookingItems.size()==0){
                preBookingState = 8001;
            }
            if(preBookingState==8001){
                preBookingState = 0;
                preBookingRecycler.setVisibility(View.GONE);
                preBookingLabel.setVisibility(View.GONE);
            }else if(preBookingState==8002){
                preBookingState = 0;
                preBookingRecycler.setVisibility(View.VISIBLE);
                preBookingLabel.setVisibility(View.VISIBLE);
                preBookingRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));
                preBookingAdapter = new PreBookingAdapter(preBookingRecycler, preBookingItems, getActivity());
                preBookingRecycler.setAdapter(preBookingAdapter);
            }
        }catch (Exception eee2) {
        }
    }
    /**
     * Horror row: LIKE '%Horror' matches descriptions ending in Horror, compared without case for
     * ASCII letters by SQLite's default LIKE. With no rows the button, title, divider and list are
     * hidden, though an adapter is still attached.
     */
    void loadHorrorItems(View v){
        try{
            RecyclerView horrorRecycler = (RecyclerView) v.findViewById(R.id.recycler_view_main_activity_horror);
            Button horrorLabel = (Button)v.findViewById(R.id.btnHorror);
            TextView horrorTitle = (TextView)v.findViewById(R.id.textView12);
            View divider7 = v.findViewById(R.id.divider7);
            horrorItems = new ArrayList<>();
            horrorItems.clear();
            if (app.getDeviceName().equals("0")) {
                horrorCursor = db.rawQuery("Select *from tblStoreItems where Description like '%Horror' Order By aid Desc limit 0,10");
            }else{
                horrorCursor = db.rawQuery("Select *from tblStoreItems where Description like '%Horror'" +
                        " and Subscription='Off' Order By aid Desc limit 0,10");
            }
            if (!horrorCursor.isAfterLast()) {
                if (horrorCursor.moveToFirst()) {
                    do {
                        FilmItem feedItem = new FilmItem();
                        feedItem.setTitle(horrorCursor.getString(3));
                        feedItem.setPosterName("https://app.example/p_images/" + horrorCursor.getString(2).replace(" ", "%20"));
                        feedItem.setQuality(horrorCursor.getString(5));
                        feedItem.setPricing(horrorCursor.getString(4));
                        horrorItems.add(feedItem);
                    } while (horrorCursor.moveToNext());
                }
            }else{
                horrorLabel.setVisibility(View.GONE);
                horrorTitle.setVisibility(View.GONE);
                divider7.setVisibility(View.GONE);
                horrorRecycler.setVisibility(View.GONE);
            }
            horrorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            horrorAdapter = new FilmListAdapter5(horrorRecycler, horrorItems, getActivity());
            horrorRecycler.setAdapter(horrorAdapter);
        }catch (Exception eee3){}
    }
    /**
     * The sumangKumhei row takes descriptions ending in Kumhei, with the usual subscription
     * filter; with no rows it stays visible and empty, unlike the horror and old-movie rows.
     */
    void loadSumangKumheiItems(View v){
        try {
            sumangKumheiItems = new ArrayList<>();
            sumangKumheiItems.clear();
            if (app.getDeviceName().equals("0")) {
                sumangKumheiCursor = db.rawQuery("Select *from tblStoreItems where Description like '%Kumhei' Order By aid Desc limit 0,10");
            }else{
                sumangKumheiCursor = db.rawQuery("Select *from tblStoreItems where Description like '%Kumhei' and Subscription='Off' Order By aid Desc limit 0,10");
            }
            if (!sumangKumheiCursor.isAfterLast()) {

                sumangKumheiCursor.moveToFirst();
                if (sumangKumheiCursor.moveToFirst()) {
                    do {
                        FilmItem feedItem = new FilmItem();
                        feedItem.setTitle(sumangKumheiCursor.getString(3));
                        feedItem.setPosterName("https://app.example/p_images/" + sumangKumheiCursor.getString(2).replace(" ", "%20"));
                        feedItem.setQuality(sumangKumheiCursor.getString(5));
                        feedItem.setPricing(sumangKumheiCursor.getString(4));
                        sumangKumheiItems.add(feedItem);
                    } while (sumangKumheiCursor.moveToNext());
                }
            }
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_main_activity_sumang_kumhei);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            sumangKumheiAdapter = new FilmListAdapter5(recyclerView, sumangKumheiItems, getActivity());
            recyclerView.setAdapter(sumangKumheiAdapter);
        } catch (Exception ee) {
        }
    }
    /**
     * Old-movie row: Category containing Old anywhere, as the % on both sides allows. There is no
     * try here, so a failed query or missing view throws to onCreateView, which then skips
     * loadPremiereItems and loadPreBookingItems.
     */
    void loadOldMovies(View v) {
        RecyclerView oldMoviesRecycler = (RecyclerView) v.findViewById(R.id.recycler_view_Old_Movies);
        Button oldMoviesLabel = (Button) v.findViewById(R.id.btnOldMovies);
        TextView oldMoviesTitle = (TextView) v.findViewById(R.id.textViewOldMovie);
        View divider8 = v.findViewById(R.id.divider8);
        oldMovieItems = new ArrayList<>();
        oldMovieItems.clear();
        if (app.getDeviceName().equals("0")) {
            oldMoviesCursor = db.rawQuery("Select *from tblStoreItems where Category like '%Old%' Order By aid Desc limit 0,10");
        }else{
            oldMoviesCursor = db.rawQuery("Select *from tblStoreItems where Category like '%Old%' and Subscription='Off' Order By aid Desc limit 0,10");
        }

        if (!oldMoviesCursor.isAfterLast()) {

            oldMoviesCursor.moveToFirst();
            if (oldMoviesCursor.moveToFirst()) {
                do {
                    FilmItem feedItem = new FilmItem();
                    feedItem.setTitle(oldMoviesCursor.getString(3));
                    feedItem.setPosterName("https://app.example/p_images/" + oldMoviesCursor.getString(2).replace(" ", "%20"));
                    feedItem.setQuality(oldMoviesCursor.getString(5));
                    feedItem.setPricing(oldMoviesCursor.getString(4));
                    oldMovieItems.add(feedItem);
                } while (oldMoviesCursor.moveToNext());
            }
        }else{
            oldMoviesRecycler.setVisibility(View.GONE);
            divider8.setVisibility(View.GONE);
            oldMoviesLabel.setVisibility(View.GONE);
            oldMoviesTitle.setVisibility(View.GONE);
        }
        oldMoviesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        oldMoviesAdapter = new FilmListAdapter5(oldMoviesRecycler, oldMovieItems, getActivity());
        oldMoviesRecycler.setAdapter(oldMoviesAdapter);
    }
    /**
     * Fetches premieres into MfdcApp.premiereData and pre-bookings into MfdcApp.preBookingData, using one
     * envelope and one transport in sequence. Each reply must be copied out before the envelope is
     * loaded with the next request.
     */
    void loadPremiereData(){
        try{
            // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device locale is.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date nowDate = new Date();
            String currentDate = sdfDate.format(nowDate);
            SoapObject premiereRequest = new SoapObject("http://tempuri.org/", "ReadPrimiereData");
            premiereRequest.addProperty("todaydate", currentDate);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(premiereRequest);
            // Runs on the caller's thread; reached from onCreateView through loadPremiereItems,
            // that is the UI thread, which the StrictMode policy allows.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.app.example/Activation.asmx",MfdcApp.timeoutMillis);
            androidHttpTransport.debug=true;
            androidHttpTransport.call("http://tempuri.org/ReadPrimiereData", envelope);
            MfdcApp.premiereData = "{"+envelope.getResponse().toString()+"}";
            SoapObject preBookingRequest = new SoapObject("http://tempuri.org/", "PreBookingData");
            preBookingRequest.addProperty("todaydate", currentDate);
            // The envelope is reused for the second request only after the first reply is already
            // stored in premiereData.
            envelope.setOutputSoapObject(preBookingRequest);
            androidHttpTransport.debug = true;
            androidHttpTransport.call("http://tempuri.org/PreBookingData", envelope);
            MfdcApp.preBookingData = "{"+envelope.getResponse().toString()+"}";
            androidHttpTransport.getServiceConnection().disconnect();
            // Only a usable reply replaces the table contents: the old rows are deleted before the
            // table is created, and when the table doesn't exist yet the delete fails and is
            // ignored.
            if (!TextUtils.isEmpty(MfdcApp.premiereData)&&!MfdcApp.premiereData.equals("")&&!MfdcApp.premiereData.equals("programempty")) {
                try {
                    db.execSql("delete from tblPremiereData");
                }catch (Exception ee){}
                try {
                    db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "PCode TEXT," +
                            "PName TEXT," +
                            "PImage TEXT," +
                            "Pricing TEXT," +
                            "ShowTime TEXT," +
                            "LeftValue TEXT", "tblPremiereData");
                }catch (Exception ee){

                }
                // Premieres come from tblProgramList and the status from resultCount[0]; an Ok
                // status and at least one entry are both required.
                JSONObject mainObject = new JSONObject(MfdcApp.premiereData);
                JSONArray resultCount = mainObject.getJSONArray("tblProgramList");
                JSONArray preBookCount = mainObject.getJSONArray("resultCount");
                JSONObject responseSubRec = preBookCount.getJSONObject(0);
                if (responseSubRec.getString("status").equals("Ok") && resultCount.length() > 0) {
                    // Each entry becomes one row with its values in table order; image names
                    // already get %20 for spaces, and LeftValue is always '500', which
                    // loadPremiereItems reads back as the trailer field.
                    for(int i=0;i<resultCount.length(); i++){
                        FilmItem feedItem = new FilmItem();
                        JSONObject mainMessageObject = resultCount.getJSONObject(i);
                        // quotes are doubled so server values stay inside the SQL literals
                        db.execSql("insert into tblPremiereData(PCode," +
                                "PName," +
                                "PImage," +
                                "Pricing," +
                                "ShowTime," +
                                "LeftValue" +
                                ")values('"+mainMessageObject.getString("PCode").replace("'", "''")+"'," +
                                "'"+mainMessageObject.getString("ProductName").replace("'", "''")+"'," +
                                "'"+mainMessageObject.getString("Image").replace(" ","%20").replace("'", "''")+"'," +
                                "'"+mainMessageObject.getString("MRP").replace("'", "''")+"'," +
                                "'"+mainMessageObject.getString("ShowTime").replace("'", "''")+"'," +
                                "'500'" +
                                ")");
                    }

                }else{
                    // No premieres: the calling loadPremiereItems hides the section (2001).
                    pendingAction = 2001;
                    return;
                }
                // Reloading from the table completes the cycle with loadPremiereItems.
                loadPremiereItems(rootView);
            }else{
                loadPremiereData();
            }
        }catch (Exception eda){}
    }
    /**
     * Slides the view down by its own height over 500 ms; fillAfter keeps it drawn at the end
     * position once the animation stops.
     */
    public void hidePanel(View v) {
        TranslateAnimation animate = new TranslateAnimation(0,0,0,v.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
    }

    /**
     * The view is made VISIBLE before the animation starts so it is drawn while sliding up from
     * one height below into place.
     */
    public void showPanel(View v) {
        v.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0,0,v.getHeight(),0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
    }
}
