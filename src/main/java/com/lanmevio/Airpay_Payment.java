/*
 * Shares state with the Airpay SDK through the static AirpayActivity.transactionResponse. onCreate
 * clears that field before launching, and onResume treats a non-null value as the answer to this
 * order; onResume runs right after onCreate and again on every return. The launch happens only
 * when savedInstanceState is null, so a recreated screen, for example after rotation, does not
 * start a second payment. All order details come from the starting intent's extras and are copied
 * again into the receipt intent.
 */
package com.lanmevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airpay.airpaysdk_simplifiedotp.AirpayActivity;

import app.payment.PaymentLauncher;
import model.TransactionResponse;

/**
 * Airpay checkout. The purchase dialogs and SubscriptionAdapter open it with the order's extras
 * (ORDER_ID, CUST_ID, TXN_AMOUNT, PCODE, FilmName, PhoneNo). It shows the order, hands it to
 * Airpay through PaymentLauncher and, once Airpay has answered and this screen is back in front,
 * hands Airpay's answer to the receipt (PaymentStatus) and closes. Close before any answer goes back
 * to the screen that opened it.
 */
public class Airpay_Payment extends AppCompatActivity {
    /**
     * Passed to the launcher and forwarded to the receipt as MID.
     */
    String merchantId = "YOUR_MERCHANT_ID";
    /**
     * Given to the launcher together with the merchant id.
     */
    String privateKey = "";
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airpay_payment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent order = getIntent();
        ((TextView) findViewById(R.id.txt_order_input)).setText(order.getStringExtra("ORDER_ID"));
        ((TextView) findViewById(R.id.textValue_ProductName)).setText(order.getStringExtra("FilmName"));
        ((TextView) findViewById(R.id.txt_amount_input)).setText(order.getStringExtra("TXN_AMOUNT"));
        ((TextView) findViewById(R.id.textValue_RMN)).setText(order.getStringExtra("PhoneNo"));
        ((TextView) findViewById(R.id.txt_txn_status_input)).setText(R.string.pay_airpay_waiting);
        ((Button) findViewById(R.id.close_bottun)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with no result; no receipt is opened and no answer is forwarded.
                finish();
            }
        });
        if (savedInstanceState == null) {
            // Must be cleared before launching. Otherwise an answer left over from an earlier
            // order would be forwarded by the next onResume as if it answered this one.
            AirpayActivity.transactionResponse = null;
            PaymentLauncher.Builder builder = new PaymentLauncher.Builder(this);
            builder.merchantId = merchantId;
            builder.privateKey = privateKey;
            builder.orderId = order.getStringExtra("ORDER_ID");
            builder.amount = order.getStringExtra("TXN_AMOUNT");
            builder.phone = order.getStringExtra("PhoneNo");
            builder.description = order.getStringExtra("FilmName");
            builder.currencyCode = "356";
            // The product name is set through the builder's method, then build creates the
            // launcher and launch hands off to Airpay, which moves this screen out of the
            // foreground.
            builder.productName(order.getStringExtra("FilmName")).build().launch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: onCreate clears the field, so the first onResume finds null and just waits. After
        // Airpay answers and this screen comes back to the front, the response is set and is
        // forwarded.
        TransactionResponse response = AirpayActivity.transactionResponse;
        if (response != null) {
            Intent receipt = new Intent(this, PaymentStatus.class);
            // Order id, customer and amount come from this screen's own intent; only the
            // transaction id, message and status come from the response.
            receipt.putExtra("ORDER_ID", getIntent().getStringExtra("ORDER_ID"));
            receipt.putExtra("CUST_ID", getIntent().getStringExtra("CUST_ID"));
            receipt.putExtra("TXN_AMOUNT", getIntent().getStringExtra("TXN_AMOUNT"));
            receipt.putExtra("TXNID", response.getTransactionId());
            receipt.putExtra("RespMsg", response.getMessage());
            receipt.putExtra("MID", merchantId);
            receipt.putExtra("TxnStatus", response.getStatus());
            startActivity(receipt);
            // Finishing removes this screen from the back stack, so Back on the receipt does not
            // return here. The static response stays set until the next launch clears it.
            finish();
        }
    }
}
