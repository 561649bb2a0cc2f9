/*
 * Shows a scrolling list of film rows, each with a title and poster, and puts a loading row
 * wherever the dataset holds null. Scrolling near the end of the list asks a registered listener
 * for more items. The row buttons drive three flows through state kept on the application object.
 * Tapping the poster starts ChannelPlayTask, which fetches a stream link and opens a player or a
 * browser page. The buy button checks the show time and remaining seats before opening a booking
 * page, and the play button asks the server about the row's code before opening the online player.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.Browser;
import com.lanmevio.MFDCPlayer;
import com.lanmevio.MfdcApp;
import com.lanmevio.OnlinePlayer;
import com.lanmevio.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.security.SecureRandom;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every adapter instance shares one dialog reference; each ChannelPlayTask replaces
     * it in onPreExecute and dismisses it in onPostExecute.
     */
    static ProgressDialog progressDialog;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    /**
     * Despite its name, the scroll listener stores the total item count here, not a position.
     */
    private int firstVisibleItem;

    /**
     * Set once a load-more request fires, so later scroll events do not fire it again while the
     * flag stays true.
     */
    private boolean loading;
    private final int viewTypeItem = 0, viewTypeLoading = 1;
    private Activity activity;
    /**
     * Every ItemViewHolder that is built overwrites this, so it holds the view of the most
     * recently created row; ChannelPlayTask only uses it to get a Context.
     */
    private View holderView;
    private MfdcApp app;
    private int lastVisibleItem;
    private OnLoadMoreListener loadMoreListener;
    private List<FilmItem> channels;
    /**
     * Holds 0 when idle and 1 after a poster tap, before the task runs; the task sets 100 when a
     * non-free channel is refused. onPostExecute turns 100 into a toast and resets it to 0, while
     * 1 is left as it is.
     */
    private int playState = 0;
    ServerClient apiClient = new ServerClient();
    public ChannelAdapter(RecyclerView recyclerView, List<FilmItem> dataset, Activity a) {
        channels = dataset;
        activity = a;
        app = (MfdcApp) activity.getApplicationContext();
        // The cast needs a LinearLayoutManager already attached to the RecyclerView; any other
        // manager type throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem =  linearLayoutManager.getItemCount();
                lastVisibleItem =  linearLayoutManager.findLastVisibleItemPosition();

                // Fires when the item count is within visibleThreshold of the last visible
                // position. For example, with 20 items and the last visible index at 15, 20 <= 15
                // + 5 holds, so more items are requested.
                if (!loading && (firstVisibleItem <= lastVisibleItem + visibleThreshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so the request is dropped and
                    // further scrolls stay silent while the flag is true.
                    loading = true;
                }
            }
        });
    }

    // ViewType : Item or Loading
    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row rather than a film.
        return channels.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    // Create new views (invoked by the layout manager) : viewType = item type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder vh=null;
        View itemView;

        if (viewType == viewTypeItem) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.channel_list_recycle_view, parent, false);
            vh = new ItemViewHolder(itemView);
        }
        else if (viewType == viewTypeLoading) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(itemView);
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            FilmItem channel = channels.get(position);
            ItemViewHolder vh = (ItemViewHolder)holder;
            vh.filmNameView.setText(channel.getTitle());
            // Picasso scales the image to the poster view's bounds. It shows the animated
            // placeholder while loading and the error drawable if the poster cannot be loaded.
            com.squareup.picasso.Picasso.get().load(channel.getPosterName()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(vh.posterView);
        } else if (holder instanceof  LoadingViewHolder) {
            LoadingViewHolder vh = (LoadingViewHolder)holder;
            vh.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return channels == null ? 0 : channels.size();
    }

    /**
     * Binds the row's views once and attaches the three click flows. The flows read the row's
     * texts at click time, so they act on whatever film was last bound to this holder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView filmNameView;
        public ImageView posterView;
        public TextView pcodeView;
        public TextView pricingView;
        public Button buyButton;
        public Button trailerButton;
        public TextView showtimeView;
        public ImageView playButton;
        public TextView leftValueView;

        public ItemViewHolder(View v) {
            super(v);

            // Records this row for ChannelPlayTask, which needs a Context for its progress dialog.
            holderView = v;
            filmNameView = (TextView)v.findViewById(R.id.filmName);
            posterView = (ImageView) v.findViewById(R.id.filmPoster);

            pcodeView = (TextView) v.findViewById(R.id.PCode);
            pricingView = (TextView) v.findViewById(R.id.Pricing);

            buyButton = (Button) v.findViewById(R.id.buyBtn);
            trailerButton = (Button) v.findViewById(R.id.trailerBtn);

            showtimeView = (TextView) v.findViewById(R.id.Showtime);

            playButton = (ImageView) v.findViewById(R.id.play);
            leftValueView = (TextView) v.findViewById(R.id.left_value);

            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setFilmName(filmNameView.getText().toString());

                    // Arms the task: doInBackground does nothing unless playState is 1 when it
                    // runs.
                    playState = 1;
                    // The task overwrites this with "1" when it falls back to the browser page.
                    app.setContentMode("100");
                    app.setFilmName(filmNameView.getText().toString());
                    // Play
                    ChannelPlayTask playtask = new ChannelPlayTask();
                    playtask.execute();
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remaining-seats text must be a plain integer; any other text throws
                    // NumberFormatException inside the click handler.
                    int bookedCount = Integer.parseInt(leftValueView.getText().toString());

                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    String date = dateFormat.format(new Date());

                    Date today = new Date();
                    Date expiredate = new Date();
                    DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // If parsing fails, the affected date keeps the current-time value it was
                    // created with.
                    try {
                        // Formatting the current time and parsing it back drops the milliseconds,
                        // so both dates compare at one-second resolution.
                        today = dateformat.parse(date);
                        expiredate = dateformat.parse(showtimeView.getText().toString());
                    } catch (ParseException e) {
                    }


                    // Booking is allowed only while the show time is strictly after now and at
                    // least one seat is left. For example, a show at 18:00:00 with the time now
                    // 17:59:59 and "3" seats left opens the booking page.
                    if (expiredate.compareTo(today) > 0) {
                        if (bookedCount > 0) {
                            app.setFilmName(filmNameView.getText().toString());
                            // The booking URL carries the device id, phone number, film name, the
                            // row's code and its rate as query parameters. Browser reads it from
                            // the application object.
                            app.setBrowserUrl("https://films.example/api.aspx?rid=mobiletheater&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&pcode=" + pcodeView.getText().toString() + "&rate=" + pricingView.getText().toString());

                            Intent intent = new Intent(activity, Browser.class);
                            activity.startActivity(intent);
                        } else {
                            apiClient.showMessage("Sorry, booking CAPACITY over, please TRY other show time", view.getContext());
                        }
                    } else if (expiredate.compareTo(today) > 0) {

                    } else {
                        // Reached when the show time is not after the current second.
                        apiClient.showMessage("Sorry ! Booking Close, Please Try Other Show ", view.getContext());
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The check goes to the server off the UI thread; its answer is handled after.
                    new BackgroundTask(activity) {
                        // Filled in doInBackground so that onPostExecute can inspect the server
                        // reply.
                        String data;
                        @Override
                        public void doInBackground() {
                            // Validate Pcode id, check if it exists and valid.
                            data = apiClient.request("/api_programauthentication.aspx?deviceID=" + app.getDeviceID() + "&pcode=" + pcodeView.getText().toString());
                        }
                        @Override
                        public void onPostExecute() {

                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                            String date = dateFormat.format(new Date());

                            Date today = new Date();
                            Date showtime = new Date();
                            DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            try {
                                // Uses the same second-resolution round trip as the buy flow.
                                today = dateformat.parse(date);
                                showtime = dateformat.parse(showtimeView.getText().toString());
                            } catch (ParseException e) {
                            }
                            // The player opens only at or after the show time; before that the
                            // user is told to come back.
                            if(showtime.compareTo(today) > 0){
                                apiClient.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", view.getContext());
                            }else if (showtime.compareTo(today) > 0){
                            }
                            else {
                                // Server replies are matched by substring. "nodata" means no
                                // booking exists for this code, "ended" means the session is over,
                                // and any other reply is used as the stream address.
                                if(data.contains("nodata")){
                                    apiClient.showMessage("Sorry, No Booking history found", view.getContext());
                                }else if(data.contains("ended")){
                                    apiClient.showMessage("Show is ended, kindly try in other session", view.getContext());
                                }else{
                                    // The raw reply goes into the web player URL together with the
                                    // film name, and OnlinePlayer is then opened to show it.
                                    app.setWebPlayerUrl("https://films.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url="+data+"&filmname="+filmNameView.getText());
                                    Intent intent = new Intent(activity, OnlinePlayer.class);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;


        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    //random 7 digit number
    private String randomSevenDigits() {
        SecureRandom randomGenerator = new SecureRandom();
        // nextInt(9000000) gives 0 to 8999999, so adding 1000000 yields 1000000 to 9999999, which
        // always has seven digits.
        int randomInt = randomGenerator.nextInt(9000000) + 1000000;

        return String.valueOf(randomInt);
    }

    //generate send key to generate link for channels
    private String buildKey(String channelName) {
        // Stays empty if the request throws or the reply is not a number, and callers then send an
        // empty key.
        String key = "";
        try {
            // Get rid
            String reply = apiClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + channelName);

            // The reply must be a bare integer; Long.parseLong rejects anything else, and the
            // catch below returns the empty key.
            long serverNumber = Long.parseLong(reply);
            long randomValue = Long.parseLong(randomSevenDigits());

            //Create key
            long product = serverNumber * randomValue;
            key = String.valueOf(product);
            // The key is the product followed by the random factor. For example, reply 12 and
            // random 1234567 give product 14814804 and key 148148041234567. A product beyond the
            // long range wraps without an error.
            key = key + String.valueOf(randomValue);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Runs the poster-tap flow. onPreExecute shows a blocking progress dialog, doInBackground
     * resolves the channel and opens a screen, and onPostExecute reports a refused subscription
     * and closes the dialog.
     */
    private class ChannelPlayTask extends AsyncTask<Void, Integer, Void> {
        // Do the long-running work in here
        protected Void doInBackground(Void... params) {
            Intent intent;

            try {
                // The lock is needed because wait() below may only be called while holding this
                // object's monitor.
                synchronized (this) {
                    try {
                        if (playState == 1) {
                            String key;
                            String data;
                            // check if public
                            if (app.getFilmName().toUpperCase().contains("FREE")) {
                                key = buildKey(app.getFilmName());
                                data = apiClient.request("/api_getchannelurl.aspx?did=" + app.getDeviceID() + "&channelname=" + app.getFilmName() + "&key=" + key);
                                // A reply containing ".m3u8" is taken as a stream link and played
                                // in MFDCPlayer; any other reply sends the user to the browser
                                // page.
                                if (data.contains(".m3u8")) {
                                    app.setStreamUrl(data);
                                    app.setFilmName(app.getFilmName());
                                    intent = new Intent(activity, MFDCPlayer.class);
                                    activity.startActivity(intent);
                                } else {
                                    // buildKey runs again, so the browser gets a fresh key with a
                                    // new random factor rather than the key sent above.
                                    key = buildKey(app.getFilmName());
                                    app.setContentMode("1");
                                    app.setBrowserUrl("https://films.example/api.aspx?rid=tvchannelplay&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                                    intent = new Intent(activity, Browser.class);
                                    activity.startActivity(intent);
                                }
                            } else { // not free: only played when the device name is "0"
                                // Any device name other than "0" blocks playback and marks the
                                // refusal for onPostExecute.
                                if (!app.getDeviceName().equals("0")) {
                                    playState = 100;
                                } else {
                                    key = buildKey(app.getFilmName());
                                    data = apiClient.request("/api_getchannelurl.aspx?did=" + app.getDeviceID() + "&channelname=" + app.getFilmName() + "&key=" + key);
                                    if (data.contains(".m3u8")) {
                                        app.setStreamUrl(data);
                                        app.setFilmName(app.getFilmName());
                                        intent = new Intent(activity, MFDCPlayer.class);
                                        activity.startActivity(intent);
                                    } else {
                                        key = buildKey(app.getFilmName());
                                        app.setContentMode("1");
                                        app.setBrowserUrl("https://films.example/api.aspx?rid=tvchannelplay&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&key=" + key);
                                        intent = new Intent(activity, Browser.class);
                                        activity.startActivity(intent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                // Runs after the play attempt even if that attempt threw, pausing about half a
                // second in five waits of 100 ms.
                for (int count = 0; count <= 4; count++) {
                        wait(100);
                        // Publishes 25, 50, 75, 100 and 125 for counts 0 to 4.
                        publishProgress(((count + 1) * 25)); //progress bar
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(Void result) {
            //if user is not a mfdc member
            if (playState == 100) {
                // Reset so that the next task does not repeat the message.
                playState = 0;
                Toast.makeText(activity, "Please Subscribe First...", Toast.LENGTH_SHORT).show();
            }

            // Dismisses the static dialog, which is the one this task created unless another task
            // has replaced it since.
            progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the most recently created row's context; a poster tap always comes from a row,
            // so one exists by then.
            progressDialog = ProgressDialogFactory.createProgressDialog(holderView.getContext());
            // Neither a touch outside nor the back key closes the dialog; only onPostExecute does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            if (progressDialog != null) {
                progressDialog.show();
            }
       }
   }
}
