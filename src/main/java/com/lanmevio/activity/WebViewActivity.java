/*
 * Runs a card payment inside a WebView and hands the result to StatusActivity. onCreate calls
 * startPayment, which POSTs the access code and order id to a URL from the intent; a usable reply
 * is kept in the response field and starts PaymentTask. PaymentTask encrypts the amount and
 * currency with that reply on a background thread, then on the UI thread posts a form with the
 * encrypted value to the payment gateway. When the gateway's response-handler page loads, injected
 * JavaScript passes its HTML to processHTML, which maps it to a status, starts StatusActivity and
 * closes this screen. Back runs ExitTask instead, returning to ProductView.
 */
package com.lanmevio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import payment.LoadingOverlay;
import payment.Crypto;
import payment.RequestParams;

import app.films.ProgressDialogFactory;

public class WebViewActivity extends AppCompatActivity {
    final Context context = this;
    private Intent requestIntent;
    private String response;
    protected ProgressDialog progressDialog;

    /**
     * Static, so every instance of this activity shares it; PaymentTask writes it on a background
     * thread and onPostExecute reads it into the enc_val field.
     */
    private static String encResponse = "";
    private MfdcApp app;
    /**
     * Set to 1 only by onBackPressed, which makes ExitTask leave for ProductView.
     */
    private int step=0;
    public Toolbar toolbar;

    /**
     * Volley calls both listeners on the main thread, so the overlay and dialog calls inside them
     * are allowed there.
     */
    public void startPayment(String accessCode,String orderId){
        LoadingOverlay.show(WebViewActivity.this, "Loading...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestIntent.getStringExtra("rsa_key_url"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String reply) {
                        // Dismiss LoadingOverlay
                        LoadingOverlay.dismiss();
                        if(reply!=null && !reply.equals("")){
                            //processing response
                            String[] replyParts = reply.split("<!DOCTYPE html>");
                            // to set response
                            response = replyParts[0];
                            // Only the text before the first "<!DOCTYPE html>" is kept, so
                            // "abc<!DOCTYPE html>..." gives "abc"; a reply carrying "!ERROR!" goes
                            // to showError, and its OK button ends the screen without starting
                            // payment.
                            if(!(response.contains("!ERROR!")))
                                new PaymentTask().execute();
                            else
                                showError(response);
                        }else{
                            // to set default response
                            showError("No response");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request only removes the overlay, so no payment page is loaded
                        // and no dialog appears.
                        LoadingOverlay.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("access_code",accessCode);
                params.put("order_id",orderId);
                return params;
            }
        };

        // Each attempt may wait up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is built on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(WebViewActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * In Java source "\\\n" is the regex backslash-newline, which matches a newline, so "bad\nkey"
     * is shown as "badkey". Pressing OK finishes this activity.
     */
    public void showError(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error!!!");
        if(msg.contains("\n"))
            msg = msg.replaceAll("\\\n","");

        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    /*OnBackPressed*/
    @Override
    public void onBackPressed() {
        // Back is routed through ExitTask instead of the default, so the user lands on
        // ProductView.
        step = 1;
        new ExitTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        app = (MfdcApp) this.context.getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*Getting intent which is used to call webView*/
        requestIntent = getIntent();
        startPayment(requestIntent.getStringExtra("access_code"),requestIntent.getStringExtra("order_id"));
    }

    /*Checking the response of the param list and send the request*/
    private class PaymentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Encryption happens only when the response is non-empty and has no "ERROR" anywhere,
            // a wider test than the "!ERROR!" check in startPayment; otherwise encResponse keeps
            // its earlier value, which is "" until a first success.
            if(!RequestParams.orEmpty(response).equals("") && RequestParams.orEmpty(response).toString().indexOf("ERROR")==-1){
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(RequestParams.formatParam("amount", requestIntent.getStringExtra("amount")));
                vEncVal.append(RequestParams.formatParam("currency", requestIntent.getStringExtra("currency")));
                // The joined amount and currency text loses its final character before
                // Crypto.encrypt receives it together with the response text; the result becomes
                // enc_val.
                encResponse = Crypto.encrypt(vEncVal.substring(0, vEncVal.length() - 1), response);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Display LoadingOverlay
            LoadingOverlay.show(WebViewActivity.this, "Loading...");
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground has set encResponse, so the WebView can
            // be configured and the form posted here.
            super.onPostExecute(result);

            LoadingOverlay.dismiss();

            /*Getting the webview resource*/
            final WebView webview = (WebView) findViewById(R.id.webview);

            /*initiating the webview*/
            webview.getSettings().setJavaScriptEnabled(true);

            /*interface receiving the result page HTML from JavaScript*/
            class MyJavaScriptInterface {
                /**
                 * Called by the injected script on the WebView's JavaBridge thread. The words are
                 * tested in order and the first match wins: a page holding both "Failure" and
                 * "Success" yields "cc_decl", and a page with none of the three yields
                 * "cc_unknown".
                 */
                @SuppressWarnings("unused")
                @JavascriptInterface
                public void processHTML(String html) {
                    String status = "cc_unknown";
                    if (html.indexOf("Failure") != -1) {
                        status = "cc_decl";
                    } else if (html.indexOf("Success") != -1) {
                        status = "success";
                    } else if (html.indexOf("Aborted") != -1) {
                        status = "cc_cancel";
                    }

                    /*calling status activity and post the response of the current transaction*/
                    Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
                    // These keys are the ones StatusActivity reads in onCreate; DID comes from the
                    // app object, not from the incoming intent.
                    intent.putExtra("ORDER_ID", requestIntent.getStringExtra("order_id"));
                    intent.putExtra("TXN_AMOUNT", requestIntent.getStringExtra("amount"));
                    intent.putExtra("TxnStatus", status);
                    intent.putExtra("PCODE", requestIntent.getStringExtra("PCODE"));
                    intent.putExtra("DID",  app.getDeviceID());
                    intent.putExtra("FilmName",requestIntent.getStringExtra("FilmName"));
                    startActivity(intent);

                    /*tackling the web view, on the UI thread: this runs on the JavaBridge thread*/
                    runOnUiThread(() -> {
                        webview.loadUrl("about:blank");
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity, while StatusActivity, started just above, stays open.
                        finishAffinity();
                    });
                }
            }
            // The name "HTMLOUT" must match the one the script in onPageFinished calls.
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            /*new about web view client*/
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Every page load, including redirects inside the payment flow, shows the
                    // overlay again, and onPageFinished hides it.
                    LoadingOverlay.show(WebViewActivity.this, "Loading...");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    LoadingOverlay.dismiss();

                    // Only a URL containing the response-handler path sends the document's html
                    // innerHTML, wrapped in head tags, to processHTML.
                    if (url.indexOf("/ccavResponseHandler.aspx")!= -1) {
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }
            });

            // Builds a URL-encoded form body; the phone number and device id are appended without
            // encoding, and the delivery fields repeat the billing extras.
            String postData="";
            try {
                postData = "";
                postData += "access_code=" + URLEncoder.encode(requestIntent.getStringExtra("access_code"),"UTF-8") ;
                postData += "&merchant_id=" + URLEncoder.encode(requestIntent.getStringExtra("merchant_id"),"UTF-8") ;
                postData += "&order_id=" + URLEncoder.encode(requestIntent.getStringExtra("order_id"),"UTF-8") ;
                postData += "&redirect_url=" + URLEncoder.encode(requestIntent.getStringExtra("redirect_url"),"UTF-8") ;
                postData += "&cancel_url=" + URLEncoder.encode(requestIntent.getStringExtra("cancel_url"),"UTF-8") ;
                postData += "&enc_val=" + URLEncoder.encode(encResponse,"UTF-8") ;
                postData += "&billing_tel=" + app.getPhoneNumber();
                postData += "&customer_identifier=" + app.getDeviceID();
                postData +=  "&billing_name=" + URLEncoder.encode(requestIntent.getStringExtra("billing_name"),"UTF-8") + "&billing_state=" + URLEncoder.encode(requestIntent.getStringExtra("billing_state"),"UTF-8") + "&billing_country=" + URLEncoder.encode(requestIntent.getStringExtra("billing_country"),"UTF-8") + "&billing_city=" + URLEncoder.encode(requestIntent.getStringExtra("billing_city"),"UTF-8") + "&billing_email=" + URLEncoder.encode(requestIntent.getStringExtra("billing_email"),"UTF-8") + "&billing_zip=" + URLEncoder.encode(requestIntent.getStringExtra("billing_zip"),"UTF-8") + "&billing_address=" + URLEncoder.encode(requestIntent.getStringExtra("billing_address"),"UTF-8");
                postData +=  "&delivery_tel=" + app.getPhoneNumber();
                postData +=  "&delivery_name=" + URLEncoder.encode(requestIntent.getStringExtra("billing_name"),"UTF-8");
                postData +=  "&delivery_state=" + URLEncoder.encode(requestIntent.getStringExtra("billing_state"),"UTF-8");
                postData +=  "&delivery_country=" + URLEncoder.encode(requestIntent.getStringExtra("billing_country"),"UTF-8");
                postData +=  "&delivery_city=" + URLEncoder.encode(requestIntent.getStringExtra("billing_city"),"UTF-8");
                postData +=  "&delivery_zip=" + URLEncoder.encode(requestIntent.getStringExtra("billing_zip"),"UTF-8");
                postData +=  "&delivery_address=" + URLEncoder.encode(requestIntent.getStringExtra("billing_address"),"UTF-8");

                // String.getBytes() converts the body with the platform default charset before the
                // POST.
                webview.postUrl("https://secure.ccavenue.com/transaction/initTrans", postData.getBytes());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like StatusTask in StatusActivity: a dialog that cannot be cancelled, the step work in
     * doInBackground, then five 10 ms waits under the task's own lock, which wait requires.
     */
    private class ExitTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFactory.createProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }
        protected Void doInBackground(Void... voids) {

            try {
                synchronized (this) {
                    try {
                        // Exceptions here are dropped, so the short pause below still runs before
                        // the dialog is dismissed.
                        if (step == 1) {
                            Intent i = new Intent(context, ProductView.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(i);
                            finish();
                        }
                    } catch (Exception ex) {
                    }
                    for (int loop = 0; loop <= 4; loop++) {
                        wait(10);
                        publishProgress((loop + 1) * 25);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
