/*
 * Lets this device pay for a purchase on behalf of another device: a QR scan fills the target's
 * device ID, mobile number, order ID, amount, product code, product name and a days-or-"NA" value,
 * and Pay Now runs the payment in a BackgroundTask. startPayment sets the content mode from the
 * scanned order ID, then either places a film order or submits a subscription through
 * ServerClient, checking its static lastResponseCode after each request. On success it opens
 * CallPaytmGateway with the order ID, device ID, amount and product code. Scanned values sit in
 * static fields shared by all instances, and the app's image-URL slot carries the subscription
 * days.
 */
package com.lanmevio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Random;

import app.films.BackgroundTask;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;

public class Pay_For_Other_Device extends AppCompatActivity implements View.OnClickListener {
    private TextView deviceIdView;
    private TextView orderIdView;
    private TextView productNameView;
    private TextView amountView;
    private TextView mobileNumberView;
    private Button scanButton;
    private Button payButton;
    /**
     * Static, so values persist across activity instances until the next scan overwrites them.
     */
    private static String orderId = "";
    private static String mobileNumber = "";
    private static String deviceId = "";
    private static String amount="";
    private static String filmName = "";
    private static String productCode = "";
    public Toolbar toolbar;
    final Context context = this;
    /**
     * Set to 1 by Pay Now; doInBackground runs the payment only in that state.
     */
    private int paymentState = 0;
    private int retryCount = 0;
    private MfdcApp app;
    ServerClient api = new ServerClient();
    protected ProgressDialog progressDialog;

    /**
     * Asks the server for a number tied to device, phone and film, multiplies it by a random
     * seven-digit number and appends that number. Server reply 12 and random 1234567 give
     * 14814804, so the key is "148148041234567". A non-numeric reply or failed request returns "",
     * and a large reply can overflow the long product silently.
     */
    private String generateKey(String filmName) {
        String key = "";
        try {
            String baseInfo = api.request("authenticationApi.aspx?rid=registration&did=" + deviceId + "&phoneno=" + mobileNumber + "&filmName=" + filmName);
            long encoded = Long.parseLong(baseInfo);
            long randomNumber = Long.parseLong(randomNumber());
            long encodedPassword = encoded * randomNumber;
            key = String.valueOf(encodedPassword);
            key = key + String.valueOf(randomNumber);
        } catch (Exception ex) {

        }
        return key;
    }

    private String randomNumber() {

        Random random = new Random();
        // nextInt(9000000) yields 0 to 8999999, so the result is always 1000000 to 9999999, seven
        // digits, which makes the last seven characters of every key the random factor.
        int number = random.nextInt((9999999 - 1000000) + 1) + 1000000;
        return String.valueOf(number);


    }
    public void startPayment(){
        String pinOrderId = "";
        // "PGL" is tested before "PG" because it also contains "PG"; only the branch for IDs
        // without "PG" fetches a new order ID, so the others leave pinOrderId empty.
        if(orderId.contains("PGL")) {
            app.setContentMode("1");
        }
        else if(!orderId.contains("PG")) {
            pinOrderId = api.request("Api_GenerateSubscriptionOrderID.aspx?rid=" + productCode + "&did=" + deviceId);
        }
        else{
            app.setContentMode("0");
        }
        app.setPhoneNumber(mobileNumber);
        // "NA" in the days slot marks a film purchase; any other value is sent as the subscription
        // days.
        if("NA".equals(app.getImageUrl())){
            placeOrder();
        }
        else {
            submitSubscription(pinOrderId);
            // lastResponseCode here reflects the last request made inside submitSubscription.
            if(ServerClient.lastResponseCode.equals("200") && true){
                Intent intent = new Intent(context, CallPaytmGateway.class);
                intent.putExtra("ORDER_ID", pinOrderId);
                intent.putExtra("CUST_ID", deviceId);
                intent.putExtra("TXN_AMOUNT", amount);
                intent.putExtra("PCODE", productCode);
                startActivity(intent);
            }
        }
    }
    /**
     * Gets a key, then an order ID for the current content mode; IDs containing PGL, PG, BSUB or
     * TSUB are accepted. A PGL or PG ID registers the payment, and an "ok" reply opens the
     * gateway. A non-200 response recurses with no limit, and an accepted ID without "PG" matches
     * neither branch, so nothing further happens.
     */
    public void placeOrder() {
        String key   = generateKey(filmName);
        String pinOrderId = api.request("api_GenerateOrderID.aspx?rid=" + app.getContentMode());
        if (ServerClient.lastResponseCode.equals("200") && (pinOrderId.contains("PGL") || pinOrderId.contains("PG")|| pinOrderId.contains("BSUB")|| pinOrderId.contains("TSUB")) && true) {
            // Checked before the "PG" branch, since every PGL ID also contains "PG".
            if (pinOrderId.contains("PGL") && true) {
                String status = api.request("api_newpayment.aspx?rid=" + "mobiletheater" + "&did=" + deviceId + "&phoneno=" + mobileNumber + "&approvemode=Online&filmname=" + filmName + "&pcode=" + productCode + "&rate=" + amount + "&key=" + key + "&orderid=" + pinOrderId);
                if (ServerClient.lastResponseCode.equals("200") && true) {
                    if (status.equals("ok")) {
                        Intent intent = new Intent(context, CallPaytmGateway.class);
                        intent.putExtra("ORDER_ID", pinOrderId);
                        intent.putExtra("CUST_ID", deviceId);
                        intent.putExtra("TXN_AMOUNT", amount);
                        intent.putExtra("PCODE", productCode);
                        context.startActivity(intent);
                    }
                } else {
                    placeOrder();
                }
            } else if (pinOrderId.contains("PG") && true) {
                String status = api.request("api_newpayment.aspx?rid=onlinedeviceRegistration&did=" + deviceId + "&phoneno=" + mobileNumber + "&approvemode=Online&filmname=" + filmName + "&key=" + key + "&orderid=" + pinOrderId + "&pcode=" + productCode + "&rate=" + amount);
                if (ServerClient.lastResponseCode.equals("200") && true) {
                    if (status.equals("ok")) {
                        Intent intent = new Intent(context, CallPaytmGateway.class);
                        intent.putExtra("ORDER_ID", pinOrderId);
                        intent.putExtra("CUST_ID", deviceId);
                        intent.putExtra("TXN_AMOUNT", amount);
                        intent.putExtra("PCODE", productCode);
                        context.startActivity(intent);
                    }
                } else {
                    placeOrder();
                }
            }
        } else {
            // Recursion happens before the toast, so the toast appears only after a nested attempt
            // returns.
            placeOrder();
            Toast.makeText(context, "Server Busy, Try Again", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a non-cancelable progress dialog, runs startPayment when paymentState is 1, then
     * dismisses the dialog; exceptions from the payment flow are swallowed.
     */
    void runPaymentTask(){
        new BackgroundTask(Pay_For_Other_Device.this){

            //perform any action you want before time consuming task e.g showing progress dialog
            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                // A freshly created dialog is not showing yet, so this dismiss normally does
                // nothing before the show below.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Dialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.show();
                }

            }
            //the time consuming task runs here
            @Override
            public void doInBackground() {
                try {
                    if (paymentState == 1) {
                        startPayment();
                    } else if (paymentState != 1000) {

                    }
                }
                catch (Exception ex){

                }
            }

            //perform any UI operation after time consuming task e.g hiding progress dialog
            @Override
            public void onPostExecute() {
                progressDialog.dismiss();

            }

        }.execute();
    }
    /**
     * Registers the subscription with a key made from a fixed name and the scanned days. When the
     * server answers 200 but not "ok", it recurses with no limit; any other response code returns
     * without a retry.
     */
    void submitSubscription(String pinOrderId) {
        String key = generateKey("SubScriptionRequest");
        String status = api.request("api_newpayment.aspx?rid=SUB&did=" + deviceId + "&phoneno=" + mobileNumber + "&approvemode=Online&filmname=" + filmName + "&pcode=" + productCode + "&rate=" + amount + "&key=" + key + "&orderid=" + pinOrderId + "&days=" + app.getImageUrl());
        if (ServerClient.lastResponseCode.equals("200") && !status.equals("ok")) {
            submitSubscription(pinOrderId);
        }
    }
    /**
     * The scan must hold seven comma-separated fields: device ID, mobile number, order ID, amount,
     * product code, product name and days, such as "D1,98765,PG12,100,P5,Film,30". Too few fields
     * throw inside the try after some views are set, so the static fields are not updated; a
     * cancelled scan's null contents are caught the same way.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String text = scanResult.getContents();
            String format = scanResult.getFormatName();
            try {
                String[] fields = text.split(",");
                deviceIdView.setText(fields[0]);
                mobileNumberView.setText(fields[1]);
                orderIdView.setText(fields[2]);
                amountView.setText(fields[3]);
                productCode = fields[4];
                productNameView.setText(fields[5]);
                app.setImageUrl(fields[6]);
                // Static values are copied from the views only after all seven fields parsed, so a
                // partial scan never changes them.
                deviceId = deviceIdView.getText().toString();
                mobileNumber = mobileNumberView.getText().toString();
                orderId = orderIdView.getText().toString();
                amount = amountView.getText().toString();
                filmName = productNameView.getText().toString();
            } catch (Exception ex) {

            }

        } else {
            Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.scan_button) {
            IntentIntegrator sIntegrator = new IntentIntegrator(this);
            sIntegrator.initiateScan();
        }
        else if(v.getId() == R.id.pay_now) {
            // Marks the state before the task starts, so doInBackground sees 1 and runs
            // startPayment.
            paymentState = 1;
            runPaymentTask();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_for_other_device);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        app = (MfdcApp) context.getApplicationContext();

        // Both buttons route to onClick, which tells them apart by view ID.
        scanButton = (Button) findViewById(R.id.scan_button);
        payButton = (Button) findViewById(R.id.pay_now);
        deviceIdView = (TextView) findViewById(R.id.textValue_DeviceID);
        orderIdView = (TextView) findViewById(R.id.textValue_TempOrderID);
        productNameView = (TextView) findViewById(R.id.textValue_ProductName);
        amountView = (TextView) findViewById(R.id.textValue_Amt);
        mobileNumberView = (TextView) findViewById(R.id.textValue_RMN);
        scanButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }
}
