/*
 * Shows a title-less, non-cancelable dialog where the user picks a rental quality or a
 * subscription, prices that choice, and hands off to a payment activity. show() inflates the
 * layout and wires the radio group and the two buttons. The checked-change listener updates the
 * shown price and the app's content mode. Proceed copies that price and a product code into the
 * static amount and pcode fields, sets state to 500 and calls runAsyncTask, whose background step
 * runs startPayment. startPayment gets a key and an order id from ServerClient, then branches on
 * the tag inside the order id to register the payment and launch the payment activity.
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

/**
 * Holds the views and the application object captured in show(), so show must run before
 * runAsyncTask or startPayment, because both read activity, app and dialog.
 */
public class QualityPurchaseDialog {

    private Dialog dialog;
    private android.app.Activity activity;
    private MfdcApp app;

    private RadioGroup qualityGroup;
    /**
     * selectedRadio is looked up again from the checked id in both the change listener and the
     * proceed handler, so it always reflects the latest selection.
     */
    private RadioButton selectedRadio, sdRadio, standardRadio, hdRadio;
    private Button cancelButton;
    private Button proceedButton;
    private TextView mrpText;
    // 500 means a purchase was requested from the proceed button
    private int state = 0;
    final String version = "4.6";
    protected ProgressDialog progressDialog;
    /**
     * pcode and amount are static, so every instance of this class shares them; the proceed
     * handler writes both before the background task reads them in startPayment.
     */
    private static String pcode = "";
    private static String amount = "";
    private String pending = "";

    /**
     * request returns only the response body, and the status of the most recent call is read from
     * the static ServerClient.lastResponseCode, so each status check must directly follow its own
     * request.
     */
    ServerClient api = new ServerClient();










    /**
     * Called by the proceed handler with the price text currently shown in the dialog.
     */
    static void setAmount(String value) {
        amount = value;
    }

    static void setPcode(String value) {
        pcode = value;
    }

    // Payment key: server token times a random number, followed by that number
    private String computeKey(String film) {
        // Starts empty, so a network error or a non-numeric server reply returns "" instead of a
        // partial key.
        String key = "";
        try {
            // The registration reply must be a plain integer; otherwise Long.parseLong throws and
            // the catch below returns the empty key.
            long serverNumber = Long.parseLong(api.request("authenticationApi" +
                    ".aspx?rid=registration&did=" + this.app.getDeviceID() + "&phoneno=" +
                    this.app.getPhoneNumber() + "&filmName=" + film));
            long randomValue = Long.parseLong(randomId());
            // Example: a server value of 12 and a random value of 1234567 give "14814804", and
            // appending the random value yields "148148041234567".
            key = String.valueOf(serverNumber * randomValue);
            key = key + String.valueOf(randomValue);
            return key;
        } catch (Exception e) {
            return key;
        }
    }

    private String randomId() {
        SecureRandom rand = new SecureRandom();
        // nextInt(9000000) yields 0 to 8999999, and adding 1000000 gives 1000000 to 9999999, so
        // the value always has seven digits and forms the last seven characters of the key.
        int n = rand.nextInt(9000000) + 1000000;
        return String.valueOf(n);
    }

    // Retries with a new order id until the server accepts the payment request
    public void startPayment() {
        Intent mfdcsintent;

        String key = computeKey(this.app.getFilmName());
        String book = "";
        // The content mode set by the radio listener is sent as rid, so the chosen option affects
        // which order id comes back.
        book = this.api.request("api_GenerateOrderID" +
                ".aspx?rid=" + this.app.getContentMode() + "&did=" + this.app.getDeviceID());

        // The status is copied here because every later request overwrites lastResponseCode.
        String reply = ServerClient.lastResponseCode;
        if (reply.equals("200")) {
            // "PG" also matches any id containing "PGL", so the tests below check PGL first, then
            // PREB, PRMS and ALLS; an id carrying only PG, BSUB or TSUB passes this test but
            // returns further down without any payment request.
            if (book.contains("PGL") || book.contains("PG") || book.contains("BSUB") ||
                    book.contains("TSUB") || book.contains("PRMS") ||
                    book.contains("ALLS") || book.contains("PREB")) {
                reply = "";
                if (!book.contains("PGL")) {
                    if (book.contains("PREB")) {
                        // The PREB branch registers the payment under the current film name, with
                        // the pcode and amount chosen in the dialog.
                        reply = this.api.request("api_newpayment" +
                                ".aspx?rid=mobiletheater&did=" + this.app.getDeviceID() + "&phoneno=" +
                                this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                                this.app.getFilmName() + "&pcode=" + pcode + "&rate=" +
                                amount + "&key=" + key + "&orderid=" +
                                book);
                        if (ServerClient.lastResponseCode.equals("200")) {
                            // Only "ok" is accepted here; any other body with status 200 calls
                            // startPayment again, which fetches a fresh key and order id, while a
                            // non-200 status returns silently.
                            if (reply.equals("ok")) {
                                dialog.dismiss();
                                this.app.setContentMode("10");
                                // Every successful branch passes the same extras: order id, device
                                // id as customer id, amount, pcode, film name and phone number.
                                mfdcsintent = new Intent(activity, Airpay_Payment.class);
                                mfdcsintent.putExtra("ORDER_ID", book);
                                mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                                mfdcsintent.putExtra("TXN_AMOUNT", amount);
                                mfdcsintent.putExtra("PCODE", pcode);
                                mfdcsintent.putExtra("FilmName", this.app.getFilmName());
                                mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                                this.activity.startActivity(mfdcsintent);
                            } else startPayment();
                        } else return;
                    } else {
                        if (!book.contains("PRMS")) {
                            if (!book.contains("ALLS"))
                                return;
                            else {
                                // For ALLS the tag itself is sent as both rid and film name,
                                // instead of the current film.
                                reply = this.api.request("api_newpayment" +
                                        ".aspx?rid=ALLS&did=" + this.app.getDeviceID() + "&phoneno=" +
                                        this.app.getPhoneNumber() + "&approvemode=Online&filmname=ALLS&pcode=" +
                                        pcode + "&rate=" + amount + "&key=" + key + "&orderid=" +
                                        book);
                                if (ServerClient.lastResponseCode.equals("200")) {
                                    if (!reply.equals("ok"))
                                        startPayment();
                                    else {
                                        dialog.dismiss();
                                        // The film name is replaced before the intent is built, so
                                        // the FilmName extra reads "ALLS".
                                        this.app.setFilmName("ALLS");
                                        mfdcsintent = new Intent(activity, Airpay_Payment.class);
                                        mfdcsintent.putExtra("ORDER_ID", book);
                                        mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                                        mfdcsintent.putExtra("TXN_AMOUNT", amount);
                                        mfdcsintent.putExtra("PCODE", pcode);
                                        mfdcsintent.putExtra("FilmName", this.app.getFilmName());
                                        mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                                        this.activity.startActivity(mfdcsintent);
                                    }
                                } else
                                    return;
                            }
                        } else {
                            // The PRMS branch mirrors the ALLS one, with PRMS as rid and film
                            // name.
                            reply = this.api.request("api_newpayment.aspx?rid=" +
                                    "PRMS&did=" + this.app.getDeviceID() + "&phoneno=" +
                                    this.app.getPhoneNumber() + "&approvemode=Online&filmname=PRMS&pcode=" +
                                    pcode + "&rate=" + amount + "&key=" + key + "&orderid=" +
                                    book);
                            if (ServerClient.lastResponseCode.equals("200")) {
                                if (!reply.equals("ok"))
                                    startPayment();
                                else {
                                    // Set before the intent so that the FilmName extra carries
                                    // "PRMS".
                                    this.app.setFilmName("PRMS");
                                    dialog.dismiss();
                                    mfdcsintent = new Intent(activity, Airpay_Payment.class);
                                    mfdcsintent.putExtra("ORDER_ID", book);
                                    mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                                    mfdcsintent.putExtra("TXN_AMOUNT", amount);
                                    mfdcsintent.putExtra("PCODE", pcode);
                                    mfdcsintent.putExtra("FilmName", this.app.getFilmName());
                                    mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                                    this.activity.startActivity(mfdcsintent);
                                }
                            } else return;
                        }
                    }
                } else {
                    // The PGL branch registers the current film under the mobiletheater rid.
                    reply = this.api.request("api_newpayment.aspx?rid=" +
                            "mobiletheater&did=" + this.app.getDeviceID() + "&phoneno=" +
                            this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                            this.app.getFilmName() + "&pcode=" + pcode + "&rate=" +
                            amount + "&key=" + key + "&orderid=" +
                            book);
                    if (ServerClient.lastResponseCode.equals("200")) {
                        // Unlike the other branches, a "paid" reply is also accepted here.
                        if (reply.equals("ok") || reply.equals("paid")) {
                            dialog.dismiss();
                            // After a successful PGL registration the content mode is switched to
                            // "1" before the payment activity starts.
                            this.app.setContentMode("1");
                            mfdcsintent = new Intent(activity, Airpay_Payment.class);
                            mfdcsintent.putExtra("ORDER_ID", book);
                            mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                            mfdcsintent.putExtra("TXN_AMOUNT", amount);
                            mfdcsintent.putExtra("PCODE", pcode);
                            mfdcsintent.putExtra("FilmName", this.app.getFilmName());
                            mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                            this.activity.startActivity(mfdcsintent);
                        } else startPayment();
                    } else return;
                }
            } else {
                // An order id with none of the tags triggers a nested retry first, so this toast
                // appears only after that nested call returns.
                startPayment();
                this.activity.runOnUiThread(() -> Toast.makeText(this.activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show());
            }
        } else {

            // The toast is posted to the UI thread because startPayment runs from the background
            // task.
            this.activity.runOnUiThread(() -> Toast.makeText(this.activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show());
            return;
        }
    }

    /**
     * Wraps startPayment in a BackgroundTask whose pre and post hooks show and dismiss a progress
     * dialog the user cannot cancel, blocking input while the payment requests run.
     */
    void runAsyncTask() {
        new BackgroundTask(activity) {

            @Override
            public void doInBackground() {
                try {
                    // Only the 500 set by the proceed handler starts a payment; any exception from
                    // the requests is swallowed.
                    if (state == 500) {
                        startPayment();
                    }


                } catch (Exception er) {
                }
            }

            @Override
            public void onPostExecute() {

                // State 1 dismisses the purchase dialog and resets state to 0, and state 100
                // dismisses it without a reset.
                if (state == 1) {
                    state = 0;
                    dialog.dismiss();
                } else if (state == 100) {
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
                // Not cancelable, so neither touching outside nor the back key can interrupt the
                // payment requests.
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

    public void show(Activity activity) {


        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being non-cancelable, the dialog closes only through cancel, the subscription option, or
        // a successful payment branch.
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.purchase_quality_option);

        this.activity = activity;
        // The application object supplies film name, price, product code, device id and phone
        // number, and stores the content mode.
        this.app = (MfdcApp) activity.getApplicationContext();

        this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel);
        this.proceedButton = (Button) this.dialog.findViewById(R.id.proceed);
        this.qualityGroup = (RadioGroup) this.dialog.findViewById(R.id.radioQuality);
        this.mrpText = (TextView) this.dialog.findViewById(R.id.mrpText_value);
        this.sdRadio = (RadioButton) this.dialog.findViewById(R.id.sd_subscription);
        this.standardRadio = (RadioButton) this.dialog.findViewById(R.id.radioStandard);
        this.hdRadio = (RadioButton) this.dialog.findViewById(R.id.radioHD);
        // A media title of "0" hides the SD subscription option.
        if (app.getMediaTitle().equals("0")) {
            this.sdRadio.setVisibility(View.INVISIBLE);
        }
        // The price must be an integer string, or parseInt throws. At 60 or more, the standard
        // option is hidden and HD is pre-checked; because the listener is attached only
        // afterwards, this pre-check does not set the content mode.
        if (Integer.parseInt(app.getPrice()) >= 60) {
            this.standardRadio.setVisibility(View.INVISIBLE);
            this.mrpText.setText(app.getPrice());
            this.hdRadio.setChecked(true);
        } else this.mrpText.setText(app.getPrice());


        this.qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Options are matched by their visible label text, so these strings must match the
                // layout's labels exactly.
                selectedRadio = (RadioButton) dialog
                        .findViewById(checkedId);
                // The default mode "1" covers both rentals, the all-in-one subscription uses "5",
                // and the monthly subscription returns before any mode is set.
                String play = "1";
                if (!selectedRadio.getText().toString().equals("Rent Standard Quality")) {
                    if (!selectedRadio.getText().toString().equals("Rent HD Quality")) {

                        // Any other label, such as the premiere SD option, returns without
                        // changing the price or the mode.
                        if (selectedRadio.getText().toString().equals("Monthly Subscription")) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, SubscriptionPlan.class);
                            activity.startActivity(intent);
                            return;
                        } else if (selectedRadio.getText().toString().equals("Monthly All In One HD Subscription")) {
                            // The all-in-one subscription always shows a fixed price of 549.
                            mrpText.setText("549");
                            play = "5";
                        } else return;
                    } else {
                        // HD pricing: a base price of 45, 47, 50, 55 or 57 shows 90, a base of 60
                        // or more shows the base itself, and any other base shows 60. For example,
                        // "55" shows 90, "75" shows 75 and "40" shows 60.
                        if (app.getPrice().equals("47") ||
                                app.getPrice().equals("45") ||
                                app.getPrice().equals("50") ||
                                app.getPrice().equals("55") ||
                                app.getPrice().equals("57")) {
                            mrpText.setText("90");
                        } else if (Integer.parseInt(app.getPrice()) >= 60) {
                            mrpText.setText(app.getPrice());
                        }
                        else mrpText.setText("60");
                    }
                } else {
                    // Standard quality shows the base price unchanged.
                    mrpText.setText(app.getPrice());
                }

                // The mode stored here becomes the rid of the order id request in startPayment.
                app.setContentMode(play);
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

                // Proceeds only when a price is shown; the amount sent to the server is this
                // displayed text.
                if (!mrpText.getText().equals("")) {

                    if (selectedRadio.getText().toString()
                            .equals("Rent Standard Quality")) {
                        // Standard removes every "_1" from the product code, while HD (below)
                        // removes it and appends one. For example, "F12_1" becomes "F12" for
                        // standard and "F12_1" for HD.
                        setPcode(app.getProductCode().replace("_1", ""));
                        setAmount(mrpText.getText().toString());
                    } else if (!selectedRadio.getText().toString().equals("Rent HD Quality")) {

                        if (selectedRadio.getText().toString()
                                .equals("Monthly Premiere SD Subscription")) {
                            setAmount(mrpText.getText().toString());
                            // The premiere option keeps whatever price was already displayed,
                            // because the change listener leaves the price untouched for this
                            // label.
                            setPcode("PRMS");
                        } else if (selectedRadio.getText().toString()
                                .equals("Monthly All In One HD Subscription")) {
                            setAmount(mrpText.getText().toString());
                            setPcode("ALLS");
                        } else return;
                    } else {
                        setPcode(app.getProductCode().replace("_1", "") + "_1");
                        setAmount(mrpText.getText().toString());
                    }
                    // The state must be set before runAsyncTask, because the background step
                    // checks it.
                    state = 500;
                    runAsyncTask();
                }
            }
        });
        this.dialog.show();
    }
}
