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

import com.google.android.exoplayer2.ui.PlayerView;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import k5.p_2;

import app.films.EncryptedFileDataSourceFactory;

import p4.m0_2;
import p4.q_2;

import t3.a0_2;
import t3.f_2;
import t3.h_2;
import t3.i0_2;
import t3.i_2;
import t3.j0_2;
import t3.j_2;
import t3.x_2;
import t3.z_2;

public class OfflinePlayer extends AppCompatActivity {
    private MfdcApp app;
    private i0_2 player;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private Cipher cipher;
    private int savedPosition=0;
    private final String resumeWindowKey = "resumeWindow";
    private final String resumePositionKey = "resumePosition";
    private final String playerFullscreenKey = "playerFullscreen";
    private boolean fullscreen = false;
    private Context context = this;
    static int initialPlayDone = 0;
    private PlayerView playerView;
    private int updateIntervalMs = 1000;
    private TextView watermarkView;
    private DbTools dbTools = new DbTools();
    private Runnable historyUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                dbTools.execSql("update tblPlayerHistory set PlayIndex='"+Integer.toString(playerView.getPlayer().n())+"', PlayPosition='"+Long.toString(playerView.getPlayer().S())+"' where ProductName='"+app.getStreamUrl()+"'");
            }
            catch (Exception ex){

            }
        }
    };
    private MediaRouteButton mediaRouteButton;
    private w5.b_2 castContext;
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        player.v(false);
        player.d();
        savedInstanceState.putInt("Position", (int) playerView.getPlayer().S());
    }
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedPosition = savedInstanceState.getInt("Position");
        playerView.getPlayer().t(savedPosition);
        player.v(false);
        player.d();

    }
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
        player.v(false);
        player.d();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.offlineplayer);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        DbTools.context =  this;
        app = (MfdcApp) context.getApplicationContext();
        ScrollTextView texts = (ScrollTextView) findViewById(R.id.scrolltext);
        texts.setText(app.getDeviceID());
        texts.setTextColor(Color.BLACK);

        texts.restartScroll();
        watermarkView = (TextView) findViewById(R.id.watermark);
        watermarkView.setText(app.getDeviceID());
        hideSystemUi();
        try {
            Thread thread = new Thread(){
                @Override
                public void run() {
                    while(!isInterrupted()){
                        try{
                            Thread.sleep(10000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dbTools.execSql("update tblPlayerHistory set PlayIndex='"+String.valueOf(playerView.getPlayer().n())+"', PlayPosition='"+Long.toString(playerView.getPlayer().S())+"' where ProductName='"+app.getStreamUrl().replace("@pre","").replace("'","''")+"'"  );

                                    }
                                    catch (Exception ex){

                                    }
                                }
                            });
                        }catch (InterruptedException e){
                        }
                    }
                }
            };
            thread.start();
        }
        catch (Exception ex){

        }
        try {

            mediaRouteButton = findViewById(R.id.media_route_button);
            w5.a_2.b(getApplicationContext(), mediaRouteButton);
            castContext = w5.b_2.e(/* context= */ this);
        }
        catch (RuntimeException ex){

        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        playerView  = (PlayerView)findViewById(R.id.simpleexoplayerview);
        keySpec = new SecretKeySpec((app.getStreamUrl().toString().substring(0,4).toLowerCase()+ "567890123456").getBytes(),"AES");
        ivSpec=new IvParameterSpec(("123456789012" + app.getStreamUrl().toString().substring(0,4).toLowerCase()).getBytes());
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        p_2 bandwidthMeter = new p_2();
        h5.a_2.a_3 videoTrackSelectionFactory =
                new h5.a_2.a_3();
        h5.c_2 trackSelector =
                new h5.c_2(videoTrackSelectionFactory);
        f_2 loadControl = new f_2();
        player = j_2.d(this,new h_2(this),trackSelector,loadControl,null,bandwidthMeter);
        playerView.setPlayer(player);
        EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(cipher,keySpec,ivSpec,bandwidthMeter);
        y3.e_2 defaultExtractorsFactory = new y3.e_2();
        try {
            Uri uri =Uri.parse(app.getCustomerId());
            q_2 mediaSource = new q_2.b_2(dataSourceFactory).b(defaultExtractorsFactory).a(uri);
            player.t0(mediaSource);
            player.v(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        player.E(new a0_2.a_2() {
            @Override
            public void b(x_2 parameters) {
                z_2.b(this,parameters);
            }

            @Override
            public void A(i_2 error) {

            }
            @Override
            public void j() {
                z_2.f(this);
            }
            @Override
            public void e(boolean b) {

            }
            @Override
            public void f(int i) {
                z_2.d(this, i);
            }

            @Override
            public void t(boolean b) {
                z_2.g(this, b);
            }

            @Override
            public void B(j0_2 timeline, Object o, int i) {
                z_2.h(this, timeline, o, i);
            }

            @Override
            public void r(m0_2 trackGroups, h5.h_2 trackSelections) {

            }
            @Override
            public void v(int reason) {
                z_2.e(this, reason);
            }
            @Override
            public void C(boolean playWhenReady, int playbackState) {
                // state 3: ready to play
                if (playWhenReady && playbackState == 3 && initialPlayDone==0) {
                    try {
                        player.B0(1f);
                        playerView.getPlayer().f(MfdcApp.retryCount, MfdcApp.lastSyncTime);
                    }
                    catch (Exception ex){

                    }
                    initialPlayDone = 1;
                }
            }

        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.my_media_route_button_menu_item, menu);
        w5.a_2.a(
                /* context= */ this, menu, R.id.media_route_menu_item_online);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Thread.interrupted();
    }
}
