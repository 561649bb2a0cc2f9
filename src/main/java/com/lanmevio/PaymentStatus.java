/*
 * Shows the result of a payment and, when the user leaves, refreshes the device's subscription
 * before choosing the next screen. onCreate reads the order, transaction, amount and status from
 * the launching intent's extras and stamps the current device time. Close and Back both set the
 * shared action field to 2 and call checkStatusAsync. Its background task first calls
 * fetchSubscriptionStatus, which queries the Activation SOAP service and stores the result in the
 * MfdcApp instance. It then routes by the app's content mode and finishes. Action 1 instead runs
 * retryNewPayment.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.films.BackgroundTask;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;

import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PaymentStatus extends AppCompatActivity {
	private TextView amountView, orderView, txnIdView, txnStatusView, dateView;
	private Button closeButton;
	public Toolbar toolbar;
	Activity activity = this;
	final Context context = this;
	private MfdcApp app;
	/**
	 * Filled from the intent extras in onCreate; retryNewPayment tests txnStatus and uses orderId
	 * in the request path.
	 */
	private String orderId = "", txnId = "", respMsg = "", merchantId = "", txnAmount = "", txnStatus = "";
	ServerClient paymentRequest = new ServerClient();
	protected ProgressDialog progressDialog;
	/**
	 * Read by the background task in checkStatusAsync: 2 refreshes the subscription and leaves the
	 * screen, 1 retries the payment, and any other value only shows and dismisses the progress
	 * dialog.
	 */
	private int action = 0;
	@Override public void onBackPressed(){
		// Back works as Close: action 2 makes the background task refresh the subscription, route
		// onward and finish this screen.
		action = 2;
		checkStatusAsync();
	}
	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_status);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		app = ((MfdcApp)context.getApplicationContext());
		//----------Payment View----------
		Intent intent = getIntent();
		// The extras keys are case-sensitive and must match exactly what the launching activity
		// put in, such as "TxnStatus" against "TXNID".
		orderId = intent.getExtras().getString("ORDER_ID");
		txnId = intent.getExtras().getString("TXNID");
		respMsg = intent.getExtras().getString("RespMsg");
		merchantId = intent.getExtras().getString("MID");
		txnAmount = intent.getExtras().getString("TXN_AMOUNT");
		txnStatus = intent.getExtras().getString("TxnStatus");
		amountView = (TextView) findViewById(R.id.txt_amount_input);
		orderView = (TextView) findViewById(R.id.txt_order_input);
		txnIdView = (TextView) findViewById(R.id.txt_TXNID_input);
		txnStatusView = (TextView) findViewById(R.id.txt_txn_status_input);
		dateView = (TextView) findViewById(R.id.txt_dateorder_input);
		closeButton = (Button) findViewById(R.id.close_bottun);
		amountView.setText(txnAmount);
		orderView.setText(orderId);
		txnIdView.setText(txnId);
		txnStatusView.setText(txnStatus);
		// Day/month/year with 24-hour time in the default locale; this is the moment the screen
		// opened, not a time sent with the transaction.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		String currentTimeStamp = format.format(new Date());
		dateView.setText(currentTimeStamp);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action = 2;
				checkStatusAsync();
			}
		});
	}
	public void retryNewPayment(){
		// Only a non-success status sends the new-payment request; "TXN_SUCCESS" skips it.
		if (!txnStatus.equals("TXN_SUCCESS")) {
			paymentRequest.request("pay_by_pg/api_paymentStatus_NewPayment.aspx?orderId=" + orderId);
		}
	}
	void checkStatusAsync(){
		new BackgroundTask(activity) {
			@Override
			public void doInBackground() {
				try {
					if (action == 2) {
						// Runs before routing, so the subscription values stored in the app are
						// current when the next screen reads them.
						fetchSubscriptionStatus();
						// An empty content mode or "2" to "5" sends the user back to the main
						// screen. Any other value reopens ProductView.
						if (!app.getContentMode().equals("") && !app.getContentMode().equals("2") && !app.getContentMode().equals("3") && !app.getContentMode().equals("4") && !app.getContentMode().equals("5")) {
							// "0" and "10" keep their value, while any other value outside the
							// early-exit set, such as "7", becomes "1" before ProductView opens;
							// REORDER_TO_FRONT brings an existing ProductView forward instead of
							// stacking a new one.
							if (app.getContentMode().equals("0")) {
								app.setContentMode("0");
								Intent myIntent = new Intent(activity, ProductView.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(myIntent);
							} else if (app.getContentMode().equals("10")) {
								app.setContentMode("10");
								Intent myIntent = new Intent(activity, ProductView.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(myIntent);
							} else {
								app.setContentMode("1");
								Intent myIntent = new Intent(activity, ProductView.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(myIntent);
							}
						} else {
							// The activities of this task's affinity are closed first; the main
							// screen then starts with content mode "0" and portrait orientation.
							finishAffinity();
							app.setContentMode("0");
							MfdcApp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							Intent frontIntent = new Intent(context, NavigationMainActivity.class);
							startActivity(frontIntent);
						}
						// Reached on both routing branches, so this screen closes whichever one
						// ran.
						finish();
					} else if (action == 1) {
						retryNewPayment();
					}
				} catch (Exception e) {}
			}
			@Override public void onPostExecute() {
				progressDialog.dismiss();
			}
			@Override public void onPreExecute() {
				// Cancelling is turned off so the user cannot dismiss the dialog while the task
				// runs; onPostExecute dismisses it.
				progressDialog = ProgressDialogFactory.createProgressDialog(context);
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
	/**
	 * Makes two SOAP calls on one transport: ReadSubscriptionStatus for the device, then
	 * OrderStatus for the stored phone, device, order and product code. Only the first response is
	 * parsed into app state.
	 */
	void fetchSubscriptionStatus() {
		String responseString = "";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "ReadSubscriptionStatus");
			request.addProperty("did", app.getDeviceID());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			// Tells ksoap2 to serialize for a .NET ASMX service; the namespace and SOAP action
			// strings must match the service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE("https://www.app-backend.example/Activation.asmx", MfdcApp.timeoutMillis);
			transport.debug = true;
			transport.call("http://tempuri.org/ReadSubscriptionStatus", envelope);
			// The response text is wrapped in braces to form a JSON object that holds the
			// "resultCount" and "result" arrays parsed below.
			responseString = "{" + envelope.getResponse().toString() + "}";
			SoapObject orderRequest = new SoapObject("http://tempuri.org/", "OrderStatus");
			orderRequest.addProperty("RMN", app.getPhoneNumber());
			orderRequest.addProperty("Deviceid", app.getDeviceID());
			orderRequest.addProperty("orderID", app.getOrderId());
			orderRequest.addProperty("ProductCode", app.getProductCode());
			// Reuses the same envelope and transport; the OrderStatus response is read but its
			// value is not kept.
			envelope.setOutputSoapObject(orderRequest);
			transport.debug = true;
			transport.call("http://tempuri.org/OrderStatus", envelope);
			envelope.getResponse().toString();
			transport.getServiceConnection().disconnect();
			if (!TextUtils.isEmpty(responseString) && !responseString.equals("") && !responseString.equals("programempty")) {
				JSONObject obj = new JSONObject(responseString);
				// Only the first element of each array is used.
				JSONObject resultCount = obj.getJSONArray("resultCount").getJSONObject(0);
				JSONObject programObject = obj.getJSONArray("result").getJSONObject(0);
				// On "Ok", device name becomes "0" and pending action takes the subscription type.
				// Otherwise device name is "1" and pending action is "0". Phone number and
				// trackingFlag are stored in both cases.
				if (resultCount.getString("status").equals("Ok")) {
					app.setDeviceName("0");
					app.setPendingAction(programObject.getString("subscriptiontype"));
					app.setPhoneNumber(programObject.getString("phoneNo"));
					app.setCategoryId(programObject.getString("trackingFlag"));
				} else {
					app.setDeviceName("1");
					app.setPendingAction("0");
					app.setPhoneNumber(programObject.getString("phoneNo"));
					app.setCategoryId(programObject.getString("trackingFlag"));
				}
			} else if (responseString.equals("programempty") || responseString.equals("") || TextUtils.isEmpty(responseString)) {
				fetchSubscriptionStatus();
			}
		} catch (Exception e) {
		}
	}
}
