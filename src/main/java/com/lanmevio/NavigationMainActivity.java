/*
 * Hosts the main screen around a navigation drawer. onCreate inflates the layout, takes the shared
 * MfdcApp, wires the device-info button and then calls setupNavigation, which needs those views in
 * place. Drawer taps go to onNavigationItemSelected: some open a screen directly, some store a
 * page address in MfdcApp's shared browserUrl before opening Browser, and the store items first
 * check isNetworkAvailable. Back closes the drawer or takes two presses within two seconds to
 * exit, and each time the activity resumes it deletes MfdcApp's temp file.
 */
package com.lanmevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import app.films.DeviceInfoDialog;

public class NavigationMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Button showDeviceInfoButton;
    View hiddenPanel;
    private MfdcApp app;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavController navController;
    public NavigationView navigationView;
    boolean backPressedOnce = false;
    private DbTools dbTools = new DbTools();
    Activity activity = this;
    final String appVersion;
    final Context context;

    /**
     * Fixes the version text at "4.6" and keeps this activity as the context used by the toast in
     * the button handler and by DbTools.
     */
    public NavigationMainActivity() {
        appVersion = "4.6";
        context = this;
    }

    /**
     * Returns false for a null context or a missing service. From API 29 it is true only if the
     * active network has transport 0, 1 or 3 (cellular, Wi-Fi or Ethernet); this checks the kind
     * of link, not whether the internet is reachable. Below 29 it needs the active NetworkInfo to
     * be both connected and available, and an exception there gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(0)) {
                        return true;
                    }
                    if (networkCapabilities.hasTransport(1)) {
                        return true;
                    }
                    if (networkCapabilities.hasTransport(3)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                        return true;
                    }
                } catch (Exception e) {}
            }
        }
        return false;
    }

    /**
     * Must run after setContentView, because it looks up the views. Setting this activity as the
     * listener last replaces the one setupWithNavController installed, so drawer taps go to
     * onNavigationItemSelected instead of straight to NavController destinations.
     */
    private void setupNavigation() {
        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, drawerLayout);
        NavigationUI.setupWithNavController(navigationView, navController);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        drawerLayout.closeDrawers();
        int itemId = item.getItemId();
        if (itemId == R.id.otherdevice) {
            startActivity(new Intent(this, Pay_For_Other_Device.class));
            return true;
        }
        Intent intent;
        // sortOrder is set to "latest" before the network check, so it changes even when the tap
        // ends at the "No Internet!" toast.
        if (itemId == R.id.onlineStore || itemId == R.id.manipuri) {
            app.setSortOrder("latest");
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
                return true;
            }
            intent = new Intent(this, MainEndlessRecycle.class);
        } else {
            try {
                // Deletes every row of tblPlayerHistory, the table MfdcApp.onCreate creates, but
                // leaves the table in place.
                if (itemId == R.id.Reset) {
                    dbTools.execSql("delete from tblPlayerHistory");
                    Toast.makeText(this, "Reset Done...", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (itemId == R.id.LogOut) {
                    // The page address carries the device id and phone number as query parameters;
                    // phoneNumber is null until setPhoneNumber runs, and string concatenation then
                    // writes the text "null".
                    app.setBrowserUrl("https://www.portal.example/shjdasd4554bxbuybgyubujshcnnj/deviceLogout.aspx?did="
                            + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    intent = new Intent(this, Browser.class);
                } else if (itemId == R.id.trackOrder) {
                    app.setBrowserUrl("https://www.portal.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did="
                            + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    intent = new Intent(this, Browser.class);
                } else if (itemId == R.id.subscribenow) {
                    intent = new Intent(this, SubscriptionPlan.class);
                } else if (itemId == R.id.subscribersmovie) {
                    app.setBrowserUrl("https://www.portal.example/shjdasd4554bxbuybgyubujshcnnj/MySubscription.aspx?did="
                            + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    intent = new Intent(this, Browser.class);
                } else if (itemId == R.id.manageDevice_slidingdrawer) {
                    app.setBrowserUrl("https://www.portal.example/shjdasd4554bxbuybgyubujshcnnj/deviceManager.aspx?did="
                            + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    intent = new Intent(this, Browser.class);
                } else if (itemId == R.id.privacyPolicy) {
                    app.setBrowserUrl("https://portal.example/MFDCPrivacyPolicy_2023.aspx");
                    intent = new Intent(this, Browser.class);
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        // The item is reported as handled even if starting the activity throws.
        try {
            startActivity(intent);
        } catch (Exception e) {}
        return true;
    }

    @Override
    public void onBackPressed() {
        // This finds the same drawer view that setupNavigation stored in drawerLayout.
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed, and this press does not count toward exiting.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // a second BACK within two seconds exits the app
            if (backPressedOnce) {
                // On the second press, finishAffinity closes every activity in the task and the
                // process is killed, so all static state in MfdcApp is lost.
                super.onBackPressed();
                layout.closeDrawer(Gravity.START);
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                return;
            }
            backPressedOnce = true;
            // Dismisses MainActivity's shared progress dialog, if one exists, so it does not stay
            // on screen over the exit prompt.
            if (MainActivity.progressDialog != null) MainActivity.progressDialog.dismiss();
            Toast.makeText(this, "please click BACK to exit", Toast.LENGTH_SHORT).show();
            // A Handler built without a Looper uses the current thread's looper, which is the main
            // thread here; after 2000 ms the flag clears, so a later press starts the two-press
            // count again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NavigationMainActivity.this.backPressedOnce = false;
                }
            }, 2000L);
        }
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.navigation_activity_main);
        // The cast only works if the application object is an MfdcApp.
        app = (MfdcApp) activity.getApplicationContext();
        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
        showDeviceInfoButton = (Button) findViewById(R.id.showDeviceInfo_nav);
        hiddenPanel = findViewById(R.id.hidden_panel_nav);
        // DbTools.context now points at this activity, and the Reset item's dbTools.execSql call
        // uses DbTools with that context.
        DbTools.context = context;
        showDeviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new DeviceInfoDialog().show(NavigationMainActivity.this.activity);
                } catch (Exception e) {
                    Toast.makeText(NavigationMainActivity.this.context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        setupNavigation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Gravity value 3 is Gravity.LEFT; the call still falls through to super, which
            // returns true for home when the action bar is set up for Up navigation.
            drawerLayout.openDrawer(3);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // With the default "" path, the File points at nothing that exists, so nothing is
            // deleted.
            File file = new File(app.getTempFilePath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {}
    }

    /**
     * Moves the view down by its own height over 500 ms, and fillAfter holds it there; this is a
     * view animation, so only the drawing moves: the view's layout position, touch area and
     * visibility stay the same. A view that has not been laid out yet has height 0 and does not
     * move.
     */
    public void slideDown(View view) {
        Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, view.getHeight());
        animation.setDuration(500L);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public void slideUp(View view) {
        // The view is made visible before the slide so the motion shows, and it starts one full
        // height below.
        view.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(0.0F, 0.0F, view.getHeight(), 0.0F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
