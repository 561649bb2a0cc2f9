/*
 * Lists subscription plans in a RecyclerView and starts the payment flow when a plan's button is
 * pressed. Null entries in plans become loading rows, and a scroll listener calls
 * OnLoadMoreListener when the list nears its end. The subscribe handler copies the plan's shown
 * texts into the shared MfdcApp, sets stage to 7 and calls runPaymentTask, which calls
 * startPayment. startPayment then reads those values back from app to request an order ID,
 * register the payment with the server and open the payment activity.
 */
package app.films;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.Airpay_Payment;
import com.lanmevio.MfdcApp;
import com.lanmevio.R;

import java.security.SecureRandom;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MfdcApp app;
    private Activity activity;
    /**
     * Static, so all adapter instances share one dialog; runPaymentTask creates it and
     * onPostExecute dismisses it.
     */
    static ProgressDialog progressDialog;
    private int stage = 0;
    /**
     * Holds the last plan row created by PlanViewHolder. runPaymentTask takes its context for the
     * dialog, so a plan row must have been created first.
     */
    private View planView;
    private List<FilmItem> plans;
    /**
     * These are the row types; a null entry in plans is shown as a loading row.
     */
    private final int TYPE_PLAN = 0, TYPE_LOADING = 1;
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, firstVisibleItem, retryCount = 0;
    private OnLoadMoreListener loadMoreListener;
    ServerClient apiClient=new ServerClient();
    public SubscriptionAdapter(RecyclerView recyclerView, List<FilmItem> planList, Activity activity) {
        plans = planList;
        this.activity = activity;
        app = (MfdcApp) activity.getApplicationContext();

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Asks for more items once the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // firstVisibleItem receives the total item count here. Example: 20 items with
                // position 15 last visible gives 20 <= 15 + 5, so more items are requested.
                // isLoading then blocks further requests for as long as it stays true, even when
                // no listener is set.
                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && firstVisibleItem <= lastVisibleItem + visibleThreshold) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    isLoading = true;
                }
            }
        });
    }
    // Key = server token * random factor, followed by the random factor itself
    private String getNewKey(String pcode) {
        // Any exception, such as a reply that Long.parseLong cannot read, returns the empty
        // string. Example: token 7 and factor 2000000 give 14000000 followed by 2000000, that is
        // 140000002000000.
        String newKey="";
        try {
            long nkey = Long.parseLong(apiClient.request("authenticationApi.aspx?rid=registration&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&filmName=" + pcode));
            long ekey = Long.parseLong(getEkey());
            newKey = String.valueOf(nkey * ekey);
            newKey = newKey + String.valueOf(ekey);
     } catch (Exception e) {
        }
        return newKey;
    }
    /**
     * Returns 1000000 to 9999999, so the appended factor always has seven digits.
     */
    private String getEkey() {
        SecureRandom r = new SecureRandom();
        int Low = 1000000;
        int High = 10000000;
        int Result = r.nextInt(High - Low) + Low;
        return String.valueOf(Result);
    }
    public void startPayment() {
        // The key is requested before the order ID, so every rerun of startPayment builds a new
        // key. Each request is followed by a check that the static ServerClient.lastResponseCode
        // equals "200".
        String key = getNewKey(app.getFilmName());
        String orderid = apiClient.request("Api_GenerateSubscriptionOrderID.aspx?rid=" + app.getProductCode() + "&did=" + app.getDeviceID());
        if (ServerClient.lastResponseCode.equals("200")) {
            // An order ID is accepted only if it contains one of these four markers. Otherwise
            // startPayment runs again from the start, and the busy message is shown after that
            // call returns.
            if (orderid.contains("BSUB") || orderid.contains("TSUB") || orderid.contains("PRMS") || orderid.contains("ALLS")) {
                // The days parameter takes app.getImageUrl(), which the subscribe click filled
                // from planRateText. The rate takes app.getPrice(), filled from planFilmText.
                String json = apiClient.request("api_newpayment.aspx?rid=SUB&did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber() + "&approvemode=Online&filmname=" + app.getFilmName() + "&pcode=" + app.getProductCode() + "&rate=" + app.getPrice() + "&key=" + key + "&orderid=" + orderid + "&days=" + app.getImageUrl());
                if (ServerClient.lastResponseCode.equals("200")) {
                    // Only the exact reply "ok" opens the payment screen. Any other reply with
                    // status 200 repeats the whole sequence with a new key and order ID, while a
                    // non-200 status here ends with no message.
                    if (json.equals("ok")) {
                        // Content mode is cleared before the payment screen opens; the subscribe
                        // click had set it to "3".
                        app.setContentMode("");
                        Intent ap = new Intent(activity, Airpay_Payment.class);
                        ap.putExtra("ORDER_ID", orderid);
                        ap.putExtra("CUST_ID", app.getDeviceID());
                        ap.putExtra("TXN_AMOUNT", app.getPrice());
                        ap.putExtra("PCODE", app.getProductCode());
                        ap.putExtra("FilmName", app.getFilmName());
                        ap.putExtra("PhoneNo", app.getPhoneNumber());
                        activity.startActivity(ap);
                    } else {
                        startPayment();
                    }
                }
            } else {
                startPayment();
                Toast.makeText(activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(activity, "Server Busy, Try Again", Toast.LENGTH_SHORT).show();
        }
    }
    void runPaymentTask() {
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    // startPayment runs only after a subscribe click has set stage to 7, and any
                    // exception it throws is swallowed.
                    if (SubscriptionAdapter.this.stage == 7) {
                        startPayment();
                    }
                }catch (Exception e){}
            }
            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
            }
            @Override
            public void onPreExecute() {
                progressDialog= ProgressDialogFactory.createProgressDialog(planView.getContext());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return (plans == null) ? 0 : plans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as the loading row, so plans may hold nulls alongside real plans.
        return plans.get(position) == null ? TYPE_LOADING : TYPE_PLAN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlanViewHolder) {
            // The text views are filled from FilmItem getters that do not match their names: year
            // into planCodeText, director into planNameText, release date into planFilmText and
            // referral code into planRateText. The subscribe click reads these views back as
            // product code, film name, price and days, so changing this mapping changes what is
            // sent to the server.
            FilmItem depositItem = plans.get(position);
            PlanViewHolder depositViewHolder = (PlanViewHolder) holder;

            depositViewHolder.planCodeText.setText(depositItem.getYear());
            depositViewHolder.planNameText.setText(depositItem.getDirector());
            depositViewHolder.planDetailText.setText(depositItem.getPrice());
            depositViewHolder.planRateText.setText(depositItem.getReferralCode());
            depositViewHolder.planDaysText.setText(depositItem.getDescription());
            depositViewHolder.planPriceText.setText(depositItem.getSynopsis());
            depositViewHolder.planFilmText.setText(depositItem.getReleaseDate());

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.loadingBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_PLAN) {
            view = LayoutInflater.from(activity).inflate(R.layout.subscription_recycle_view, parent, false);
            return new PlanViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    private class PlanViewHolder extends RecyclerView.ViewHolder {
        public TextView planCodeText, planDaysText, planPriceText, planRateText, planDetailText, planNameText, planFilmText;
        public Button subscribeButton;

        public PlanViewHolder(View view) {
            super(view);
            // Each new plan row overwrites planView, which runPaymentTask uses for the dialog's
            // context.
            planView = view;
            planCodeText =  view.findViewById(R.id.basic_plan_Code);
            planNameText =  view.findViewById(R.id.basic_plan_name);
            planDetailText =  view.findViewById(R.id.basic_plan_name1);
            planRateText =  view.findViewById(R.id.basic_plan_name2);
            planDaysText =  view.findViewById(R.id.basic_plan_name3);
            planPriceText =  view.findViewById(R.id.basic_plan_name4);
            planFilmText =  view.findViewById(R.id.basic_plan_name6);
            subscribeButton = view.findViewById(R.id.subsbutton);
            // The enabled state is set once when the holder is created, not on bind, so it
            // reflects app.getDeviceName() at that moment.
            if(app.getDeviceName().equals("0")) {
                subscribeButton.setEnabled(false);
            }
            else{
                subscribeButton.setEnabled(true);
            }
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device ID is compared with the text "null", not with a null reference.
                    if(app.getDeviceID().equals("null")){
                        Toast.makeText(activity, "Device ID is NULL, Please Contact Support", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // app must be filled before runPaymentTask, because startPayment reads the
                        // film name, product code, price and days from app instead of from the
                        // row.
                        stage = 7;
                        app.setContentMode("3");
                        app.setFilmName(planNameText.getText().toString());
                        app.setProductCode(planCodeText.getText().toString());
                        app.setPrice(planFilmText.getText().toString());
                        app.setImageUrl(planRateText.getText().toString());
                        runPaymentTask();
                    }
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadingBar;

        public LoadingViewHolder(View view) {
            super(view);
            loadingBar =  view.findViewById(R.id.progressBar1);
        }
    }
}
