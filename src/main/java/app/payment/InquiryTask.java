/*
 * Builds an encrypted order-status inquiry for a payment request, posts it with Volley and reports
 * the decoded result through an InquiryCallback. doInBackground assembles a JSON object holding
 * the private key, order id, merchant id, a checksum and the current time, and encrypts it with
 * CryptoUtil using the activity. sendRequest then queues it as a single form field named enc. The
 * response arrives later on Volley's delivery thread and is decrypted when it carries enc,
 * stripped of its XML wrapper and parsed. It is stored in the activity's transactionResponse
 * before the callback chooses between onRetry and onResponse.
 */
package app.payment;

import android.os.AsyncTask;

import com.airpay.airpaysdk_simplifiedotp.AirpayActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import callback.InquiryCallback;
import model.PaymentRequest;
import util.ChecksumUtil;
import util.CryptoUtil;
import util.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *
 * convert json payload to encrypted string and send as POST request to the endpoint
 *
 * */
public class InquiryTask extends AsyncTask<Void, Void, Byte> {

    private PaymentRequest request;
    private String endpoint;
    private AirpayActivity activity;
    private InquiryCallback callback;
    /**
     * Number of inquiries already made for this order, as supplied by the caller; it is only read
     * here, never changed.
     */
    private int retryCount;

    public InquiryTask(PaymentRequest request, String ENDPOINT, AirpayActivity activity, InquiryCallback callback, int retryCount) {
        this.request = request;
        this.endpoint = ENDPOINT;
        this.activity = activity;
        this.callback = callback;
        this.retryCount = retryCount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Byte doInBackground(Void... voids) {
        String checksum, datetime;
        String negEndpoint = endpoint;
        try {
            Date calendar = new Date();
            // The fixed layout dd/MM/yyyy HH:mm:ss is 19 characters long, which the substring
            // below relies on; it is formatted in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            datetime = formatter.format(calendar);
            // Index 6 is where the four-digit year starts, so this keeps the year, a space and the
            // time, 13 characters in all; the checksum input therefore changes every second.
            String year = datetime.substring(6);

            // Checksum input is the private key, order id, merchant id and that 13-character tail,
            // joined with no separators; the same datetime string is sent beside it.
            checksum = ChecksumUtil.generate(request.getPrivateKey() + request.getOrderId() + request.getMerchantId() + year, 1);
            List<NameValuePair> data = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("privatekey", request.getPrivateKey());
            jsonObject.put("orderid", request.getOrderId());
            jsonObject.put("mercid", request.getMerchantId());
            jsonObject.put("checksum", checksum);
            jsonObject.put("datetime", datetime);

            // The whole JSON text is encrypted as one string and becomes the only form field, enc.
            String enc = CryptoUtil.encrypt(jsonObject.toString(), activity);
            data.add(new BasicNameValuePair("enc", enc));
            sendRequest(negEndpoint, data);

        } catch (Exception e) {
            // failures while building the request are ignored
        }

        return null;
    }

    private void sendRequest(String url, final List<NameValuePair> data) {
        // A new RequestQueue is created on every call, and Volley starts its threads at creation.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // A null or empty body reaches no callback, and a body that is not a
                            // JSON object makes the JSONObject constructor throw, also ending
                            // without a callback.
                            if (s != null && s.length() > 0) {
                                JSONObject jsonObject = new JSONObject(s);
                                String result;
                                if (jsonObject.has("enc")) {
                                    result = CryptoUtil.decrypt(jsonObject.getString("enc"), activity);
                                } else {
                                    result = s;
                                }

                                // These are exact, case-sensitive replacements, so ResponseParser
                                // receives only the inner elements; a declaration written any
                                // other way stays in the text.
                                result = result.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                                result = result.replace("<RESPONSE>", "");
                                result = result.replace("</RESPONSE>", "");
                                ResponseParser inquiryParser = new ResponseParser(result);
                                inquiryParser.parse();
                                activity.transactionResponse = inquiryParser.getResponse();
                                if (activity.transactionResponse != null) {
                                    // status 503 asks for another inquiry, up to three attempts
                                    if (activity.transactionResponse.getStatus() != null && activity.transactionResponse.getStatus().equalsIgnoreCase("503") && retryCount < 3) {
                                        callback.onRetry();
                                    } else {
                                        callback.onResponse(activity.transactionResponse);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-T813 Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/62.0.3202.84 Safari/537.36");
                headers.put("Upgrade-Insecure-Requests", "1");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body; turning the list into a map
                // keeps only the last value of a repeated name.
                Map<String, String> params = new HashMap<>();
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    NameValuePair pair = data.get(i);
                    params.put(pair.getName(), pair.getValue());
                }
                return params;
            }
        };

        // 30-second timeout, zero Volley-level retries and a backoff multiplier of 1, so each call
        // makes one attempt; within this class, a repeat inquiry comes only through onRetry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onPostExecute(Byte aByte) {

    }
}
