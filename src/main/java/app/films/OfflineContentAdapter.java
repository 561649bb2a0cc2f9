/*
 * Shows downloaded films as list rows and, when a row's button is pressed, checks the film's
 * licence and starts OfflinePlayer. getView binds a FilmItem2 to a freshly inflated row. The
 * button's handler derives a film name and file path from the row title, stores them on the shared
 * MfdcApp, sets actionState to 1 and calls verifyAndPlay. verifyAndPlay reads that name back from
 * app and checks it against the local tblMyActiveContent table when MfdcApp.pageCount is 1, or
 * against the server otherwise. It then records play history and launches the player, or sets
 * actionState to 10 so the failure message is shown.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevio.DbTools;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflinePlayer;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfflineContentAdapter extends ArrayAdapter<FilmItem2> {
    Context context;
    int layoutResId;
    protected ProgressDialog progressDialog;
    List<FilmItem2> items;
    ServerClient apiClient=new ServerClient();
    private Activity activity;
    private MfdcApp app;
    /**
     * A row click sets this to 1 to request a play check; verifyAndPlay sets it to 10 when the
     * check fails, and onPostExecute turns 10 into an error message.
     */
    private int actionState = 0;
    /**
     * Holds the last key built by getNewKey for a server check; it is empty when building the key
     * failed.
     */
    private String Key = "";
    private DbTools dbTools = new DbTools();
    /**
     * Used by verifyAndPlay: cursor for the licence lookup and cursor1 for the play-history
     * lookups.
     */
    Cursor cursor = null, cursor1 = null;
    public OfflineContentAdapter(Context context, int resource, List<FilmItem2> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        this.items = items;
        // The context must be an Activity, because it is cast here and then hosts the background
        // task; any other Context throws ClassCastException.
        this.activity = (Activity) context;
        app = (MfdcApp) context.getApplicationContext();
    }
    // Key = server token * random factor, followed by the random factor itself
    private String getNewKey(String pcode) {
        // Any exception, such as a reply that Long.parseLong cannot read, falls into the empty
        // catch and returns the empty string. Example: server token 12 and random factor 1234567
        // give 14814804 followed by 1234567, that is 148148041234567.
        String newKey="";
        try {
            long nkey = Long.parseLong(apiClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + pcode));
            long ekey = Long.parseLong(getEkey());
            newKey = String.valueOf(nkey * ekey);
            newKey = newKey + String.valueOf(ekey);
        } catch (Exception e) {
        }
        return newKey;
    }

    /**
     * Returns true only when the active network uses cellular, Wi-Fi or Ethernet transport. A null
     * context, no ConnectivityManager, no active network or any other transport gives false. From
     * Android 10 it reads NetworkCapabilities; on older versions it uses NetworkInfo and treats
     * any exception there as no connection.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if(context == null)  return false;
        ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null)
                {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        return true;
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        return true;
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    {
                        return true;
                    }
                }
            }
            else {

                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())
                    {
                        return true;
                    }
                }catch (Exception e){}
            }
        }
        return false;
    }
    /**
     * Returns a random number from 1000000 to 9999999, so the factor that getNewKey appends always
     * has seven digits.
     */
    private String getEkey() {
        SecureRandom r = new SecureRandom();
        int Low = 1000000;
        int High = 10000000;
        int Result = r.nextInt(High - Low) + Low;
        return String.valueOf(Result);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position and convertView is not used, so each row gets
        // its own button listener tied to its own title view.
        View view = LayoutInflater.from(context).inflate(layoutResId, null, false);

        final ImageView imageView = view.findViewById(R.id.imageView);
        final TextView textViewName = view.findViewById(R.id.textViewName);
        final Button deleteButton = view.findViewById(R.id.buttonDelete);
        FilmItem2 mficon = items.get(position);
        // Image loading problems are ignored; Picasso shows the placeholder while loading and the
        // error drawable when a load fails.
        try {
            Picasso.get()
                    .load(mficon.getImageUrl())
                    .fit()
                    .error(R.drawable.error)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);
        }catch (Exception e){}
        textViewName.setText(mficon.getTitle());
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the shown title into the film name: for example "My_Film+Two.mp4" becomes
                // "My Film Two". The "+" step runs after trim, so a trailing "+" leaves a trailing
                // space.
                String pcode=textViewName.getText().toString().replace(".mp4","").replace("_"," ").trim();
                pcode = pcode.replace("+"," ");
                app.setOfflineFilmName(pcode);
                // The path uses the raw title unchanged, including .mp4 and any underscores, under
                // Download/MFDC_Offline in external storage.
                app.setOfflineFilePath(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/" + textViewName.getText().toString());
                boolean isconnected = isNetworkAvailable(v.getContext());
                // Without a connection the click goes on only when MfdcApp.pageCount is 1, the
                // case in which verifyAndPlay checks the licence in the local database instead of
                // on the server.
                if (!isconnected) {
                    Toast.makeText(v.getContext(), "No Internet!", Toast.LENGTH_SHORT).show();
                    if (MfdcApp.pageCount != 1) return;
                }
                actionState = 1;
                verifyAndPlay();
            }
        });
        return view;
    }
    // Checks the film's licence (locally when offline, else on the server) and opens the player
    void verifyAndPlay() {
        // onPreExecute stores the dialog in progressDialog, and onPostExecute dismisses that same
        // field, so the dialog must exist before onPostExecute runs. All work in doInBackground
        // happens only while actionState is 1.
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    if (actionState == 1) {
                        // The database helper needs the adapter's context before rawQuery or
                        // execSql is used.
                        dbTools.context = context;
                        String reply = "";
                        // Names marked with "@pre" use a separate server endpoint, and they are
                        // looked up locally and in the play history with the marker removed.
                        if (app.getOfflineFilmName().contains("@pre")) {
                            if (MfdcApp.pageCount == 1) {
                                try {
                                    // A row in tblMyActiveContent for this device and film counts
                                    // as a valid licence; no row, or any query error, leaves reply
                                    // empty. sqlEscapeString quotes each value and doubles any
                                    // embedded single quotes.
                                    cursor = dbTools.rawQuery("Select * from tblMyActiveContent where did=" + DatabaseUtils.sqlEscapeString(app.getDeviceID()) + " and ProductName=" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName().replace("@pre", "")));
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        reply = "Ok";
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // The key is built from app.getFilmName(), not from the offline
                                // film name, and an empty key is sent as it is when building the
                                // key failed.
                                Key = getNewKey(app.getFilmName());
                                reply = apiClient.request("api_my_programlist_authentication.aspx?rid=check&did=" + app.getDeviceID().toString() + "&productname=" + app.getOfflineFilmName().toString() + "&key=" + Key);
                            }
                        } else {
                            if (MfdcApp.pageCount == 1) {
                                try {
                                    cursor = dbTools.rawQuery("Select * from tblMyActiveContent where did=" + DatabaseUtils.sqlEscapeString(app.getDeviceID()) + " and ProductName=" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName()));
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        reply = "Ok";
                                    }
                                } catch (Exception e) {
                                }
                            }
                            else {
                                Key = getNewKey(app.getFilmName());
                                reply = apiClient.request("api.aspx?rid=check&did=" + app.getDeviceID().toString() + "&filmname=" + app.getOfflineFilmName().toString() + "&key=" + Key);
                            }
                        }
                        // Only the exact reply "Ok" is accepted; anything else, including an empty
                        // reply, sets actionState to 10.
                        if (reply.equals("Ok")) {
                            app.setPlaylistId("app");
                            try {
                                cursor1 = dbTools.rawQuery("Select * from tblPlayerHistory where ProductName=" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName().replace("@pre", "")));
                                if (cursor1.getCount() > 0) {
                                    cursor1.moveToFirst();
                                    // The third and fourth columns (indexes 2 and 3) hold the
                                    // resume window and position. The position is parsed as a
                                    // double and truncated, so "1534.8" gives 1534. Without a
                                    // history row, both values start at 0.
                                    MfdcApp.resumeWindow = Integer.parseInt(cursor1.getString(2));
                                    MfdcApp.resumePosition = (long) Double.parseDouble(cursor1.getString(3));
                                } else {
                                    MfdcApp.resumePosition = 0;
                                    MfdcApp.resumeWindow = 0;
                                }

                            // The history is queried again to choose between two actions: insert a
                            // new row with index and position '0', or stamp today's date,
                            // formatted yyyy-MM-dd, on the existing row.
                            cursor1 = dbTools.rawQuery("Select * from tblPlayerHistory where ProductName=" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName().replace("@pre", "")));
                            if(cursor1.getCount()==0) {
                                dbTools.execSql("insert into tblPlayerHistory(ProductName,PlayIndex,PlayPosition)values(" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName().replace("@pre","")) + ",'0','0')");
                            }
                            else{
                                String DateToStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                                dbTools.execSql("update tblPlayerHistory set PlayDate='" + DateToStr + "' where ProductName=" + DatabaseUtils.sqlEscapeString(app.getOfflineFilmName().replace("@pre", "")));
                            }
                            }catch (Exception e) {
                            }
                            // This line is reached on every accepted reply, even when the history
                            // steps threw. By this point app already holds the film name, path and
                            // resume values.
                            Intent PlayIntent1 = new Intent(OfflineContentAdapter.this.context, OfflinePlayer.class);
                            context.startActivity(PlayIntent1);

                        } else {
                            actionState = 10;
                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onPostExecute() {
                // The message appears only for a rejected licence; an exception thrown inside
                // doInBackground leaves actionState at 1 and shows nothing.
                if (actionState == 10) {
                    apiClient.showMessage("Your Device Is not Register for this Film, Please Contact 01205550100", context);
                }
                progressDialog.dismiss();
            }
            @Override
            public void onPreExecute() {
                // The dialog cannot be cancelled, so the user cannot dismiss it while the check
                // runs.
                progressDialog = ProgressDialogFactory.createProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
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
}
