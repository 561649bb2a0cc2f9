/*
 * Shows a web-based player page in a full-screen, landscape HTML5WebView, loading the app's web
 * player URL on a fresh start and restoring saved WebView state after recreation. A progress
 * dialog tracks page loads, FLAG_SECURE follows the app's content mode in both onCreate and
 * onResume, and the WebView's pause, resume, timers and loading follow the activity lifecycle.
 * Back needs two presses within 2 seconds before it returns to NavigationMainActivity.
 */
package com.lanmevio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

@TargetApi (11)
public class OnlinePlayer extends AppCompatActivity {
	private MfdcApp app;
	// True only during the 2 seconds after a first back press.
	boolean backPressedOnce = false;
	private int loadCount = 0;
	private boolean paused=false;
	private boolean finished = false;
	HTML5WebView webView;
	final Activity activity = this;
	private int timeoutMs = 1000;

	// Re-hides the system bars on each touch, since a swipe can bring them back.
	public boolean dispatchTouchEvent(MotionEvent event) {
		hideSystemUi();
		return super.dispatchTouchEvent(event);
	}
	public void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				// Keep the layout stable and hide the system bars in sticky immersive mode.
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast.makeText(this, "click BACK Again FOR Home", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;

                    }

                }, 2000);
            }
            else{
                super.onBackPressed();
                Intent intent = new Intent(context, NavigationMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        catch (Exception ex){

        }
	}
	@SuppressLint("SourceLockedOrientationActivity")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Called before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideSystemUi();

		// The context field is declared at the end of the class but initialized at construction,
		// so here it already holds this activity.
		app = (MfdcApp) context.getApplicationContext();
		// Indeterminate and cancelable by an outside touch; shown again at every page start and
		// dismissed when a page finishes.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please Wait, Video is Loading...", true);
		progressDialog.setCanceledOnTouchOutside(true);
		if (!app.getDeviceName().equals("0")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		if(app.getContentMode().equals("1")){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		// This if/else decides the final flag in onCreate: content mode "1" sets FLAG_SECURE and
		// any other value clears it, overriding what the device-name check set above.
		if(app.getContentMode().equals("1")){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		webView = new HTML5WebView(this);
		setContentView(webView.getLayout());
		// Sends a desktop Linux Chrome user agent, so the server sees a desktop browser instead of
		// the WebView default.
		String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.132 Safari/537.36";
		webView.getSettings().setUserAgentString(ua);
		// Starts the page at 150 percent scale, and the zoom controls are turned off.
		webView.setInitialScale(150);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
						}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressDialog.show();

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the error description as a toast; the progress dialog is left to
				// onPageFinished.
				Toast.makeText(context,description,Toast.LENGTH_SHORT).show();
			}

		});
		// A saved bundle means recreation, so the previous page and history are restored instead
		// of reloading the URL.
		if (savedInstanceState != null){
			webView.restoreState(savedInstanceState);

		}
		else{
			webView.clearHistory();
			webView.loadUrl(app.getWebPlayerUrl());
		}


	}

	@Override
	protected void onPause() {
		super.onPause();
		if(webView != null){
			// Pauses this WebView and also the process-wide WebView timers, which stops page
			// JavaScript timers while the activity is not visible.
			webView.onPause();
			webView.pauseTimers();

		}
		isFinishing();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applied on every resume, so a content mode changed while the activity was away takes
		// effect.
		if(app.getContentMode().equals("1")){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        }
		if(webView != null){
			webView.onResume();
			webView.resumeTimers();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	public void onStop(){
		super.onStop();
		// Stops any page load still running when the activity is no longer visible.
		webView.stopLoading();

	}
	// Field initializers run before onCreate, so this is set whenever onCreate and the callbacks
	// read it.
	private Context context = this;
}
