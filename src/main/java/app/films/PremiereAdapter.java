/*
 * Shows a list of films in a RecyclerView and starts playback when a row's button or poster is
 * tapped. A null entry in the list is drawn as a spinner row, and the scroll listener calls an
 * OnLoadMoreListener once the last visible row is within five of the end. A tap copies the row's
 * code, title and show time into static fields, sets bookingState and runs BookingTask. That task
 * asks the server for a stream address on a worker thread, then on the UI thread opens a player or
 * shows a message chosen by the state code. The tap handlers and the task share state only through
 * these fields, so each task reads whatever the latest tap wrote.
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

import com.lanmevio.MFDCPlayer;
import com.lanmevio.MfdcApp;
import com.lanmevio.OnlinePlayer;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PremiereAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set true after an end-of-list request, and while it stays true the scroll listener does not
     * ask again.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Returned by getItemViewType and matched again in onCreateViewHolder to choose the layout.
     */
    private final int filmViewType=0, loadingViewType=1;

    private Activity activity;
    private List<FilmItem> films;
    private MfdcApp app;

    /**
     * Overwritten by each new FilmViewHolder, so it holds the most recently created row, whose
     * context BookingTask uses for its dialog.
     */
    private View itemView;
    /**
     * Static, so every adapter instance shares it; it is created in onPreExecute and dismissed in
     * onPostExecute.
     */
    static ProgressDialog progressDialog;

    /**
     * Example: with 20 items and the last visible position at 15, 20 <= 15 + 5 triggers a load; at
     * position 14 it gives 20 <= 19, which does not.
     */
    private int visibleThreshold=5;
    private View clickedView;
    /**
     * Written on the UI thread by the tap handlers and read by BookingTask on its worker thread.
     */
    static String pcode, filmName, showTime, pricing;
    static int remainingSeats;

    public PremiereAdapter(RecyclerView recyclerView, List<FilmItem> films, Activity activity) {
        this.films = films;
        this.activity=activity;
        // Throws ClassCastException unless the application object is an MfdcApp.
        app=(MfdcApp)this.activity.getApplicationContext();

        // The RecyclerView must already have a LinearLayoutManager set, because the scroll
        // listener below reads from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                          int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, which also stops the
                            // end-of-list check on later scrolls.
                            loading = true;
                        }
                    }
                });
    }
    /**
     * One client per adapter, used for every server request and message dialog in this class.
     */
    ServerClient serverClient=new ServerClient();
    @Override
    public int getItemViewType(int position) {
        // Callers append null to the list to show the spinner row.
        return films.get(position) == null ? loadingViewType : filmViewType;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return films==null ? 0 : films.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilmViewHolder) {
            FilmItem film= films.get(position);
            FilmViewHolder filmViewHolder = (FilmViewHolder) holder;
            filmViewHolder.titleView.setText(film.getTitle());
            // Picasso loads the poster into the image view, where fit() sizes it to the view and
            // centerCrop() fills the view without distortion.
            Picasso.get()
                    .load(film.getPosterName())
                    .fit()
                    .centerCrop()
                    .into(filmViewHolder.posterView);

            // The tap handlers read this text back as pcode, which is sent to the server.
            filmViewHolder.codeView.setText(film.getPcode());
            filmViewHolder.priceView.setText(film.getPricing());
            filmViewHolder.showtimeView.setText(film.getPhone());

            filmViewHolder.seatsLeftView.setText(film.getTrailerUrl());

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two defined above.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == filmViewType) {
            View item= LayoutInflater.from(activity).inflate(R.layout.my_premiere_list_recycler_view_raw,parent, false);
            viewHolder = new FilmViewHolder(item);
        } else if (viewType == loadingViewType) {
            View item= LayoutInflater.from(activity).inflate(R.layout.item_loading,parent, false);
            viewHolder = new LoadingViewHolder(item);
        }
        return viewHolder;
    }


    private class FilmViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, showtimeView, seatsLeftView, priceView, codeView;
        public ImageView posterView, overlayIcon, liveIcon, playIcon;
        public Button buyButton, trailerButton;
        public TextView leftLabel;

        public FilmViewHolder(View v) {
            super(v);
            // Each new holder replaces the adapter's itemView.
            PremiereAdapter.this.itemView=v;
            titleView = v.findViewById(R.id.filmName);
            posterView = v.findViewById(R.id.filmPoster);
            overlayIcon = v.findViewById(R.id.imageView4);
            liveIcon = v.findViewById(R.id.live);
            codeView=v.findViewById(R.id.PCode);
            priceView = v.findViewById(R.id.Pricing);
            buyButton = v.findViewById(R.id.buyBtn);
            trailerButton = v.findViewById(R.id.trailerBtn);
            showtimeView = v.findViewById(R.id.Showtime);
            playIcon = v.findViewById(R.id.play);
            seatsLeftView = v.findViewById(R.id.left_value);
            leftLabel = v.findViewById(R.id.left);

            buyButton.setText("PLAY NOW");

            // Hidden views still receive text in onBindViewHolder, and the tap handlers read that
            // text back.
            showtimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            overlayIcon.setVisibility(View.GONE);
            seatsLeftView.setVisibility(View.GONE);
            leftLabel.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares with the four-letter text "null", not with a null reference.
                    if (app.getDeviceID().equals("null")){
                        Toast.makeText(activity,"Device ID is NULL, Please Contact Support",Toast.LENGTH_LONG).show();
                    }else{
                        remainingSeats=Integer.parseInt(seatsLeftView.getText().toString());
                            clickedView =v;
                            pcode=codeView.getText().toString();
                            filmName=titleView.getText().toString();

                            showTime=showtimeView.getText().toString();
                            pricing=priceView.getText().toString();
                            app.setFilmName(titleView.getText().toString());
                            // State 1 makes BookingTask fetch the stream address and then open
                            // MFDCPlayer.
                            bookingState=1;
                            new BookingTask().execute();
                    }
                }
            });

            // Does the same as the buy button, but without the device check and without reading
            // seats or price, so pricing keeps its previous value.
            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        clickedView =v;
                        pcode=codeView.getText().toString();
                        filmName=titleView.getText().toString();
                        showTime=showtimeView.getText().toString();
                        app.setFilmName(titleView.getText().toString());
                        bookingState=1;
                        new BookingTask().execute();
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public  ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar =  view.findViewById(R.id.progressBar1);
        }
    }

    // 1 plays the film; 2 checks the show time first; 100 and above are results shown to the user
    private int bookingState=0;
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * with bookingState carrying the outcome from one to the other.
     */
    private class BookingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPostExecute(Void result) {
            // Each message state is reset to 0, so the next tap starts from a clean state. State
            // 105 is reset without any message.
            if (bookingState==100){
                bookingState=0;
                serverClient.showMessage("Sorry ! Booking Close, Please Try Other Show ", clickedView.getContext());
            }else if (bookingState==101){
                bookingState=0;
                serverClient.showMessage("Sorry, booking CAPACITY over, please TRY other show time", clickedView.getContext());
            }else if (bookingState==102) {
                serverClient.showMessage("Kindly enter mobile Theater just after the show time or exactly show Time, And Please don't worry, we will Start just after 5 minute from the Show time... Thank you ! ", clickedView.getContext());
                bookingState=0;
            } else if (bookingState==103) {
                bookingState = 0;
                serverClient.showMessage("Sorry, No Booking history found", clickedView.getContext());
            } else if (bookingState==104){
                bookingState = 0;
                serverClient.showMessage("Show is ended, kindly try in other session", clickedView.getContext());
            }else if (bookingState==105){
                bookingState = 0;
            }else if (bookingState==1){
                // The stream address that doInBackground stored is already in app when the player
                // starts.
                bookingState = 0;
                app.setContentMode("1");
                Intent i=new Intent(activity,MFDCPlayer.class);
                activity.startActivity(i);
            }

            // Runs after every branch, so the dialog closes whatever the outcome.
            progressDialog.dismiss();

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFactory.createProgressDialog(itemView.getContext());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.show();

            }
        }
        @Override
        protected Void doInBackground(Void... values) {
            String result;
            try {
                // wait() needs the task's own monitor, and without this block it would throw
                // IllegalMonitorStateException.
                synchronized (this) {
                    try{
                        if (bookingState==1) {
                            app.setContentMode("1");
                            // The device ID and pcode are appended as they are, and request()
                            // escapes only spaces and newlines.
                            result = serverClient.request("/api_programauthentication.aspx?deviceID="+app.getDeviceID()+"&pcode="+pcode);
                            // If the request fails, request() returns "busy", and that text is
                            // stored as the stream address.
                            app.setStreamUrl(result);
                            app.setFilmName(filmName);
                        } else if (bookingState==2) {
                            computeTicketCode(app.getFilmName());
                            result = serverClient.request("/api_programauthentication.aspx?deviceID="+app.getDeviceID()+"&pcode="+pcode);
                            // The current time is formatted and parsed back with the same pattern,
                            // which drops the milliseconds, so both dates compare at whole
                            // seconds.
                            String local_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date local_date = new Date();
                            Date show_date = new Date();
                            // If showTime fails to parse, show_date keeps the instant built above,
                            // which still has its milliseconds. It therefore usually compares
                            // later than local_date and gives state 102.
                            try {
                                local_date = df.parse(local_time);
                                show_date = df.parse(showTime);
                            } catch (ParseException e) {
                            }

                            // A future show time yields state 102, a message asking the user to
                            // come back at show time.
                            if (show_date.compareTo(local_date)>0) { // show time is greater than local time
                                bookingState = 102;

                            } else if (show_date.compareTo(local_date)<=0) {
                                // A "busy" result from a failed request matches neither text and
                                // goes on to the player.
                                if (result.contains("nodata")) {
                                    bookingState = 103;
                                }else if(result.contains("ended")){
                                    bookingState=104;
                                }else{
                                    app.setContentMode("1");
                                    // The web player address joins the authentication result and
                                    // the film name without encoding.
                                    app.setWebPlayerUrl("https://server.example/shjdasd4554bxbuybgyubujshcnnj/live.aspx?url="+result+"&filmname="+filmName);
                                    Intent i=new Intent(activity,OnlinePlayer.class);
                                    activity.startActivity(i);
                                }
                            }
                        }

                    } catch (Exception exception) {
                    }
                    // Five waits of 100 ms keep the dialog up for at least about half a second,
                    // publishing 25, 50, 75, 100 and 125.
                    for (int i = 0; i <= 4; i++) {
                        wait(100);
                        publishProgress((i + 1) * 25);
                    }
                }
            } catch (InterruptedException e) {
                // After an interrupt, null is still returned, so onPostExecute still runs and
                // dismisses the dialog.
                e.printStackTrace();
            }
            return null;
        }
    }






    // Server registration number times a random seven-digit number, followed by that number
    private String computeTicketCode(String deviceID){
        long unique=0, phone_no=0;
        String idSeries="";
        try{

            // The parameter named deviceID is sent as filmName, and the caller passes the film
            // name. baseUrl already ends with a slash, so this path joins it with a single slash.
            String response=serverClient.request("authenticationApi.aspx?rid=registration"+"&did="+app.getDeviceID()+"&phoneno="+app.getPhoneNumber()+"&filmName="+deviceID);
            // A response that is not a number, such as "busy", throws here and the method returns
            // the empty string.
            unique=Long.parseLong(response);


            String code6digits=randomSuffix();
            phone_no=Long.parseLong(code6digits);

            // Example: with a response of 12 and a random 1234567, the product is 14814804 and the
            // result is "148148041234567". Java longs wrap silently, so a response above about
            // 9.2e11 overflows.
            idSeries=String.valueOf(unique*phone_no);
            idSeries=idSeries+String.valueOf(phone_no);
        }catch (Exception exception){
        }
        return idSeries;
    }

    private String randomSuffix(){
        Random rand = new SecureRandom();
        // nextInt(9000000) gives 0 to 8999999, and adding 1000000 gives 1000000 to 9999999, so the
        // result always has seven digits.
        int n = rand.nextInt(9000000) + 1000000;
        return String.valueOf(n);
    }

}
