/*
 * Stand-in for the Airpay SDK's AirpayActivity (the SDK is not served; it is a billing service).
 * The real activity shows Airpay's payment page and then asks about the order; this one has no
 * page, so nothing can be paid through it. It takes the request that PaymentLauncher hands it
 * ("input_pass"), runs the app's InquiryTask for that order against the backend's inquiry page
 * (INQUIRY_URL), keeps the answer in transactionResponse (static, so the app reads it once it is
 * back in front) and closes. The answer is the backend's: unpaid unless a test marked the order
 * paid there. A 503 answer (no record yet) asks again, at most three times more.
 */
package com.airpay.airpaysdk_simplifiedotp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.payment.InquiryTask;
import callback.InquiryCallback;
import model.PaymentRequest;
import model.TransactionResponse;

public class AirpayActivity extends Activity {
    public static final String INQUIRY_URL = "https://server.example/api_airpay_inquiry.aspx";
    public static TransactionResponse transactionResponse;
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentRequest request = (PaymentRequest) getIntent().getSerializableExtra("input_pass");
        TextView text = new TextView(this);
        text.setText("Airpay: checking order " + request.getOrderId());
        setContentView(text);
        inquire(request);
    }

    private void inquire(final PaymentRequest request) {
        new InquiryTask(request, INQUIRY_URL, this, new InquiryCallback() {
            @Override
            public void onRetry() {
                retryCount++;
                inquire(request);
            }

            @Override
            public void onResponse(TransactionResponse response) {
                finish();
            }
        }, retryCount).execute();
    }
}
