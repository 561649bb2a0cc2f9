/*
 * Plays one stream in an ExoPlayer-backed activity. The stream, title and window rules come from
 * the shared MfdcApp object and a local database, and the screen also carries a recommendation
 * list, a search box with suggestions and a bottom navigation bar. onCreate wires the views, loads
 * settings and starts a thread that writes the play position to a history table every 10 seconds;
 * depending on the SDK level, the player is then built in onStart or onResume and released in
 * onStop or onPause. A released player leaves its play-when-ready flag, window, position and track
 * parameters in fields, which onSaveInstanceState writes to the bundle and onCreate reads back.
 * Player events drive the loading spinner, a one-time resume seek, unsupported-track warnings and
 * a rebuild when a live stream falls behind its window.
 */
package com.lanmevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.FilmListAdapter4;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;
import app.films.SupportDialog;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.source.dash.DashMediaSource;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;

/**
 * This activity is the click listener for the speed, settings and fullscreen views, the
 * PlaybackPreparer handed to the player view, and the controller visibility listener, whose
 * callback is empty.
 */
public class MFDCPlayer extends AppCompatActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * Process-wide cookie store shared by every instance; onCreate installs it as the default
     * CookieHandler, and the static block limits it to cookies from the original server.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate; if the two
     * drift apart, a recreated activity silently starts from defaults.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";


    private PlayerView playerView;
    private MfdcApp app;
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters trackParameters;
    /**
     * Last track groups recorded by onTracksChanged. initializePlayerView sets it to null, and
     * while it is null disableUnsupportedTracks forces its video override.
     */
    private TrackGroupArray timeline;
    private MediaSource mediaSource;
    /**
     * These three fields hold the state carried between players: savePlaybackState fills them from
     * a live player, resetPlaybackFields clears them, and the bundle keys persist them across
     * recreation.
     */
    private boolean autoPlay;
    private int windowIndex;
    private long playbackPosition;
    private FrameLayout frameLayout;
    private TextView speedText, speedSymbolText, titleView, currentTimeView, endTimeView;
    private ImageView rewindButton, playButton, pauseButton, forwardButton, nextButton, settingsButton, fullScreenButton;
    ProgressBar loadingBar;
    private DefaultTimeBar progressBar;
    /**
     * Replaced on each startTimeUpdates call; every running update loop reschedules itself through
     * whichever handler this field holds at that moment.
     */
    private Handler handler;
    /**
     * Both are rebuilt inside formatTime on every call, so no state is carried between calls.
     */
    private Formatter formatter;
    private StringBuilder formatBuilder;
    private Toolbar toolbar;
    protected ProgressDialog progressDialog;
    BottomNavigationView bottomNavigation;

    /**
     * Local database helper behind the ad link, device ID, history and store queries in this
     * activity.
     */
    private DbTools db = new DbTools();
    /**
     * Started in onCreate and interrupted in onDestroy; it is the only writer of play history
     * here.
     */
    private Thread historyThread;
    /**
     * Shared by onCreate, loadPlaylists and loadSearchSuggestions; each query overwrites it.
     */
    Cursor cursor = null;
    /**
     * Table read by loadSearchSuggestions for the search dropdown.
     */
    final String storeTable = "tblStoreItems";

    ServerClient retryPolicy = new ServerClient();
    /**
     * resumeState is 0 until the first ready state performs the resume seek, then 1.
     * onSaveInstanceState sets it back to 0, so the seek runs again on the next ready state.
     */
    private int initCount = 0, resumeState = 0;
    private SearchView searchView;

    /**
     * Armed by the first back press and cleared by a delayed runnable 2000 ms later; a second
     * press inside that window takes the exit path.
     */
    boolean exitPending = false;
    /**
     * activity, activityContext and appContext all point at this activity and let anonymous
     * listeners and tasks reach it.
     */
    Activity activity = this;
    private Context activityContext = this;

    /**
     * Built by loadPlaylists from MfdcApp.premiereData in reverse JSON order, and emptied when a
     * search suggestion is picked.
     */
    private List<FilmItem> playList;
    private FilmListAdapter4 playListAdapter;
    /**
     * Steps with each speed tap, but the speed label text, not this counter, decides the next
     * speed.
     */
    int speedIndex = 1;
    /**
     * Chooses what handlePendingAction does: 1 returns to the main screen, 2 shows the player
     * title, and 300, 301 and 302 open the download page, search or order tracking. Each branch
     * resets it to 0.
     */
    private int pendingAction = 0;

    public MFDCPlayer() {
        activityContext = this;
    }

    final Context appContext = this;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfdc_player);

        DbTools.context = this;
        app = (MfdcApp) getApplicationContext();
        try {
            // The first row of tblAdLink supplies two app values: column 1 becomes the next-page
            // token and column 2 the logo URL. An empty cursor reports isAfterLast, so an empty
            // table, like any failure, leaves both values unchanged.
            cursor = db.rawQuery("Select *from tblAdLink");
            if (!(cursor.isAfterLast())) {
                cursor.moveToFirst();
                app.setNextPageToken(cursor.getString(1));
                app.setLogoUrl(cursor.getString(2));
            }
        } catch (Exception e) {
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        titleView = (TextView) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        // The screen starts locked to portrait; the fullscreen button and back handling then
        // switch between this and landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        nextButton = findViewById(R.id.exo_next);
        // Any logo URL other than "0" clears the next button's image; "0" keeps the image from the
        // layout.
        if (!(app.getLogoUrl().equals("0"))) {
            nextButton.setImageResource(0);
        }

        try {
            historyThread = new Thread() {
                @Override
                public void run() {
                    // This loop runs until onDestroy interrupts it: every 10 seconds it posts a
                    // history write to the UI thread for the row matching the current film name. Single
                    // quotes in the name are doubled so they stay inside the SQL literal, e.g.
                    // O'Neil becomes O''Neil.
                    while (!isInterrupted()) {
                        try {
                            Thread.sleep(10000);  //1000ms = 1 sec
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the UI thread, the same thread that builds and
                                        // releases player. If player is null between a release and
                                        // a rebuild, the exception is swallowed and that tick
                                        // writes nothing.
                                        db.execSql("update tblPlayerHistory set PlayIndex='" + String.valueOf(player.getCurrentPeriodIndex()) + "', PlayPosition='" + Long.toString(player.getCurrentPosition()) + "' where ProductName='" + String.valueOf(app.getFilmName()).replace("'", "''") + "'");
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        } catch (InterruptedException ex) {
                            // Sleep clears the interrupt flag when it throws, so the loop
                            // condition alone would not stop the thread; returning here is what
                            // ends it.
                            return;
                        }
                    }
                }
            };
            historyThread.start();
        } catch (Exception e) {
        }


        // The device ID is shown both in this scrolling text and in the marquee view set up
        // further down.
        com.lanmevio.ScrollTextView scrollTextView = (com.lanmevio.ScrollTextView) findViewById(R.id.scrolltext);
        scrollTextView.setText(app.getDeviceID());
        scrollTextView.setTextColor(Color.BLACK);
        scrollTextView.restartScroll();

        // Secure-window rules. A notification title of "1" or "2" follows the content mode ("1"
        // sets the flag, anything else clears it). A title of "0" sets it only when the device
        // name is "0". A title of "3" always clears it. Any other title leaves the flags
        // untouched.
        if (app.getNotificationTitle().equals("2") || app.getNotificationTitle().equals("1")) {
            if (app.getContentMode().equals("1")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (app.getNotificationTitle().equals("0")) {
            if (app.getDeviceName().equals("0")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (app.getNotificationTitle().equals("3")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }


        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        DbTools.context = this;
        // Loads the device ID from the database and builds the recommendation list before the
        // navigation listener is attached.
        loadPlaylists();
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                // Each tab opens its target directly and returns true so the tab stays selected;
                // codes 301, 300 and 302 in handlePendingAction open the same targets. Any other
                // item, such as one with no case, still returns true.
                switch (item.getItemId()) {
                    case R.id.search:
                        // This path stores the session key "search" before starting the search
                        // screen; the toolbar search button and code 301 start the same screen
                        // without setting it.
                        app.setSessionKey("search");
                        intent = new Intent(activityContext, Search_Activity.class);
                        activityContext.startActivity(intent);
                        return true;
                    case R.id.myPlayList:
                        intent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://store.example/download";
                        intent.setData(Uri.parse(url));
                        appContext.startActivity(intent);
                        return true;
                    case R.id.trackOrder:
                        try {
                            // The address is handed to the browser screen through the app object
                            // rather than through the intent, with the device ID and phone number
                            // appended as query parameters.
                            app.setBrowserUrl("https://store.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                            Intent browserIntent = new Intent(activityContext, Browser.class);
                            activityContext.startActivity(browserIntent);
                        } catch (Exception ex) {
                        }
                        return true;
                    case R.id.help:
                        try {
                            new SupportDialog().showSupportDialog(activity);
                        } catch (Exception e) {
                            // A failing support dialog shows the exception text as a short toast
                            // instead of crashing the activity.
                            Toast.makeText(activityContext, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return true;
            }
        });
        // The non-"100" content modes build every source through this factory, so it must exist
        // before the first player is built in onStart or onResume.
        dataSourceFactory = createDataSourceFactory();
        // The handler is replaced only when it is not already the shared static manager, so later
        // instances reuse the same cookies.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // Keeps the display awake for the whole life of the window, whether or not a video is
        // playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        frameLayout = findViewById(R.id.frame_layout_main);
        speedText = findViewById(R.id.tv_play_back_speed);
        speedSymbolText = findViewById(R.id.tv_play_back_speed_symbol);
        rewindButton = findViewById(R.id.img_bwd);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        forwardButton = findViewById(R.id.img_fwd);
        currentTimeView = (TextView) findViewById(R.id.tv_player_current_time);
        progressBar = (DefaultTimeBar) findViewById(R.id.exo_progress);
        endTimeView = (TextView) findViewById(R.id.tv_player_end_time);
        settingsButton = (ImageView) findViewById(R.id.img_setting);
        fullScreenButton = (ImageView) findViewById(R.id.img_full_screen_enter_exit);
        loadingBar = findViewById(R.id.loading);
        speedText.setOnClickListener(this);
        // The label starts at "1"; onClick compares this text to choose the next speed.
        speedText.setText(speedIndex + "");
        speedSymbolText.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        playerView = (PlayerView) findViewById(R.id.player_view);
        settingsButton.setOnClickListener(this);
        playerView.setControllerVisibilityListener(this);
        // Error messages shown by the player view are worded by PlaybackErrorProvider.
        playerView.setErrorMessageProvider(new PlaybackErrorProvider());
        playerView.requestFocus();

        TextView textView = findViewById(R.id.marquee);
        textView.setText(app.getDeviceID());
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A MARQUEE ellipsis scrolls only while the view is selected, which is why
        // setSelected(true) comes with it.
        textView.setSelected(true);
        textView.setSingleLine(true);


        // A recreated activity restores track parameters, autoPlay and the saved window and
        // position. A fresh start uses default parameters and the reset fields, so autoPlay is
        // true and windowIndex is -1.
        if (savedInstanceState != null) {
            trackParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            windowIndex = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            trackParameters = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder().build();

            resetPlaybackFields();
        }
        // The loop reschedules itself only while player is non-null; the first ready state calls
        // startTimeUpdates again, starting another loop.
        startTimeUpdates();
        // A non-empty player title triggers code 2, which puts the title in the title view and
        // closes the progress dialog when the task posts back.
        if (!app.getPlayerTitle().equals("")) {
            pendingAction = 2;
            handlePendingAction();
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        // getOrientation returns the display rotation. Rotations 0 and 180 are handled as the
        // portrait layout, and 90 and 270 as the fullscreen landscape layout.
        @SuppressLint("WrongConstant") int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        // Second press within 2000 ms: after the default back handling and stopping the player,
        // portrait goes back to the main screen through code 1, while landscape only restores the
        // portrait layout.
        if (exitPending) {
            super.onBackPressed();
            player.stop();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                pendingAction = 1;
                handlePendingAction();

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // The portrait frame is 500 pixels tall, the same height onClick uses when leaving
                // fullscreen; the two must match or the frame changes size depending on the exit
                // path.
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                toolbar.setVisibility(View.VISIBLE);
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        } else {
            // First press: arm the double press. In portrait only a hint is shown; in landscape
            // fullscreen is left at once, so a quick second press is then judged in the new
            // rotation.
            exitPending = true;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                Toast.makeText(this, "Click Again To Get Exit...", Toast.LENGTH_SHORT).show();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                toolbar.setVisibility(View.VISIBLE);
                bottomNavigation.setVisibility(View.VISIBLE);
            }
            // Disarms the double press after 2000 ms; any press after that counts as a first press
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);


            return;

        }
    }

    /**
     * Runs a BackgroundTask whose onPreExecute shows a non-cancelable progress dialog. Its
     * doInBackground switch has no cases, and its onPostExecute acts on pendingAction and then
     * dismisses the dialog. Callers set pendingAction before calling; with 0 or an unknown code,
     * only the dialog is shown and dismissed.
     */
    void handlePendingAction() {
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    switch (pendingAction) {
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onPostExecute() {
                // Code 1 brings an existing main screen to the front instead of stacking a new
                // one, then finishes this player. A failure to start it is swallowed and the
                // player stays open.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    try {
                        Intent intent = new Intent(appContext, NavigationMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {
                    }
                } else if (pendingAction == 2) {
                    pendingAction = 0;
                    // Code 2 copies the app's player title into the title view.
                    titleView.setText(app.getPlayerTitle());
                    progressDialog.dismiss();
                } else if (pendingAction == 300) {
                    pendingAction = 0;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://store.example/download";
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (pendingAction == 301) {
                    pendingAction = 0;
                    Intent intent = new Intent(appContext, Search_Activity.class);
                    appContext.startActivity(intent);
                } else if (pendingAction == 302) {
                    pendingAction = 0;
                    try {
                        app.setBrowserUrl("https://store.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                        Intent browserIntent = new Intent(appContext, Browser.class);
                        appContext.startActivity(browserIntent);
                    } catch (Exception ex) {
                    }
                }
                // Every code, including 0 and unknown values, ends with the dialog dismissed.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // A new dialog is created on every call and stored in the shared field that
                // onPostExecute later dismisses.
                progressDialog = ProgressDialogFactory.createProgressDialog(appContext);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing()) progressDialog.dismiss();

                if ((progressDialog) != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

    /**
     * The first row of tblMyDID_2023, column 1, becomes the device id. Query failures keep the previous
     * id.
     */
    public void loadPlaylists() {
        try {
            cursor = db.rawQuery("Select *from tblMyDID_2023");
            if (!(cursor.isAfterLast())) {
                cursor.moveToFirst();
                String deviceId = cursor.getString(1);
                app.setDeviceId(deviceId);
            }
        } catch (Exception ex) {
        }
        // The list is built only when MfdcApp.premiereData is non-empty and not "programempty".
        // Items are added only when the first resultCount status is "Ok", but the list view is
        // attached either way, empty in that case.
        try {
            playList = new ArrayList<>();
            if (!(TextUtils.isEmpty(MfdcApp.premiereData)) && !(MfdcApp.premiereData.equals("")) && !(MfdcApp.premiereData.equals("programempty"))) {
                JSONObject parent = new JSONObject(MfdcApp.premiereData);
                JSONArray programs = parent.getJSONArray("tblProgramList");
                JSONArray resultCount = parent.getJSONArray("resultCount");
                String status = resultCount.getJSONObject(0).getString("status");
                if (status.equals("Ok")) {
                    // Walks the program array from its last entry to its first, so the list shows
                    // the programs in reverse order.
                    for (int i = programs.length() - 1; i >= 0; --i) {
                        JSONObject object = programs.getJSONObject(i);
                        FilmItem filmItem = new FilmItem();
                        filmItem.setTitle(object.getString("ProductName"));
                        // Spaces in the image file name become %20, so a name like "a b.jpg" is
                        // requested as "a%20b.jpg".
                        filmItem.setPosterName("https://store.example/p_images/" + object.getString("Image").replace(" ", "%20"));
                        filmItem.setQuality("HD / SD");
                        // The price loses its "Rs. " prefix, its " /-" suffix and a trailing run
                        // of zeros after a dot: "Rs. 150.00 /-" becomes "150", while "Rs. 99.50
                        // /-" becomes "99.50".
                        filmItem.setPricing(object.getString("MRP").replace("Rs. ", "").replace(" /-", "").replaceAll("\\.0+$", ""));
                        filmItem.setPcode(object.getString("PCode"));
                        playList.add(filmItem);
                    }
                }

                RecyclerView youMayPlayView = (RecyclerView) findViewById(R.id.recycler_view_youmay_play);
                youMayPlayView.setLayoutManager(new LinearLayoutManager(MFDCPlayer.this));
                playListAdapter = new FilmListAdapter4(youMayPlayView, playList, MFDCPlayer.this);
                youMayPlayView.setAdapter(playListAdapter);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * On an empty table or a failed query, the result is an empty array.
     */
    public String[] loadSearchSuggestions() {
        String[] playlist = new String[0];
        try {
            // Device name "0" lists every stored item; any other name lists only rows whose
            // Subscription is 'Off'. Both sort by aid, descending.
            if (app.getDeviceName().equals("0")) {
                cursor = db.rawQuery("Select *from " + storeTable + " Order By aid Desc");
            } else {
                cursor = db.rawQuery("Select *from " + storeTable + " where Subscription='Off' Order By aid Desc");
            }
            if (cursor.getCount() > 0) {
                // The array is sized from the row count before the walk, so each row fills exactly
                // one slot.
                playlist = new String[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    int i = 0;
                    do {
                        // Each suggestion joins column 3 and column 7 with "- ", so values "Title"
                        // and "Detail" give "Title- Detail".
                        playlist[i++] = cursor.getString(3) + "- " + cursor.getString(7);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
        }
        return playlist;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onNewIntent(Intent intent) {

        // Drops the current player and clears the saved position so the next build starts from
        // defaults. setIntent makes later getIntent calls see the new intent. onResume, which
        // follows onNewIntent, then finds player null and rebuilds it.
        releasePlayer();
        releaseEarly();
        resetPlaybackFields();
        setIntent(intent);
    }

    /**
     * When Util.SDK_INT is above 23, the player is built here and released in onStop. Otherwise
     * onResume and onPause own that work. The two pairs must stay mirrored, or a player is leaked
     * or built twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            initializePlayerView();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        // Device name "1" sets the secure flag on every resume, on top of the rules applied in
        // onCreate.
        if (app.getDeviceName().equals("1")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onResume();
        // The player == null test also covers newer SDKs when onStart left no player, for example
        // after onNewIntent released it.
        if ((com.google.android.exoplayer2.util.Util.SDK_INT <= 23 || player == null)) {
            initializePlayerView();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // The title view is refreshed from the app's film name on each resume, overwriting
        // whatever title it showed.
        titleView.setText(app.getFilmName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the history writer; by this point the player has already been released in onStop
        // or onPause, depending on the SDK level.
        historyThread.interrupt();
        releaseEarly();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        try {
            MenuItem menuItem = menu.findItem(R.id.menuSearch);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // searchView and actionView both come from the search item's action view, one read
            // directly and one through MenuItemCompat.
            searchView = (SearchView) menuItem.getActionView();
            SearchView actionView = (SearchView) MenuItemCompat.getActionView(menuItem);

            ImageView searchViewButton = (ImageView) actionView.findViewById(R.id.search_button);
            searchViewButton.setImageResource(R.drawable.search_white_18dp);

            ImageView closeButton = (ImageView) actionView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.close_black_18dp);
            String queryHintStr = "<font color = #ffffff>" + getResources().getString(R.string.hintSearchMess) + "</font>";
            // The hint is wrapped in a white font tag and passed through Html.fromHtml so it
            // renders in white.
            searchView.setQueryHint(Html.fromHtml(queryHintStr));

            // Get the AutoCompleteTextView from the search view
            SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            // Transparent background, black text and a white dropdown
            autoCompleteTextView.setBackgroundColor(0);
            autoCompleteTextView.setTextColor(Color.BLACK);
            autoCompleteTextView.setDropDownBackgroundResource(android.R.color.white);
            // Create a default ArrayAdapter with suggestions
            String[] playlist = loadSearchSuggestions();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MFDCPlayer.this, android.R.layout.simple_dropdown_item_1line, playlist);

            autoCompleteTextView.setAdapter(adapter);

            // Replacing the search button's click listener makes a tap open the search screen
            // instead of expanding the box.
            searchViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(appContext, Search_Activity.class);
                    appContext.startActivity(intent);

                }
            });

            // Set an item click listener on the AutoCompleteTextView to update the search query
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedSuggestion = (String) parent.getItemAtPosition(position);
                    autoCompleteTextView.setText(selectedSuggestion + "");
                    // Picking a suggestion fills the box with its text and empties playList, the
                    // data behind the recommendation list.
                    playList.clear();
                }
            });
            // Any failure while styling the search view skips the super call, and the method still
            // reports the menu as created.
            return super.onCreateOptionsMenu(menu);
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handle item selection
        if (id == R.id.minimize) {
            // Picture-in-picture needs API 26. The aspect ratio is the player view's current width
            // over its height; for example, 1080 by 607 pixels gives 1080:607.
            if (Build.VERSION.SDK_INT >= 26) {
                Rational aspectRatio = new Rational(playerView.getWidth(), playerView.getHeight());
                PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                pipBuilder.setAspectRatio(aspectRatio).build();
                enterPictureInPictureMode(pipBuilder.build());
            } else
                Toast.makeText(appContext, "Sorry ! Your Device is Not Supported For This Feature..", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // In picture-in-picture the toolbar and navigation bar are hidden so the small window
        // shows only the video; leaving it shows both again.
        if (isInPictureInPictureMode) {
            toolbar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            bottomNavigation.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            bottomNavigation.setVisibility(View.VISIBLE);
        }
    }


    private com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory() {

        return ((MfdcApp) getApplication()).buildDataSourceFactory();
    }

    private MediaSource buildMediaSource(Uri uri) {
        // With no extension hint, the content type is inferred from the URI alone; for example, a
        // path ending in .m3u8 selects HLS.
        return buildMediaSourceWithExtension(uri, null);
    }

    /**
     * Type codes 0 to 2 and C.TYPE_OTHER each map to one factory. Any other code throws IllegalStateException,
     * which reaches the caller of initializePlayerView.
     */
    private MediaSource buildMediaSourceWithExtension(Uri uri, String extension) {
        int type = com.google.android.exoplayer2.util.Util.inferContentType(uri, extension);
        switch (type) {
            case 0:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 1:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 2:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Builds a fresh track selector from the saved trackParameters, clears timeline so
     * disableUnsupportedTracks forces its override again, then builds the player with a custom
     * load control. The source is chosen from the content mode and the notification title.
     * playerView must already be found, and outside content mode "100" dataSourceFactory must
     * exist.
     */
    private void initializePlayerView() {
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        ((MfdcApp) getApplication()).isTestMode();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(MFDCPlayer.this)
                .setExtensionRendererMode(2);
        trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(trackParameters);
        timeline = null;
        // This allocator is created but not handed to the load control
        new DefaultAllocator(true, 1600 * 8 * 1024);
        // Load control settings: 64 KB allocator segments, at least 300000 ms (five minutes)
        // buffered, at most 900000000 ms, 3000 ms buffered before playback starts and 5000 ms
        // after a rebuffer. A byte target of -1 leaves it to the library, and prioritizing time
        // lets the duration thresholds win over size.
        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 64 * 1024)).setBufferDurationsMs(300000, 900000000, 3000, 5000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build();
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(new PlayerEventListener());
        // autoPlay comes from the last player or the reset value true and decides whether playback
        // starts as soon as the source is ready.
        player.setPlayWhenReady(autoPlay);

        // Logs player and track events through the library's EventLogger, tied to this track
        // selector.
        player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(trackSelector));
        playerView.setPlayer(player);
        // Registering this activity as preparer lets the player view trigger a full rebuild
        // through preparePlayback.
        playerView.setPlaybackPreparer(this);
        // A content mode of "100" plays the stream URL through a HlsMediaSource built on a
        // fresh factory, not on dataSourceFactory.
        if (app.getContentMode().equals("100")) {
            MediaSource videoSource;
            DefaultHttpDataSourceFactory localeFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(appContext, "MFDC"));

            videoSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(localeFactory)
                    .createMediaSource(Uri.parse(app.getStreamUrl()));
            player.prepare(videoSource);

        } else {
            // Notification title "1" plays the token from tblAdLink first and then the stream, as
            // one concatenated timeline; any other title plays the stream alone.
            if (app.getNotificationTitle().equals("1")) {
                DefaultHttpDataSourceFactory localeFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(appContext, "MFDC"));

                mediaSource = new com.google.android.exoplayer2.source.ConcatenatingMediaSource(new MediaSource[]{
                        buildMediaSource(Uri.parse(app.getNextPageToken())),
                        buildMediaSource(Uri.parse(app.getStreamUrl()))});

                player.prepare(mediaSource);
            } else {
                mediaSource = buildMediaSource(Uri.parse(app.getStreamUrl()));
                player.prepare(mediaSource);
            }
        }

        // Called before tracks are known, it returns early until the selector has mapped track
        // info; the listener calls it again on later state and track events.
        disableUnsupportedTracks();
        // The seek buttons are re-bound on every build; their listeners read the player field at
        // click time.
        setupRewindButton();
        setupForwardButton();
    }

    private void setupRewindButton() {
        rewindButton.requestFocus();
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentPosition = player.getCurrentPosition();
                // Seeks 10 seconds back from the position at click time; from 25000 ms this asks
                // for 15000 ms.
                player.seekTo(currentPosition - 10000);  // 10000 ms = 10 seconds
            }
        });
    }

    private void setupForwardButton() {
        forwardButton.requestFocus();
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentPosition = player.getCurrentPosition();
                // Seeks 10 seconds ahead of the position at click time; from 25000 ms this asks
                // for 35000 ms.
                player.seekTo(currentPosition + 10000);  // 10000 ms = 10 seconds
            }
        });
    }

    /**
     * Starts a loop that refreshes the elapsed and total time labels once a second. The first run
     * with player null stops that loop for good, and each call starts a new loop next to any still
     * running.
     */
    private void startTimeUpdates() {
        handler = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    // Positions are narrowed to int milliseconds before formatting, and the
                    // duration is read from the same player on each tick.
                    currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                    endTimeView.setText(formatTime((int) player.getDuration()));
                    handler.postDelayed(this, 1000);  // Update every second
                }
            }
        };
        handler.post(update);  // Begin the updates
    }

    /**
     * Receives player callbacks: state changes drive the spinner and the one-time resume, new
     * tracks trigger warnings, and errors either rebuild the player or record its state.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering shows the spinner and ready hides it; idle and ended leave it as it was.
            if (playbackState == Player.STATE_BUFFERING) {
                loadingBar.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_READY) {
                // On the first ready state after a build or after onSaveInstanceState, the player
                // seeks to playbackPosition and then to MfdcApp's resume window and position, so
                // the app-level resume point is the one that holds.
                if (resumeState == 0) {
                    playerView.getPlayer().seekTo(playbackPosition);
                    startTimeUpdates();
                    int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
                    if (resumeState == 0) {
                        try {
                            player.setVolume(1f);
                            player.seekTo(MfdcApp.resumeWindow, MfdcApp.resumePosition);
                            // The toast appears only when MfdcApp.resumePosition is above 0. Zero or
                            // negative values resume silently.
                            if (MfdcApp.resumePosition>0) Toast.makeText(appContext, "Resume...", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                        // Set even when the seek threw, so the resume attempt happens only once
                        // per cycle.
                        resumeState = 1;
                    }
                }
                loadingBar.setVisibility(View.GONE);
            }
            // Runs on every state change, so the video override is reapplied as the player moves
            // between states.
            disableUnsupportedTracks();
        }

        @Override
        public void onTracksChanged(TrackGroupArray timeline, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            disableUnsupportedTracks();
            // The parameter shadows the field, hence MFDCPlayer.this.timeline for the stored
            // value. Warnings fire only when the track groups differ from the last ones recorded,
            // so each new set warns at most once per kind. Recording it ends the forced-override
            // window in disableUnsupportedTracks.
            if (timeline != MFDCPlayer.this.timeline) {
                com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support level 1 means unsupported tracks
                    if (mappedTrackInfo.getTypeSupport(2) == 1) {
                        showToastRes(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(1) == 1) {
                        showToastRes(R.string.error_unsupported_audio);
                    }
                }
                MFDCPlayer.this.timeline = timeline;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Falling behind a live window rebuilds the player from the reset fields, so it starts
            // again at the default position. Any other error keeps the player and records its
            // state and track choices.
            if (isBehindLiveWindow(e)) {
                releasePlayer();
                resetPlaybackFields();
                initializePlayerView();
            } else {
                savePlaybackState();
                disableUnsupportedTracks();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Saves state only when a discontinuity arrives while the player holds an error.
            if (player.getPlayerError() != null) {
                savePlaybackState();
            }
        }

    }

    private class PlaybackErrorProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Starts from the generic message and narrows it only for decoder initialization
            // failures inside renderer errors; any other error shows the generic text.
            String errorString = getString(R.string.error_generic);
            // Type 1 is a renderer error
            if (e.type == 1) {
                Exception cause = e.getRendererException();
                if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                    com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was instantiated, and the message then
                    // names a failed decoder query, a missing secure decoder or no decoder for the
                    // MIME type. A non-null codecInfo names the decoder that failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The pair carries error code 0 with the chosen message.
            return Pair.create(0, errorString);
        }

    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View view) {
        // Dispatches by view ID among the settings button, the fullscreen toggle and the two speed
        // views; any other ID does nothing.
        if (view.getId() == R.id.img_setting) {
            // The track dialog needs mapped track info, so the button does nothing before tracks
            // load. It offers renderer index 0 with the disable and adaptive options hidden, so
            // one fixed track is chosen.
            if (trackSelector.getCurrentMappedTrackInfo() != null) {
                com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder trackDialogBuilder = new com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder(
                        MFDCPlayer.this, "Select Video Resolution", trackSelector, 0);
                trackDialogBuilder.setShowDisableOption(false);
                trackDialogBuilder.setAllowAdaptiveSelections(false);
                trackDialogBuilder.build().show();
            }
        } else if (view.getId() == R.id.img_full_screen_enter_exit) {
            @SuppressLint("WrongConstant") int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
            // From rotation 0 or 180 it enters fullscreen landscape with the action bar,
            // navigation bar and system bars hidden and the frame filling the screen; from any
            // other rotation it returns to the 500-pixel portrait frame.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                hideSystemUi();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getSupportActionBar().hide();
                bottomNavigation.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                // The toolbar takes the tapped button's visibility, which is visible while the
                // button can be tapped.
                toolbar.setVisibility(view.getVisibility());
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.tv_play_back_speed || view.getId() == R.id.tv_play_back_speed_symbol) {
            PlaybackParameters playbackParameters = null;
            // The label text picks the next step: "1" goes to 2x, "2" to 3x, "3" to 4x and "4" to
            // 5x, and any other text, such as "5", goes back to normal speed and "1".
            if (speedText.getText().equals("1")) {
                speedIndex = speedIndex + 1;
                playbackParameters = new PlaybackParameters(2.0f);
                player.setPlaybackParameters(playbackParameters);
                speedText.setText("2");

            } else if (speedText.getText().equals("2")) {
                speedIndex = speedIndex + 1;
                playbackParameters = new PlaybackParameters(3.0f);
                player.setPlaybackParameters(playbackParameters);
                speedText.setText("3");

            } else if (speedText.getText().equals("3")) {
                speedIndex = speedIndex + 1;
                playbackParameters = new PlaybackParameters(4.0f);
                player.setPlaybackParameters(playbackParameters);
                speedText.setText("4");

            } else if (speedText.getText().equals("4")) {
                speedIndex = speedIndex + 1;
                playbackParameters = new PlaybackParameters(5.0f);
                player.setPlaybackParameters(playbackParameters);
                speedText.setText("5");
            } else {
                speedIndex = 0;
                // Null playback parameters put the player back on its default speed.
                player.setPlaybackParameters(null);
                speedText.setText("1");
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    // Hides the status and navigation bars in immersive mode.
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view sees key events first, so media and navigation keys reach the controls;
        // unhandled keys fall through to the activity.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        @SuppressLint("WrongConstant") int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        // Touches in landscape reapply the immersive flags, because the system clears them once
        // the bars are revealed.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            hideSystemUi();
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Rebuilds the player when this PlaybackPreparer callback fires.
     */
    @Override
    public void preparePlayback() {
        // releasePlayer first copies the current position and track parameters into fields, which
        // initializePlayerView reuses for the new player.
        releasePlayer();
        initializePlayerView();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is built and the screen
        // stays.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked: a grant builds the player, and a denial shows a
        // message and closes the screen.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayerView();
        } else {
            showToastRes(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Track parameters and playback state are refreshed from the live objects before being
        // written; the stored position is read from the view's player, not from the field.
        saveTrackParameters();
        savePlaybackState();
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackParameters);
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay);
        outState.putInt(KEY_WINDOW, windowIndex);
        outState.putLong(KEY_POSITION, playerView.getPlayer().getCurrentPosition());
        // The field takes the saved position and resumeState is cleared, so the next ready state
        // seeks there and then to the app resume point.
        playbackPosition = outState.getLong(KEY_POSITION);
        resumeState = 0;
    }



    // Internal methods

    private void releaseEarly() {
    }

    private void releaseLate() {

    }


    /**
     * Saves selector parameters and playback state before releasing, because both read the player
     * and selector that are nulled right after. A call with player already null only runs
     * releaseLate.
     */
    private void releasePlayer() {
        if (player != null) {
            saveTrackParameters();
            savePlaybackState();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        releaseLate();
    }

    private void savePlaybackState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            // Negative content positions are stored as 0.
            playbackPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackParameters = trackSelector.getParameters();
        }
    }

    private void resetPlaybackFields() {
        autoPlay = true;
        // Used for fresh starts, new intents and behind-live-window rebuilds: autoPlay true,
        // window -1 and this fixed position value.
        windowIndex = -1;
        playbackPosition = -9223372036854775807L;
    }

    private void showToastRes(int messageResId) {
        showToast(getString(messageResId));
    }

    private void showToast(String message) {
        // Uses the application context with a long duration; showToastRes resolves a string
        // resource and passes it here.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only type 0 errors are examined, and the whole cause chain is walked, so a wrapped BehindLiveWindowException at
     * any depth counts.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Type 0 is a source error
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            // Steps down the cause chain until a match or the end, so a wrapper two levels deep
            // still matches.
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Formats milliseconds as h:mm:ss from one hour up and as mm:ss below it: 3725000 ms gives
     * 1:02:05, and 65000 ms gives 01:05. Hours are not wrapped, so 90000000 ms gives 25:00:00.
     */
    private String formatTime(int milliseconds) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        int seconds = milliseconds / 1000;
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        int hour = seconds / 3600;

        formatBuilder.setLength(0);
        return ((hour > 0) ? formatter.format("%d:%02d:%02d", hour, min, sec)
                : formatter.format("%02d:%02d", min, sec)).toString();
    }


    /**
     * Changes are made only while timeline is null, which holds from initializePlayerView until
     * onTracksChanged() records the first timeline. After that the loop changes nothing and the current
     * parameters are simply reapplied.
     */
    private void disableUnsupportedTracks() {

        // No player, or no mapped track info yet, means there is nothing to adjust.
        if (player == null) {
            return;
        }
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        // Starts from the selector's current parameters, so settings outside the video renderers
        // carry over.
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // Renderer type 2 is video
            if (mappedTrackInfo.getRendererType(i) == 2) {
                if (timeline == null) {
                    // During the first load, each video renderer has its earlier overrides cleared
                    // and is enabled, and track 0 of group 0 is forced. Playback therefore begins
                    // on the first listed video track until the user picks another in the settings
                    // dialog.
                    builder.clearSelectionOverrides(i).setRendererDisabled(i, false);
                    int[] iArray = new int[1];
                    iArray[0] = 0;
                    final com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride o = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(0, iArray);
                    builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), o);
                }
            }
        }
        // Writes the parameters back on every call that gets this far, including calls where the
        // loop changed nothing.
        trackSelector.setParameters(builder);
    }

}
