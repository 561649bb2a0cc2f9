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
    private static String pcode = "";
    private static String amount = "";
    // 500 means a purchase was requested from the proceed button
    private int state = 0;
    protected ProgressDialog progressDialog;
    ServerClient api = new ServerClient();
    final String version = "4.6";
    private String pending = "";

    static MfdcApp getApp(VodPurchaseDialog obj) {
        return obj.app;
    }

    static Dialog getDialog(VodPurchaseDialog obj) {
        return obj.dialog;
    }

    static TextView getMrpText(VodPurchaseDialog obj) {
        return obj.mrpText;
    }

    static android.app.Activity getActivity(VodPurchaseDialog obj) {
        return obj.activity;
    }

    static RadioButton getSelectedRadio(VodPurchaseDialog obj) {
        return obj.selectedRadio;
    }

    static RadioGroup getQualityGroup(VodPurchaseDialog obj) {
        return obj.qualityGroup;
    }

    static int getState(VodPurchaseDialog obj) {
        return obj.state;
    }

    static void setState(VodPurchaseDialog obj, int s) {
        obj.state = s;
    }

    static void setSelectedRadio(VodPurchaseDialog obj, RadioButton r) {
        obj.selectedRadio = r;
    }

    static void setAmount(String am) {
        amount = am;
    }
    static void setPcode(String pc) {
        pcode = pc;
    }

    // Payment key: server token times a random number, followed by that number
    private String computeKey(String film) {
        String key = "";
        try {
            long did = Long.parseLong(api.request("authenticationApi" +
                    ".aspx?rid=registration&did=" + this.app.getDeviceID() + "&phoneno=" +
                    this.app.getPhoneNumber() + "&filmName=" + film));
            long rid = Long.parseLong(randomId());
            key = String.valueOf(did * rid);
            key = key + String.valueOf(rid);
            return key;
        } catch (Exception e) {
            return key;
        }
    }

    private String randomId() {
        SecureRandom rand = new SecureRandom();
        int n = rand.nextInt(9000000) + 1000000;
        return String.valueOf(n);
    }

    // Retries with a new order id until the server accepts the payment request
    public void startPayment() {

        Intent mfdcsintent;
        String key = this.computeKey(this.app.getAccountName());
        String book = this.api.request("api_GenerateOrderID" +
                ".aspx?rid=" + this.app.getPlaylistName() + "&did=" + this.app.getDeviceID());
        if (ServerClient.lastResponseCode.equals("200")) {
            if (!book.contains("PGL") && !book.contains("PG") &&
                    !book.contains("SUB") && !book.contains("SUBT")) {
                this.activity.runOnUiThread(() -> Toast.makeText(this.activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show());
                return;
            }

            String book1 = "";
            if (book.contains("PGL")) {
                book1 = this.api.request("api_newpayment" +
                        ".aspx?rid=mobiletheater&did=" + this.app.getDeviceID() + "&phoneno=" +
                        this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                        this.app.getAccountName() + "&pcode=" + this.app.getPlayerTitle() + "&rate=" +
                        this.app.getLastPlayedId() + "&key=" + key + "&orderid=" +
                        book);
            } else if (book.contains("PG")) {
                book1 = this.api.request("api_newpayment.aspx?rid" +
                        "=onlinedeviceRegistration&did=" + this.app.getDeviceID() + "&phoneno=" +
                        this.app.getPhoneNumber() + "&approvemode=Online&filmname=" +
                        this.app.getAccountName() + "&key=" + key + "&orderid=" +
                        book);
            }
            if (!ServerClient.lastResponseCode.equals("200")) {
                return;
            }
            if (book1.equals("ok")) {
                this.app.setPlaylistName("0");
                mfdcsintent = new Intent(this.activity, Airpay_Payment.class);
                mfdcsintent.putExtra("ORDER_ID", book);
                mfdcsintent.putExtra("CUST_ID", this.app.getDeviceID());
                mfdcsintent.putExtra("TXN_AMOUNT", this.app.getLastPlayedId());
                mfdcsintent.putExtra("PCODE", "");
                mfdcsintent.putExtra("FilmName", this.app.getAccountName());
                mfdcsintent.putExtra("PhoneNo", this.app.getPhoneNumber());
                this.activity.startActivity(mfdcsintent);
                return;
            }
        }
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
        String replace = this.app.getLastPlayedId();
        String replace2= replace.replace("Rs. ", "");
         String replace3=replace2.replace(" /-","").replaceAll("\\.0+$", "");
        this.app.setLastPlayedId(replace3);
        this.mrpText.setText(this.app.getLastPlayedId());



        this.qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setSelectedRadio(VodPurchaseDialog.this, (RadioButton) getDialog(VodPurchaseDialog.this)
                        .findViewById(checkedId));
                if(getSelectedRadio(VodPurchaseDialog.this).getText().toString().equals("Buy Now")){
                    getMrpText(VodPurchaseDialog.this).setText(getApp(VodPurchaseDialog.this).getLastPlayedId());
                    getApp(VodPurchaseDialog.this).setPlaylistName("0");
                }
                else if(getSelectedRadio(VodPurchaseDialog.this).getText().toString().equals("Subscribed Now")){
                    getDialog(VodPurchaseDialog.this).dismiss();
                    Intent intent=new Intent(getActivity(VodPurchaseDialog.this),SubscriptionPlan.class);
                    getActivity(VodPurchaseDialog.this).startActivity(intent);
                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(VodPurchaseDialog.this).dismiss();
            }
        });

        this.proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selectedId = VodPurchaseDialog.getQualityGroup(VodPurchaseDialog.this)
                        .getCheckedRadioButtonId();
                setSelectedRadio(VodPurchaseDialog.this, (RadioButton) getDialog(VodPurchaseDialog.this)
                        .findViewById(selectedId));

                if (getSelectedRadio(VodPurchaseDialog.this).getText().toString()
                        .equals("Buy Now")) {
                    setPcode(getApp(VodPurchaseDialog.this).getPlayerTitle());
                    setAmount(getMrpText(VodPurchaseDialog.this).getText().toString());
                    setState(VodPurchaseDialog.this, 500);
                    runAsyncTask();
                }
            }
        });
        this.dialog.show();
    }


    void  runAsyncTask(){
        new BackgroundTask(activity) {

            @Override
            public void doInBackground() {
                try {
                    if (VodPurchaseDialog.getState(VodPurchaseDialog.this) == 500) {
                        startPayment();
                    }


                } catch (Exception er) {
                }
            }
            @Override
            public void onPostExecute() {

                if (VodPurchaseDialog.getState(VodPurchaseDialog.this) == 1) {
                    setState(VodPurchaseDialog.this, 0);
                    getDialog(VodPurchaseDialog.this).dismiss();
                }
                else if (VodPurchaseDialog.getState(VodPurchaseDialog.this) == 100) {
                    getDialog(VodPurchaseDialog.this).dismiss();
                }
                progressDialog.dismiss();
            }
            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory
                        .createProgressDialog(getActivity(VodPurchaseDialog.this));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

}
