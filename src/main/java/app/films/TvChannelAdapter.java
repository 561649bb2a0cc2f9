/*
 * Shows TV channels in a RecyclerView, three channels per row, and turns each channel's popup menu
 * into play, cast, download or share actions. A scroll listener asks an OnLoadMoreListener for
 * more rows as the user nears the end, and null entries in the list are drawn as a spinner row.
 * Each menu choice stores the channel name in the MfdcApp object and sets the shared action field
 * before calling runAction. runAction's background task checks access through ServerClient using a
 * key from generateKey, then opens the matching screen. Sharing saves the shown poster as a PNG in
 * the public Downloads folder and sends it with a text through a chooser.
 */
package app.films;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.lanmevio.MFDCPlayer;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflineDownloader;
import com.lanmevio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class TvChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * loading is true from the moment a load-more is triggered until resetLoading clears it, so
     * one scroll burst asks for only one page; loadThreshold is how many rows past the last
     * visible one still count as near the end.
     */
    private OnLoadMoreListener loadMoreListener; private boolean loading; private int lastVisibleItem, firstVisibleItem; private int loadThreshold = 5;
    /**
     * rootView is overwritten by every new FilmViewHolder, so it holds the view of the most
     * recently created row; runAction's dialog and the share chooser both take their context from
     * it.
     */
    private List<FilmItem> films; private android.view.View rootView; private MfdcApp app; private android.app.Activity activity;
    ServerClient api = new ServerClient();
    /**
     * Static, so it is shared by every adapter instance: onPreExecute replaces it with a new
     * dialog and onPostExecute dismisses whichever dialog is current.
     */
    static ProgressDialog progressDialog;
    /**
     * action carries the menu choice into runAction's task: 3 play, 4 download, 5 share, 6 cast,
     * and 1000 when the validity check fails. checkResult keeps the last validity reply.
     */
    private int action = 0; String checkResult = "";

    public TvChannelAdapter(RecyclerView recyclerView, List<FilmItem> filmList, android.app.Activity activityy) {
        this.films = filmList;
        activity = activityy;
        app = (MfdcApp) activity.getApplicationContext();
        // The cast assumes the RecyclerView uses a LinearLayoutManager; any other layout manager
        // throws ClassCastException here, in the constructor.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this field receives the total item count, not a position.
                firstVisibleItem = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the total count is within loadThreshold of the last visible position.
                // With 20 items and last visible index 15, 20 <= 15 + 5 holds and a load starts;
                // at index 14, 20 <= 19 fails and nothing happens.
                if (!loading && firstVisibleItem <= (lastVisibleItem + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // loading is set even when no listener is registered, so no later scroll
                    // triggers again until resetLoading is called.
                    loading = true;
                }
            }});
    }

    /**
     * Must be called once the requested page has arrived; otherwise onLoadMore is never called
     * again.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data exists.
        return films == null ? 0 : films.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at a position selects the spinner row; any non-null film selects the
        // three-slot item row.
        return films.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FilmViewHolder) {
            final FilmItem film = films.get(position);
            FilmViewHolder filmViewHolder = (FilmViewHolder) holder;
            // The three slots map to getYear/getExpiry, getDirector/getSource and
            // getPrice/getWatchLink for name and image. The menu actions later read the name back
            // from these TextViews.
            filmViewHolder.filmName1.setText(film.getYear());
            // Picasso scales each poster to the ImageView's size with fit, shows the animated
            // placeholder while loading and the error drawable if the load fails.
            com.squareup.picasso.Picasso.get().load(film.getExpiry()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(filmViewHolder.filmPoster1);
            filmViewHolder.filmName2.setText(film.getDirector());
            com.squareup.picasso.Picasso.get().load(film.getSource()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(filmViewHolder.filmPoster2);
            filmViewHolder.filmName3.setText(film.getPrice());
            com.squareup.picasso.Picasso.get().load(film.getWatchLink()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(filmViewHolder.filmPoster3);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows carry no data, so binding only switches the bar to indeterminate mode.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two known view types produce a holder; these values must match what
        // getItemViewType returns.
        if (viewType == VIEW_TYPE_ITEM) {
            android.view.View view = LayoutInflater.from(activity).inflate(R.layout.tvchannel_recycler_view_all, parent, false);
            return new FilmViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            android.view.View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    private class FilmViewHolder extends RecyclerView.ViewHolder {
        public TextView filmName1;
        public ImageView filmPoster1;
        public Button menuButton1;
        public TextView filmName2;
        public ImageView filmPoster2;
        public Button menuButton2;
        public TextView filmName3;
        public ImageView filmPoster3;
        public Button menuButton3;

        /**
         * Finds the three name, poster and menu-button views of one row and gives each button its
         * own popup menu. Listeners are attached once per holder, not per bind, so they read the
         * slot's TextView or ImageView at click time and act on whatever film was last bound
         * there.
         */
        public FilmViewHolder(android.view.View v) {
            super(v);
            // Records this row's view in the adapter-wide rootView, replacing the one from any
            // earlier holder.
            rootView = v;
            menuButton1 = (Button) v.findViewById(R.id.menu_item_raw);
            menuButton2 = (Button) v.findViewById(R.id.menu_item_raw1);
            menuButton3 = (Button) v.findViewById(R.id.menu_item_raw2);

            filmName1 = (TextView) v.findViewById(R.id.filmName);
            filmPoster1 = (ImageView) v.findViewById(R.id.filmPoster);
            filmName2 = (TextView) v.findViewById(R.id.filmName1);
            filmPoster2 =  (ImageView) v.findViewById(R.id.filmPoster1);
            filmName3 = (TextView) v.findViewById(R.id.filmName2);
            filmPoster3 =  (ImageView) v.findViewById(R.id.filmPoster2);
            // If a button id is missing from the layout, findViewById returns null and the
            // NullPointerException is caught here; that slot then simply has no menu.
            try {
                menuButton1.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // A new popup is built on every click; the listener set after show still
                        // receives the choice, because the user picks only after the menu is
                        // visible.
                        PopupMenu popupMenu = new PopupMenu(activity, view);
                        popupMenu.getMenuInflater().inflate(R.menu.channel_popup_menu, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.download:
                                                // action must be set before runAction, because the
                                                // background task reads this field rather than
                                                // taking a parameter.
                                                action = 4;
                                                // Download passes the name through setDownloadFilmName.
                                                // Play and cast pass it through setFilmName,
                                                // which runAction reads.
                                                app.setDownloadFilmName(filmName1.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.play:
                                                action = 3;
                                                app.setFilmName(filmName1.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.cast:
                                                action = 6;
                                                app.setFilmName(filmName1.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.shareFilm:
                                                action = 5;
                                                // saveShareImage returns null when the poster is not
                                                // yet a bitmap or writing fails; String.valueOf then
                                                // stores the text "null" as the temp path, and the
                                                // intent carries a null stream.
                                                Uri tempFilePath = saveShareImage(filmPoster1); app.setTempFilePath(String.valueOf(tempFilePath));
                                                try {
                                                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    // Lets the receiving app read the attached image
                                                    // URI.
                                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    shareIntent.setType("image/*");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator")
                                                            + filmName1.getText() + " - A Manipuri Feature Film " + System.getProperty("line.separator")
                                                            + filmName1.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online."
                                                            + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator")
                                                            + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, tempFilePath);
                                                    // Any failure to build or start the chooser is
                                                    // swallowed, so the share silently does nothing.
                                                    rootView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                                } catch (Exception e) {
                                                }
                                                return true;
                                            case R.id.songs:
                                                Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                                return true;
                                            default:
                                                return true;
                                        }
                                    }
                                });
                    }
                });
            } catch (Exception e) {
            }
            try {
                // Same menu handling as the first slot, bound to the second slot's name and poster
                // views.
                menuButton2.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        PopupMenu popupMenu = new PopupMenu(activity, view);
                        popupMenu.getMenuInflater().inflate(R.menu.channel_popup_menu, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.download:
                                                action = 4;
                                                app.setDownloadFilmName(filmName2.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.play:
                                                action = 3;
                                                app.setFilmName(filmName2.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.cast:
                                                action = 6;
                                                app.setFilmName(filmName2.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.shareFilm:
                                                action = 5;
                                                Uri tempFilePath = saveShareImage(filmPoster2); app.setTempFilePath(String.valueOf(tempFilePath));
                                                try {
                                                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    shareIntent.setType("image/*");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator")
                                                            + filmName2.getText() + " - A Manipuri Feature Film " + System.getProperty("line.separator")
                                                            + filmName2.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online."
                                                            + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator")
                                                            + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, tempFilePath);
                                                    rootView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                                } catch (Exception e) {
                                                }
                                                return true;
                                            case R.id.songs:
                                                Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                                return true;
                                            default:
                                                return true;
                                        }
                                    }
                                });
                    }
                });
            } catch (Exception e) {
            }
            try {
                // Same menu handling as the first slot, bound to the third slot's name and poster
                // views.
                menuButton3.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        PopupMenu popupMenu = new PopupMenu(activity, view);
                        popupMenu.getMenuInflater().inflate(R.menu.channel_popup_menu, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.download:
                                                action = 4;
                                                app.setDownloadFilmName(filmName3.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.play:
                                                action = 3;
                                                app.setFilmName(filmName3.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.cast:
                                                action = 6;
                                                app.setFilmName(filmName3.getText().toString());
                                                runAction();
                                                return true;
                                            case R.id.shareFilm:
                                                action = 5;
                                                Uri tempFilePath = saveShareImage(filmPoster3);  app.setTempFilePath(String.valueOf(tempFilePath));
                                                try {
                                                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    shareIntent.setType("image/*");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator")
                                                            + filmName3.getText() + " - A Manipuri Feature Film " + System.getProperty("line.separator")
                                                            + filmName3.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online."
                                                            + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator")
                                                            + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, tempFilePath);
                                                    rootView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                                } catch (Exception e) {
                                                }
                                                return true;
                                            case R.id.songs:
                                                Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                                return true;
                                            default:
                                                return true;
                                        }
                                    }
                                });
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    void runAction() {
        // Runs the choice stored in action. onPreExecute shows a blocking progress dialog,
        // doInBackground does the server calls and may rewrite action to 1000, and onPostExecute
        // reads the final action to open the player or show the subscribe message before
        // dismissing the dialog.
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    Intent i; String filmName;
                    if (action == 1) {
                        filmName = generateKey(app.getFilmName());
                        app.setBrowserUrl("https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + filmName);
                        i = new Intent(activity, Browser.class); activity.startActivity(i);
                    } else if (action == 2) {
                        filmName = generateKey(app.getFilmName());
                        app.setBrowserUrl("https://filmserver.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + filmName);
                        i = new Intent(activity, Browser.class); activity.startActivity(i);
                    } else if (action == 3) {//play
                        // Play first asks the server for a validity check, signed with a fresh key
                        // built from the channel name stored by the menu.
                        filmName = generateKey(app.getFilmName());
                        checkResult = api.request("api.aspx?rid=validitycheck&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + filmName+ "&chromecast=chromecast");
                        // Only the exact reply "ok" grants access; any other reply, including one
                        // that differs only in case, is treated as not subscribed.
                        if (checkResult.equals("ok")) {
                            // A second key is generated for the URL request, so this step makes
                            // another registration call and draws a new random number.
                            filmName = generateKey(app.getFilmName());
                            filmName = api.request("/api_getchannelurl.aspx?did=" + app.getDeviceID() + "&channelname=" + app.getFilmName() + "&key=" + filmName);
                            // The reply text is stored as the stream URL for the player, which
                            // onPostExecute opens while action is still 3.
                            app.setStreamUrl(filmName);
                            app.setFilmName(app.getFilmName());
                        } else {
                            // Switching action to 1000 stops onPostExecute from opening the player
                            // and makes it show the subscribe message instead.
                            action = 1000; // subscribe
                        }
                    } else if (action == 4) {//download
                        // Download opens the downloader screen right away, with no validity check;
                        // the name was stored via setDownloadFilmName.
                        i = new Intent(activity, OfflineDownloader.class); activity.startActivity(i);
                    }  else if (action == 6) {//chromecast
                        filmName = generateKey(app.getFilmName());
                        checkResult = api.request("api.aspx?rid=validitycheck&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + filmName+ "&chromecast=chromecast");
                        if (checkResult.equals("ok")) {
                            // Marks the cast as a TV channel before the cast screen opens, so that
                            // screen knows what kind of stream it is handling.
                            app.setCastType("tvchannel");
                            i = new Intent(activity, ChromeCast.class); activity.startActivity(i);
                        } else {
                            action = 1000; // subscribe
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                // Runs after doInBackground has had its chance to change action to 1000; only a
                // play choice that passed the check is still 3 here.
                if (action == 3) {
                    Intent i = new Intent(activity, MFDCPlayer.class);
                    activity.startActivity(i);
                }
                if (action == 1000){ //subscribe
                    api.showMessage("Please Subscribed to access TV Channel", activity);
                }
                // Always dismissed, whatever the action, so the screen is never left blocked after
                // a task completes.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // The dialog is built from rootView's context, that is, the context of the most
                // recently created row view.
                progressDialog = ProgressDialogFactory.createProgressDialog(rootView.getContext());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {progressDialog.show();}
            }
        }.execute();
    }

    // Key: the server's number times a random seven-digit number, followed by that number; empty on failure.
    private String generateKey(String filmName) {
        String key = "", did = app.getDeviceID(), phoneno = app.getPhoneNumber();
        try {
            // Example: if the server returns 12 and the random number is 1234567, x becomes
            // 14814804 and the key is "148148041234567". A reply that does not parse as a long
            // throws, and the key stays empty.
            long x=Long.parseLong(api.request("authenticationApi.aspx?rid=registration&did=" + did + "&phoneno=" + phoneno + "&filmName=" + filmName)), y=Long.parseLong(randomSuffix());
            // The product is computed in a long without overflow checks: a server number above
            // about 9.2 × 10^11 times a seven-digit number wraps silently to a wrong, possibly
            // negative value.
            x=x*y; key=String.valueOf(x); key=key + String.valueOf(y);
        } catch (Exception e) {
        }
        return key;
    }

    private String randomSuffix(){
        Random r = new SecureRandom();
        // nextInt(9000000) gives 0 to 8999999, so the result is always 1000000 to 9999999, exactly
        // seven digits; this is why the random number is always the key's last seven characters.
        return String.valueOf(r.nextInt(9000000) + 1000000);
    }

    public Uri saveShareImage(ImageView imageView) {
        Uri imageFilePath = null;
        // Only a drawable that is a BitmapDrawable can be saved; while the placeholder or another
        // kind of drawable is showing, the method returns null.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable currentBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap currentBitmap = currentBitmapDrawable.getBitmap();
            try {
                // The timestamp in the name gives each share its own file; these files are left in
                // Downloads after the share.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                // Creates the Downloads directory if it does not exist yet, so the output stream
                // can open the file.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                currentBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                // The URI is set only after a full write and close; any IOException leaves it
                // null.
                imageFilePath = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFilePath;
    }

    /**
     * Holds the spinner for rows whose list entry is null.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(android.view.View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
