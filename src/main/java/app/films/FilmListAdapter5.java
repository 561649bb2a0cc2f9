/*
 * Shows a paged list of films in a RecyclerView and turns taps on each row into playback,
 * purchase, download, cast or share actions. Rows are either film rows or loading rows; a null
 * entry in the list stands for a loading row. A scroll listener asks the load-more listener for
 * more items when the user nears the end. Each row click records a numeric action code and film
 * details on the shared app object. openSelectedAction then runs that code in a BackgroundTask,
 * behind a modal progress dialog. For actions 1, 3 and 6 it first fetches a server value to build
 * a numeric key.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class FilmListAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<FilmItem> films;
    private Activity activity;
    /**
     * Static, so every adapter instance and every click shares one dialog; onPreExecute assigns it
     * and onPostExecute dismisses whatever it holds.
     */
    static ProgressDialog progressDialog;
    private MfdcApp app=null;
    /**
     * Set to the most recently created film row view; its context is used for the progress dialog
     * and the share chooser.
     */
    private View anchorView;

    /**
     * getItemViewType returns these and onCreateViewHolder switches on them, so the two must stay
     * in step.
     */
    private final int VIEW_TYPE_FILM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener loadMoreListener;

    /**
     * How many items past the last visible one still count as near the end.
     */
    private int visibleThreshold = 5;
    private int lastVisiblePosition, firstVisiblePosition;
    private boolean isLoading;
    /**
     * Action code that a click sets and openSelectedAction reads: 1 buy, 2 poster tap, 3 play, 4
     * download, 5 share, 6 cast. openSelectedAction has no branch for 5.
     */
    private int action=0;

    ServerClient apiClient = new ServerClient();

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the constructor casts it
     * and the scroll listener reads it.
     */
    public FilmListAdapter5(RecyclerView recyclerView, List<FilmItem> items, Activity context) {
        this.films = items;
        this.activity = context;
        this.app = (MfdcApp) context.getApplicationContext();
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite the field name, this holds the total item count of the layout manager.
                firstVisiblePosition = linearLayoutManager.getItemCount();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the total count is within the threshold of the last visible position,
                // e.g. 20 items with last visible 15 gives 20 <= 20 and triggers.
                if (!isLoading && firstVisiblePosition <= (lastVisiblePosition + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set after the callback, so later scroll events do not call onLoadMore again
                    // while this stays true.
                    isLoading = true;
                }
            }
        });
    }
    // Key is the server value multiplied by a random number, followed by that random number.
    private String buildAuthKey(String filmName) {
        String part;
        String  key = "";
        try {
            // The reply must be a plain number string, because it goes straight to Long.parseLong
            // below.
            String  reply = apiClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName);
            String  randomValue = randomSuffix();
             // Example: reply "42" and suffix "1234567" give 51851814 here, so the final key is
             // "518518141234567". A non-numeric reply throws at this point, before anything is
             // appended, so the key comes back empty rather than half built.
             part = String.valueOf(Long.parseLong(reply) * Long.parseLong(randomValue));
             key = key + part;
             part = String.valueOf(Long.parseLong(randomValue));
             key = key + part;
        }catch (Exception e){}
        return key;
    }
    /**
     * Returns a decimal string that is always exactly seven digits long. Because of this, the last
     * seven characters of a key from buildAuthKey are always the multiplier.
     */
    private String randomSuffix(){
        String  key = "";
        Random r = new SecureRandom();
        // nextInt(9000000) yields 0 to 8999999, and adding 1000000 shifts the range to 1000000 to
        // 9999999.
        int k = r.nextInt(9000000) + 1000000;
        key = String.valueOf(k);
        return key;
    }
    /**
     * Reads the action field at the time the task body runs, together with the film name, device
     * ID and phone number already stored on app by the click handler.
     */
    void openSelectedAction(){
        new BackgroundTask(activity){
            @Override
            public void doInBackground() {
                try {
                    Intent openBrowser;
                    // Buy and play (1 and 3) build the same key and URL, which Browser reads from
                    // app.setBrowserUrl before it is started.
                    if (action == 1) {
                        String key = buildAuthKey(app.getFilmName());
                        app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                        openBrowser = new Intent(activity, Browser.class);
                        activity.startActivity(openBrowser);
                    }else if(action == 2){
                        app.setContentMode("0");
                        Intent openProductView = new Intent(activity, ProductView.class);
                        activity.startActivity(openProductView);
                    }else if(action == 3){
                        String key = buildAuthKey(app.getFilmName());
                        app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                        Intent openBrowserLayer = new Intent(activity, Browser.class);
                        activity.startActivity(openBrowserLayer);
                    }else if(action ==4) {
                        Intent a = new Intent(activity, OfflineDownloader.class);
                        activity.startActivity(a);
                    }
                    else if(action == 6){
                        String key = buildAuthKey(app.getFilmName());
                        String response = apiClient.request("api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key + "&chromecast=chromecast");
                        // Only the exact reply "ok" opens ChromeCast with cast type "vod". Any
                        // other reply falls back to the browser flow with a newly built key, so
                        // two server key requests are made on that path.
                        if(response.equals("ok")) {
                            app.setCastType("vod");
                            Intent openChromeCast = new Intent(activity, ChromeCast.class);
                            activity.startActivity(openChromeCast);
                        }else{
                            String browserKey = buildAuthKey(app.getFilmName());
                            app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + browserKey);
                            openBrowser = new Intent(activity, Browser.class);
                            activity.startActivity(openBrowser);
                        }
                    }
                } catch (Exception e) { }
            }
            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // anchorView must already be set, which happens once any film row has been
                // created; the dialog cannot be cancelled by touch or back.
                progressDialog = ProgressDialogFactory.createProgressDialog(anchorView.getContext());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) progressDialog.show();
            }
        }.execute();
    }
    /**
     * Returns a file Uri for a PNG copy of the view's bitmap. It returns null when the drawable is
     * not a BitmapDrawable, for example while Picasso still shows the placeholder animation, or
     * when writing the file fails.
     */
    public Uri shareImage(ImageView imageView) {
        Uri bmpUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            try {
                // The timestamp in the name gives each share its own file in the public Downloads
                // folder.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality argument of 90.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                // Only reached after the stream closes without an IOException, so a returned Uri
                // always points to a complete file.
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    @Override public int getItemCount() {
        return films == null ? 0 : films.size();
    }

    @Override public int getItemViewType(int position) {
        FilmItem i = (FilmItem) films.get(position);
        // Null list entries are how callers add a loading row at the end.
        return i == null ? VIEW_TYPE_LOADING : VIEW_TYPE_FILM;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilmViewHolder) {
            FilmItem singleFilm = (FilmItem) films.get(position);
            final FilmViewHolder artistViewHolder = (FilmViewHolder) holder;
            artistViewHolder.titleView.setText(singleFilm.getTitle());
            // Picasso fits the poster to the button, showing the progress drawable while loading
            // and the error drawable if the load fails.
            Picasso.get().load(singleFilm.getPosterName()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(artistViewHolder.posterButton);
            artistViewHolder.qualityView.setText(singleFilm.getQuality());
            artistViewHolder.priceView.setText(singleFilm.getPricing());

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FILM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.horizontal_list_view_row, parent, false);
            return new FilmViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v);
        }
        // Only reached for a view type other than the two that getItemViewType returns.
        return null;
    }

    /**
     * Each click handler reads the row's title, price and poster from its own views at click time,
     * so it always uses whatever data was last bound to this recycled row.
     */
    private class FilmViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public Button menuButton;
        public ImageButton posterButton;
        public TextView qualityView;
        public TextView priceView;
        public Button buyButton;
        public Button trailerButton;

        public FilmViewHolder(View view) {
            super(view);
            // Overwrites the adapter-wide anchor each time a row is created, so the dialog and
            // chooser use the newest row's context.
            anchorView = view;
            titleView = view.findViewById(R.id.filmName);
            menuButton = view.findViewById(R.id.menu_item_raw);
            posterButton=view.findViewById(R.id.filmPoster);
            qualityView=view.findViewById(R.id.Quality);
            priceView=view.findViewById(R.id.Pricing);
            buyButton=view.findViewById(R.id.buyBtn);
            trailerButton=view.findViewById(R.id.trailerBtn);
            // The label depends only on the app's device name, and is set once when the holder is
            // created, not on each bind.
            if(app.getDeviceName().equals("0"))buyButton.setText("PLAY");
        else buyButton.setText("BUY");
        try {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(activity, view);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.pop_up_raw_menu, popup.getMenu());
                    popup.show();
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every branch returns true, so the popup treats all items, including
                            // unknown ones, as handled.
                            switch (item.getItemId()) {
                                case R.id.download:
                                    app.setContentMode("0");
                                    app.setDownloadFilmName(titleView.getText().toString());
                                    action = 4;
                                    openSelectedAction();
                                    break;
                                case R.id.songs: {
                                    Toast toast=Toast.makeText(activity,"Coming soon",Toast.LENGTH_LONG);
                                    toast.show();
                                    break;
                                }
                                case R.id.play:
                                    // Play and cast refuse only the literal device ID "null",
                                    // while the poster handler also rejects "" and "NULL".
                                    if(app.getDeviceID().equals("null")){
                                        Toast toast=Toast.makeText(activity,"Device ID is NULL, Please Contact Support",Toast.LENGTH_LONG);
                                        toast.show();
                                    }else {
                                        app.setFilmName(titleView.getText().toString());
                                        action = 3;
                                        openSelectedAction();
                                    }
                                    break;
                                case R.id.cast:
                                    if(app.getDeviceID().equals("null")){
                                        Toast toast=Toast.makeText(activity,"Device ID is NULL, Please Contact Support",Toast.LENGTH_LONG);
                                        toast.show();
                                    }else {
                                        app.setFilmName(titleView.getText().toString());
                                        action = 6;
                                        openSelectedAction();
                                    };
                                    break;
                                // The action code is set to 5 here, but sharing runs directly on
                                // this thread and never calls openSelectedAction.
                                case R.id.shareFilm:
                                    action = 5;
                                    Uri uri = shareImage(posterButton);
                                    // A null Uri, from a missing bitmap or a failed write, ends
                                    // the share silently.
                                    if (uri == null) break;
                                    app.setTempFilePath(uri.toString());
                                    //Share
                                    try {
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());

                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent.setType("image/*");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator") + titleView.getText() + " - A Manipuri Feature Film " + System.getProperty("line.separator") + titleView.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        anchorView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                    }catch(Exception e) { }
                            }return true;
                        }
                    });
                }
            });
        }catch(Exception e){ }
            posterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setContentMode("0");
                    // Strips the price label for storage, e.g. "Rs. 150.00 /-" becomes "150.00"
                    // and then "150". "150.50" stays unchanged, because the regex removes a dot
                    // only when it is followed by nothing but zeros.
                    String priceLastWatch=priceView.getText().toString();
                    priceLastWatch=priceLastWatch.replace("Rs. ", "");
                    priceLastWatch=priceLastWatch.replace(" /-", "");
                    priceLastWatch=priceLastWatch.replaceAll("\\.0+$", "");
                    app.setPrice(priceLastWatch);

                    if(app.getDeviceID().equals("null")|| app.getDeviceID().equals("")|| app.getDeviceID().equals("NULL")){
                        Toast toast=Toast.makeText(activity,"Device ID is NULL, Please Contact Support",Toast.LENGTH_LONG);
                        toast.show();}
                    else {
                        action = 2;
                        app.setFilmName(titleView.getText().toString());
                        openSelectedAction();
                    }
                }
            });
            // Stores the title as the film name before starting action 1, because buildAuthKey and
            // the browser URL read it back from app.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setContentMode("0");
                    if(app.getDeviceID().equals("null")){
                        Toast toast=Toast.makeText(activity,"Device ID is NULL, Please Contact Support",Toast.LENGTH_LONG);
                        toast.show();}
                    else {
                        action = 1;
                        app.setFilmName(titleView.getText().toString());
                        openSelectedAction();
                    }
                }
            });
        }
    }

    /**
     * Holds only the spinner; onBindViewHolder makes it indeterminate each time it is bound.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
