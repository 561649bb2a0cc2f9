/*
 * Runs the launch sequence. It creates the notification channels and asks for any runtime
 * permissions not yet granted. Once all are granted, it runs a background task. That task checks
 * the stored data version and device id, reads the device's status, refreshes the product and
 * active-content tables, and records the next step. The instance field nextStep and the static
 * fields activeStatus, savedUpdateId and latestUpdateId carry state between these steps. errorLog
 * gathers coded error text, and onPostExecute uses both to pick between the OTP screen, the main
 * screen and error messages.
 */
package com.lanmevio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.ServerClient;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

public class Startup extends AppCompatActivity {
	private MfdcApp app;
	final Context context = this;
	final String appVersion = "4.6";
	/**
	 * Runtime permissions asked for on API 23 to 32, checked one by one in onCreate and again in
	 * onRequestPermissionsResult.
	 */
	private static String[] permissionsBelow33 = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE
	};

	/**
	 * Same list as permissionsBelow33 plus POST_NOTIFICATIONS, which only exists as a runtime
	 * permission from API 33.
	 */
	private static String[] permissionsFrom33 = {
			Manifest.permission.POST_NOTIFICATIONS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE
	};

	ServerClient apiClient = new ServerClient();
	private DbTools db = new DbTools();
	Cursor cursor = null;//cursor is object used for navigating the records in thr returned table
	/**
	 * Static, so the values outlive this activity instance. checkDataVersion sets latestUpdateId
	 * from the app and savedUpdateId from the stored row. loadStartupData compares the two to
	 * decide whether to resync products.
	 */
	private static int savedUpdateId,latestUpdateId;
	/**
	 * errorLog collects coded failure text: E-1 device status, E-2 active content, E-3 product
	 * details, E-4 data version. Each catch appends with +=, so one run can chain several codes.
	 */
	private String nextUrl = "",errorLog = "",errorMessage = "";
	private Activity activity = this;
	/**
	 * Step marker. 1 means permissions are settled and startup may run. readDeviceStatus replaces
	 * it with 300, 301 or 302, which onPostExecute reads to choose the next screen.
	 */
	private int nextStep = 0;
	private String extraInfo = "";
	static String lastMessage="";
	/**
	 * Set to 1 by readDeviceStatus when the server's resultCount status is "Ok", otherwise 0.
	 * loadStartupData uses it to pick the store variant.
	 */
	static int activeStatus=0;
	private LocationHelper locationHelper;
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		// Permits everything in the main-thread StrictMode policy. Disk or network calls made on
		// the UI thread are then not flagged or rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try{
			db.context = this;
			activity = this;
			app=(MfdcApp)getApplicationContext();
			app.setMediaType("1");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// create android channel
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channel "1" has high importance and channel "2" minimal importance. Re-creating
				// a channel with an existing id on a later launch does not reset the user's
				// settings for it.
				NotificationChannel androidChannel = new NotificationChannel("1",
						"Channel 1", NotificationManager.IMPORTANCE_HIGH);
				// Sets whether notifications posted to this channel should display notification lights
				androidChannel.setDescription("This is MFDC APP");


				androidChannel.setLightColor(Color.RED );
				// Sets whether notification posted to this channel should vibrate.
				androidChannel.enableVibration(true);
				// Sets whether notifications posted to this channel appear on the lockscreen or not
				androidChannel.setShowBadge(true);

				notificationManager.createNotificationChannel(androidChannel);

				// create android channel
				NotificationChannel androidChannel2 = new NotificationChannel("2",
						"Channel 2", NotificationManager.IMPORTANCE_MIN);
				// Sets whether notifications posted to this channel should display notification lights
				androidChannel2.setDescription("This is MFDC TV");


				androidChannel2.setLightColor(Color.RED );
				// Sets whether notification posted to this channel should vibrate.
				androidChannel2.enableVibration(true);
				// Sets whether notifications posted to this channel appear on the lockscreen or not
				androidChannel2.setShowBadge(true);

				notificationManager.createNotificationChannel(androidChannel2);

			}

			/*
			 * Prepare for permissions
			 * */
			int REQUEST_ID_MULTIPLE_PERMISSIONS = 123;
			// Collects only the permissions still missing. Below API 23 neither branch runs, and
			// startup goes straight on.
			if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
				ArrayList<String> arrayList = new ArrayList<>();
				boolean isSinglePermission = true;
				for (String permission : permissionsBelow33) {
					int result = ContextCompat.checkSelfPermission(context, permission);
					if (result != PackageManager.PERMISSION_GRANTED) {
						arrayList.add(permission);
						isSinglePermission = false;
					}
				}
				// isSinglePermission stays true only when every listed permission is already
				// granted. Otherwise the request is sent and onCreate returns. Startup then
				// resumes from onRequestPermissionsResult.
				if (!isSinglePermission) {
					String[] permissionList = arrayList.toArray(new String[arrayList.size()]);
					ActivityCompat.requestPermissions(this, permissionList, REQUEST_ID_MULTIPLE_PERMISSIONS);
					return;
				}
			} else if (Build.VERSION.SDK_INT >= 33) {
				// Android 13+
				ArrayList<String> arrayList = new ArrayList<>();
				boolean isSinglePermission = true;
				for (String permission : permissionsFrom33) {
					int result = ContextCompat.checkSelfPermission(context, permission);
					if (result != PackageManager.PERMISSION_GRANTED) {
						arrayList.add(permission);
						isSinglePermission = false;
					}
				}
				if (!isSinglePermission) {
					String[] permissionList = arrayList.toArray(new String[arrayList.size()]);
					ActivityCompat.requestPermissions(this, permissionList, REQUEST_ID_MULTIPLE_PERMISSIONS);
					return;
				}
			}

			/**
			 * In Android 6.0 (API level 23) and higher, users grant permissions to apps while the app is running
			 * **/
			nextStep = 1;
			// Reached only when nothing was missing. The same pair of calls is made in
			// onRequestPermissionsResult after a successful grant.
			runStartupTask();
		} catch(Exception e) {

		}
	}

	/**
	 * This method check and grant permission for runtime
	 * **/
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Handles request code 123. If any permission was refused, it shows the first refused name
		// and closes the activity. If all were granted, it re-checks the full list before
		// continuing.
		boolean mflag = true;
		switch (requestCode) {
			case 123:
				// Stops at the first refusal. For example, if the second of three results is
				// denied, that permission's name is shown and finish() is called.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						mflag = false;
						Toast.makeText(this, "Permissions not granted: " + permissions[i], Toast.LENGTH_LONG).show();
						finish();
						break;
					}
				}
				// The full list is checked again rather than trusting grantResults. Any permission
				// still missing is requested once more, and startup then waits for that next
				// callback.
				if (mflag == true) {
					if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
						ArrayList<String> arrayList = new ArrayList<>();
						boolean singleAllowed = true;
						for (String permission : permissionsBelow33) {
							int result = ContextCompat.checkSelfPermission(context, permission);
							if (result != PackageManager.PERMISSION_GRANTED) {
								arrayList.add(permission);
								singleAllowed = false;
							}
						}
						if (!singleAllowed) {
							String[] permissionList = arrayList.toArray(new String[arrayList.size()]);
							ActivityCompat.requestPermissions(this, permissionList, 123);
							break;
						}
					} else if (Build.VERSION.SDK_INT >= 33) {
						// Android 13+
						ArrayList<String> arrayList = new ArrayList<>();
						boolean singleAllowed = true;
						for (String permission : permissionsFrom33) {
							int result = ContextCompat.checkSelfPermission(context, permission);
							if (result != PackageManager.PERMISSION_GRANTED) {
								arrayList.add(permission);
								singleAllowed = false;
							}
						}
						if (!singleAllowed) {
							String[] permissionList = arrayList.toArray(new String[arrayList.size()]);
							ActivityCompat.requestPermissions(this, permissionList, 123);
							break;
						}
					} else break;
					// Only reached when every permission in the version's list is granted.
					nextStep = 1;
					runStartupTask();
				}
			// With no break after case 123, control falls into default, which only breaks.
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 200 with RESULT_OK carries the received SMS body under
		// SmsRetriever.EXTRA_SMS_MESSAGE.
		if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
			String extractedSms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
			handleSmsOtp(extractedSms);

		}

	}

	private void handleSmsOtp(String message) {
		// Takes the first four consecutive digits in the message. For "Your code is 48213", find()
		// matches "4821", and group(0) is that text.
		Pattern pattern = Pattern.compile("(|^)\\d{4}");
		Matcher matcher = pattern.matcher(message);

		if (matcher.find()) {
			app.setAuthToken(matcher.group(0));

			// Writes the code into the OTP screen's input through OTPClass's static otpInput
			// field.
			OTPClass.otpInput.setText(app.getAuthToken());
		}
	}

	public void loadStartupData(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date();
		dateFormat.format(date);
		// Must run before readDeviceStatus, because it settles the device id that readDeviceStatus
		// sends as "did". It also sets both update ids compared below.
		checkDataVersion();
		try{
			readDeviceStatus();
		}catch(Exception e){

		}
		// An active device (status "Ok") gets device name "0" and the drawer_chromecast variant.
		// Any other case gets "1" and the TV variant with sub_status=Off.
		if(activeStatus==1){
			app.setDeviceName("0");
			nextUrl = "storeapi.aspx?version=drawer_chromecast";
		} else {
			app.setDeviceName("1");
			nextUrl = "storeapi.aspx?version=drawer_tv_chromecast&sub_status=Off";
		}
		// Resyncs products only when the app's update id differs from the stored one. In a fresh
		// process savedUpdateId starts at 0, and on first install no stored row sets it. So an app
		// update id of 7 gives 7 != 0, and the sync runs.
		if(latestUpdateId != savedUpdateId){
			syncProductDetails(nextUrl);
		}

	}
	/**
	 * Builds an id in fallback order: IMEI/MEID or the telephony device id, then the
	 * interface-based block, then the line-1 phone number, then ANDROID_ID or the telephony device
	 * id. It stores the result in the app and returns it.
	 */
	private String resolveDeviceId() {
		String deviceId = "";
		try {
			// On API 26 to 28, the MEID is used for CDMA phones and the IMEI for all others, and
			// only when READ_PHONE_STATE is granted. From API 29 this block sets nothing.
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <29) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					TelephonyManager mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
						deviceId = mTelephonyManager.getMeid();
					} else if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
						deviceId = mTelephonyManager.getImei();
					} else {
						deviceId = mTelephonyManager.getImei();
					}
				}

			}else if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O){
				// Below API 26 the legacy getDeviceId is used whatever the phone type.
				TelephonyManager mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				}else if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				}
				deviceId = mTelephonyManager.getDeviceId();
			}

		}
		catch (Exception e){

		}
		// Treats null, empty and the literal texts "null" and "NULL" as no id. deviceId is set to
		// "NULL" so the later check still sees it as empty.
		if(deviceId == null || deviceId.equals("null") ||deviceId.equals("") || deviceId.equals("NULL") || deviceId.length()==0) {
			deviceId = "NULL";
			try {
				// Get device id
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0") || !nif.getName().equalsIgnoreCase("p2p0"))
						continue;

					// When the interface has no hardware address, the id comes from ANDROID_ID on
					// API 29+. Otherwise it comes from the telephony device id, or ANDROID_ID if
					// that is null. The result is upper-cased.
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						// generate device id using Secure.ANDROID_ID
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								deviceId = Settings.Secure
										.getString(
												context.getContentResolver(),
												Settings.Secure.ANDROID_ID);
							} else {
								final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								if (mTelephony.getDeviceId() != null) {
									deviceId = mTelephony.getDeviceId();
								} else {
									deviceId = Settings.Secure
											.getString(
													context.getContentResolver(),
													Settings.Secure.ANDROID_ID);
								}
							}
							deviceId = deviceId.toUpperCase();
						} catch (Exception ex) {

						}
						// Returns straight from inside the loop, skipping the phone-number
						// fallback and the final '+' removal.
						try{
							app.setDeviceId(deviceId);
							return deviceId;
						}catch(Exception ex) {

						}
						break;
					}

					// Formats the address as hex pairs and strips the separators. For example,
					// bytes 0A 1B 2C become "0A:1B:2C:", then "0A:1B:2C", then "0A1B2C".
					StringBuilder macAddress = new StringBuilder();
					for (byte b : macBytes) {
						macAddress.append(String.format("%02X:", b));
					}

					if (macAddress.length() > 0) {
						macAddress.deleteCharAt(macAddress.length() - 1);
					}
					deviceId = macAddress.toString();
					// remove the colons to get a simple string
					deviceId = deviceId.replace(":", "");
					deviceId = deviceId.toUpperCase();
				}
			} catch (Exception ex) {

			}
		}
		// Still no usable id, so the phone number is tried next. getPhoneNumber returns "NOID"
		// when none is available.
		if(deviceId.equals("null") ||deviceId.equals("") || deviceId.equals("NULL") || deviceId.length()==0){
			deviceId =  getPhoneNumber(context);

			// On "NOID", falls back to ANDROID_ID on API 29+, or to the telephony device id when
			// it is not null.
			if(deviceId.equals("NOID")){
				String NID = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					NID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}else{
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					if(telephonyManager.getDeviceId() != null){
						NID = telephonyManager.getDeviceId();
					}else{
						NID =Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				}
				deviceId = NID.toUpperCase();
			}

		}
		// The app receives the id with '+' removed, while the return value keeps it as built.
		app.setDeviceId(deviceId.replace("+", ""));

		return deviceId;
	}

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, so the literal '...' stays one string.
		return value.replace("'", "''");
	}

	/**
	 * Replaces the cached product lists with a fresh server copy: clear the detail tables, ensure
	 * tblStoreItems exists, call readProductDetails, and insert each returned product.
	 * tblStoreItems itself is cleared in checkDataVersion, not here.
	 */
	public void syncProductDetails(String url){
		try{
			// Each delete throws if its table does not exist. All four share one try, so a failure
			// skips the deletes after it.
			db.execSql("delete from tblProductDetails_drawer_Horizontal_Cast");
			db.execSql("delete from tblProductDetails_drawer_Horizontal");
			db.execSql("delete from tblProductDetails_drawer");
			db.execSql("delete from tblProductDetails");
		}catch(Exception e){}


		try{//create table if not there
			// Creates tblStoreItems only if absent. An exception, such as when the table already
			// exists, is ignored so the download still runs.
			db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,aid INTEGER,p_image TEXT,p_name TEXT,price TEXT," +
					"quality TEXT,upload_date TEXT,Description TEXT,Category TEXT,Subscription TEXT,HitPoint INTEGER,Casting TEXT", "tblStoreItems");
		} catch (Exception ex) {

		}

		try{
			SoapObject request = new SoapObject( "http://tempuri.org/" ,"readProductDetails" );

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE("https://www.activation-service.example/Activation.asmx",MfdcApp.timeoutMillis);
			transport.debug = true;
			transport.call("http://tempuri.org/readProductDetails", envelope);

			Object response = envelope.getResponse();
			// The response body is wrapped in braces so its "key":[...] content parses as one JSON
			// object.
			String httpText = "{" + response.toString() + "}";

			transport.getServiceConnection().disconnect();

			if(TextUtils.isEmpty(httpText) || httpText.equals("") || httpText.equals("programempty")){
				syncProductDetails("");
			}else{

				// Expected shape: resultCount[0].status, plus a tblproductdetails array of product
				// objects. A missing key throws and is logged as E-3.
				JSONObject jsnRoot = new JSONObject(httpText);//Get JSONObject from input string
				JSONArray resultCount = jsnRoot.getJSONArray("resultCount");//get resultcount JSONArray from root objects
				JSONObject jsnResult = resultCount.getJSONObject(0); //get first JSONObject from the JSONArray
				String status = jsnResult.getString("status");   // get response for JSON ID
				JSONArray tblProductDetails = jsnRoot.getJSONArray("tblproductdetails");//get tblProductDetails JSONArray from root objects
				// Products are inserted only when the status is exactly "Ok". Any other status
				// leaves tblStoreItems as it was.
				if(status.equals("Ok")){

					for (int i = 0; i < tblProductDetails.length(); i++) {//select the records one by one for sql insertion
						FilmItem obj = new FilmItem();
						JSONObject product = tblProductDetails.getJSONObject(i);//get the i-th JSONObject from the JSONArray
						// Price loses a trailing dot-zeros part: "150.00" becomes "150", while
						// "150.50" is kept. Casting is always stored as 'NA'.
						db.execSql("insert into tblStoreItems(aid,p_image,p_name,price,quality,upload_date,Description,Category,Subscription,HitPoint,Casting)" +
								"values('"+escapeSql(product.getString("AutoId"))+"','"+escapeSql(product.getString("ImageName"))+"','"
								+escapeSql(product.getString("ProductName"))+"','"+escapeSql(product.getString("Price").replaceAll("\\.0+$", ""))+"','"
								+escapeSql(product.getString("Quality"))+"','"+escapeSql(product.getString("DateOfEntry"))+"','"
								+escapeSql(product.getString("Description"))+"','"+escapeSql(product.getString("Category"))+"','"
								+escapeSql(product.getString("Subscription"))+"','"+escapeSql(product.getString("HitPoint"))
								+"','NA')");

					}

				}
			}

		}catch(Exception e){

			// Appended rather than assigned, so earlier E-4 or E-1 text from the same run is kept.
			errorLog += "E-3"+e.toString();
		}

	}

	/**
	 * Runs the startup work in doInBackground, then acts in onPostExecute on the nextStep and
	 * errorLog values that work left behind.
	 */
	void runStartupTask() {
		BackgroundTask sample = new BackgroundTask(activity) {

			@Override
			public void doInBackground() {
				try{

					// nextStep must be 1, which onCreate or onRequestPermissionsResult set before
					// calling.
					if(nextStep == 1){
						loadStartupData();
						syncActiveContent();

					}

				}catch(Exception e){
					// Assignment here replaces any codes already gathered by the called methods.
					errorLog = e.toString();
				}
			}

			@Override
			public void onPostExecute() {
				String msg = "";
				// Any collected error codes are shown first, whatever step follows.
				if(!errorLog.equals("")){
					Toast.makeText(context, errorLog, Toast.LENGTH_LONG).show();
				}
				if(nextStep == 2){
					msg = "Error Code 2 : " +  errorLog;
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				}else if(nextStep == 3){
					msg = "Sorry for Inconvenient, please try later";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				}else if(nextStep == 4){
					msg = "Latest Data updated";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				}else if(nextStep == 5){
					msg ="Sorry for Inconvenient, please try later";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				}else if(nextStep == 6){
					msg ="Error Code 1 : " + errorMessage;
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				} else if(nextStep == 300){
					// Status "updateno" leads here. A category id of "1" needs a location fix
					// first. Without one, the settings prompt is shown and no OTP screen opens.
					try{
						if(app.getCategoryId().equals("1")) {
							locationHelper = new LocationHelper(context);

							if (!locationHelper.canGetLocation()) {
								locationHelper.showSettingsAlert();
								return;
							}

							double latitude = locationHelper.getLatitude();

							double longitude = locationHelper.getLongitude();

							// Sends device id, phone number and coordinates as query parameters.
							// Phone is empty for this status because readDeviceStatus cleared it.
							apiClient.request("Api_Location.aspx?did=" + app.getDeviceID() + "&phone=" + app.getPhoneNumber() + "&Long=" + String.valueOf(longitude) + "&Lat=" + String.valueOf(latitude));
							OTPClass otpScreen=new OTPClass();
							otpScreen.showOtpScreen(activity);
						}else{
							OTPClass otpScreen=new OTPClass();
							otpScreen.showOtpScreen(activity);
						}

					}catch(Exception ex){
						
					}

				} else if (nextStep == 301) {
					// Status "verify" leads here. This branch is the same as 300, but it opens
					// NavigationMainActivity and closes this activity instead of showing the OTP
					// screen.
					if(app.getCategoryId().equals("1")) {
						locationHelper = new LocationHelper(context);

						if (!locationHelper.canGetLocation()) {
							locationHelper.showSettingsAlert();
							return;
						}

						double latitude = locationHelper.getLatitude();

						double longitude = locationHelper.getLongitude();

						apiClient.request("Api_Location.aspx?did=" + app.getDeviceID() + "&phone=" + app.getPhoneNumber() + "&Long=" + String.valueOf(longitude) + "&Lat=" + String.valueOf(latitude));
						Intent homeIntent = new Intent(context, NavigationMainActivity.class);
						context.startActivity(homeIntent);
						finish();
					}else{
						Intent homeIntent = new Intent(context, NavigationMainActivity.class);
						context.startActivity(homeIntent);
						finish();
					}

				} else if (nextStep == 302) {
					// Status "new" always goes to the OTP screen, with no location step. If
					// readDeviceStatus failed, nextStep stays 1, and no branch here matches.
					try{
						OTPClass otpScreen=new OTPClass();
						otpScreen.showOtpScreen(activity);

					}catch(Exception ex){
						
					}

				}
			}

			@Override
			public void onPreExecute() {

			}
		};
		sample.execute();
	}
	/**
	 * Keeps a single stored row with the device id and the last applied update id. The value from
	 * getUpdateData must parse as an integer; if it does not, the NumberFormatException ends up in
	 * errorLog as E-4.
	 */
	void checkDataVersion(){
	 //create tables if not exists
	try{
		// Holds one row: device id in column 1 and the applied update id in column 2. The create
		// is ignored if the table exists.
		db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,mydid TEXT,UpdateData TEXT,FullName TEXT,EMailId TEXT", "tblMyDID_2023");
	}catch (Exception ex) {

	}
	try{

			cursor = db.rawQuery("Select *from tblMyDID_2023");
			// Sets the freshly resolved id first. A stored row below then overrides it, so the
			// first id ever saved stays in use.
			app.setDeviceId(resolveDeviceId());
			latestUpdateId = Integer.parseInt(app.getUpdateData());
			// First run: saves the id and current update id. savedUpdateId is not changed here, so
			// the comparison in loadStartupData uses its prior value.
			if( cursor.getCount() == 0){ //checking if number of records in table is 0 or not
				db.execSql("insert into tblMyDID_2023(mydid,UpdateData,FullName,EMailId)" +
						"values('"+app.getDeviceID()+"','"+app.getUpdateData()+"','','')");//inserting the first record
				
			}else  { //checking number of records in table is greater than 0 or not
				if(cursor.getCount() > 0){
					cursor.moveToFirst();//selecting and moving to the first record

					// "Select *" returns columns in table order: 0 ID, 1 mydid, 2 UpdateData.
					String mydid = cursor.getString(1); //get mydid column value
					String UpdateData = cursor.getString(2);//UpdateData column value
					app.setDeviceId(mydid);//save the value as the device id in app
					savedUpdateId = Integer.parseInt(UpdateData);

					// Example: stored "5" and app "6". The row becomes "6", three cached tables
					// are cleared, and loadStartupData then sees 6 != 5 and resyncs.
					if (latestUpdateId != savedUpdateId){
						db.execSql("update tblMyDID_2023 set UpdateData='"+app.getUpdateData()+"'");//update the table now
						try{

							// All three deletes share one try. A missing table stops the ones
							// after it.
							db.execSql("delete from tblStoreItems");
							db.execSql("delete from tblMyMovie");
							db.execSql("delete from tblPremiereData");
						}catch(Exception e){}
					}

				}
			}
		}catch(Exception e){
			errorLog += "E-4"+e.toString();
		}
		
	}
	/**
	 * Returns the SIM's line-1 number without '+', or "NOID" when the lookup throws (for example,
	 * without permission) or gives null. An empty number is returned as "".
	 */
	public static String getPhoneNumber(Context context){
		String phNumber="NOID";
		try{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			phNumber = tMgr.getLine1Number();
		} catch (Exception e) {
		}
		if (phNumber == null) {
			phNumber = "NOID";
		}
		phNumber=phNumber.replace("+","");
		return phNumber;
	}
	/**
	 * Asks the server whether this device is new, verified or pending, and stores activeStatus,
	 * phone number and category id. Its choice of 300, 301 or 302 in nextStep sets the screen that
	 * follows.
	 */
	void readDeviceStatus(){
		try{
			SoapObject request = new SoapObject( "http://tempuri.org/" ,"ReadDeaviceStatus");
			request.addProperty("did", app.getDeviceID());
			// The phone number is sent as the literal text "null". The server lookup uses only the
			// device id.
			request.addProperty("PhoneNo", "null");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE("https://www.activation-service.example/Activation.asmx",MfdcApp.timeoutMillis);
			ht.debug = true;
			ht.call("http://tempuri.org/ReadDeaviceStatus", envelope);

			Object temp = envelope.getResponse();
			// Same brace-wrapping as in syncProductDetails, so the body parses as a JSON object.
			String httpText = "{" + temp.toString() + "}";

			ht.getServiceConnection().disconnect();

			if(TextUtils.isEmpty(httpText) || httpText.equals("") || httpText.equals("programempty")){
				readDeviceStatus();
			}else{
				String ResultCount = "";
				JSONObject jsnRoot = new JSONObject(httpText);//Get JSONObject from input string
				JSONArray otpstatus = jsnRoot.getJSONArray("otpstatus");
				JSONObject jsnotpstatus = otpstatus.getJSONObject(0); //get first JSONObject from the JSONArray
				String status = jsnotpstatus.getString("otpverification");
				// otpstatus[0].otpverification selects the path. Any value other than "updateno",
				// "verify" or "new" leaves nextStep at 1.
				if(status.equals("updateno")){
					JSONArray resultCount = jsnRoot.getJSONArray("resultCount");//get resultcount JSONArray from root objects
					JSONObject jsnResult = resultCount.getJSONObject(0); //get first JSONObject from the JSONArray
					ResultCount= jsnResult.getString("status");
					if(ResultCount.equals("Ok"))
						activeStatus = 1;
					else
						activeStatus = 0;
					JSONArray result = jsnRoot.getJSONArray("result");//get result JSONArray from root objects

					JSONObject subscription = result.getJSONObject(0); //get first JSONObject from the JSONArray
					app.setPhoneNumber("");
					app.setCategoryId(subscription.getString("trackingFlag"));
					// Known device with no verified number: phone cleared, category from
					// trackingFlag, leads to the OTP screen.
					nextStep = 300;
				} else if(status.equals("verify")){
					JSONArray resultCount = jsnRoot.getJSONArray("resultCount");//get resultcount JSONArray from root objects
					JSONObject jsnResult = resultCount.getJSONObject(0); //get first JSONObject from the JSONArray
					ResultCount= jsnResult.getString("status");
					if(ResultCount.equals("Ok"))
						activeStatus = 1;
					else
						activeStatus = 0;
					JSONArray result = jsnRoot.getJSONArray("result");//get result JSONArray from root objects
					JSONObject subscription = result.getJSONObject(0); //get first JSONObject from the JSONArray
					app.setPhoneNumber(subscription.getString("phoneNo") );
					app.setCategoryId(subscription.getString("trackingFlag") );
					// Verified device: the server's phoneNo is kept. This leads to the main
					// screen.
					nextStep = 301;
				} else if(status.equals("new")){
					activeStatus = 0;
					app.setMediaBaseUrl(status);
					app.setPhoneNumber("");
					// New device: not active, phone cleared, leads to the OTP screen.
					nextStep = 302;
				}

			}

		}catch(Exception e){

			errorLog += "E-1"+e.toString();
		}
		
	}
	/**
	 * Rebuilds tblMyActiveContent from ReadMyActiveData for the current device id. It runs after
	 * loadStartupData, so that id is already settled.
	 */
	void syncActiveContent(){
		try{
			// Clearing first means a failed download leaves the table empty, not stale.
			db.execSql("delete from tblMyActiveContent");
		}catch (Exception ex) {

		}

		try{

			SoapObject request = new SoapObject( "http://tempuri.org/" ,"ReadMyActiveData");
			request.addProperty("did",app.getDeviceID());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE("https://www.activation-service.example/Activation.asmx",MfdcApp.timeoutMillis);
			ht.debug = true;
			ht.call("http://tempuri.org/ReadMyActiveData", envelope);

			Object temp = envelope.getResponse();
			String httpText = "{" + temp.toString() + "}";
			ht.getServiceConnection().disconnect();

			if(TextUtils.isEmpty(httpText) || httpText.equals("") || httpText.equals("programempty")){
				if(httpText.equals("programempty") || httpText.equals("") || TextUtils.isEmpty(httpText) ){
					syncActiveContent();
				}

			}else{
				JSONObject jsnRoot = new JSONObject(httpText);//Get JSONObject from input string
				JSONArray resultCount = jsnRoot.getJSONArray("resultCount");//get resultcount JSONArray from root objects
				JSONObject jsnResult = resultCount.getJSONObject(0); //get first JSONObject from the JSONArray
				String status = jsnResult.getString("status");   // get response for JSON ID

				if(status.equals("Ok")){

					JSONArray tblProductDetails = jsnRoot.getJSONArray("result");//get result JSONArray from root objects
					JSONObject jsnrecord = null;
					for (int i = 0; i < tblProductDetails.length(); i++) {

						jsnrecord = tblProductDetails.getJSONObject(i);

						// Each record is stored with ViewStatus '0'. ProductCode from the server
						// is stored in the Pcode column.
						db.execSql("insert into tblMyActiveContent(ProductName,DID,ViewStatus,Pcode)" +
								"values('"+escapeSql(jsnrecord.getString("ProductName"))+"','"+escapeSql(jsnrecord.getString("DID"))+"','0','"
								+escapeSql(jsnrecord.getString("ProductCode"))+"')");

					}

				}
			}

		}catch(Exception e){

			// Appended, so codes from the earlier startup calls stay in errorLog for onPostExecute
			// to show.
			errorLog += "E-2"+e.toString();
		}
		
	}
}
