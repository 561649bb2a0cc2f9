/*
 * Shows a dialog for the current film and, depending on the button pressed, either resumes local
 * playback or opens a web player with a freshly built key. show sets up the views and handlers;
 * each button stores a code in action before calling startAction, whose background task branches
 * on action and resets it to 0 after posting its result. Code 1 reads or creates the film's row in
 * tblPlayerHistory, sets the static resume fields on MfdcApp and starts MFDCPlayer. Code 2 gets a
 * number from the server, turns it into a key and passes it on in the browser address. A static
 * progress dialog covers the work.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevio.Browser;
import com.lanmevio.DbTools;
import com.lanmevio.MFDCPlayer;
import com.lanmevio.MfdcApp;
import com.lanmevio.R;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayOptionDialog {
    private String filmKey;
    private Activity activity;
    private MfdcApp app;
    final String version = "4.6";
    private String authCode;
    private String authToken;
    private String phoneNumber;
    private EditText messageInput;
    private TextView charCountView;
    private DbTools db;
    /**
     * 0 selects no branch in startAction; 1 means resume playback and 2 means web player.
     */
    private int action;
    Cursor historyCursor;
    /**
     * Static, so it is shared by every instance; onPreExecute creates it and onPostExecute
     * dismisses it.
     */
    static ProgressDialog progressDialog;

    public PlayOptionDialog() {
        action = 0;
        authCode = "";
        filmKey = "";
        authToken = "";
        phoneNumber = "";
        historyCursor = null;
        this.db = new DbTools();
    }

    ServerClient apiHelper = new ServerClient();

    /**
     * Asks the registration endpoint for a number for this device, phone and film, multiplies it
     * by a seven-digit random value, and appends that random value as text. Example: a reply of 12
     * and a random value of 1234567 give 14814804, so the key is 148148041234567. A non-numeric
     * reply or a failed request leaves the key empty. The product is a long, so a very large reply
     * wraps around without an error.
     */
    private String buildAuthKey(String filmName) {
        String key = "";
        try {
            long serverNumber = Long.parseLong(apiHelper.request("authenticationApi.aspx?rid=registration&did="+app.getDeviceID()+"&phoneno="+app.getPhoneNumber()+"&filmName="+filmName));
            long randomValue = Long.parseLong(randomSuffix());
            String result = String.valueOf(serverNumber * randomValue);
            key = result + String.valueOf(randomValue);
        } catch(Exception e){
            // ignore calculation errors
        }
        return key;
    }

    private String randomSuffix() {
        SecureRandom random = new SecureRandom();
        // nextInt(9000000) yields 0 to 8999999; adding 1000000 gives 1000000 to 9999999, so the
        // suffix always has exactly seven digits.
        return String.valueOf(random.nextInt(9000000) + 1000000);
    }

    /**
     * Needs show to have run first, because the task reads activity, app and the static
     * DbTools.context that show sets.
     */
    void startAction(){
        new BackgroundTask(activity) {
            // An instance field, so the key built in doInBackground can be read by onPostExecute;
            // it stays empty for action 1 or when building the key fails.
            String key = "";
            @Override
            public void doInBackground() {
                // The catch below swallows any failure in either branch, so onPostExecute decides
                // only from action and key.
                try {
                    if (action == 2) {
                        key = buildAuthKey(app.getFilmName());
                    }
                    if (action == 1) {
                        // quotes are doubled so the name can sit inside a SQL string literal
                        String productName = String.valueOf(app.getFilmName()).replace("'", "''");
                        // Column 2 is parsed as an int window index and column 3 as a double cast
                        // to long, so a stored 1500.7 becomes 1500.
                        Cursor cursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='" + productName + "'");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            MfdcApp.resumeWindow = Integer.parseInt(cursor.getString(2));
                            MfdcApp.resumePosition = (long) Double.parseDouble(cursor.getString(3));
                        } else {
                            // With no history row, playback starts from window 0 at position 0.
                            MfdcApp.resumePosition = 0;
                            MfdcApp.resumeWindow = 0;
                        }
                        // Runs the same query again to choose between inserting a new row with
                        // index and position '0' and stamping today's date on the existing row.
                        Cursor historyCursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='" + productName + "'");
                        if (historyCursor.getCount() == 0) {
                            db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('" + productName + "','0','0')");
                        } else {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd", Locale.getDefault());
                            Date date = new Date();
                            String today = dateFormat.format(date);
                            db.execSql("update tblPlayerHistory set PlayDate='" + today + "' where ProductName='" + productName + "'");
                        }
                    }
                } catch (Exception ex){

                }
            }

            @Override
            public void onPostExecute() {
                // Playback starts only after the resume fields above are set; action is reset so a
                // later call does not repeat this branch.
                if(action == 1){
                    Intent i = new Intent(activity, MFDCPlayer.class);
                    activity.startActivity(i);
                    action = 0;
                } else if(action == 2){
                    action = 0;
                    // Only content mode "1" opens the browser, and setting "1" again leaves the
                    // mode unchanged; any other mode shows a retry toast.
                    if(app.getContentMode().equals("1")) {
                        app.setContentMode("1");
                        // The key placed in the address is empty if building it failed.
                        app.setBrowserUrl("https://backend.example/api.aspx?rid=mobiletheaterwebplayer"+ "&did="+app.getDeviceID()+ "&phoneno="+app.getPhoneNumber()+"&approvemode=Online&filmname="+app.getFilmName()+ "&pcode="+app.getProductCode()+"&rate="+app.getPrice()+"&key="+key+ "&chromecast=chromecast");
                        Intent browserIntent = new Intent(activity, Browser.class);
                        activity.startActivity(browserIntent);
                    } else{
                        Toast.makeText(activity, "Please Try Again...!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for both branches, closing the dialog shown in onPreExecute.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // A new dialog is made on every run and stored in the static field.
                progressDialog = ProgressDialogFactory.createProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                // Not cancelable, so the user cannot dismiss it while the background work runs.
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

    public void show(final Activity a) {
        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.player_select_option);

        activity = a;
        // Sets the static context on DbTools before any database call that startAction makes.
        DbTools.context = a;
        app = (MfdcApp) (activity.getApplicationContext());
        Button okButton = (Button) dialog.findViewById(R.id.mydevice_ok);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.close);
        Button cancelButton = (Button) dialog.findViewById(R.id.Cancel);
        final EditText phonenumber = (EditText) dialog.findViewById(R.id.editText1);
        messageInput = (EditText) dialog.findViewById(R.id.msg_input);
        final TextView deviceid = (TextView) dialog.findViewById(R.id.textView7);
        charCountView = (TextView) dialog.findViewById(R.id.textCount);
        messageInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            // Shows the message's current length after every edit.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                charCountView.setText(String.valueOf(s.length()));
            }
        });

        phonenumber.setText(app.getPhoneNumber());
        deviceid.setText(app.getDeviceID());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action must be set before startAction, because the background task reads it to
                // choose its branch.
                action = 1;
                startAction();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getContentMode().equals("1");
                // Selects the web-player branch, which builds a key before opening the browser.
                action = 2;
                startAction();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
