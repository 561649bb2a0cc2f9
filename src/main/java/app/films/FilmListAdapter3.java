/*
 * Binds FilmItem rows and loading rows to a RecyclerView and turns taps on a row into actions.
 * Each click handler copies the row's text into the shared MfdcApp object, sets selectedAction and
 * calls performSelectedAction. That method shows a blocking progress dialog, runs the chosen
 * action on a worker thread and dismisses the dialog on the UI thread. Paging depends on the
 * caller: the scroll listener calls onLoadMore and sets loading, and the caller must call
 * setLoaded once the new rows are in, or no further page is requested.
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
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

/**
 * MainEndlessRecycle's paged film list (FilmListAdapter2's rows and actions). A null entry is the
 * loading row. Scrolling near the end calls the listener once, until setLoaded.
 */
public class FilmListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it holds the dialog most recently shown by performSelectedAction in any instance;
     * onPostExecute dismisses whatever this field holds at that moment.
     */
    static ProgressDialog progressDialog;
    /**
     * View type codes returned by getItemViewType and checked by onCreateViewHolder to choose the
     * row layout.
     */
    private final int typeItem = 0;
    private final int typeLoading = 1;
    /**
     * How many rows before the end of the list the next page is requested; the check is in
     * onScrolled below.
     */
    private final int visibleThreshold = 5;
    ServerClient apiClient = new ServerClient();
    private List<FilmItem> items;
    private Activity activity;
    private MfdcApp app;
    /**
     * Overwritten with the root of every item row that ItemViewHolder inflates.
     * performSelectedAction and the share action take their context from it, so it is the newest
     * row, not necessarily the one tapped.
     */
    private View view;
    // 1 = buy, 2 = product view, 3 = play, 4 = download, 6 = cast
    private int selectedAction = 0;
    /**
     * Set to true when onLoadMore is requested and cleared only by setLoaded, so continued
     * scrolling does not request the same page twice.
     */
    private boolean loading;
    private OnLoadMoreListener listener;

    public FilmListAdapter3(RecyclerView recyclerView, List<FilmItem> data, Activity activityClass) {
        items = data;
        activity = activityClass;
        app = (MfdcApp) activity.getApplicationContext();
        // Precondition: the RecyclerView must already have a LinearLayoutManager, or this cast
        // throws.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Trace: with 20 rows and last visible position 15, 20 <= 15 + 5 holds and a page
                // is requested; at position 14, 20 <= 19 fails and nothing happens.
                if (!loading && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // Set even when no listener is attached, so paging then stays blocked until
                    // setLoaded is called.
                    loading = true;
                }
            }
        });
    }

    public void setListener(OnLoadMoreListener onLoadMoreListener) {
        listener = onLoadMoreListener;
    }

    /**
     * Call after the new page has been applied to the list; until then the scroll listener
     * requests nothing.
     */
    public void setLoaded() {
        loading = false;
    }

    // Key = server value multiplied by a random number, followed by that random number
    private String generateKey(String filmName) {
        try {
            // The server reply must parse as a long. A network failure or a non-numeric reply
            // lands in the catch and yields an empty key. This is only called from
            // performSelectedAction's worker thread.
            long serverValue = Long.parseLong(apiClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName));
            // Always seven digits, from 1000000 to 9999999, so the key's last seven characters are
            // the multiplier. For example, server value 42 and random value 1234567 give
            // "51851814" + "1234567" = "518518141234567".
            long randomValue = new SecureRandom().nextInt(9000000) + 1000000;
            return "" + (serverValue * randomValue) + randomValue;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the film name from MfdcApp, so setFilmName must come first, as the click handlers do.
     * Every call asks the server for a new key.
     */
    private String registrationUrl() {
        return "https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + generateKey(app.getFilmName());
    }

    /**
     * selectedAction is read when the worker runs, not when this is called. view must already be
     * set, which holds because every caller is a click on an item row.
     */
    void performSelectedAction() {
        new BackgroundTask(activity) {
            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(view.getContext());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void doInBackground() {
                // Any exception is caught and ignored below, so the worker always reaches
                // onPostExecute and the dialog is dismissed even when a request or an activity
                // start fails.
                try {
                    // Buy (1) and play (3) take the same path and open the browser on a freshly
                    // keyed registration address.
                    if (selectedAction == 1 || selectedAction == 3) {
                        app.setBrowserUrl(registrationUrl());
                        activity.startActivity(new Intent(activity, Browser.class));
                    } else if (selectedAction == 2) {
                        activity.startActivity(new Intent(activity, ProductView.class));
                    } else if (selectedAction == 4) {
                        // OfflineDownloader relies on the download film name that the download
                        // menu item stored, not on the film name.
                        activity.startActivity(new Intent(activity, OfflineDownloader.class));
                    } else if (selectedAction == 6) {
                        String castResult = apiClient.request("api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + generateKey(app.getFilmName()) + "&chromecast=chromecast");
                        // Only an exact "ok" reply starts casting with cast type "vod". Any other
                        // reply falls back to the browser flow, which generates a second key. A
                        // null reply throws here and the catch swallows it.
                        if (castResult.equals("ok")) {
                            app.setCastType("vod");
                            activity.startActivity(new Intent(activity, ChromeCast.class));
                        } else {
                            app.setBrowserUrl(registrationUrl());
                            activity.startActivity(new Intent(activity, Browser.class));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
            }
        }.execute();
    }

    // The poster as a PNG in Downloads, or null when it is not a bitmap or can't be written.
    public Uri saveImageToUri(ImageButton image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        try {
            // The millisecond timestamp in the name keeps repeated shares from overwriting each
            // other, e.g. share_image_<millis>.png in Downloads.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads directory if it is missing; the boolean result is not checked,
            // and a failed write shows up as an exception below.
            file.getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file);
            ((BitmapDrawable) image.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean urlExists(String URLName) {
        // Opens a stream to the address and closes it at once. A malformed address, a network
        // error or an HTTP error status all throw, and the method returns false. The calling
        // thread waits until the connection answers or fails.
        try {
            (new URL(URLName)).openStream().close();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row; any other entry is an item row.
        return items.get(position) == null ? typeLoading : typeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class, chosen in onCreateViewHolder from the view type, decides which
        // branch binds the row.
        if (viewHolder instanceof ItemViewHolder) {
            FilmItem item = items.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.titleText.setText(item.getTitle());
            // Store posters name their file; "mymovie" posters are the film name without spaces
            // and an extension: .png if it exists, else .jpg.
            String poster = item.getPosterName();
            // Trace: "Film A" has no image extension, becomes "FilmA", and then "FilmA.png" if
            // that address answers, else "FilmA.jpg". A name already ending in .png, .jpg or .jpeg
            // is loaded unchanged.
            if (!poster.matches(".*\\.(png|jpg|jpeg)$")) {
                poster = poster.replace(" ", "");
                poster = urlExists(poster + ".png") ? poster + ".png" : poster + ".jpg";
            }
            // Picasso shows the placeholder while loading and the error drawable if the load
            // fails, scaled to fill the button.
            Picasso.get().load(poster).fit().centerCrop().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(holder.posterButton);
            holder.qualityText.setText(item.getQuality());
            holder.pricingText.setText(item.getPricing());
            holder.pcodeText.setText(item.getPcode());
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == typeItem) {
            return new ItemViewHolder(inflater.inflate(R.layout.mymovie_list_view_row, viewGroup, false));
        }
        // Any view type other than typeItem gets the loading layout.
        return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false));
    }

    /**
     * Holders are recycled, so every listener below reads the TextViews at click time and acts on
     * whichever item is currently bound, not on the item the holder was first created for.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, qualityText, pricingText, pcodeText;
        Button menuButton, buyButton;
        ImageButton posterButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.filmName);
            menuButton = (Button) itemView.findViewById(R.id.menu_item_raw);
            posterButton = (ImageButton) itemView.findViewById(R.id.filmPoster);
            qualityText = (TextView) itemView.findViewById(R.id.Quality);
            pricingText = (TextView) itemView.findViewById(R.id.Pricing);
            pcodeText = (TextView) itemView.findViewById(R.id.pcode);
            buyButton = (Button) itemView.findViewById(R.id.buyBtn);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, v);
                    popup.getMenuInflater().inflate(R.menu.pop_up_raw_menu, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.cast:
                                    // Cast and play store the film name; download stores the
                                    // download film name instead.
                                    app.setFilmName(titleText.getText().toString());
                                    selectedAction = 6;
                                    performSelectedAction();
                                    return true;
                                case R.id.download:
                                    app.setDownloadFilmName(titleText.getText().toString());
                                    selectedAction = 4;
                                    performSelectedAction();
                                    return true;
                                case R.id.play:
                                    app.setFilmName(titleText.getText().toString());
                                    selectedAction = 3;
                                    performSelectedAction();
                                    return true;
                                case R.id.shareFilm:
                                    // The poster is written to a file first; if it is not a bitmap
                                    // or cannot be saved, the share quietly does nothing.
                                    Uri imageUri = saveImageToUri(posterButton);
                                    if (imageUri == null) {
                                        return true;
                                    }
                                    app.setTempFilePath(imageUri.toString());
                                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("image/*");
                                    // Lines are joined with the platform line separator.
                                    intent.putExtra(Intent.EXTRA_TEXT, "Watch" + System.getProperty("line.separator") + titleText.getText() + " - A Manipuri Feature Film "
                                            + System.getProperty("line.separator") + titleText.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    view.getContext().startActivity(Intent.createChooser(intent, "Share Image"));
                                    return true;
                                case R.id.songs:
                                    // This item only shows a toast and starts no action.
                                    Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                    return true;
                                // Unknown ids are still reported as handled.
                                default:
                                    return true;
                            }
                        }
                    });
                }
            });

            posterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HBL codes are premieres; any other code, "NA" of the store lists included,
                    // is a film. ProductView reads the name, code and price from MfdcApp.
                    app.setContentMode(pcodeText.getText().toString().toUpperCase().contains("HBL") ? "1" : "0");
                    // Trace: code "hbl12_1" gives content mode "1", because upper-cased it
                    // contains HBL, and product code "hbl12". A code without "_1" is stored as
                    // shown.
                    app.setProductCode(pcodeText.getText().toString().replace("_1", ""));
                    app.setFilmName(titleText.getText().toString());
                    // The price is stored exactly as displayed; unlike ProductAdapter, no "Rs. "
                    // or " /-" is removed.
                    app.setPrice(pricingText.getText().toString());
                    selectedAction = 2;
                    performSelectedAction();
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setFilmName(titleText.getText().toString());
                    // Buy differs from play only in its action code; both end in the browser flow.
                    selectedAction = 1;
                    performSelectedAction();
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
