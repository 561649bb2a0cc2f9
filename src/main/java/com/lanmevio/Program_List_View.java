/*
 * Lists premiere programs in a RecyclerView, loading pages from the Activation SOAP service as the
 * user scrolls. onCreate wires the bottom navigation, sets action 1 and calls runPendingAction,
 * whose task loads the first page and then builds the list. The shared productList is filled by
 * loadProducts and shown by the adapter. The load-more listener adds a null loading row, waits
 * five seconds, removes it and fetches the next page from the offset equal to the current list
 * size. The action field picks what each run of runPendingAction does, and is reset to 0 after
 * each one-shot action.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.OnLoadMoreListener;
import app.films.ProgramListAdapter;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;
import app.films.SupportDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Program_List_View extends AppCompatActivity {
	Toolbar toolbar;
	BottomNavigationView bottomNavigation;
	private RecyclerView recyclerView;
	/**
	 * Shared with the adapter. loadProducts appends to it and the load-more listener briefly adds
	 * a null entry, so the adapter sees the same list object throughout.
	 */
	private List<FilmItem> productList;
	private ProgramListAdapter adapter;
	private MfdcApp app;
	private DbTools dbTools = new DbTools();
	Cursor cursor = null;
	ServerClient paymentRequest = new ServerClient();
	private Context context = this;
	private int action = 0;
	Activity activity = this;

	protected ProgressDialog progressDialog;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		bottomNavigation = findViewById(R.id.bottom_navigation);
		// Set before any DbTools use so that its static context points at this activity.
		DbTools.context = this;
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		recyclerView = findViewById(R.id.recycler_view);
		toolbar.setTitle("Mobile Theater-MFDC");
		app = (MfdcApp) getApplicationContext();
		// Each handled item returns true so it shows as selected; an unmatched id also falls
		// through to true.
		bottomNavigation.setOnNavigationItemSelectedListener(
		new BottomNavigationView.OnNavigationItemSelectedListener(){
			@Override public boolean onNavigationItemSelected(MenuItem menuItem) {
				Intent intent;
				switch (menuItem.getItemId()) {
					case R.id.myPlayList:
						intent = new Intent(Intent.ACTION_VIEW);
						// ACTION_VIEW hands the URL to whatever app on the device handles web
						// links.
						intent.setData(Uri.parse("https://app-backend.example/download"));
						startActivity(intent);
						return true;
					case R.id.help:
						try {
							new SupportDialog().showSupportDialog(activity);
						} catch (Exception e) {
							Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
						}
						return true;
					case R.id.trackOrder:
						try {
							// The device ID and phone number go into the query string; Browser is
							// expected to read the URL back from the app object.
							app.setBrowserUrl("https://app-backend.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
							Intent browseIntent = new Intent(context, Browser.class);
							context.startActivity(browseIntent);
						} catch (Exception e) {}
						return true;
					case R.id.search:
						// The session key is set before Search_Activity starts, so that screen can
						// see how it was opened.
						app.setSessionKey("search");
						intent = new Intent(context, Search_Activity.class);
						startActivity(intent);
						return true;
				}
				return true;
			}
		});
		productList = new ArrayList<>();
		productList.clear();
		// Must be set before runPendingAction so the task loads page 0 and its post step builds
		// the list.
		action = 1;
		runPendingAction();
	}
	/**
	 * Runs the current action code on a background task. Code 1 loads the first page in the
	 * background. Codes 300, 301, 302 and 3 act only in onPostExecute.
	 */
	void runPendingAction(){
		new BackgroundTask(activity) {
			@Override public void doInBackground() {
				try {
					if (action == 1) {
						loadProducts("0");
					}
				} catch (Exception e) {}
			}
			@Override public void onPostExecute() {
				if (action == 300) {
					action = 0;

					// Action 300 asks for confirmation: Continue sets content mode "0" and opens
					// MFDCPlayer, while Cancel only closes the dialog.
					new AlertDialog.Builder(activity).setIcon(R.drawable.alert).setTitle("Confirmation !").setMessage("To Watch Premiere Movie Please Click On the Primiere Movie Poster, For Other Movies Please click Continue").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							app.setContentMode("0");
							Intent intent = new Intent(activity, MFDCPlayer.class);
							activity.startActivity(intent);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {}
					}).show();
				} else if (action == 301) {
					action = 0;
					// Action 301 opens search with the sort order set to "latest".
					app.setSortOrder("latest");
					Intent intent = new Intent(activity, Search_Activity.class);
					activity.startActivity(intent);
				} else if (action == 302) {
					action = 0;
					try {
						app.setBrowserUrl("https://app-backend.example/shjdasd4554bxbuybgyubujshcnnj/trackOrder.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
						Intent browseIntent = new Intent(activity, Browser.class);
						activity.startActivity(browseIntent);
					} catch (Exception e) {}
				} else if (action == 3) {
					action = 0;
					Intent intent = new Intent(activity, NavigationMainActivity.class);
					startActivity(intent);
					finish();
				} else if (action == 1) {
					// The list is built only after the first page has loaded. The action stays 1,
					// unlike the other branches.
					setupList();
				}
				// Dismissed after every branch, including those that start another screen.
				progressDialog.dismiss();
			}
			@Override public void onPreExecute() {
				progressDialog = ProgressDialogFactory.createProgressDialog(activity);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				} if (progressDialog != null) {
					progressDialog.show();
				}
			}
		}.execute();
	}
	void setupList(){
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// A new adapter is attached over the shared productList each time this runs.
		adapter = new ProgramListAdapter(recyclerView, productList, this);
		recyclerView.setAdapter(adapter);

		adapter.setLoadMoreListener(new OnLoadMoreListener() {
			@Override public void onLoadMore() {
				// null entry stands for the loading row
				productList.add(null);
				// The null entry is added at the last index, so the loading row appears at the
				// bottom.
				adapter.notifyItemInserted(productList.size() - 1);
				// Delay of 5000 ms before the placeholder is removed and the next page is
				// requested.
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						// remove progress item
						productList.remove(productList.size() - 1);
						// After the removal the size equals the removed row's index: with 10 items
						// plus the placeholder, 11 becomes 10 and row 10 is removed.
						adapter.notifyItemRemoved(productList.size());
						// The offset for the next page is the count already loaded, so 10 loaded
						// items make the request use size "10".
						int index = productList.size();
						// The page is fetched off the UI thread; the list is told once it has come.
						new BackgroundTask(activity) {
							@Override public void doInBackground() {
								loadProducts(String.valueOf(index));
							}
							@Override public void onPostExecute() {
								// The number of appended items is not known here, so the whole
								// data set is reported changed; resetLoading lets the adapter ask
								// for the next page.
								adapter.notifyDataSetChanged();
								adapter.resetLoading();
							}
						}.execute();
					}
				}, 5000);
			}
		});
	}
	void loadProducts(String index) {
		// Locale.US keeps the digits in the "yyyy-MM-dd" date ASCII whatever the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String todayDate = format.format(new Date());
		String responseString;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "ReadPrimiereData_Custom");
			request.addProperty("todaydate", todayDate);
			// The "size" property carries the list offset as a string: "0" for the first page,
			// otherwise the current item count.
			request.addProperty("size", index);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE se = new HttpTransportSE("https://www.app-backend.example/Activation.asmx", MfdcApp.timeoutMillis);
			se.debug = true;
			se.call("http://tempuri.org/ReadPrimiereData_Custom", envelope);
			responseString = "{" + envelope.getResponse().toString() + "}";
			se.getServiceConnection().disconnect();
			// A blank or "programempty" response adds nothing, so the list keeps its current
			// items.
			if (TextUtils.isEmpty(responseString) || responseString.equals("") || responseString.equals("programempty")) {} else {
				JSONObject obj = new JSONObject(responseString);
				JSONArray resultCount = obj.getJSONArray("resultCount");
				String status = resultCount.getJSONObject(0).getString("status");
				JSONArray jsonArray = obj.getJSONArray("result");
				// Items are appended only when the first resultCount status is "Ok".
				if (status.equals("Ok")) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject moviesObj = jsonArray.getJSONObject(i);
						FilmItem film = new FilmItem();
						film.setTitle(moviesObj.getString("ProductName"));
						// Spaces in the image name become %20 so the URL is valid: "my poster.jpg"
						// becomes "my%20poster.jpg".
						film.setPosterName("https://app-backend.example/p_images/" + moviesObj.getString("Image").replace(" ", "%20"));
						film.setPcode(moviesObj.getString("PCode"));
						// Trailing zero decimals are removed, so "150.0" shows as "150".
						film.setPricing(moviesObj.getString("MRP").replaceAll("\\.0+$", ""));
						// The ShowTime value is stored through setPhone, and the trailer URL is
						// always set to "500".
						film.setPhone(moviesObj.getString("ShowTime"));
						film.setTrailerUrl("500");
						productList.add(film);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
