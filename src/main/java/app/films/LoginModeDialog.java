/*
 * Shows a dialog that cannot be cancelled, where the user picks online relaunch, offline mode, or
 * closing the host activity. Each mode button sets the shared mode field and calls activateMode.
 * activateMode runs a BackgroundTask behind a static progress dialog. In offline mode the task
 * first reads the stored device ID into the MfdcApp object. When the task finishes it starts
 * SplashScreen or OfflineVideolist, finishes the current activity and resets mode to 0.
 * showLoginDialog must run first, because it sets the activity and app fields that activateMode
 * and loadDeviceId read.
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

import com.lanmevio.DbTools;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflineVideolist;
import com.lanmevio.R;
import com.lanmevio.SplashScreen;

public class LoginModeDialog {


    /**
     * Holds the result of the last query in loadDeviceId and is not closed here.
     */
    Cursor cursor = null;
    /**
     * 0 means no choice, 1 means relaunch online and 2 means offline; the task callbacks branch on
     * it.
     */
    private int mode = 0;
    private Activity activity;
    private EditText msgInput;
    private TextView countView;
    /**
     * Static, so every instance shares it; it is created in onPreExecute and dismissed in
     * onPostExecute.
     */
    static ProgressDialog progressDialog;
    ServerClient messageHelper = new ServerClient();
    private DbTools dbTools = new DbTools();
    final String appVersion = "4.6";
    private String phoneNumber = "", deviceCode = "", deviceId = "", extraText = "";
    private MfdcApp app;

    public void showLoginDialog(Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.login_mode);


        this.activity = activity;
        // Sets the static context on DbTools before loadDeviceId queries through dbTools.
        DbTools.context = activity;
        // The cast needs the application class to be MfdcApp, or it throws ClassCastException.
        app = (MfdcApp) activity.getApplicationContext();
        Button relaunchButton = (Button) dialog.findViewById(R.id.relaunch);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close);
        Button ofllinemodeButton = (Button) dialog.findViewById(R.id.ofllinemode);
        EditText phoneView = (EditText) dialog.findViewById(R.id.editText1);
        msgInput = (EditText) dialog.findViewById(R.id.msg_input);
        TextView versionView = (TextView) dialog.findViewById(R.id.textView7);
        countView = (TextView) dialog.findViewById(R.id.textCount);

        // Keeps countView equal to msgInput's length; typing "abc" shows 3.
        msgInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                countView.setText(String.valueOf(s.length()));
            }
        });

        /** if decline button is clicked, close the custom dialog **/
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                // Finishes the host activity as well, so closing leaves the screen without
                // choosing a mode.
                LoginModeDialog.this.activity.finish();
            }
        });

        relaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before activateMode because the task callbacks read it.
                mode = 1;
                activateMode();
                dialog.dismiss();


            }
        });


        ofllinemodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                // Also resets the shared page counter to 1 before the offline list opens.
                MfdcApp.pageCount = 1;
                activateMode();
                dialog.dismiss();


            }
        });


        dialog.show();


    }

    /**
     * Stores column index 1 of the first row as the device ID. On an empty table or any exception,
     * deviceId and app keep their earlier values.
     */
    void loadDeviceId() {
        try {

            cursor = dbTools.rawQuery("Select *from tblMyDID_2023");

            if (cursor.getCount() > 0) {


                cursor.moveToFirst();


                deviceId = (cursor.getString(1));

                app.setDeviceId(deviceId);


            }

        } catch (Exception ex) {

        }
    }


    void activateMode() {


        new BackgroundTask(activity) {

            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.show();
                }

            }

            @Override
            public void doInBackground() {


                try {


                    // Only offline mode does background work; online mode goes straight to the
                    // post step.
                    if (mode == 2) {
                        loadDeviceId();


                    }


                } catch (Exception ex) {

                }
            }

            @Override
            public void onPostExecute() {

                // When mode is 0, no activity starts and only the progress dialog is closed.
                if (mode == 1) {
                    Toast.makeText(activity, "Online Mode Activating...", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(activity, SplashScreen.class);
                    activity.startActivity(i);
                    activity.finish();
                    mode = 0;
                } else if (mode == 2) {
                    mode = 0;


                    Toast.makeText(activity, "Offline Mode Activated...", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(activity, OfflineVideolist.class);
                    activity.startActivity(i);
                    activity.finish();
                }

                progressDialog.dismiss();
            }
        }.execute();


    }


}
