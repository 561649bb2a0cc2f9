/*
 * Adapter for a paged list of pre-booking films, where a null list entry is drawn as a loading
 * row. A scroll listener calls onLoadMore when the last visible position comes within
 * visibleThreshold of the end, then sets loading so it does not fire again while loading stays
 * true. Tapping a poster copies the row's text back into static fields and the app object, sets
 * state to 1 and calls runBooking. The background task in runBooking branches on state: 1 opens
 * ProductView, and 2 compares the show time with now and asks the server for a stream address.
 * onPostExecute turns result states into messages and requests SMS permissions for state 1.
 */
package app.films;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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

import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType for a real film row.
     */
    private final int viewTypeItem = 0;
    /**
     * Returned for a null entry, which stands for the loading footer.
     */
    private final int viewTypeLoading = 1;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * Rows from the end at which more data is requested: with 20 items and last visible position
     * 15, 20 <= 15 + 5 triggers a load.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private List<FilmItem> items;
    private Activity activity;
    private MfdcApp app;
    /**
     * Static, so they are shared by all instances; the poster click fills them and runBooking
     * reads productCode, filmName and showTime.
     */
    static String productCode, filmName, showTime, price;
    /**
     * Seats left, parsed from the row's text when its poster is tapped.
     */
    static int leftValue;

    ServerClient apiHelper = new ServerClient();

    public PreBookingAdapter(RecyclerView recyclerView, List<FilmItem> users, Activity activity){
        this.items = users;
        this.activity = activity;
        this.app = (MfdcApp) (activity.getApplicationContext());
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The loading check stops repeated calls while the user keeps scrolling near the
                // end.
                if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so no later scroll triggers a load
                    // while it stays true.
                    loading = true;
                }
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View row = LayoutInflater.from(activity).inflate(R.layout.pre_booking_recycle_view_item, parent, false);
            return new ItemViewHolder(row);
        } else if (viewType == viewTypeLoading) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(row);
        }
        // Any view type other than 0 or 1 gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            FilmItem singleItem = items.get(position);
            ((ItemViewHolder) holder).titleText.setText(singleItem.getTitle());
            Picasso.get()
                    .load(singleItem.getPosterName())
                    .fit()
                    .error(R.drawable.error)
                    .placeholder(R.drawable.progress_animation)
                    .into(((ItemViewHolder) holder).posterImage);
            ((ItemViewHolder) holder).pcodeText.setText(singleItem.getPcode());
            ((ItemViewHolder) holder).priceText.setText(singleItem.getPricing());
            ((ItemViewHolder) holder).showtimeText.setText(singleItem.getPhone());
            ((ItemViewHolder) holder).leftValueText.setText(singleItem.getTrailerUrl());
            ((ItemViewHolder) holder).reservationDate.setText(singleItem.getLink());

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row shows an indeterminate spinner rather than progress.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, priceText, pcodeText, showtimeText, leftValueText, reservationDate;
        public ImageView posterImage;
        public Button buyButton;
        public ImageView playImage;

        public ItemViewHolder(View v) {
            super(v);
            // Holds the most recently created row; runBooking uses its context for the progress
            // dialog.
            currentItemView = v;
            titleText = (TextView) v.findViewById(R.id.filmName);
            reservationDate = (TextView) v.findViewById(R.id.reasingDate);
            posterImage = (ImageView) v.findViewById(R.id.filmPoster);
            pcodeText = (TextView) v.findViewById(R.id.PCode);
            priceText = (TextView) v.findViewById(R.id.Pricing);
            buyButton = (Button) v.findViewById(R.id.buyBtn);
            showtimeText = (TextView) v.findViewById(R.id.Showtime);
            playImage = (ImageView) v.findViewById(R.id.play);
            leftValueText = (TextView) v.findViewById(R.id.left_value);

            posterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Content mode "10" is set and the stream address cleared before the
                        // device check, so both change even when the check fails.
                        app.setContentMode("10");
                        app.setStreamUrl("");
                        // The device ID must not be empty or the literal text "null" or "NULL".
                        if( !app.getDeviceID().equals("null") &&  !app.getDeviceID().equals("") &&  !app.getDeviceID().equals("NULL")) {
                            // A non-numeric seats-left value throws here; the catch below shows
                            // the exception text in a toast and booking does not start.
                            leftValue = Integer.parseInt(leftValueText.getText().toString());
                            app.setSeatsLeft(leftValueText.getText().toString());

                            clickedView = v;
                            productCode = pcodeText.getText().toString();
                            filmName = titleText.getText().toString();
                            showTime = showtimeText.getText().toString();
                            // Strips the currency text and a trailing all-zero decimal part: "Rs.
                            // 150.00 /-" becomes "150", while "150.50" stays "150.50".
                            price = priceText.getText().toString()
                                .replace("Rs. ", "")
                                .replace(" /-", "").replaceAll("\\.0+$", "");

                            app.setFilmName(titleText.getText().toString());
                            app.setPrice(price);
                            app.setProductCode(productCode);
                            // The show time is passed on through setLogFilePath.
                            app.setLogFilePath(showTime);
                            MfdcApp.releaseDate = reservationDate.getText().toString();

                            // State 1 makes runBooking open ProductView and, afterwards, request
                            // the SMS permissions.
                            state = 1;
                            runBooking();
                        } else {
                            Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex){
                        Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private View currentItemView;
    /**
     * 0 is idle, 1 opens product view, 2 checks the show and fetches the stream; 100 to 105 are
     * result codes that onPostExecute handles.
     */
    private int state = 0;
    /**
     * Set on a poster tap; its context is used to show result messages.
     */
    private View clickedView;
    /**
     * Static and shared; created in onPreExecute and dismissed at the end of onPostExecute.
     */
    static ProgressDialog loadingDialog;

    /**
     * Same scheme as the key builder in the dialog class: the server number times a seven-digit
     * random value, followed by that value, or an empty string on any failure.
     */
    private String buildAuthKey(String filmName) {
        String key = "";
        try {
            long serverNumber = Long.parseLong(apiHelper.request("authenticationApi.aspx?rid=registration&did="+app.getDeviceID()+"&phoneno="+app.getPhoneNumber()+"&filmName="+filmName));
            long randomValue = Long.parseLong(randomSuffix());
            String result = String.valueOf(serverNumber * randomValue);
            key = result + String.valueOf(randomValue);
        } catch(Exception e){
        }
        return key;
    }

    private String randomSuffix() {
        SecureRandom r = new SecureRandom();
        // Always in the range 1000000 to 9999999, so the suffix has seven digits.
        return String.valueOf(r.nextInt(9000000) + 1000000);
    }

    void runBooking(){
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    // State 1 starts ProductView from inside the background step; state 2 does the
                    // show-time and stream checks.
                    if (state == 1) {
                        app.setContentMode("10");
                        Intent i = new Intent(activity, ProductView.class);
                        activity.startActivity(i);
                    } else if (state == 2) {
                        // The returned key is not kept, but the call still sends the registration
                        // request.
                        buildAuthKey(app.getFilmName());
                        String authUrl = "/api_programauthentication.aspx?deviceID="+app.getDeviceID()+"&pcode=" +productCode;
                        String url = apiHelper.request(authUrl);
                        // Now is formatted and parsed back with the same pattern, which drops
                        // milliseconds, so both dates are compared to the second.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                        String now = dateFormat.format(new Date());
                        DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date currentDate = new Date();
                        Date showDate = new Date();
                        // If showTime does not parse, showDate keeps the moment it was created,
                        // which is almost always later than the truncated currentDate, so the show
                        // is treated as still to come and state becomes 102.
                        try {
                            currentDate = dateTimeFormat.parse(now);
                            showDate = dateTimeFormat.parse(showTime);
                        } catch (ParseException e) {
                        }
                        // A show that has not started yet only gives the wait message.
                        if (showDate.compareTo(currentDate) > 0) {
                            state = 102;
                        } else if (showDate.compareTo(currentDate) <= 0) {
                            // A reply containing "nodata" means no booking (103), and one
                            // containing "ended" means the show is over (104); any other reply is
                            // taken as the stream address.
                            if (url.contains("nodata")) {
                                state = 103;
                            } else if (url.contains("ended")) {
                                state = 104;
                            } else {
                                // Sets content mode "1" and stores the player address built from
                                // the reply and the film name; nothing in this task opens it.
                                app.setContentMode("1");
                                app.setWebPlayerUrl("https://backend.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=" + url + "&filmname=" + filmName);
                            }
                        }
                    }
                } catch (Exception ex){

                }
            }

            @Override
            public void onPostExecute() {
                // Each message state shows its text with clickedView's context and resets state to
                // 0; 105 only resets.
                if(state == 100){
                    state = 0;
                    apiHelper.showMessage("Sorry ! Booking Close, Please Try Other Show ", clickedView.getContext());
                } else if(state == 101){
                    state = 0;
                    apiHelper.showMessage("Sorry, booking CAPACITY over, please TRY other show time", clickedView.getContext());
                } else if(state == 102){
                    apiHelper.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", clickedView.getContext());
                    state = 0;
                } else if(state == 103){
                    apiHelper.showMessage("Sorry, No Booking history found", clickedView.getContext());
                    state = 0;
                } else if(state == 104){
                    state = 0;
                    apiHelper.showMessage("Show is ended, kindly try in other session", clickedView.getContext());
                } else if(state == 105){
                    state = 0;
                } else if(state == 1){
                    // From Android 6.0, READ_SMS and RECEIVE_SMS are requested with code 101 when
                    // READ_SMS is not granted; the answer goes to the activity's permission
                    // callback. Earlier versions grant permissions at install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            androidx.core.app.ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 101);
                        }
                    }
                }
                // Closes the dialog for every state, including those that show no message.
                loadingDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                // Uses the latest created row's context, so a row must have been created before
                // runBooking runs.
                loadingDialog = ProgressDialogFactory.createProgressDialog(currentItemView.getContext());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Holds only the spinner shown for null list entries.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

}
