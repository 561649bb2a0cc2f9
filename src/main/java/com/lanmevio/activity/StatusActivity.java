/*
 * Shows the outcome of a payment and reports it to the server. onCreate reads the transaction
 * values from the launching intent, fills the text views, then runs StatusTask with step 1, which
 * calls verifyPayment off the UI thread. Close and Back set step to 2 and run StatusTask again,
 * which opens the player or ProductView and finishes this screen. The step field is the shared
 * state that decides what each StatusTask run does.
 */
package com.lanmevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmevio.MFDCPlayer;
import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.films.ServerClient;
import app.films.ProgressDialogFactory;

public class StatusActivity extends AppCompatActivity {

    Activity activity = this;
    final Context context = this;
    /**
     * Chooses what StatusTask does: 1 reports the result to the server, 2 leaves the screen.
     */
    private int step = 0;
    // repeated reports after an answer other than "ok", at most three
    private int verifyRetries = 0;
    private MfdcApp app;
    ServerClient serverClient=new ServerClient();
    private String orderId="", productCode="", did="", paymentMode="", paymentKey="", merchantCode=""
            ,amount="", txnStatus="", filmName="";
    private Intent launchIntent;

    private TextView amountText, orderIdText, txnIdText, statusText, dateText;

    private Button closeButton;
    protected ProgressDialog progressDialog;

    /**
     * Called from StatusTask's background thread. Every value is URL-encoded, and only a 200
     * response code is examined, so any other code ends without a retry. Since verifyRetries is a
     * field incremented before the recursive call, a server that never answers "ok" gets four
     * requests in total.
     */
    public void verifyPayment(String txnStatus,String orderId,String filmName,String did,String pcode) {
        String response;
        response = serverClient.request("ccavenuetrx/ccavenue_status.aspx?status=" + Uri.encode(txnStatus) + "&filmname="+Uri.encode(filmName)+"&did=" + Uri.encode(did)+"&pcode="+Uri.encode(pcode)+"&orderId="+Uri.encode(orderId));
        if (ServerClient.lastResponseCode.equals("200")){
            if (!(response.equals("ok")) && ++verifyRetries <= 3) {
                // retry with the activity's own status and product code, up to three times, until the server acknowledges
                verifyPayment(this.txnStatus,orderId,filmName,did,productCode);
            }
        }
    }

    /**
     * Shows a blocking dialog, runs the step chosen by the step field in doInBackground, and
     * dismisses the dialog in onPostExecute.
     */
    private class StatusTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFactory.createProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither Back nor an outside tap can close the dialog while the step runs.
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
                // wait needs the monitor of the object it is called on, so this lock on the task
                // itself is what lets wait(10) run without an IllegalMonitorStateException.
                synchronized (this) {
                    try {
                        if (step == 2) {
                            // Content modes "2" and "3" return to the player and reset the mode to
                            // "0"; any other mode brings ProductView to the front, reusing an
                            // instance already in the task.
                            if ((app.getContentMode().equals("2")) || (app.getContentMode().equals("3")))
                            {
                                app.setContentMode("0");
                                Intent i = new Intent(context, MFDCPlayer.class);
                                startActivity(i);
                            }
                            else
                            {
                                Intent i = new Intent(context, ProductView.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(i);
                            }
                            activity.finish();
                        } else if (step == 1) {
                            verifyPayment(txnStatus, orderId, filmName, did, productCode);
                        }
                    } catch (Exception ex) {
                    }
                    // Runs even when the step threw, because that exception is dropped above; five
                    // 10 ms waits keep the dialog up for at least about 50 ms.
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

    @Override
    public void onBackPressed() {
        // Back works as Close: the task routes onward and finishes this screen.
        step = 2;
        new StatusTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        app = (MfdcApp) this.context.getApplicationContext();
        launchIntent = getIntent();

        amountText = (TextView) findViewById(R.id.txt_amount_input);
        orderIdText = (TextView) findViewById(R.id.txt_order_input);
        txnIdText = (TextView) findViewById(R.id.txt_TXNID_input);
        statusText = (TextView) findViewById(R.id.txt_txn_status_input);
        dateText = (TextView) findViewById(R.id.txt_dateorder_input);
        closeButton = (Button) findViewById(R.id.close_bottun);

        // WebViewActivity supplies all six of these keys when it starts this screen.
        orderId = launchIntent.getExtras().getString("ORDER_ID");
        amount = launchIntent.getExtras().getString("TXN_AMOUNT");
        txnStatus = launchIntent.getExtras().getString("TxnStatus");
        did = launchIntent.getExtras().getString("DID");
        productCode = launchIntent.getExtras().getString("PCODE");
        filmName= launchIntent.getExtras().getString("FilmName");

        orderIdText.setText(orderId);
        statusText.setText(txnStatus);
        amountText.setText(amount);
        // The date shown is the device's time when this screen was created, not a time sent with
        // the transaction.
        Date systemTime = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String formattedDate = simpleDateFormat.format(systemTime);
        dateText.setText(formattedDate);
        // For example, device id "A1" and product code "P9" show as "A1:P9".
        txnIdText.setText(did + ':'+productCode);

        if (!(txnStatus.equals("success"))){
            Toast.makeText(context, txnStatus, Toast.LENGTH_SHORT).show();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step = 2;
                new StatusTask().execute();

            }
        });
        // The report runs on every creation of the screen.
        step = 1;
        new StatusTask().execute();
    }
}
