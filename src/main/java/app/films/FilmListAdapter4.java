/*
 * Shows a scrolling list of films with poster, title, quality and price per row, and turns row
 * actions into background tasks that fill shared application state and open the next screen. Null
 * list entries render as a loading spinner, and a scroll listener asks for more items near the
 * end. Each handler stores film details in the application object, sets the adapter-wide action
 * code and starts a PlayTask. The task shows a blocking dialog, does that code's network or
 * navigation step off the main thread, then opens the player, the cast screen or a purchase
 * dialog.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.Browser;
import com.lanmevio.ChromeCast;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflineDownloader;
import com.lanmevio.ProductView;
import com.lanmevio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public class FilmListAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType: 0 for a film row, 1 for the loading spinner
     * row.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;

    /**
     * Static, so only one dialog is tracked across all adapters; each PlayTask overwrites it and
     * dismisses whatever it holds when that task ends.
     */
    static ProgressDialog progressDialog;
    /**
     * How close to the end, in rows, the last visible row may get before more items are requested.
     */
    private int visibleThreshold = 5;
    /**
     * firstVisibleItem stores the total item count. result carries registerDevice's outcome (1
     * success, 2 otherwise) from the background step to onPostExecute.
     */
    private int lastVisibleItem, firstVisibleItem, result;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set once a load-more request fires; while it is true the scroll listener sends no further
     * requests.
     */
    private boolean loading;
    private List<FilmItem> items;
    private Activity activity;
    private MfdcApp app;
    /**
     * Reassigned by every FilmViewHolder constructor, so it points at the most recently created
     * row; PlayTask and the share action take their Context from it.
     */
    private View rootView;
    ServerClient serverClient = new ServerClient();
    /**
     * Chooses what the next PlayTask does: 4 download, 5 share, 6 cast, 7 play; shared by every
     * row, so the latest click decides what a running task reads.
     */
    private int action = 0;

    /**
     * The RecyclerView has to use a LinearLayoutManager, since the scroll logic casts its layout
     * manager to that type.
     */
    public FilmListAdapter4(RecyclerView recyclerView, List<FilmItem> items, Activity activity) {

        this.items = items;
        this.activity = activity;
        app = (MfdcApp) activity.getApplicationContext();
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the total count is within visibleThreshold of the last visible
                // position, e.g. 20 items with position 15 visible gives 20 <= 20; the callback
                // runs before loading is set.
                if (!loading
                        && firstVisibleItem <= (lastVisibleItem + visibleThreshold)  ) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }

                    loading = true;
                }
            }
        });



    }

    @Override
    public int getItemViewType(int position) {
        // A null slot in items is the placeholder for an in-progress load and gets the spinner
        // layout.
        return items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two codes from getItemViewType arrive here; any other value would return null.
        RecyclerView.ViewHolder vh = null;
        if (viewType == viewTypeItem) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.item_recycler_view_row, parent, false);
            vh = new FilmViewHolder(v);
        } else if (viewType == viewTypeLoading) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FilmViewHolder) {
                FilmItem singleFilmItem = items.get(position);
                FilmViewHolder holdObj = (FilmViewHolder) holder;

                holdObj.titleView.setText(singleFilmItem.getTitle());
                // Picasso loads the poster asynchronously from the value of getPosterName, sized
                // to fill the ImageView and cropped to its centre.
                com.squareup.picasso.Picasso.get().load(singleFilmItem.getPosterName())

                        .fit()
                        .centerCrop()
                        .into(holdObj.posterView);
                holdObj.qualityView.setText(singleFilmItem.getQuality());
                holdObj.priceView.setText(singleFilmItem.getPricing());
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }

    }

    /**
     * Views are looked up once per inflated row, and the click handlers read the row's text at
     * click time, so they always act on the film bound to the row most recently.
     */
    private class FilmViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public Button buyButton, trailerButton, menuButton;
        public ImageView posterView;
        public TextView qualityView;
        public TextView priceView;
        public FilmViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;

                titleView = (TextView) itemView.findViewById(R.id.filmName);
                menuButton =  (Button) itemView.findViewById(R.id.menu_item_raw);
                posterView = (ImageView) itemView.findViewById(R.id.filmPoster);
                qualityView = (TextView) itemView.findViewById(R.id.Quality);
                priceView = (TextView) itemView.findViewById(R.id.Pricing);
                buyButton = (Button) itemView.findViewById(R.id.buyBtn);
                trailerButton = (Button) itemView.findViewById(R.id.trailerBtn);

                if(app.getDeviceName().equals("0")){
                }

            // Overrides the layout's label on every row.
            buyButton.setText("PLAY");
            try {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(activity, view);
                        popup.getMenuInflater().inflate(R.menu.pop_up_raw_menu, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Each playable case stores the clicked row's title in the
                                // application object before starting a PlayTask, and the action
                                // value picks the task's work; the songs entry only shows a toast.
                                switch (menuItem.getItemId()) {

                                    case R.id.cast:
                                        app.setFilmName(titleView.getText().toString());
                                        action = 6;
                                        new PlayTask().execute();
                                        break;

                                    case R.id.songs:
                                        Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                        break;
                                    case R.id.play:
                                        app.setFilmName(titleView.getText().toString());
                                        app.setPlayerTitle(titleView.getText().toString());
                                        action = 7;
                                        new PlayTask().execute();
                                        break;
                                    case R.id.download:
                                        // Download writes content mode "1" and both film-name
                                        // fields before the task opens the offline downloader.
                                        app.setContentMode("1");
                                        app.setFilmName(titleView.getText().toString());
                                        app.setDownloadFilmName(titleView.getText().toString());
                                        action = 4;
                                        new PlayTask().execute();
                                        break;
                                    case R.id.shareFilm:
                                        action = 5;
                                        // The poster is written to a file and its URI string
                                        // stored; if the poster is not a plain bitmap the URI is
                                        // null and the stored value becomes the text "null".
                                        Uri imgUri = saveShareImage(posterView);

                                        app.setTempFilePath(String.valueOf(imgUri));
                                        try {

                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);

                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType("image/*");
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator") + titleView.getText() + " - A Manipuri Feature Film " + System.getProperty("line.separator") + titleView.getText()
                                                    + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator")
                                                    + "Click below link To install the app" + System.getProperty("line.separator")
                                                    + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
                                            // The chooser lets the user pick the target app; any
                                            // failure while building or starting the share is
                                            // silently ignored.
                                            rootView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                        } catch (Exception e) {

                                        }


                                        break;
                                }

                                return true;
                            }
                        });
                    }
                });
            } catch (Exception ex) {

            }

            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // A poster tap and the PLAY button run the same flow and differ only in the
                   // content mode written first: "1" here, "0" for the button.
                   app.setContentMode("1");
                    app.setPrice(priceView.getText().toString());
                    // The device ID must be non-empty and not the literal text null or NULL;
                    // otherwise no task starts and a toast asks the user to contact support.
                    if (!app.getDeviceID().equals("null") && !app.getDeviceID().equals("") && !app.getDeviceID().equals("NULL")) {
                        action = 7;
                        app.setFilmName(titleView.getText().toString());
                        app.setPlayerTitle(titleView.getText().toString());
                        new PlayTask().execute();
                    }else{
                        Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                    }
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For action 7, onPostExecute writes content mode "1" before opening the
                    // player screen, so this "0" holds only while the task runs.
                    app.setContentMode("0");
                                app.setPrice(priceView.getText().toString());
                                if (!app.getDeviceID().equals("null") && !app.getDeviceID().equals("") && !app.getDeviceID().equals("NULL")) {
                                    action = 7;
                                    app.setFilmName(titleView.getText().toString());
                                    app.setPlayerTitle(titleView.getText().toString());

                                    new PlayTask().execute();
                                }else{
                                    Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                                }



                }
            });




        }
    }

            private class LoadingViewHolder extends RecyclerView.ViewHolder {

                public ProgressBar progressBar;

                public LoadingViewHolder(View itemView) {
                    super(itemView);
                    progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar1);
                }
            }

    /**
     * Runs the work picked by action: onPreExecute shows the dialog on the main thread,
     * doInBackground does the network or navigation step for codes 4 and 6, and onPostExecute acts
     * on the outcome and dismisses the dialog.
     */
    private class PlayTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the shared rootView's context and made non-cancelable, so the user cannot
            // dismiss it before the task ends.
            progressDialog = ProgressDialogFactory.createProgressDialog(rootView.getContext());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Holding the task's own monitor makes wait(100) below legal; calling wait outside
                // it would throw IllegalMonitorStateException.
                synchronized (this) {
                    try {
                        // Action 7 needs no background work; its screen is opened in
                        // onPostExecute.
                        if (action != 7) {
                            Intent intent;

                            if (action == 1) {

                                String signature = computeSignature(app.getFilmName());
                                String DeviceUrl = "https://vod.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + signature;
                                app.setBrowserUrl(DeviceUrl);
                                intent = new Intent(activity, Browser.class);
                                activity.startActivity(intent);
                            } else if (action == 2) {

                                String signature = computeSignature(app.getFilmName());
                                String DeviceUrl = "https://vod.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + signature;
                                app.setBrowserUrl(DeviceUrl);
                                intent = new Intent(activity, Browser.class);
                                activity.startActivity(intent);
                            } else if (action == 3) {

                                String signature = computeSignature(app.getFilmName());
                                String DeviceUrl = "https://vod.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + signature;
                                app.setBrowserUrl(DeviceUrl);
                                intent = new Intent(activity, Browser.class);
                                activity.startActivity(intent);
                            } else if (action == 4) {

                                intent = new Intent(activity, OfflineDownloader.class);
                                activity.startActivity(intent);

                            } else if (action == 6) {
                                // Cast registration sends the signed request and leaves its
                                // outcome in result for onPostExecute.
                                registerDevice();

                            } else if (action == 7) {

                            }
                        }
                    } catch (Exception ex) {

                    }
                    // Five 100 ms waits publish 25, 50, 75, 100 and 125, so every task spends at
                    // least about half a second here before onPostExecute runs.
                    for (int i = 0; i <= 4; i++) {
                        wait(100);
                        int publishCount = 25 * (i + 1);
                        publishProgress(publishCount);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {

            // Play opens the product screen in content mode "1"; cast acts on result; codes 4 and
            // 5 only reach the dismissal below.
            if (action == 7) {
                Intent intent;
                app.setContentMode("1");
                intent = new Intent(activity, ProductView.class);
                activity.startActivity(intent);
            } else if (action == 6) {

                // result 1 closes the current screen and opens the cast screen; 2 offers a
                // purchase; both reset action and result, and a result of 0 does nothing.
                if (result == 1) {
                    result = 0;
                    action = 0;
                    activity.finish();
                    Intent intent = new Intent(activity, ChromeCast.class);
                    activity.startActivity(intent);
                } else if (result == 2) {
                    result = 0;
                    action = 0;
                    new PurchaseDialog().showPurchaseDialog(activity);
                }


            }


            // Dismisses the static dialog, which belongs to the most recently started task.
            progressDialog.dismiss();
        }
    }

    /**
     * Asks the server for a number tied to this device, phone and film. The key is that number
     * times a fresh 7-digit nonce, followed by the nonce's digits: reply 12 and nonce 1234567 give
     * 14814804 then 1234567, so "148148041234567". The product uses long arithmetic and wraps on
     * overflow. Any failure, such as a non-numeric reply, yields an empty string. It blocks on the
     * network.
     */
    private String computeSignature(String filmName) {

        String key = "";
        try {
            String reply = serverClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName);
            long serverNumber = Long.parseLong(reply);
            long randomValue = Long.parseLong(randomNonce());

            key = String.valueOf(serverNumber * randomValue);
            key += String.valueOf(randomValue);
        } catch (Exception ex) {

        }
        return key;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }
    private String randomNonce() {

        SecureRandom random = new SecureRandom();
        // nextInt(9000000) yields 0 to 8,999,999, so the nonce lies in 1,000,000 to 9,999,999 and
        // always has seven digits.
        int nonce = random.nextInt(9000000) + 1000000;
        return String.valueOf(nonce);


    }

     /**
      * Sends the signed registration request with the cast flag and blocks on the network, so it
      * runs from PlayTask's background step. Only the exact reply "ok" sets cast type "vod" and
      * result 1; any other reply sets result 2.
      */
     public void registerDevice(){

         String signature = computeSignature(app.getFilmName());
         String devicetext = serverClient.request("api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + signature + "&chromecast=chromecast");
         if(devicetext.equals("ok")){
             app.setCastType("vod");
             result =  1;
         }else{
             result = 2;
         }

     }
    public Uri saveShareImage(ImageView myImageView) {
        Uri bmpUri = null;
        // Extract Bitmap from ImageView drawable
        Drawable drawable = myImageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) myImageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder if it is absent so the FileOutputStream below can open
            // the file.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
