/*
 * Shows a purchase confirmation dialog that cannot be cancelled, prefilled with the phone number
 * and device ID from the MfdcApp object. Confirming sets content mode "1", opens ProductView and
 * closes the dialog. Cancelling only closes the dialog. A text watcher keeps a live character
 * count of the message field.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;

public class PurchaseDialog {
    final String appVersion = "4.6";
    ServerClient messageHelper = new ServerClient();
    private Activity activity;
    private EditText msgInput;
    private TextView countView;
    private String phoneNumber = "", deviceId = "", deviceCode = "", extraText = "";
    private int counter = 0;
    private MfdcApp app;

    public void showPurchaseDialog(Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.purchase_confirmation);

        this.activity = activity;
        // The cast needs the application class to be MfdcApp, or it throws ClassCastException.
        app = (MfdcApp) activity.getApplicationContext();
        Button okButton = (Button) dialog.findViewById(R.id.mydevice_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.Cancel);
        EditText phoneView = (EditText) dialog.findViewById(R.id.editText1);
        msgInput = (EditText) dialog.findViewById(R.id.msg_input);
        TextView versionView = (TextView) dialog.findViewById(R.id.textView7);
        countView = (TextView) dialog.findViewById(R.id.textCount);


        msgInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Shows msgInput's current length, so typing "hello" shows 5.
                countView.setText(String.valueOf(s.length()));
            }
        });

        // Prefilled from app, so it shows whatever the phone number and device ID were when the
        // dialog opened; later edits to these fields are not read back.
        phoneView.setText(app.getPhoneNumber());
        // The device ID goes into the view held as versionView.
        versionView.setText(app.getDeviceID());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content mode is set to "1" before ProductView starts, the same as the booking
                // path in ProgramListAdapter.
                app.setContentMode("1");
                Intent i = new Intent(activity, ProductView.class);
                activity.startActivity(i);
                // Dismissed after startActivity; the host activity stays open beneath ProductView.
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });


        dialog.show();


    }


}
