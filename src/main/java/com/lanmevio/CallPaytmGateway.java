/*
 * Runs one payment for an order in two rounds that share the instance's fields and the mode flag.
 * onCreate reads the order from the starting intent, sets mode 1 and starts runPaymentFlow, which
 * fetches a checksum in the background and then hands the signed parameters to the Paytm PG SDK.
 * When the SDK reports a response, mode 2 reruns the same task to ask a SOAP service for the order
 * status, and then opens PaymentStatus with the result. Cancel and back also open PaymentStatus,
 * with cancel values filled in locally.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import util.ActivityTask;
import util.ChecksumClient;
import app.films.ProgressDialogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;


public class CallPaytmGateway extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    String custId = "";
    String orderId = "";
    String merchantId = "YOUR_MERCHANT_ID";
    String txnAmount = "";
    String adId = "";

    String checksumUrl = "https://service.example/androidCheckSum/GenerateChecksum.aspx";
    String verifyUrl = "https://service.example/androidCheckSum/VerifyChecksum.aspx";

    String checksumHash = "";
    Activity activity = this;
    final Context context = this;
    String txnStatus = "";
    String responseOrderId = "";
    String txnId = "";
    String respMsg = "";
    String responseAmount = "";
    private MfdcApp app;

    /**
     * Selects what runPaymentFlow does: 1 gets a checksum and starts the payment, 2 loads the
     * order status, and 0 means idle; each branch in onPostExecute resets it to 0.
     */
    private int mode = 0;
    String statusResponse = "";
    // repeated asks after an unusable answer, at most three
    private int statusRetries = 0;

    // Asks again for the order status, up to three times, until a usable response arrives
    void loadOrderStatus() {
        try {
            statusResponse = fetchOrderStatus();

            // An empty answer, including the empty string that fetchOrderStatus returns after any
            // failure, counts as unusable. Since the counter starts at 0 and is checked after
            // incrementing, at most four calls are made in all.
            if (TextUtils.isEmpty(statusResponse) || statusResponse.equals("") || statusResponse.equals("programempty")) {
                if (++statusRetries <= 3) loadOrderStatus();
            } else {
                JSONObject obj = new JSONObject(statusResponse);
                JSONArray jResult = obj.getJSONArray("result");
                if (jResult.length() > 0) {
                    JSONObject object = jResult.getJSONObject(0);
                    responseOrderId = object.getString("ORDER_ID");
                    txnId = object.getString("TXNID");
                    respMsg = object.getString("RespMsg");
                    // The amount comes from the app's stored price, set in the mode 1 branch of
                    // onPostExecute, not from the status response.
                    responseAmount = app.getPrice();
                    txnStatus = object.getString("TxnStatus");
                }
            }
        } catch (Exception e) {
            // A JSON error, such as a missing "result" array or a missing key, is retried the same
            // way and uses the same counter.
            if (++statusRetries <= 3) loadOrderStatus();
        }
    }

    // Calls the OrderStatus SOAP service; the response is wrapped in braces to form a JSON object
    String fetchOrderStatus() {
        String returnHash = "";
        String nameSpace = "http://tempuri.org/";
        String methodName = "OrderStatus";
        try {
            SoapObject request = new SoapObject(nameSpace, methodName);
            request.addProperty("RMN", app.getPhoneNumber());
            request.addProperty("Deviceid", app.getDeviceID());
            request.addProperty("orderID", app.getOrderId());
            request.addProperty("ProductCode", app.getProductCode());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.service.example/Activation.asmx", MfdcApp.timeoutMillis);
            androidHttpTransport.debug = true;
            androidHttpTransport.call("http://tempuri.org/OrderStatus", envelope);
            // The wrapping braces turn the returned body into a JSON object that loadOrderStatus
            // reads through its "result" array. If an exception is thrown before this line, "" is
            // returned.
            returnHash = "{" + envelope.getResponse().toString() + "}";
            androidHttpTransport.getServiceConnection().disconnect();
        } catch (Exception e) {
        }
        return returnHash;
    }

    /**
     * Both rounds go through this one task, and getMode chooses the branch in the background step
     * and again in onPostExecute. Mode must be set before each call.
     */
    void runPaymentFlow() {
        new ActivityTask(activity) {
            private ProgressDialog progressDialog = new ProgressDialog(CallPaytmGateway.this);

            @Override
            public String doInBackground() {
                if (getMode() == 1) {
                    ChecksumClient client = new ChecksumClient(CallPaytmGateway.this);
                    try {
                        JSONObject requestObject = new JSONObject();
                        requestObject.put("MID", merchantId);
                        requestObject.put("CUST_ID", custId);
                        requestObject.put("ORDER_ID", orderId);
                        requestObject.put("TXN_AMOUNT", txnAmount);
                        requestObject.put("CHANNEL_ID", "WAP");
                        requestObject.put("WEBSITE", "WEBPROD");
                        requestObject.put("CALLBACK_URL", verifyUrl);
                        requestObject.put("INDUSTRY_TYPE_ID", "Retail109");
                        requestObject.put("MOBILE_NO", getApp().getPhoneNumber());
                        // The request body is form-encoded by encodeParams. A null reply or one
                        // without CHECKSUMHASH leaves checksumHash empty, and the payment still
                        // starts with that empty hash.
                        JSONObject obj = client.makeRequest(checksumUrl, "POST", encodeParams(requestObject));
                        if (obj != null) {
                            checksumHash = obj.has("CHECKSUMHASH") ? obj.getString("CHECKSUMHASH") : "";
                        }
                    } catch (Exception e) {

                    }
                } else if (getMode() == 2) {
                    // This blocks the background step through all status retries, so onPostExecute
                    // reads the fields that loadOrderStatus filled or left unchanged.
                    loadOrderStatus();
                }
                // The returned value is the same in both modes; callers here use the shared fields
                // rather than this result.
                return checksumHash;
            }

            @Override
            public void onPostExecute() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (getMode() == 1) {
                    // Mode is cleared before the SDK starts, so the later onTransactionResponse
                    // begins from 0 and sets 2.
                    setMode(0);
                    PaytmPGService service = PaytmPGService.getProductionService();
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("MID", merchantId);
                    paramMap.put("ORDER_ID", orderId);
                    paramMap.put("CUST_ID", custId);
                    paramMap.put("CHANNEL_ID", "WAP");
                    paramMap.put("TXN_AMOUNT", txnAmount);
                    paramMap.put("WEBSITE", "WEBPROD");
                    // These keys and values match the checksum request above, because the hash was
                    // computed over those same parameters.
                    paramMap.put("CALLBACK_URL", verifyUrl);

                    paramMap.put("CHECKSUMHASH", checksumHash);
                    paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
                    paramMap.put("MOBILE_NO", getApp().getPhoneNumber());
                    PaytmOrder order = new PaytmOrder(paramMap);
                    // Order id, price and customer id are stored on the app so that the status
                    // round can send them to the service and report the amount.
                    getApp().setOrderId(orderId);
                    getApp().setPrice(txnAmount);
                    getApp().setDeviceId(custId);
                    service.initialize(order, null);
                    service.startPaymentTransaction(CallPaytmGateway.this, true, true, CallPaytmGateway.this);
                } else if (getMode() == 2) {
                    setMode(0);
                    Intent intentR = new Intent(context, PaymentStatus.class);
                    intentR.putExtra("ORDER_ID", responseOrderId);
                    intentR.putExtra("CUST_ID", getApp().getDeviceID());
                    intentR.putExtra("TXN_AMOUNT", responseAmount);
                    intentR.putExtra("TXNID", txnId);
                    intentR.putExtra("RespMsg", respMsg);
                    intentR.putExtra("MID", merchantId);
                    intentR.putExtra("TxnStatus", txnStatus);
                    CallPaytmGateway.this.startActivity(intentR);
                    CallPaytmGateway.this.finish();
                }
            }

            @Override
            public void onPreExecute() {
                // The factory dialog replaces the one created with the task, and it cannot be
                // cancelled, so the user cannot leave while a round is running.
                progressDialog = ProgressDialogFactory.createProgressDialog(CallPaytmGateway.this.context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (progressDialog != null)
                    progressDialog.show();
            }
        }.execute();
    }

    private int getMode() {
        return mode;
    }

    private void setMode(int value) {
        mode = value;
    }

    /**
     * Joins the keys in the order that keys() returns them as key=value pairs with "&". Both parts
     * are UTF-8 URL-encoded, for example {"MID":"a b","X":"1&2"} becomes MID=a+b&X=1%262. An empty
     * object yields "".
     */
    public String encodeParams(JSONObject requestObject) throws UnsupportedEncodingException, JSONException {
        StringBuilder encodedParams = new StringBuilder();
        Iterator<String> keys = requestObject.keys();
        boolean isFirst = true;
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = requestObject.get(key);
            if (isFirst)
                isFirst = false;
            else
                encodedParams.append("&");
            encodedParams.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return encodedParams.toString();
    }

    @Override
    public void onErrorLoadingWebPage(int errorCode, String message, String url) {
        Toast.makeText(getApplicationContext(), "Error on Transaction Laoding " + message + "," + url, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionCancel(String message, Bundle bundle) {
        Intent intent = new Intent(context, PaymentStatus.class);
        // Builds the cancel result from this screen's own fields, with an empty TXNID, because no
        // server lookup is made.
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("CUST_ID", app.getDeviceID());
        intent.putExtra("TXN_AMOUNT", txnAmount);
        intent.putExtra("TXNID", "");
        intent.putExtra("RespMsg", "Cancel By User");
        intent.putExtra("MID", merchantId);
        intent.putExtra("TxnStatus", "Cancel by User");
        startActivity(intent);
        finish();
    }

    @Override
    public void someUIErrorOccurred(String message) {
        Toast.makeText(getApplicationContext(), "Error on UI", Toast.LENGTH_LONG).show();
    }

    @Override
    public void networkNotAvailable() {
        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {
        try {
            // The SDK's bundle is not read. The outcome is fetched again from the status service
            // in mode 2, and PaymentStatus is opened from that data.
            setMode(2);
            runPaymentFlow();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void clientAuthenticationFailed(String message) {
        Toast.makeText(getApplicationContext(), "error:-" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // PaymentStatus is still started after the default back handling, with the same cancel
        // values as onTransactionCancel.
        super.onBackPressed();
        Intent intent = new Intent(context, PaymentStatus.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("CUST_ID", app.getDeviceID());
        intent.putExtra("TXN_AMOUNT", txnAmount);
        intent.putExtra("TXNID", "");
        intent.putExtra("RespMsg", "Cancel By User");
        intent.putExtra("MID", merchantId);
        intent.putExtra("TxnStatus", "Cancel by User");
        startActivity(intent);
        finish();
    }

    private MfdcApp getApp(){return app;}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_paytm_gateway);
        // app must be set here before runPaymentFlow, because both rounds and the callbacks read
        // it through getApp or app.
        app = (MfdcApp)context.getApplicationContext();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent startingIntent = getIntent();
        // permitAll lifts StrictMode's thread checks for the main thread, so network calls made on
        // it are not rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The starting intent must carry extras with ORDER_ID, CUST_ID, TXN_AMOUNT and PCODE.
        // getExtras() returning null would throw here.
        orderId = startingIntent.getExtras().getString("ORDER_ID");
        custId = startingIntent.getExtras().getString("CUST_ID");
        txnAmount = startingIntent.getExtras().getString("TXN_AMOUNT");
        adId = startingIntent.getExtras().getString("PCODE");
        // The product code is stored on the app because fetchOrderStatus sends it as ProductCode.
        app.setProductCode(adId);
        setMode(1);
        runPaymentFlow();
    }
}
