/*
 * Binds a list of FilmItem entries into a RecyclerView, where a null entry renders as a loading
 * row and any other entry as a film row with title, poster, quality, pricing and product code. A
 * scroll listener calls OnLoadMoreListener once the end is within five rows, and the loading flag
 * then holds back further calls. Row clicks write the chosen film onto the shared MfdcApp object,
 * set selectedAction and call performSelectedAction. That method runs a BackgroundTask that
 * fetches a key through generateKey and starts Browser, ProductView, OfflineDownloader or
 * ChromeCast; sharing is handled inline by writing the poster to a file.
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
import android.view.MenuInflater;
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
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

public class FilmListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the dialog of the most recently started task and is shared by every adapter instance;
     * onPostExecute dismisses whatever this field holds when it runs.
     */
    static ProgressDialog progressDialog;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int typeItem = 0;
    private final int typeLoading = 1;
    ServerClient apiClient = new ServerClient();
    private List<FilmItem> items;
    private int lastVisibleItem;
    /**
     * Despite its name, the scroll listener stores the layout manager's total item count here, not
     * a position.
     */
    private int firstVisibleItem;
    /**
     * Rows of look-ahead: with 20 items and position 15 last visible, 20 <= 15 + 5 triggers a
     * load.
     */
    private int visibleThreshold = 5;
    /**
     * Last item row created by ItemViewHolder; its context backs the progress dialog and the share
     * chooser, so at least one item row must exist before those run.
     */
    private View view;
    // 1 = buy, 2 = product view, 3 = play, 4 = download, 5 = share, 6 = cast
    private int selectedAction = 0;
    private Activity activity;
    private MfdcApp app;
    /**
     * While true, scrolling no longer calls onLoadMore.
     */
    private boolean loading;
    private OnLoadMoreListener listener;

    public FilmListAdapter2(RecyclerView recyclerView, List<FilmItem> data, Activity activityClass) {

        // Keeps the caller's list itself, so entries added or removed there show up once the
        // adapter is notified.
        items = data;
        activity = activityClass;
        app = (MfdcApp) activity.getApplicationContext();


        // The RecyclerView must already have a LinearLayoutManager; any other type fails this
        // cast.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading
                        && firstVisibleItem <= lastVisibleItem + visibleThreshold) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // Set even when no listener is registered, so the check still stops after the
                    // first trigger.
                    loading = true;
                }
            }
        });


    }

    // Key = server value multiplied by a random number, followed by that random number
    private String generateKey(String filmName) {
        String s = "";
        try {
            // The server reply must parse as a long; a non-numeric reply or a failed request ends
            // in the catch, which returns the still-empty string.
            long serverValue = Long.parseLong(this.apiClient.request("authenticationApi.aspx?rid=registration&did=" + this.app.getDeviceID() + "&phoneno=" + this.app.getPhoneNumber() + "&filmName=" + filmName));
            long randomValue = Long.parseLong(randomSuffix());
            // Long multiplication wraps on overflow. Example: 12 times 1234567 gives 14814804, and
            // the method returns 148148041234567.
            s = "" + (serverValue * randomValue);
            return (s + String.valueOf(randomValue));

        } catch (Exception e) {
            return s;
        }
    }

    private String randomSuffix() {
        // nextInt(9000000) yields 0 to 8999999, so the result spans 1000000 to 9999999 and is
        // always seven digits, which makes the suffix the key's last seven characters.
        return "" + (new SecureRandom().nextInt(9000000) + 1000000);
    }

    /**
     * Runs the action held in selectedAction in a background task, reading the field when
     * doInBackground executes; action 5 has no branch, since sharing is done in the click handler.
     */
    void performSelectedAction() {
        new BackgroundTask(this.activity) {


            @Override
            public void doInBackground() {
                try {
                    // Actions 1 and 3 build the same registration URL from the film name, device
                    // ID, phone number and a fresh key, then open Browser.
                    if (selectedAction == 1) {
                        String registrationKey = generateKey(app.getFilmName());
                        app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + registrationKey);
                        activity.startActivity(new Intent(activity, Browser.class));

                    } else if (selectedAction == 2) {
                        activity.startActivity(new Intent(activity, ProductView.class));

                    } else if (selectedAction == 3) {
                        String registrationKey = generateKey(app.getFilmName());
                        app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + registrationKey);
                        activity.startActivity(new Intent(activity, Browser.class));

                    } else if (selectedAction == 4) {
                        activity.startActivity(new Intent(activity, OfflineDownloader.class));

                    } else if (selectedAction == 6) {
                        String castKey = generateKey(app.getFilmName());
                        // Cast first asks the server directly with a chromecast flag; only an
                        // exact ok reply starts ChromeCast with cast type vod, and any other reply
                        // falls back to the browser flow with a second key.
                        String castResult = apiClient.request("api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + castKey + "&chromecast=chromecast");
                        if(castResult.equals("ok")) {
                            app.setCastType("vod");
                            activity.startActivity(new Intent(activity, ChromeCast.class));
                        }else {
                            String registrationKey = generateKey(app.getFilmName());
                            app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + registrationKey);
                            activity.startActivity(new Intent(activity, Browser.class));

                        }

                    }
                }catch (Exception e){

                }
            }


            @Override
            public void onPostExecute() {
                FilmListAdapter2.progressDialog.dismiss();
            }


            @Override
            public void onPreExecute() {
                // Uses the context of the last created item row, held in the view field.
                FilmListAdapter2.progressDialog = ProgressDialogFactory.createProgressDialog(view.getContext());
                FilmListAdapter2.progressDialog.setCanceledOnTouchOutside(false);
                FilmListAdapter2.progressDialog.setCancelable(false);
                if (FilmListAdapter2.progressDialog != null) {
                    FilmListAdapter2.progressDialog.show();
                }
            }
        }.execute();

    }

    /**
     * Only a BitmapDrawable can be saved; any other drawable returns null. Otherwise it writes a
     * PNG named with the current millisecond time into the public Downloads folder and returns a
     * file Uri, or null if writing fails.
     */
    public Uri saveImageToUri(ImageView image ) {
        Bitmap bitmap = null;

        if (image.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        }else{
            return null;
        }
        Uri imageUri = null;
        try {
            File sharedDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            sharedDir.getParentFile().mkdirs();

            FileOutputStream outputStream = new FileOutputStream(sharedDir);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
            imageUri = Uri.fromFile(sharedDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Reports whether the URL can be opened by opening a stream and closing it at once; a
     * malformed URL, an HTTP error or no network all give false. The call blocks for the whole
     * request.
     */
    public boolean urlExists(String URLName) {

        try {
            (new URL(URLName)).openStream().close();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }



    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is what marks the loading row.
        return items.get(position) == null ? typeLoading : typeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            FilmItem item = items.get(position);

            ItemViewHolder userViewHolder = (ItemViewHolder) viewHolder;

            userViewHolder.titleText.setText(item.getTitle());
            // Spaces are stripped from the poster name and the .png form is tried first with a
            // network check; if that fails the .jpg form is loaded. E.g. My Film becomes
            // MyFilm.png, then MyFilm.jpg.
            if(urlExists (item.getPosterName().replace (" ", "")+".png"))
                 Picasso.get().load(item.getPosterName().replace (" ", "") +".png").fit().centerCrop().into(userViewHolder.posterButton);
            else
            Picasso.get().load(item.getPosterName().replace (" ", "") +".jpg").fit().centerCrop().into(userViewHolder.posterButton);
            userViewHolder.qualityText.setText(item.getQuality());
            userViewHolder.pricingText.setText(item.getPricing());
            userViewHolder.pcodeText.setText(item.getPcode());
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            // Loading rows carry no data; binding only sets the bar to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a type other than the two codes, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (viewType == typeItem) {
            View view = inflater.inflate(R.layout.mymovie_list_view_row, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == typeLoading) {
            View view = inflater.inflate(R.layout.item_loading, viewGroup, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Listeners are wired once per holder and read the title and product code from the text views
     * at click time, so after recycling they act on whatever item was bound last.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public Button menuButton;
        public TextView qualityText;
        public Button buyButton;
        public ImageButton posterButton;
        public Button trailerButton;
        public TextView pricingText;
        public TextView pcodeText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's shared view field with this row.
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.filmName);
            menuButton = (Button) itemView.findViewById(R.id.menu_item_raw);
            posterButton = (ImageButton) itemView.findViewById(R.id.filmPoster);
            qualityText = (TextView) itemView.findViewById(R.id.Quality);
            pricingText = (TextView) itemView.findViewById(R.id.Pricing);
            pcodeText = (TextView) itemView.findViewById(R.id.pcode);
            buyButton = (Button) itemView.findViewById(R.id.buyBtn);
            trailerButton = (Button) itemView.findViewById(R.id.trailerBtn);

            try {

                menuButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // A new popup is inflated on every tap of the menu button.
                        PopupMenu popup = new PopupMenu(activity, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.pop_up_raw_menu, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.cast:
                                        // The film name must be stored before
                                        // performSelectedAction, since the background task reads
                                        // it from the application object.
                                        app.setFilmName(titleText.getText().toString());
                                        selectedAction = 6;
                                        performSelectedAction();
                                        return true;
                                    case R.id.download:
                                        // Download stores the title through setDownloadFilmName, not
                                        // setFilmName.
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
                                        // Sets action 5 but does not call performSelectedAction;
                                        // sharing runs here on the UI thread.
                                        selectedAction = 5;

                                        Uri imageUri = saveImageToUri(posterButton);
                                        // String.valueOf turns a null Uri into the text null, so a
                                        // failed save stores that string.
                                        app.setTempFilePath(String.valueOf(imageUri));
                                        try {
                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.setType("image/*");
                                            intent.putExtra(Intent.EXTRA_TEXT, ("Watch" + System.getProperty("line.separator") + titleText.getText() + " - A Manipuri Feature Film "
                                                    + System.getProperty("line.separator") + titleText.getText() + "MFDC-A Mobile Film Distribution Center is an only Android app which provide Manipuri films in online." + System.getProperty("line.separator") + "Click below link To install the app" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN" + ""));
                                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            view.getContext().startActivity(Intent.createChooser(intent, "Share Image"));
                                        } catch (Exception e) {


                                        }
                                        return true;


                                    case R.id.songs:
                                        Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                        return true;
                                    default:
                                        // Unknown items are reported as handled too.
                                        return true;
                                }

                            }
                        });
                    }

                });
            } catch (Exception ex) {

            }


            posterButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Uppercasing makes the check case-insensitive; HBL is tested first, so a code
                    // holding both picks mode 1, and a code with neither does nothing.
                    if (pcodeText.getText().toString().toUpperCase().contains("HBL")) {
                        app.setContentMode("1");
                    } else if (pcodeText.getText().toString().toUpperCase().contains("HBV")) {
                        app.setContentMode("0");
                    } else {
                        return;
                    }
                    selectedAction = 2;
                    // Every _1 is removed, e.g. HBL123_1 becomes HBL123.
                    app.setProductCode(pcodeText.getText().toString().replace("_1", ""));
                    app.setFilmName(titleText.getText().toString());
                    performSelectedAction();
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setFilmName(titleText.getText().toString());
                    // Unlike the menu actions, this fetches the key and starts Browser directly in
                    // the click handler, not in a BackgroundTask.
                    String buyKey = generateKey(app.getFilmName());
                    app.setBrowserUrl("https://films.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + buyKey);
                    activity.startActivity(new Intent(activity, Browser.class));
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {

            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

        }

    }


}
