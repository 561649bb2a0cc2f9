/*
 * Builds a chat-like screen on the live_support layout. Each tap on send captures the input and
 * makes the support request on a worker through BackgroundTask, then appends the text to
 * supportLog and clears the input on the UI thread.
 */
package com.lanmevio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.films.BackgroundTask;
import app.films.ServerClient;

/**
 * Opened by the support dialog's link. Each message typed here goes to the backend through the
 * same call the support dialog makes (api_support.aspx with the device id and phone number), and
 * the messages sent are listed above the input.
 */
public class LiveSupport extends AppCompatActivity {
    TextView supportLog;
    EditText messageInput;
    private MfdcApp app;
    ServerClient apiClient = new ServerClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_support);
        app = (MfdcApp) getApplicationContext();
        supportLog = (TextView) findViewById(R.id.supportLog);
        messageInput = (EditText) findViewById(R.id.msg_input);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured once as final so the worker and the post step use the same text, even
                // if the field changes meanwhile.
                final String text = messageInput.getText().toString();
                // An empty input sends nothing and leaves the log alone.
                if (TextUtils.isEmpty(text)) return;
                new BackgroundTask(LiveSupport.this) {
                    @Override
                    public void doInBackground() {
                        // The reply is not read, so the message is logged once the call returns.
                        // textBody puts "Live Support", the phone, the device id and the text each
                        // on its own line.
                        apiClient.request("api_support.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber()
                                + "&textBody=Live Support \r\n" + app.getPhoneNumber() + "\r\n" + app.getDeviceID() + "\r\n" + text);
                    }

                    @Override
                    public void onPostExecute() {
                        supportLog.append(text + "\n");
                        messageInput.setText("");
                    }
                }.execute();
            }
        });
    }
}
