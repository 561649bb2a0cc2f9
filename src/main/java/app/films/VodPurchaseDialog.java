/*
 * Shows a one-price purchase dialog for a video. On "Buy Now" it registers the payment with the
 * server and launches the payment activity, while "Subscribed Now" opens the subscription plan
 * screen instead. show() strips formatting from the app's price, displays it and wires the
 * listeners. Proceed stores pcode and amount, sets state to 500 and runs runAsyncTask, which calls
 * startPayment. Unlike the quality dialog, startPayment reads the product code and price directly
 * from the application object and sends an empty PCODE extra.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevio.Airpay_Payment;
import com.lanmevio.MfdcApp;
import com.lanmevio.R;
import com.lanmevio.SubscriptionPlan;

import java.security.SecureRandom;

@SuppressWarnings("deprecation")
public class VodPurchaseDialog {

    private Dialog dialog;
    private android.app.Activity activity;
    private MfdcApp app;

    private RadioGroup qualityGroup;
    private RadioButton selectedRadio;
    private Button cancelButton;
    private Button proceedButton;
    private TextView mrpText;
    /**
     * Static, so they are shared across instances; startPayment here reads the price from the app
     * instead.
     */
    private static String pcode = "";
    private static String amount = "";
    // 500 means a purchase was requested from the proceed button
    private int state = 0;
    protected ProgressDialog progressDialog;
    /**
     * The status of each request is read afterwards from the static ServerClient.lastResponseCode.
     */
    ServerClient api = new ServerClient();
    final String version = "4.6";
    private String pending = "";










    static void setAmount(String value) {
        amount = value;
    }
    static void setPcode(String value) {
        pcode = value;
    }

    // Payment key: server token times a random number, followed by that number
    private String computeKey(String film) {
        String key = "";
        try {
            long serverNumber = Long.parseLong(api.request("authenticationApi" +
                    ".aspx?rid=registration&did=" + this.app.getDeviceID() + "&phoneno=" +
                    this.app.getPhoneNumber() + "&filmName=" + film));
            long randomValue = Long.parseLong(randomId());
            // Example: server value 12 and random value 1234567 produce "148148041234567".
            key = String.valueOf(serverNumber * randomValue);
            key = key + String.valueOf(randomValue);
            return key;
        } catch (Exception e) {
            return key;
        }
    }

    private String randomId() {
        SecureRandom rand = new SecureRandom();
        // Always seven digits, from 1000000 to 9999999.
        int n = rand.nextInt(9000000) + 1000000;
        return String.valueOf(n);
    }

    // Retries with a new order id until the server accepts the payment request
    public void startPayment() {

        Intent mfdcsintent;
        String key = this.computeKey(this.app.getFilmName());
        String book = this.api.request("api_GenerateOrderID" +
                ".aspx?rid=" + this.app.getContentMode() + "&did=" + this.app.getDeviceID());
        if (ServerClient.lastResponseCode.equals("200")) {
            // "SUB" also matches any id containing "SUBT". An id with SUB but neither PG nor PGL
            // passes this test, sends no payment request, keeps an empty reply and reaches the
            // retry at the end.
            if (!book.contains("PGL") && !book.contains("PG") &&
                    !book.contains("SUB") && !book.contains("SUBT")) {
                this.activity.runOnUiThread(() -> Toast.makeText(this.activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show());
                return;
            }

            String reply = "";
            if (book.contains("PGL")) {
                reply = this.api.request("api_newpayment" +
                        ".aspx?rid=mobiletheater&did=" + this.app.getDeviceID() + "&phoneno=" +
                        this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                        this.app.getFilmName() + "&pcode=" + this.app.getProductCode() + "&rate=" +
                        this.app.getPrice() + "&key=" + key + "&orderid=" +
                        book);
            } else if (book.contains("PG")) {
                // The PG branch uses the onlinedeviceRegistration rid and sends no pcode or rate.
                reply = this.api.request("api_newpayment.aspx?rid" +
                        "=onlinedeviceRegistration&did=" + this.app.getDeviceID() + "&phoneno=" +
                        this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                        this.app.getFilmName() + "&key=" + key + "&orderid=" +
                        book);
            }
            // A failed payment request returns silently, with no toast.
            if (!ServerClient.lastResponseCode.equals("200")) {
                return;
            }
            if (reply.equals("ok")) {
                // A successful registration sets content mode "0" before the payment activity
                // launches.
                this.app.setContentMode("0");
                mfdcsintent = new Intent(this.activity, Airpay_Payment.class);
                mfdcsintent.putExtra("ORDER_ID", book);
                mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                // The amount comes from the app's normalised price, not from the static amount
                // field.
                mfdcsintent.putExtra("TXN_AMOUNT", this.app.getPrice());
                mfdcsintent.putExtra("PCODE", "");
                mfdcsintent.putExtra("FilmName", this.app.getFilmName());
                mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                this.activity.startActivity(mfdcsintent);
                return;
            }
        }
        // Reached when the order id request is not 200 or the reply is not "ok"; the call repeats
        // with a new key and order id.
        startPayment();
    }


    public void show(Activity activity) {


        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.purchase_optionfor_vod);
        this.activity = activity;
        this.app = (MfdcApp) activity.getApplicationContext();


        this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel);
        this.proceedButton = (Button) this.dialog.findViewById(R.id.proceed);
        this.qualityGroup = (RadioGroup) this.dialog.findViewById(R.id.radioQuality);
        this.mrpText = (TextView) this.dialog.findViewById(R.id.mrpText_value);
        // Example: "Rs. 49.00 /-" becomes "49.00 /-", then "49.00", then "49", because the regex
        // removes only a trailing dot followed by zeros, so "49.50" is kept as it is.
        this.app.setPrice(this.app.getPrice().replace("Rs. ", "").replace(" /-","").replaceAll("\\.0+$", ""));
        this.mrpText.setText(this.app.getPrice());



        this.qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedRadio = (RadioButton) dialog
                        .findViewById(checkedId);
                // Buy Now restores the base price and sets content mode "0", which is used as rid
                // for the order id.
                if(selectedRadio.getText().toString().equals("Buy Now")){
                    mrpText.setText(app.getPrice());
                    app.setContentMode("0");
                }
                else if(selectedRadio.getText().toString().equals("Subscribed Now")){
                    // Subscribed Now closes the dialog and opens the subscription plan screen,
                    // leaving the content mode unchanged.
                    dialog.dismiss();
                    Intent intent=new Intent(activity,SubscriptionPlan.class);
                    activity.startActivity(intent);
                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        this.proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selectedId = qualityGroup
                        .getCheckedRadioButtonId();
                selectedRadio = (RadioButton) dialog
                        .findViewById(selectedId);

                // Only Buy Now starts a payment; any other selection does nothing on proceed.
                if (selectedRadio.getText().toString()
                        .equals("Buy Now")) {
                    setPcode(app.getProductCode());
                    setAmount(mrpText.getText().toString());
                    state = 500;
                    runAsyncTask();
                }
            }
        });
        this.dialog.show();
    }


    /**
     * Runs startPayment in a BackgroundTask, with a non-cancelable progress dialog shown before it
     * and dismissed after it.
     */
    void  runAsyncTask(){
        new BackgroundTask(activity) {

            @Override
            public void doInBackground() {
                try {
                    if (state == 500) {
                        startPayment();
                    }


                } catch (Exception er) {
                }
            }
            @Override
            public void onPostExecute() {

                // State 1 dismisses the dialog and resets state to 0, and state 100 only dismisses
                // it.
                if (state == 1) {
                    state = 0;
                    dialog.dismiss();
                }
                else if (state == 100) {
                    dialog.dismiss();
                }
                // The progress dialog is dismissed whatever the state.
                progressDialog.dismiss();
            }
            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory
                        .createProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

}
