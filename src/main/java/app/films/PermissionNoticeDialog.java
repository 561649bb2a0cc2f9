/*
 * Shows a title-less notice dialog whose yes button records in FirstRunPrefs that the first launch
 * is done, opens the Startup activity and dismisses itself. The prefs object is created in
 * onCreate, so clicks rely on the dialog having been created first.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanmevio.R;
import com.lanmevio.Startup;

public class PermissionNoticeDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Button yesButton;
    private FirstRunPrefs accessPrefs;

    public PermissionNoticeDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // The yes case falls through to default, so every click ends at dismiss(); a failure while
        // saving the flag or starting Startup is swallowed.
        switch (v.getId()) {
            case R.id.btn_yes:
                try {
                    accessPrefs.setFirstTimeLaunch(false);
                    activity.startActivity(new Intent(activity, Startup.class));
                } catch (Exception e) {
                }
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_notice);
        yesButton = (Button) findViewById(R.id.btn_yes);
        accessPrefs = new FirstRunPrefs(activity);
        yesButton.setOnClickListener(this);
    }
}
