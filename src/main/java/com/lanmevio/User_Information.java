/*
 * Fills the order summary from the starting intent. On pay it builds one intent for
 * WebViewActivity from three sources: the gateway fields held in this activity, the order extras,
 * and the text of the seven billing fields as they stand at the click. Nothing is validated here;
 * every field is sent as typed.
 */
package com.lanmevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmevio.activity.WebViewActivity;

/**
 * Billing form of the card checkout. Select_Payment_Gateway's card button opens it with the
 * order's extras (ORDER_ID, CUST_ID, TXN_AMOUNT, PCODE, FilmName); pay opens WebViewActivity with
 * the order, the billing details and the gateway settings: the key page and the result page
 * (redirect and cancel) are the app's backend's.
 */
public class User_Information extends AppCompatActivity {
    /**
     * Sent to WebViewActivity as access_code and merchant_id with every payment.
     */
    String accessCode = "YOUR_ACCESS_CODE";
    String merchantId = "YOUR_MERCHANT_ID";
    String rsaKeyUrl = "https://server.example/ccavenuetrx/GetRSA.aspx";
    /**
     * Used for both redirect_url and cancel_url, so a completed and a cancelled checkout end on
     * the same page.
     */
    String responseUrl = "https://server.example/ccavenuetrx/ccavResponseHandler.aspx";
    public Toolbar toolbar;
    private EditText nameInput, addressInput, cityInput, stateInput, zipInput, countryInput, emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_information);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept final so the click handler reads this same starting intent later.
        final Intent order = getIntent();
        ((TextView) findViewById(R.id.textValue_TempOrderID)).setText(order.getStringExtra("ORDER_ID"));
        ((TextView) findViewById(R.id.textValue_ProductName)).setText(order.getStringExtra("FilmName"));
        ((TextView) findViewById(R.id.textValue_Amt)).setText(order.getStringExtra("TXN_AMOUNT"));
        nameInput = (EditText) findViewById(R.id.billing_name);
        addressInput = (EditText) findViewById(R.id.billing_address);
        cityInput = (EditText) findViewById(R.id.billing_city);
        stateInput = (EditText) findViewById(R.id.billing_state);
        zipInput = (EditText) findViewById(R.id.billing_zip);
        countryInput = (EditText) findViewById(R.id.billing_country);
        emailInput = (EditText) findViewById(R.id.billing_email);
        ((Button) findViewById(R.id.pay_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on each tap, so the billing text is read at the moment pay is
                // pressed.
                Intent intent = new Intent(User_Information.this, WebViewActivity.class);
                intent.putExtra("access_code", accessCode);
                intent.putExtra("merchant_id", merchantId);
                // order_id and amount repeat ORDER_ID and TXN_AMOUNT under lower-case names, while
                // PCODE and FilmName keep theirs. CUST_ID is neither shown nor forwarded.
                intent.putExtra("order_id", order.getStringExtra("ORDER_ID"));
                intent.putExtra("amount", order.getStringExtra("TXN_AMOUNT"));
                // The currency is always INR, whatever the order.
                intent.putExtra("currency", "INR");
                intent.putExtra("rsa_key_url", rsaKeyUrl);
                intent.putExtra("redirect_url", responseUrl);
                intent.putExtra("cancel_url", responseUrl);
                intent.putExtra("billing_name", nameInput.getText().toString());
                intent.putExtra("billing_address", addressInput.getText().toString());
                intent.putExtra("billing_city", cityInput.getText().toString());
                intent.putExtra("billing_state", stateInput.getText().toString());
                intent.putExtra("billing_zip", zipInput.getText().toString());
                intent.putExtra("billing_country", countryInput.getText().toString());
                intent.putExtra("billing_email", emailInput.getText().toString());
                intent.putExtra("PCODE", order.getStringExtra("PCODE"));
                intent.putExtra("FilmName", order.getStringExtra("FilmName"));
                // This screen stays on the back stack beneath the payment view.
                startActivity(intent);
            }
        });
    }
}
