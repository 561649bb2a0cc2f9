/*
 * Lists the video files in a fixed offline download folder and checks whether this device may play
 * an offline file, whether it came in through the launching intent or was picked with the system
 * content picker. onCreate prepares the device record, handles any incoming file URI, wires the
 * browse button and then starts a list task; onActivityResult handles a picked file. Each path
 * stores the cleaned film name and file path on the shared MfdcApp object and calls
 * runAccessCheck. Its task picks its work from the mode it captured at creation. Mode 20 fills the
 * list and refreshes tblMyActiveContent, while modes 1 and 2 authorize the file against the server
 * or the cached rows, record play history and open OfflinePlayer.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.films.BackgroundTask;
import app.films.FilmItem;
import app.films.FilmItem2;
import app.films.FilePathResolver;
import app.films.OfflineContentAdapter;
import app.films.ProgressDialogFactory;
import app.films.ServerClient;

import org.json.JSONArray;
import org.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.ksoap2.transport.HttpTransportSE;

public class OfflineVideolist extends AppCompatActivity
{

     /**
      * Shows videoItems through an OfflineContentAdapter, which is set only when a mode 20 task
      * finishes.
      */
     ListView videoListView;

     /**
      * Filled by loadOfflineFiles inside a mode 20 task and passed to the adapter in that task's
      * onPostExecute; it is created after handleIncomingFile, whose mode 1 task never touches it.
      */
     List<FilmItem2> videoItems;

    private OfflineContentAdapter adapter;
    private Button browseButton;
    private TextView filePathView;
    private String selectedName="";
    /**
     * Sends the registration key request and the access checks as relative request paths, and
     * shows the not-registered message.
     */
    ServerClient api=new ServerClient();
    /**
     * The activity itself, used for database access, the progress dialogs, the adapter, the toasts
     * and the startActivity calls made by the tasks.
     */
    private Context context = this;
    /**
     * Shared by initDeviceRecord, loadDeviceId and the offline access checks; each query replaces
     * the previous cursor.
     */
    Cursor cursor = null;
    /**
     * Every call through this instance comes after onCreate has assigned DbTools.context.
     */
    private DbTools db = new DbTools();
    protected ProgressDialog progressDialog;
    // 20: list offline files, 1: file opened via intent, 2: file picked, 10: not registered, 11: error
    private int mode=0;
    /**
     * Receives the exception text when a task's work throws and the task ends in mode 11.
     */
    private String errorMessage="";
    Activity activity=this;
    /**
     * Assigned in onCreate before any method that reads the device id, phone number, film name or
     * file path from it.
     */
    private MfdcApp app;

    /**
     * Order matters here: the app object and DbTools.context must be set before initDeviceRecord,
     * and the device id it sets is read by the task that handleIncomingFile may start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offlinevideolist);
        Toolbar toolbar = findViewById(R.id.dwnld_toolbar);
        setSupportActionBar(toolbar);
        // permitAll lifts every StrictMode thread check for the main thread, so disk and network
        // work on that thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        app = (MfdcApp) this.context.getApplicationContext();
        DbTools.context=this;
        // Runs before handleIncomingFile so that app.getDeviceID() already holds the stored id, or
        // "" when the table has no row, when the access check is built.
        initDeviceRecord();
        handleIncomingFile();
        videoItems = new ArrayList<>();
        videoListView=findViewById(R.id.videoList);
        browseButton = findViewById(R.id.browse);
        filePathView = findViewById(R.id.file_path);
        TextView DeviceIdTemp=findViewById(R.id.DeviceID_Temp);
        // Shows the id that initDeviceRecord just placed on the app object.
        DeviceIdTemp.setText("My Device ID:- "+app.getDeviceID());
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nononsense's FilePickerActivity needs the old support library, which the app does not
                // have, so the framework's picker is asked; it ignores the nononsense extras.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                i.putExtra("nononsense.intent.MODE", 0);
                i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(i, 1);
            }
        });
        // Any mode 1 task started by handleIncomingFile has already copied its mode, so switching
        // to 20 here does not change it.
        mode=20;
        runAccessCheck();

    }

    /**
     * Handles the picker result: it stores the file's cleaned name and path, picks mode 2 if
     * offline use is allowed, and starts an access check. A cancelled pick or any other request
     * code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK)
            {
                // Any exception here, such as new File receiving a null path from
                // FilePathResolver, is swallowed and no check is started.
                try {
                    List<Uri> files = Utils.getSelectedFilesFromResult(data);
                    File uris;
                    // Each pass overwrites the name and path on the app object, so with several
                    // Uris only the last one is checked.
                    for (Uri uri : files) {
                        uris = new File(FilePathResolver.getPath(context, uri));
                        String fileName = uris.getName();
                        // Example: "My_Film%20One.mp4" becomes "My_Film%20One", then "My
                        // Film%20One", then "My Film One"; ".mp4" is removed wherever it appears
                        // in the name.
                        fileName = fileName.replace(".mp4", "").replace("_", " ").replace("%20", " ");
                        fileName = fileName.trim().replace("+", " ");
                        app.setOfflineFilmName(fileName);
                        filePathView.setText(fileName);
                        app.setOfflineFilePath(uris.getPath().toString());
                        Toast.makeText(getApplicationContext(), app.getOfflineFilePath() , Toast.LENGTH_SHORT).show();
                    }

                       // Online always leads to mode 2. Offline leads to mode 2 only when
                       // MfdcApp.pageCount is 1, the case where the task checks against the cached
                       // tblMyActiveContent rows; otherwise it shows a toast and returns.
                       if (isNetworkAvailable(context)) {
                           mode=2;
                       }
                       else
                        {
                            if(MfdcApp.pageCount!=1)
                            {
                                Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mode=2;
                            Toast.makeText(context, "Offline Mode Activated", Toast.LENGTH_SHORT).show();
                        }

                    runAccessCheck();

                }catch (Exception e) {
                }
            }
        }


    }

    /**
     * Builds the key sent with a server access check; the result is "" if the registration request
     * or either number parse throws.
     */
    private String makeKey(String filmName) {
        String key = "";
        try {
            // The argument goes to the server as filmName; callers pass the film name here.
            long serverNumber = Long.parseLong(api.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName));
            long randomValue = Long.parseLong(randomCode());
            // The key is the server number times a seven-digit random value, followed by that
            // value, so its last seven digits always repeat randomValue. Example: serverNumber 12 and randomValue 1234567
            // give 14814804, so the key is "148148041234567". The product is a long and wraps past
            // Long.MAX_VALUE, so serverNumber must stay below roughly 9.2 × 10^11.
            key = String.valueOf(serverNumber * randomValue);
            key = key+String.valueOf(randomValue);
        }
        catch (Exception e) {
        }
        return key;
    }
    /**
     * nextInt(9000000) gives 0 to 8999999, and adding 1000000 moves the range to 1000000 to
     * 9999999, so the code always has seven digits.
     */
    private String randomCode(){
        Random random = new SecureRandom();
        return String.valueOf(random.nextInt(9000000)+1000000);
    }

    /**
     * Reached when the activity starts without a data URI; it does nothing, so only the list task
     * runs.
     */
    private void handleNoData()
    {
    }


    /**
     * Handles a file passed in as the intent's data URI. It cleans the name the same way
     * onActivityResult does, works out a file path, chooses mode 1 and starts an access check; any
     * exception ends it silently.
     */
    private void handleIncomingFile()
    {
        try {
            Uri data = getIntent().getData();
            if (data == null) {
                handleNoData();
                return;
            }
            // Used only for the display name; the stored path is derived separately below.
            File file = new File(data.getPath());
            String fileName = file.getName();
            fileName = fileName.replace(".mp4", "");
            fileName = fileName.replace("_", " ");
            fileName = fileName.replace("%20", " ");
            fileName = fileName.trim().replace("+", " ");
            String filePath = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                filePath = new File(data.getPath()).getPath();
                // On Android O and later the text between the first and second colon is kept. For
                // example, "/document/primary:Download/a.mp4" gives "Download/a.mp4", taken under
                // the external storage folder. A path without a colon, as a file URI has, is
                // taken as it is.
                String[] pathParts = filePath.split(":");
                if (pathParts.length > 1) filePath = Environment.getExternalStorageDirectory() + "/" + pathParts[1];
                app.setOfflineFilePath(filePath);
            } else {
                // Before Android O the path comes from FilePathResolver instead of being parsed
                // from the URI path.
                filePath = FilePathResolver.getPath(context, data);
                app.setOfflineFilePath(filePath);
            }
            // The name is stored after the path, and both are read by the task that runAccessCheck
            // starts below.
            app.setOfflineFilmName(fileName);
            // Offline, the toast is shown in every case, but the check still runs in mode 1 only
            // when MfdcApp.pageCount is 1.
            if (isNetworkAvailable(context)) {
                mode=1;

            }  else
            {
                Toast.makeText(context, "No Internet!", Toast.LENGTH_SHORT).show();
                if(MfdcApp.pageCount!=1)
                {
                    return;
                }
                mode=1;
            }
            // Starts before onCreate sets mode 20, so this task keeps mode 1 while the list task
            // started later keeps mode 20.
            runAccessCheck();
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Loads the device id from tblMyDID_2023 into the app object. When the app's update value is
     * higher than the stored one, it also records the new value and clears the cached store and
     * movie tables.
     */
    void initDeviceRecord() {
        try {
            // Any failure of createTable, including a table that already exists if the helper
            // reports one, is swallowed so the query below still runs.
            db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,mydid TEXT,UpdateData TEXT,FullName TEXT,EMailId TEXT", "tblMyDID_2023");
        } catch (Exception e) {
        }

        try {
            cursor = db.rawQuery("Select *from tblMyDID_2023");
            // The row is the one Startup stores; an empty table means no device id yet, and no
            // empty id is stored for Startup to pick up. Column 1 is mydid and column 2 is UpdateData.
            if(cursor.getCount()==0)
            {
                // loadDeviceId repeats the same query on the empty table and returns "", so the
                // device id becomes an empty string.
                app.setDeviceId(loadDeviceId());
            }else if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String deviceId = cursor.getString(1);
                String updateData = cursor.getString(2);
                app.setDeviceId(deviceId);
                // UpdateData holds the getUpdateData value and is compared as an integer. Example:
                // stored "3" with current "4" rewrites the row and clears tblStoreItems and
                // tblMyMovie; a current value of "3" or lower returns with nothing cleared. A
                // non-numeric value throws and is swallowed, so nothing is cleared.
                int storedVersion = Integer.parseInt(updateData);
                if(Integer.parseInt(app.getUpdateData())<=storedVersion) return;
                // This update has no WHERE clause, so every row's UpdateData is replaced, and the
                // two deletes remove all rows of their tables.
                db.execSql("update tblMyDID_2023 set UpdateData='" + app.getUpdateData() + "'");
                db.execSql("delete from tblStoreItems");
                db.execSql("delete from tblMyMovie");
            }
            else
            {
                return;
            }} catch (Exception e) { }
    }

    /**
     * This method is used to get device ID
     * **/
    private String loadDeviceId() {
        String deviceId = "";

        try {
            cursor = db.rawQuery("Select *from tblMyDID_2023");
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                deviceId = cursor.getString(1);
            }

        } catch (Exception e) {}
      app.setDeviceId(deviceId);
        return deviceId;
    }
    /**
     * This method is used to check url is reachable or not
     * **/
    public boolean isUrlReachable(final String address) {
        try {
            final URL url = new URL(address);
            final InputStream stream = url.openStream();
            stream.close();
            return true;
        } catch (Exception exception) {

            return false;

        }
    }

    /**
     * Escapes single quotes for use inside a SQL string literal.
     * **/
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * This method is used for background task to perform serval operations in asynchronous mechanism
     * **/
    void runAccessCheck()
    {
        // onPreExecute shows the dialog, doInBackground does the mode's work, and onPostExecute
        // reacts to the mode the work left behind and dismisses the dialog.
        new BackgroundTask(activity)
        {
            // Each task keeps the mode it was started with and its own dialog: onCreate sets
            // mode 20 for the list right after handleIncomingFile has started a mode 1 task.
            int mode = OfflineVideolist.this.mode;
            // Each task has its own dialog, so a mode 1 task and the mode 20 task started in the
            // same onCreate dismiss only their own.
            ProgressDialog progressDialog;
            @Override
            public void doInBackground()
            {

                try {
                    if(mode==20) {
                        loadOfflineFiles();
                        // Offline, tblMyActiveContent is not refreshed, and the rows from the last
                        // online refresh serve the offline checks in modes 1 and 2.
                        if (isNetworkAvailable(context))
                            loadActiveContent();
                    }else if (mode==1) {
                        String serverResponse = "";
                        // Names containing "@pre" are checked with the program-list endpoint and a
                        // productname parameter, other names with the other endpoint and filmname.
                        // The offline lookup is the same for both.
                        if (app.getOfflineFilmName().contains("@pre")) {

                            // MfdcApp.pageCount decides the source: any value but 1 asks the
                            // server, and 1 uses the cached tblMyActiveContent rows.
                            if (MfdcApp.pageCount != 1) {
                                String key = makeKey(app.getFilmName());
                                serverResponse = api.request("api_my_programlist_authentication.aspx?rid=check&did=" + app.getDeviceID().toString() + "&productname=" + app.getOfflineFilmName().toString() + "&key=" + key);
                            } else {
                                try {
                                    // Any cached row whose did and ProductName (without "@pre")
                                    // match counts as authorized and gives "Ok".
                                    cursor = db.rawQuery("Select * from tblMyActiveContent where did='" + app.getDeviceID() + "' and ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        serverResponse = "Ok";
                                    } else {
                                        serverResponse = "";
                                    }
                                } catch (Exception e) {
                                    serverResponse = "";
                                }
                            }
                            // Only the exact reply "Ok" passes; any other reply, including the ""
                            // left by a failed lookup, sets this task's mode to 10.
                            if (serverResponse.equals("Ok")) {
                                // The intent path stores the playlist id "intent", while the
                                // picker path in mode 2 stores "app".
                                app.setPlaylistId("intent");
                                try {
                                    Cursor historyCursor;
                                    historyCursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                    if (historyCursor.getCount() > 0) {
                                        historyCursor.moveToFirst();
                                        String playIndex = historyCursor.getString(2);
                                        // Columns 2 and 3 of the history row feed resumeWindow and
                                        // resumePosition. Column 3 is parsed as a double and
                                        // truncated, so "12.9" gives 12. A parse failure skips the
                                        // rest of this try block.
                                        MfdcApp.resumeWindow = Integer.parseInt(playIndex);
                                        double playPosition = Double.parseDouble(historyCursor.getString(3));
                                        MfdcApp.resumePosition = (long) playPosition;

                                    } else {
                                        // Without a history row, playback starts from window 0 and
                                        // position 0.
                                        MfdcApp.resumePosition = 0;
                                        MfdcApp.resumeWindow = 0;
                                    }
                                } catch (Exception e) {
                                }
                                // In this branch the insert or update sits outside the inner try,
                                // so a database failure reaches the outer catch: the task ends in
                                // mode 11 and the player is not opened.
                                if (db.rawQuery("Select * from tblPlayerHistory where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'").getCount() == 0) {
                                    // The first play of a name gets a history row with PlayIndex
                                    // and PlayPosition "0". Later plays only get PlayDate set to
                                    // the current day in yyyy-MM-dd form.
                                    db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "','0','0')");
                                } else {
                                    SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    String dateStr = newFormat.format(new Date());
                                    db.execSql("update tblPlayerHistory set PlayDate='" + dateStr + "' where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                }
                                // The player is started from inside the task's work, after the
                                // resume values and history row are set.
                                Intent intent2 = new Intent(context, OfflinePlayer.class);
                                context.startActivity(intent2);

                            } else {
                                mode = 10;
                            }

                        } else {
                            // Same check as the "@pre" branch with the filmname endpoint. The
                            // offline lookup still strips "@pre", which these names do not
                            // contain.
                            if (MfdcApp.pageCount != 1) {
                                String key = makeKey(app.getFilmName());
                                serverResponse = api.request("api.aspx?rid=check&did=" + app.getDeviceID().toString() + "&filmname=" + app.getOfflineFilmName().toString() + "&key=" + key);
                            } else {
                                try {
                                    cursor = db.rawQuery("Select * from tblMyActiveContent where did='" + app.getDeviceID() + "' and ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        serverResponse = "Ok";
                                    } else {
                                        serverResponse = "";
                                    }
                                } catch (Exception e) {
                                    serverResponse = "";
                                }
                            }
                            if (serverResponse.equals("Ok")) {
                                app.setPlaylistId("intent");
                                try {
                                    Cursor historyCursor;
                                    historyCursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                    if (historyCursor.getCount() > 0) {
                                        historyCursor.moveToFirst();
                                        String playIndex = historyCursor.getString(2);
                                        MfdcApp.resumeWindow = Integer.parseInt(playIndex);
                                        double playPosition = Double.parseDouble(historyCursor.getString(3));
                                        MfdcApp.resumePosition = (long) playPosition;

                                    } else {
                                        MfdcApp.resumePosition = 0;
                                        MfdcApp.resumeWindow = 0;
                                    }
                                    // Unlike the "@pre" branch, the history write is inside the
                                    // try here, so a failure is swallowed and the player still
                                    // opens.
                                    if (db.rawQuery("Select * from tblPlayerHistory where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'").getCount() == 0) {
                                        db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "','0','0')");
                                    } else {
                                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                        String dateStr = newFormat.format(new Date());
                                        db.execSql("update tblPlayerHistory set PlayDate='" + dateStr + "' where ProductName='" + sqlText(app.getOfflineFilmName().replace("@pre", "")) + "'");
                                    }
                                } catch (Exception e) {
                                }
                                Intent intent2 = new Intent(context, OfflinePlayer.class);
                                context.startActivity(intent2);
                            } else {
                                mode = 10;
                            }

                        }

                    }
                    else if(mode==2)
                    {
                        String serverResponse;
                        if(app.getOfflineFilmName().contains("@pre"))
                        {

                            if(MfdcApp.pageCount!=1)
                            {
                                String key=makeKey(app.getFilmName());
                                // As in mode 1, makeKey receives app.getFilmName() while the check
                                // itself sends the offline film name.
                                serverResponse =api.request("api_my_programlist_authentication.aspx?rid=check&did="+app.getDeviceID().toString()+"&productname="+app.getOfflineFilmName().toString()+"&key="+key);
                            }
                            else
                            {
                                try {
                                    cursor = db.rawQuery("Select * from tblMyActiveContent where did='"+app.getDeviceID()+"' and ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    if(cursor.getCount()>0)
                                    {
                                        cursor.moveToFirst();
                                        serverResponse="Ok";
                                    }
                                    else
                                    {
                                        serverResponse="";
                                    }
                                }
                                catch (Exception e)
                                {
                                    serverResponse="";
                                }
                            }
                            if (serverResponse.equals("Ok")) {
                                app.setPlaylistId("app");
                                try {
                                    Cursor historyCursor;
                                    historyCursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    if(historyCursor.getCount()>0)
                                    {
                                        historyCursor.moveToFirst();
                                        String playIndex=historyCursor.getString(2);
                                        MfdcApp.resumeWindow=Integer.parseInt(playIndex);
                                        double playPosition=Double.parseDouble(historyCursor.getString(3));
                                        MfdcApp.resumePosition=(long)playPosition;

                                    }
                                    else
                                    {
                                        MfdcApp.resumePosition=0;
                                        MfdcApp.resumeWindow=0;
                                    }
                                    if(db.rawQuery("Select * from tblPlayerHistory where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'").getCount()==0)
                                    {
                                        db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"','0','0')");
                                    }
                                    else
                                    {
                                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                        String dateStr =newFormat.format(new Date());
                                        db.execSql("update tblPlayerHistory set PlayDate='"+dateStr+"' where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    }
                                } catch (Exception e) { }
                                Intent intent2 = new Intent(context, OfflinePlayer.class);
                                context.startActivity(intent2);
                            } else {
                                mode =10;
                            }

                        }
                        else
                        {
                            if(MfdcApp.pageCount!=1)
                            {
                                String key=makeKey(app.getFilmName());
                                // Non-"@pre" names go to the filmname endpoint; the reply must
                                // again be exactly "Ok".
                                serverResponse =api.request("api.aspx?rid=check&did="+app.getDeviceID().toString()+"&filmname="+app.getOfflineFilmName().toString()+"&key="+key);
                            }
                            else
                            {
                                try {
                                    cursor = db.rawQuery("Select * from tblMyActiveContent where did='"+app.getDeviceID()+"' and ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    if(cursor.getCount()>0)
                                    {
                                        cursor.moveToFirst();
                                        serverResponse="Ok";
                                    }
                                    else
                                    {
                                        serverResponse="";
                                    }
                                }
                                catch (Exception e)
                                {
                                    serverResponse="";
                                }
                            }
                            if (serverResponse.equals("Ok")) {
                                app.setPlaylistId("app");
                                try {
                                    Cursor historyCursor;
                                    historyCursor = db.rawQuery("Select * from tblPlayerHistory where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    if(historyCursor.getCount()>0)
                                    {
                                        historyCursor.moveToFirst();
                                        String playIndex=historyCursor.getString(2);
                                        MfdcApp.resumeWindow=Integer.parseInt(playIndex);
                                        double playPosition=Double.parseDouble(historyCursor.getString(3));
                                        MfdcApp.resumePosition=(long)playPosition;

                                    }
                                    else
                                    {
                                        MfdcApp.resumePosition=0;
                                        MfdcApp.resumeWindow=0;
                                    }
                                    if(db.rawQuery("Select * from tblPlayerHistory where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'").getCount()==0)
                                    {
                                        db.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values('"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"','0','0')");
                                    }
                                    else
                                    {
                                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                        String dateStr =newFormat.format(new Date());
                                        db.execSql("update tblPlayerHistory set PlayDate='"+dateStr+"' where ProductName='"+sqlText(app.getOfflineFilmName().replace("@pre",""))+"'");
                                    }
                                } catch (Exception e) { }
                                Intent intent2 = new Intent(context, OfflinePlayer.class);
                                context.startActivity(intent2);
                            } else {
                                mode =10;
                            }
                        }
                    }


                }
                catch (Exception e) {
                    mode =11;
                    errorMessage= e.toString();
                }
            }
            @Override
            public void onPostExecute() {
                if(mode==10) {
                    api.showMessage("Your Device Is not Register for this Film, Please Contact 01200000000", context);


                }

                // Resetting to 0 keeps this task's list step from running again; the outer mode
                // field is unchanged.
                if(mode==20)
                {
                    mode = 0;
                    // The adapter is built only here, after loadOfflineFiles has filled
                    // videoItems.
                    adapter = new OfflineContentAdapter( context, R.layout.my_custom_list,videoItems);
                    videoListView.setAdapter(adapter);
                }
                progressDialog.dismiss();

            }
            @Override
            public void onPreExecute() {
                progressDialog= ProgressDialogFactory.createProgressDialog((context));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if(progressDialog!=null)progressDialog.show();
            }
        } .execute();
    }


    /**
     * This method is used to check internet mode
     * **/
    public static boolean isNetworkAvailable(Context context)
    {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
        } else {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && (activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    /**
     * Adds one FilmItem2 to videoItems for each entry of the offline download folder, in the order
     * listFiles returns them. Each entry also costs one network request to probe its thumbnail.
     */
    void loadOfflineFiles()
    {
        String folderPath=Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/";
        File file = new File(folderPath);
        // listFiles also returns subfolders, and they are listed like files.
        File[] files = file.listFiles();
        // folder missing or unreadable: nothing to list
        if (files == null) return;
        FilmItem2 filmItem;
        for (int j=0; j<files.length; j++)
        {
            String imgUrl = files[j].getName().replace(".mp4", "").replace(" ", "").replace("_", "").trim();
            if( imgUrl.contains("@pre")) imgUrl=imgUrl.replace("@pre","");
            // The .png image is probed first; if it cannot be opened, the .jpg URL is used without
            // a probe.
            if(isUrlReachable("https://service.example/p_images/" + imgUrl.replace(" ", "") + ".png"))
            {
                // The display name is the full file name, including its extension and any "@pre".
                filmItem=new FilmItem2("https://service.example/p_images/" + imgUrl.replace(" ", "") + ".png", files[j].getName(), "Avengers");
            }
            else
            {
                filmItem=new FilmItem2("https://service.example/p_images/" + imgUrl.replace(" ", "") + ".jpg", files[j].getName(), "Avengers");
            }
            videoItems.add(filmItem);
        }

    }

    /**
     * Replaces all rows of tblMyActiveContent with the active content the SOAP service returns for
     * this device id, calling it with the timeout MfdcApp.timeoutMillis.
     */
    void loadActiveContent()
    {
        // The delete runs before the request, so a failed call or reply leaves the table empty and
        // later offline checks find no match.
        db.execSql("delete from tblMyActiveContent");
        try {

            SoapObject request= new SoapObject("http://tempuri.org/", "ReadMyActiveData");
            request.addProperty("did", app.getDeviceID());
            // SOAP 1.2 with dotNet set, sending the ReadMyActiveData operation with a single did
            // property.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE("https://www.service.example/Activation.asmx", MfdcApp.timeoutMillis);
            transport.debug = true;
            transport.call("http://tempuri.org/" + "ReadMyActiveData", envelope);
            // Braces are added around the response so it parses as a JSON object. Example: a
            // response of "result":[…] becomes {"result":[…]}, whose "result" array is read below.
            String reply = "{" + envelope.getResponse().toString() + "}";
            transport.getServiceConnection().disconnect();

            if(!TextUtils.isEmpty(reply))
            {
                if(reply.equals("") || reply.equals("programempty"))
                {
                    return;
                }
                JSONObject replyObject = new JSONObject(reply);
                JSONArray jsonArray = replyObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    FilmItem filmItem = new FilmItem();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each entry becomes a row with its ProductName, DID and ProductCode, and
                    // ViewStatus '0'. sqlText escapes quotes in the server's values.
                    db.execSql("insert into tblMyActiveContent(ProductName,DID,ViewStatus,Pcode)values('" +sqlText(obj.getString("ProductName")) + "','" + sqlText(obj.getString("DID")) + "','0','" +sqlText(obj.getString("ProductCode")) + "')");
                }
            }
            else
            {
                loadActiveContent();
                return;
            }
        }
        catch (Exception e)
        {
        }

    }
}
