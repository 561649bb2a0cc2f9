/*
 * Plays a locally stored, AES-CTR-encrypted film full-screen in landscape with ExoPlayer,
 * decrypting it as it is read through EncryptedFileDataSourceFactory with a key and IV built from
 * the first four letters of the film name. onCreate does the setup in order: window flags,
 * device-ID watermarks, the history thread, the cast button, the cipher and finally the player and
 * media source. A player listener seeks to the app-wide resume window and position once, the first
 * time playback is ready. A background thread wakes every 10 seconds and posts a UI-thread write
 * of the current window index and position into tblPlayerHistory, and onDestroy interrupts it to
 * end that loop.
 */
package com.lanmevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.films.EncryptedFileDataSourceFactory;

public class OfflinePlayer extends AppCompatActivity {
    /**
     * Cast from the application context in onCreate; supplies the film name, file path, device ID,
     * playlist ID and content settings.
     */
    private MfdcApp app;
    private SimpleExoPlayer player;
    /**
     * Key, IV and cipher are built once in onCreate and passed together to the decrypting data
     * source factory.
     */
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private Cipher cipher;
    /**
     * Milliseconds read back from the bundle key "Position" in onRestoreInstanceState.
     */
    private int savedPosition=0;
    private final String resumeWindowKey = "resumeWindow";
    private final String resumePositionKey = "resumePosition";
    private final String playerFullscreenKey = "playerFullscreen";
    private boolean fullscreen = false;
    /**
     * Field initializers run before onCreate, so this already refers to the activity when onCreate
     * reads it.
     */
    private Context context = this;
    /**
     * Stays 0 until the first ready state triggers the resume seek, then becomes 1 so later ready
     * transitions, such as the one after that seek finishes buffering, do not seek again.
     */
    int initialPlayDone = 0;
    private PlayerView playerView;
    private int updateIntervalMs = 1000;
    private TextView watermarkView;
    private DbTools dbTools = new DbTools();
    private Runnable historyUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                dbTools.execSql("update tblPlayerHistory set PlayIndex='"+Integer.toString(playerView.getPlayer().getCurrentWindowIndex())+"', PlayPosition='"+Long.toString(playerView.getPlayer().getCurrentPosition())+"' where ProductName='"+app.getOfflineFilmName()+"'");
            }
            catch (Exception ex){

            }
        }
    };
    private MediaRouteButton mediaRouteButton;
    private Thread historyThread;
    private CastContext castContext;
    /**
     * Pauses playback and stores the position under "Position"; the long is cast to int, so only
     * positions below Integer.MAX_VALUE milliseconds survive unchanged.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        player.setPlayWhenReady(false);
        player.getPlaybackState();
        savedInstanceState.putInt("Position", (int) playerView.getPlayer().getCurrentPosition());
    }
    /**
     * Runs after onCreate, which has already prepared the player with play-when-ready set, so this
     * seeks within the current window and pauses again until the user resumes.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedPosition = savedInstanceState.getInt("Position");
        playerView.getPlayer().seekTo(savedPosition);
        player.setPlayWhenReady(false);
        player.getPlaybackState();

    }
    /**
     * Re-applies the immersive flags on every touch, so the navigation bar hides again after the
     * user swipes it in.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        hideSystemUi();
        return super.dispatchTouchEvent(event);
    }
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                // Hide the nav bar in sticky immersive mode
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onBackPressed(){
        player.setPlayWhenReady(false);
        player.getPlaybackState();
        super.onBackPressed();
        if(app.getPlaylistId().equals("intent")) {
            finish();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.offlineplayer);
        // Allowing everything on the main thread keeps StrictMode from flagging the database
        // writes that the history updates run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Set before the history thread starts, so the static context is in place by its first
        // write 10 seconds later.
        DbTools.context =  this;
        app = (MfdcApp) context.getApplicationContext();
        // Two watermarks show the device ID: a scrolling black one restarted after its text is
        // set, and a fixed one.
        ScrollTextView watermarkText = (ScrollTextView) findViewById(R.id.scrolltext);
        watermarkText.setText(app.getDeviceID());
        watermarkText.setTextColor(Color.BLACK);

        watermarkText.restartScroll();
        watermarkView = (TextView) findViewById(R.id.watermark);
        watermarkView.setText(app.getDeviceID());
        hideSystemUi();
        try {
            historyThread = new Thread(){
                @Override
                public void run() {
                    // Loops until interrupted; onDestroy supplies that interrupt.
                    while(!isInterrupted()){
                        try{
                            // Sleeping first delays the first write by 10 seconds; an interrupt
                            // during the sleep throws InterruptedException and the return ends the
                            // thread.
                            Thread.sleep(10000);
                            // The player's getters are read on the UI thread, because ExoPlayer
                            // expects access from the thread it was built on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The film name has "@pre" removed and single quotes
                                        // doubled for the SQL literal, so "Bob's@pre" becomes
                                        // "Bob''s".
                                        dbTools.execSql("update tblPlayerHistory set PlayIndex='"+String.valueOf(playerView.getPlayer().getCurrentWindowIndex())+"', PlayPosition='"+Long.toString(playerView.getPlayer().getCurrentPosition())+"' where ProductName='"+app.getOfflineFilmName().replace("@pre","").replace("'","''")+"'"  );

                                    }
                                    catch (Exception ex){

                                    }
                                }
                            });
                        }catch (InterruptedException e){
                            return;
                        }
                    }
                }
            };
            historyThread.start();
        }
        catch (Exception ex){

        }
        // CastContext.getSharedInstance throws a RuntimeException when Google Play services are
        // unavailable; catching it leaves casting unset but lets playback setup continue.
        try {

            mediaRouteButton = findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            castContext = CastContext.getSharedInstance(/* context= */ this);
        }
        catch (RuntimeException ex){

        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        playerView  = (PlayerView)findViewById(R.id.simpleexoplayerview);
        // Four lowercased characters plus the 12-character suffix give 16 bytes, an AES-128 key,
        // in the platform default charset; a film name shorter than four characters makes
        // substring throw here, outside any try block.
        keySpec = new SecretKeySpec((app.getOfflineFilmName().toString().substring(0,4).toLowerCase()+ "567890123456").getBytes(),"AES");
        // The 12-character prefix plus the same four characters gives the 16-byte counter block
        // CTR mode needs.
        ivSpec=new IvParameterSpec(("123456789012" + app.getOfflineFilmName().toString().substring(0,4).toLowerCase()).getBytes());
        try {
            // CTR with no padding decrypts as a stream, so output length equals ciphertext length;
            // if init fails, cipher stays null and is still passed to the factory below.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The bandwidth meter built above is shared by the player and the data source factory.
        player = new SimpleExoPlayer.Builder(this,new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(cipher,keySpec,ivSpec,bandwidthMeter);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        try {
            Uri uri =Uri.parse(app.getOfflineFilePath());
            // A progressive source reads the single file through the decrypting factory and lets
            // the default extractors detect the container; any failure is only printed, leaving
            // the player idle.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory).createMediaSource(uri);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
            @Override
            public void onSeekProcessed() {
            }
            @Override
            public void onLoadingChanged(boolean b) {

            }
            @Override
            public void onPositionDiscontinuity(int i) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object o, int i) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
            @Override
            public void onRepeatModeChanged(int reason) {
            }
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // state 3: ready to play
                if (playWhenReady && playbackState == Player.STATE_READY && initialPlayDone==0) {
                    try {
                        player.setVolume(1f);
                        playerView.getPlayer().seekTo(MfdcApp.resumeWindow, MfdcApp.resumePosition);
                    }
                    catch (Exception ex){

                    }
                    // Set even when the seek throws, so the resume attempt is made only once per
                    // activity.
                    initialPlayDone = 1;
                }
            }

        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a cast button to the options menu as well as the one in the layout.
        getMenuInflater().inflate(R.menu.my_media_route_button_menu_item, menu);
        CastButtonFactory.setUpMediaRouteButton(
                /* context= */ this, menu, R.id.media_route_menu_item_online);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting either wakes the sleep with InterruptedException or is seen by the
        // isInterrupted check, and both end the loop.
        historyThread.interrupt();
    }
}
