/*
 * Binds a list of FilmItem entries into a RecyclerView, with a spinner row for each null entry and
 * a film card for each other entry. A scroll listener calls the OnLoadMoreListener when the last
 * visible position comes within visibleThreshold of the item count. It then blocks further calls
 * until resetLoading runs. Card click handlers copy the card's text fields into the shared MfdcApp
 * object and open another screen. The menu leads to Browser or OfflineDownloader, the poster
 * starts BookingTask, the buy button opens a booking page, and the play icon asks the server for a
 * stream. The handlers read the card's TextViews, not the FilmItem, so they act on whatever row
 * was last bound to that card.
 */
package app.films;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.Browser;
import com.lanmevio.MfdcApp;
import com.lanmevio.OfflineDownloader;
import com.lanmevio.OnlinePlayer;
import com.lanmevio.ProductView;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so they hold the values of the last tapped poster across all adapter instances.
     */
    static String showTime, filmName, pCode, rate;
    static ProgressDialog loadingDialog;
    /**
     * Seats left, parsed from the last tapped poster's card.
     */
    static int leftValue;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set to true once onLoadMore fires and cleared only by resetLoading, so one load is requested
     * at a time.
     */
    private boolean loading;
    /**
     * With 20 items and last visible position 15, 20 <= 15 + 5 holds, so a load starts.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, firstVisibleItem;
    private List<FilmItem> programs;
    /**
     * selectedView is the last tapped poster and gives BookingTask its message context;
     * pendingView is the view of the most recently created card and gives the loading dialog its
     * context.
     */
    private View selectedView, pendingView;
    /**
     * 1 marks a booking started from a poster; onPostExecute also handles 100 to 105 and resets
     * those to 0.
     */
    private int bookingState = 0;
    private Activity activity;
    private MfdcApp app;
    ServerClient messageHelper = new ServerClient();

    public ProgramListAdapter(RecyclerView recyclerView,
                              List<FilmItem> programs, Activity activity) {
        this.programs = programs;
        this.activity = activity;
        app = (MfdcApp) activity.getApplicationContext();

        // The cast needs a LinearLayoutManager already set on recyclerView.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Holds the total item count, compared below with the last visible
                        // position.
                        firstVisibleItem = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        if (!loading
                                && (firstVisibleItem) <= (lastVisibleItem
                                + visibleThreshold)) {

                            if (loadMoreListener != null) {

                                loadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }


                    }
                });
    }

    /**
     * Call after new items arrive, or no later scroll triggers another load.
     */
    public void resetLoading() {
        this.loading = false;
    }

    public void setLoadMoreListener(
            OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return programs == null ? 0 : programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row, so adding null to the list shows the spinner.
        return programs.get(position) == null ? VIEW_TYPE_LOADING
                : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProgramViewHolder) {
            FilmItem item = programs.get(position);
            ProgramViewHolder userViewHolder = (ProgramViewHolder) holder;
            userViewHolder.filmNameView.setText(item.getTitle());
            Picasso.get()
                    .load(item.getPosterName())
                    .fit()
                    .centerCrop()
                    .into(userViewHolder.posterView);
            userViewHolder.pcodeView.setText(item.getPcode());
            userViewHolder.pricingView.setText(item.getPricing());
            // The showtime view gets getPhone and the seats-left view gets getTrailerUrl; the
            // handlers later parse these texts as a date and as an integer.
            userViewHolder.showtimeView.setText(item.getPhone());
            userViewHolder.leftValueView.setText(item.getTrailerUrl());

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // Stays null for any other view type, but getItemViewType returns only the two known
        // types.
        RecyclerView.ViewHolder vh = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.program_list_recycler_view, parent, false);

            vh = new ProgramViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(view);
        }

        return vh;
    }

    private class ProgramViewHolder extends RecyclerView.ViewHolder {
        public TextView filmNameView;
        public ImageView menuIcon;
        public ImageView posterView;
        public ImageView playView;
        public TextView showtimeView, leftValueView, pricingView, pcodeView;
        public Button buyButton, trailerButton;

        public ProgramViewHolder(View view) {
            super(view);
            // Each new card overwrites pendingView, which BookingTask uses for its dialog context.
            pendingView = view;
            filmNameView = (TextView) view.findViewById(R.id.filmName);
            menuIcon = (ImageView) view.findViewById(R.id.menu_item_raw);
            posterView = (ImageView) view.findViewById(R.id.filmPoster);
            pcodeView = (TextView) view.findViewById(R.id.PCode);
            pricingView = (TextView) view.findViewById(R.id.Pricing);
            buyButton = (Button) view.findViewById(R.id.buyBtn);
            trailerButton = (Button) view.findViewById(R.id.trailerBtn);
            showtimeView = (TextView) view.findViewById(R.id.Showtime);
            playView = (ImageView) view.findViewById(R.id.play);
            leftValueView = (TextView) view.findViewById(R.id.left_value);

            try {
                menuIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        //Creating the instance of PopupMenu
                        final PopupMenu popup = new PopupMenu(activity, v);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater()
                                .inflate(R.menu.pop_up_raw_menu, popup.getMenu());


                        popup.show();

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                Intent i;
                                switch (item.getItemId()) {


                                    // The film name is set first because the URL below reads it
                                    // back through getFilmName.
                                    case R.id.play:
                                        // Device ID and phone number are read from app, so they
                                        // must already be set.
                                        app.setFilmName(filmNameView.getText().toString());
                                        app.setBrowserUrl("https://portal.example/api.aspx?rid=onlinedeviceRegistration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName());
                                        i = new Intent(activity, Browser.class);

                                        break;



                                    case R.id.songs:

                                        Toast.makeText(activity, "Coming soon", Toast.LENGTH_LONG).show();
                                        // Returns before startActivity, so i is never used on this
                                        // path.
                                        return true;



                                    case R.id.download:

                                        // Marks content mode "1" and records the film name both as
                                        // the current film and as the download target.
                                        app.setContentMode("1");
                                        app.setFilmName(filmNameView.getText().toString());
                                        app.setDownloadFilmName(filmNameView.getText().toString());
                                        i = new Intent(activity, OfflineDownloader.class);
                                        break;

                                    default:
                                        // Unknown menu items are consumed with no action.
                                        return true;
                                }

                                // Reached only from the play and download cases, the two that
                                // assign i.
                                activity.startActivity(i);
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


                    // Every poster tap resets the content mode to "1" and clears the stream URL
                    // before booking.
                    app.setContentMode("1");
                    app.setStreamUrl("");


                    // Treats the texts "null", "NULL" and the empty string as a missing device ID;
                    // then nothing is stored and no booking starts.
                    if (app.getDeviceID().equals("null") || app.getDeviceID().equals("") || app.getDeviceID().equals("NULL")) {

                        Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();

                    } else {

                        // parseInt needs the seats-left text to be a whole number such as "12";
                        // any other text throws before the fields below are set.
                        leftValue = Integer.parseInt(leftValueView.getText().toString());
                        app.setSeatsLeft(leftValueView.getText().toString());
                        selectedView = v;
                        pCode = pcodeView.getText().toString();
                        filmName = filmNameView.getText().toString();
                        showTime = showtimeView.getText().toString();
                        rate = pricingView.getText().toString();
                        app.setFilmName(filmNameView.getText().toString());
                        app.setPrice(rate);
                        app.setProductCode(pCode);
                        // The show time text is stored through setLogFilePath.
                        app.setLogFilePath(showTime);

                        // BookingTask checks this flag before opening ProductView.
                        bookingState = 1;
                        new BookingTask().execute();


                    }

                }
            });


            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Only the exact text "null" blocks this path, unlike the three-way check on
                    // the poster.
                    if (app.getDeviceID().equals("null")) {
                        Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                    } else {

                        int left = Integer.parseInt(leftValueView.getText().toString());
                        // Formatting the current time and parsing it back drops the milliseconds,
                        // so it compares on the same terms as the show time text, which must match
                        // dd/MM/yyyy HH:mm:ss.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                        String currenTime = dateFormatter.format(new Date());
                        Date dateCompareOne = new Date();
                        Date dateCompareTwo = new Date();
                        String dateFormat = "dd/MM/yyyy HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

                        // If a parse fails, that Date keeps the value set by new Date() above.
                        try {
                            dateCompareOne = sdf.parse(currenTime);
                            dateCompareTwo = sdf.parse(showtimeView.getText().toString());
                        } catch (ParseException e) {

                        }


                        // Booking is open only while the show time is after now; then seats left
                        // decide between the booking page and the capacity message.
                        if (dateCompareTwo.compareTo(dateCompareOne) > 0) {

                            if (left > 0) {

                                app.setFilmName(filmNameView.getText().toString());
                                // Film, device and phone come from app, while pcode and rate are
                                // read from this card.
                                app.setBrowserUrl("https://portal.example/api.aspx?rid=mobiletheater&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&pcode=" + pcodeView.getText().toString() + "&rate=" + pricingView.getText().toString());
                                Intent i = new Intent(activity, Browser.class);
                                activity.startActivity(i);

                            } else {


                                messageHelper.showMessage("Sorry, booking CAPACITY over, please TRY other show time", v.getContext());
                            }

                        } else if (dateCompareTwo.compareTo(dateCompareOne) > 0) {

                        } else {

                            // Shown once the show time equals or precedes now.
                            messageHelper.showMessage("Sorry ! Booking Close, Please Try Other Show ", v.getContext());
                        }


                    }
                }
            });

            playView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The request runs on every tap, before the time check, and its text decides
                    // the outcome below.
                    String response = messageHelper.request("/api_programauthentication.aspx?deviceID=" + app.getDeviceID() + "&pcode=" + pcodeView.getText().toString());


                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    String currenTime = dateFormatter.format(new Date());
                    Date dateCompareOne = new Date();
                    Date dateCompareTwo = new Date();
                    String dateFormat = "dd/MM/yyyy HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

                    try {
                        dateCompareOne = sdf.parse(currenTime);
                        dateCompareTwo = sdf.parse(showtimeView.getText().toString());
                    } catch (ParseException e) {

                    }


                    // Before show time, only a wait message is shown and the response is not used.
                    if (dateCompareTwo.compareTo(dateCompareOne) > 0) {

                        messageHelper.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", v.getContext());

                    } else if (dateCompareTwo.compareTo(dateCompareOne) > 0) {

                    } else {

                        // After show time, a response containing "nodata" or "ended" shows a
                        // message; any other response is put into the player URL together with the
                        // film name.
                        if (response.contains("nodata")) {
                            messageHelper.showMessage("Sorry, No Booking history found", v.getContext());
                        } else if (response.contains("ended")) {
                            messageHelper.showMessage("Show is ended, kindly try in other session", v.getContext());
                        } else {
                            app.setWebPlayerUrl("https://portal.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=" + response + "&filmname=" + filmNameView.getText());
                            app.setContentMode("1");
                            Intent i = new Intent(activity, OnlinePlayer.class);
                            activity.startActivity(i);
                        }
                    }


                }
            });


        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.progressBar1);
        }
    }

    /**
     * When bookingState is 1, doInBackground starts ProductView and then waits five steps of 100
     * ms, publishing 25, 50, 75, 100 and 125. The loading dialog stays open until onPostExecute.
     */
    private class BookingTask extends AsyncTask<Void, Integer, Void> {


        @Override

        protected Void doInBackground(Void... params) {

            try {

                // wait needs this task's monitor, or it throws IllegalMonitorStateException.
                synchronized (this) {

                    try {


                        if (bookingState == 1) {

                            app.setContentMode("1");
                            Intent i = new Intent(activity, ProductView.class);
                            activity.startActivity(i);


                        }
                    } catch (Exception ex) {

                    }


                    // An interrupt during wait ends the loop, and the exception is caught below.
                    for (int i = 0; i <= 4; i++) {
                        wait(100);
                        publishProgress(25 * (i + 1));
                    }


                }
            } catch (InterruptedException e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Needs at least one card to have been created, since pendingView is set in the
            // ProgramViewHolder constructor.
            loadingDialog = ProgressDialogFactory.createProgressDialog(pendingView.getContext());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }


        @Override
        protected void onPostExecute(Void result) {


            // Codes 100 to 105 show their message, except 105, and return the state to 0.
            if (bookingState == 100) {
                bookingState = 0;
                messageHelper.showMessage("Sorry ! Booking Close, Please Try Other Show ", selectedView.getContext());


            } else if (bookingState == 101) {
                bookingState = 0;
                messageHelper.showMessage("Sorry, booking CAPACITY over, please TRY other show time", selectedView.getContext());

            } else if (bookingState == 102) {

                messageHelper.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", selectedView.getContext());
                bookingState = 0;

            } else if (bookingState == 103) {
                messageHelper.showMessage("Sorry, No Booking history found", selectedView.getContext());
                bookingState = 0;

            } else if (bookingState == 104) {
                bookingState = 0;
                messageHelper.showMessage("Show is ended, kindly try in other session", selectedView.getContext());

            } else if (bookingState == 105) {
                bookingState = 0;

            } else if (bookingState == 1) {
                // On Android 6.0 and later, state 1 asks for SMS read and receive permissions with
                // request code 101 if they are not yet granted. The state stays 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 101);
                    }
                }
            }


            // Dismissed in every state, including the ones that do nothing else.
            loadingDialog.dismiss();

        }
    }
}
