/*
 * Binds a list of FilmItem objects to a RecyclerView in which each non-null item fills two
 * side-by-side film cards and each null item shows a loading spinner row. A scroll listener calls
 * the load-more listener once the last visible row comes within five rows of the end. Tapping
 * either card's poster copies that card's displayed text into static fields and the MfdcApp
 * object, sets bookingState to 1 and calls checkBooking. checkBooking runs a BackgroundTask in
 * which onPreExecute shows a progress dialog, doInBackground acts on bookingState, and
 * onPostExecute shows a message for the resulting state code and dismisses the dialog.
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.security.SecureRandom;

public class PremiereAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * The static fields are shared by every adapter instance; a poster click writes them and
     * checkBooking reads pCode, showTime and filmName back.
     */
    static String pCode;
    static String filmName;
    static String showTime;
    static String price;
    static int seatsLeft;
    /**
     * The poster view last tapped; onPostExecute takes its context to show state messages.
     */
    private View clickedView;
    ServerClient apiHelper = new ServerClient();
    /**
     * 0 means idle and 1 is set by a poster click; 2 runs the server check in doInBackground; 100
     * to 105 select a message in onPostExecute, which resets most of them to 0.
     */
    private int bookingState = 0;
    private List<FilmItem> films;
    private Activity activity;
    private MfdcApp app;
    /**
     * Every FilmViewHolder constructor overwrites this, so it holds the most recently created item
     * view; onPreExecute builds the progress dialog from its context.
     */
    private View holderView;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Set once load-more fires, so later scroll events do not fire it again while it stays true.
     */
    private boolean loading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;


    public PremiereAdapter2(RecyclerView recyclerView, List<FilmItem> activeContacts,
                          Activity activity) {
        films = activeContacts;
        this.activity = activity;
        this.app = (MfdcApp) this.activity.getApplicationContext();

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager
                                .findLastVisibleItemPosition();
                        // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                        // holds, so load-more fires once and loading blocks repeats.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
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
        // A null entry in the list marks the position that shows the loading spinner instead of
        // film cards.
        return films.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.premiere_list_recycle_view, viewGroup, false);
            return new FilmViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(view);
        }
        // Only the two view types above are produced by getItemViewType, so this return is not
        // reached from this adapter's own types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        if (viewHolder instanceof FilmViewHolder) {
            final FilmItem film = films.get(position);
            final FilmViewHolder filmViewHolder = (FilmViewHolder) viewHolder;

            // The first card takes title, poster, pcode, pricing, phone and trailer URL from the
            // item; the second card below takes the same slots from a different set of getters, so
            // one FilmItem fills both cards.
            filmViewHolder.filmNameText.setText(film.getTitle());
            Picasso.get()
                    .load(film.getPosterName()).fit()
                    .error(R.drawable.error)
                    .placeholder(R.drawable.progress_animation)
                    .into(filmViewHolder.filmPosterImage);
            filmViewHolder.pCodeText.setText(film.getPcode());
            filmViewHolder.pricingText.setText(film.getPricing());
            filmViewHolder.showtimeText.setText(film.getPhone());
            // Example: pricing "150" shows "Rs. 150/-", "0" shows "Free", "empty" hides the label,
            // and a non-numeric value such as "abc" throws in parseFloat and also hides it.
            try {
                filmViewHolder.free1Text.setVisibility(View.VISIBLE);
                if(!film.getPricing().equals("empty")) {
                    if (Float.parseFloat(film.getPricing()) > 0) {
                        filmViewHolder.free1Text.setText("Rs. " + film.getPricing() + "/-");
                    } else {
                        filmViewHolder.free1Text.setText("Free");
                    }
                }
                else {
                    filmViewHolder.free1Text.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception ex)
            {
                filmViewHolder.free1Text.setVisibility(View.INVISIBLE);
            }
            // The click handler later parses this text as an integer seat count.
            filmViewHolder.leftValueText.setText(film.getTrailerUrl());

            filmViewHolder.filmName1Text.setText(film.getFilmId());
            Picasso.get()
                    .load(film.getImageUrl()).fit()
                    .error(R.drawable.error)
                    .placeholder(R.drawable.progress_animation)
                    .into(filmViewHolder.filmPoster1Image);
            filmViewHolder.pCode1Text.setText(film.getCategory());
            filmViewHolder.pricing1Text.setText(film.getDuration());
            filmViewHolder.showtime1Text.setText(film.getStatus());
            // Same label logic as the first card, driven by getDuration; for example "0" shows
            // "Free" and an unparsable value hides free2Text.
            try {
                filmViewHolder.free2Text.setVisibility(View.VISIBLE);
                if(!film.getDuration().equals("empty")) {
                    if (Float.parseFloat(film.getDuration()) > 0) {
                        filmViewHolder.free2Text.setText("Rs. " + film.getDuration() + "/-");
                    } else {
                        filmViewHolder.free2Text.setText("Free");
                    }
                }
                else {
                    filmViewHolder.free2Text.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception ex)
            {
                filmViewHolder.free2Text.setVisibility(View.INVISIBLE);
            }
            filmViewHolder.leftValue1Text.setText(film.getActors());
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return films == null ? 0 : films.size();
    }

    private class FilmViewHolder extends RecyclerView.ViewHolder {
        public TextView filmNameText;
        public ImageView filmPosterImage;
        public TextView pCodeText;
        public TextView pricingText;
        public Button buyButton;
        public TextView showtimeText;
        public ImageView playImage;
        public TextView leftValueText;
        public TextView filmName1Text;
        public ImageView filmPoster1Image;
        public TextView pCode1Text;
        public TextView pricing1Text;
        public Button buyButton1;
        public TextView showtime1Text;
        public ImageView play1Image;
        public TextView leftValue1Text;
        public TextView free1Text;
        public TextView free2Text;

        public FilmViewHolder(View view) {
            super(view);
            // holderView is the adapter's field, not the holder's, so each new holder replaces it.
            holderView = view;
            filmNameText = (TextView) view.findViewById(R.id.filmName);
            filmPosterImage = (ImageView) view.findViewById(R.id.filmPoster);
            pCodeText = (TextView) view.findViewById(R.id.PCode);
            pricingText = (TextView) view.findViewById(R.id.Pricing);
            buyButton = (Button) view.findViewById(R.id.buyBtn);
            showtimeText = (TextView) view.findViewById(R.id.Showtime);
            playImage = (ImageView) view.findViewById(R.id.play);

            leftValueText = (TextView) view.findViewById(R.id.left_value);

            filmName1Text = (TextView) view.findViewById(R.id.filmName1);
            filmPoster1Image = (ImageView) view.findViewById(R.id.filmPoster1);
            pCode1Text = (TextView) view.findViewById(R.id.PCode1);
            pricing1Text = (TextView) view.findViewById(R.id.Pricing1);
            buyButton1 = (Button) view.findViewById(R.id.buyBtn1);
            showtime1Text = (TextView) view.findViewById(R.id.Showtime1);
            play1Image = (ImageView) view.findViewById(R.id.play1);

            leftValue1Text = (TextView) view.findViewById(R.id.left_value1);
            free1Text= (TextView) view.findViewById(R.id.free1);
            free2Text= (TextView) view.findViewById(R.id.free2);
            // The click reads everything from the card's TextViews rather than from the FilmItem,
            // so it uses whatever onBindViewHolder last wrote into this recycled view.
            filmPosterImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v) {
                    try {
                        app.setContentMode("1");
                        app.setStreamUrl("");
                        // A device ID equal to "null", "NULL" or empty stops the booking with a
                        // support message and leaves the static fields unchanged.
                        if (app.getDeviceID().equals("null") || app.getDeviceID().equals("") || app.getDeviceID().equals("NULL")) {
                            Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                        } else {
                            // Integer.parseInt throws on a non-integer seat text; the catch below
                            // then shows the exception text in a toast.
                            seatsLeft = Integer.parseInt(leftValueText.getText().toString());
                            app.setSeatsLeft(leftValueText.getText().toString());
                            clickedView = v;
                            pCode = (pCodeText.getText().toString());
                            filmName = filmNameText.getText().toString();
                            showTime = (showtimeText.getText().toString());
                            // Strips the display wrapping and the trailing zero decimals, so
                            // "150.0" and "150.00" become "150".
                            price=(pricingText.getText().toString().replace("Rs. ","").replace(" /-","").replaceAll("\\.0+$", ""));
                            app.setFilmName(filmNameText.getText().toString());
                            app.setPrice(price);
                            app.setProductCode(pCode);
                            // The show time string is stored under the log file path setter;
                            // checkBooking later parses showTime with the pattern dd/MM/yyyy
                            // HH:mm:ss.
                            app.setLogFilePath(showTime);

                            // bookingState must be set before checkBooking, because doInBackground
                            // and onPostExecute both branch on it.
                            bookingState = 1;
                            checkBooking();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // This handler mirrors the first card's but reads the second card's views and has no
            // try/catch, so a non-integer seat text throws from onClick.
            filmPoster1Image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    app.setContentMode("1");
                    app.setStreamUrl("");
                    if (app.getDeviceID().equals("null") || app.getDeviceID().equals("") || app.getDeviceID().equals("NULL")) {
                        Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                    } else {
                        seatsLeft = Integer.parseInt(leftValue1Text.getText().toString());
                        app.setSeatsLeft(leftValue1Text.getText().toString());
                        clickedView = v;
                        pCode = (pCode1Text.getText().toString());
                        filmName = filmName1Text.getText().toString();
                        showTime = (showtime1Text.getText().toString());
                        // Same price cleanup as the first card, for example turning "150.00" into
                        // "150".
                        price=(pricing1Text.getText().toString().replace("Rs. ","").replace(" /-","").replaceAll("\\.0+$", "") );

                        app.setFilmName(filmName1Text.getText().toString());
                        app.setPrice(price);
                        app.setProductCode(pCode);
                        app.setLogFilePath(showTime);
                        bookingState = 1;
                        checkBooking();
                    }
                }

            });


        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    // Multiplies the server's value by a random 7-digit number and appends that number
    private String buildCode(String filmName)
    {
        // key stays at its initial value when the request, the long parse or the multiplication
        // step throws, because the catch is empty.
        String key="";
        long serverNumber=0;
        String randomValue="";
        try {
            // The device ID, phone number and film name go into the query string as they are, with
            // no encoding.
            String loginCheckUrl = "authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + filmName;
            String reply = apiHelper.request(loginCheckUrl);

            serverNumber=Long.parseLong(reply);
            randomValue=randomSuffix();
            // Example: a server reply of 12 and a random value of 1234567 give the product
            // 14814804 and the key "148148041234567".
            String product = String.valueOf(serverNumber * Long.parseLong(randomValue));
            key=product+String.valueOf(randomValue);
        }
        catch (Exception ex)
        {

        }
        return key;
    }
    private String randomSuffix()
    {
        Random r = new SecureRandom();
        // nextInt(9000000) yields 0 to 8999999, so adding 1000000 always gives exactly seven
        // digits, which keeps the suffix a fixed length at the end of the key.
        int value = r.nextInt(9000000) + 1000000; //(1000000-9999999)
        return String.valueOf(value);
    }

    /**
     * Static and shared, so onPostExecute dismisses whichever dialog the latest onPreExecute
     * created.
     */
    static ProgressDialog progressDialog;

    void checkBooking() {

        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    // State 1 only sets the content mode and opens ProductView; the SMS permission
                    // request for this state happens in onPostExecute.
                    if (bookingState == 1) {
                        app.setContentMode("1");

                        Intent intent = new Intent(activity, ProductView.class);
                        activity.startActivity(intent);

                    } else if (bookingState == 2) {
                        buildCode(app.getFilmName());
                        // pCode is the static field written by the most recent poster click.
                        String loginCheckUrl = "/api_programauthentication.aspx?deviceID=" + app.getDeviceID() + "&pcode=" + pCode;
                        String data = apiHelper.request(loginCheckUrl);
                        // The current time is formatted and then parsed back with the same
                        // pattern, which drops its milliseconds so it compares at the same
                        // precision as showTime.
                        String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date currentDate = new Date();
                        Date startDate = new Date();
                        try {
                            // Parsing the String
                            currentDate = dateFormat.parse(dateString);
                            startDate = dateFormat.parse(showTime);

                        } catch (ParseException e) {
                        }


                        // compareTo returns a positive value when the show start lies after the
                        // current time.
                        int value1 = startDate.compareTo(currentDate);

                        // A show that has not started yet sets state 102, whose message asks the
                        // user to come back at show time.
                        if (value1 > 0) {
                            bookingState = 102;
                            return;
                        } else {
                            if (value1 > 0) {
                                return;
                            }
                            // The reply is matched by substring: "nodata" gives 103, "ended" gives
                            // 104, and any other reply becomes the url parameter of the web player
                            // address.
                            if (data.contains("nodata")) {
                                bookingState = 103;
                                return;
                            } else if (data.contains("ended")) {
                                bookingState = 104;
                                return;
                            } else {
                                app.setContentMode("1");
                                app.setWebPlayerUrl("https://live.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url=" +data + "&filmname=" + filmName);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onPostExecute() {
                // Each message state resets bookingState to 0, so a later onPostExecute does not
                // repeat an old message.
                if (bookingState == 100) {
                    bookingState = 0;
                    apiHelper.showMessage("Sorry ! Booking Close, Please Try Other Show ", clickedView.getContext());
                } else if (bookingState == 101) {
                    bookingState = 0;
                    apiHelper.showMessage("Sorry, booking CAPACITY over, please TRY other show time", clickedView.getContext());
                } else if (bookingState == 102) {
                    apiHelper.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", clickedView.getContext());
                    bookingState = 0;
                } else if (bookingState == 103) {
                    apiHelper.showMessage("Sorry, No Booking history found", clickedView.getContext());
                    bookingState = 0;
                } else if (bookingState == 104) {
                    bookingState = 0;
                    apiHelper.showMessage("Show is ended, kindly try in other session", clickedView.getContext());
                } else if (bookingState == 105) {
                    bookingState = 0;
                }
                else if (bookingState == 1) {
                    // Runtime permission requests exist only from API 23; both SMS permissions are
                    // asked together, with request code 101, when READ_SMS is not granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 101);
                        }
                    }
                }
                // The dismiss runs after every branch, including state 1 and any unmatched state,
                // so the dialog shown in onPreExecute is always closed here.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(holderView.getContext());

                // Blocking both touch-outside and back cancellation keeps the dialog up until
                // onPostExecute dismisses it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

                if (progressDialog != null)
                    progressDialog.show();
            }
        }.execute();
    }

}
