/*
 * Drives the app's payment screens under Robolectric from one screen to the next. Each test builds
 * an activity from an Intent, clicks or calls lifecycle methods, takes the Intent it starts and
 * builds the next screen from it, checking the extras passed along and the order records Backend
 * holds. Before each test, Backend is cleared and the application gets a fixed device id and phone
 * number, which later assertions expect in views, QR text and posted forms. Background work ends
 * on the main looper, so waitFor idles that looper while polling. Card checkouts are seen through
 * ShadowGatewayWebView's static fields, which must be cleared before each use.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airpay.airpaysdk_simplifiedotp.AirpayActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmevio.activity.StatusActivity;
import com.lanmevio.activity.WebViewActivity;
import com.paytm.pgsdk.PaytmPGService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.films.ServerClient;
import backend.Backend;
import model.PaymentRequest;

/** The payment paths: order, gateway choice, Paytm, receipts, paying for another device, plans, card checkout, Airpay. */
@RunWith(AppTestRunner.class)
public class PaymentScreensTest {

    /** Robolectric's WebView keeps no postUrl: this one keeps the last post (the card gateway's page loads nothing). */
    @Implements(WebView.class)
    public static class ShadowGatewayWebView extends ShadowWebView {
        /**
         * Static, so the value outlives one WebView and one test; readers set it to null before
         * building the screen so that waitFor only sees the new post.
         */
        static String postedUrl;
        /**
         * The body becomes a String in the platform charset; its fields are URL-encoded name=value
         * pairs joined by '&', split apart later in the card test.
         */
        static String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    /**
     * The running application; its setters stand for the device and content state the screens
     * read.
     */
    private MfdcApp app;

    @Before
    public void setUp() {
        // Clears orders and the request log so counts such as requests().contains or the count of
        // four status calls only see this test's traffic.
        Backend.reset();
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        // The device id and phone number come back in assertions: the QR text, textValue_RMN,
        // CUST_ID extras and the card form's billing_tel.
        app.setDeviceId("demo-verified");
        app.setPhoneNumber("9000000001");
    }

    /** Runs the main looper until the condition holds (background steps post their last step there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper so
        // Runnables posted from background threads run before the condition is checked again.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still doesn't hold when the rounds run out, instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen the activity starts, once it has started one and its progress dialog is closed. */
    private static Intent started(Activity activity) throws InterruptedException {
        // Peek leaves the started Intent queued until a progress dialog, if any, has closed. Only
        // then does getNextStartedActivity take it, so a second call waits for a second started
        // screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The component's class name, compared against Class.getName() of the expected screen.
        return intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        // Throws if the id isn't in the layout or isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent order(Class<?> screen, String orderId) {
        // Amount 150, code HBV101 and the film name are the values later checks expect in checkout
        // extras and views; the order id is the caller's.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("ORDER_ID", orderId).putExtra("CUST_ID", "demo-verified").putExtra("TXN_AMOUNT", "150")
                .putExtra("PCODE", "HBV101").putExtra("FilmName", "Nongallamdai");
    }

    /** An order id the backend stand-in knows (a film order, unpaid). */
    private static String backendOrder() {
        // The response body is used as the order id as it stands; rid=0 and the test device's did
        // make it a film order on the backend.
        return new ServerClient().request("api_GenerateOrderID.aspx?rid=0&did=demo-verified");
    }

    @Test
    public void buyingOpensTheGatewayChoiceWithTheOrderAndItsQr() throws Exception {
        // The product screen opens with no active network reported.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Content mode "0" and these product fields are what the QR text, the views and the
        // backend order are checked against below.
        app.setContentMode("0");
        app.setFilmName("Nongallamdai");
        app.setProductCode("HBV101");
        app.setPrice("150");
        app.setImageUrl("NA");
        ProductView page = Robolectric.buildActivity(ProductView.class).setup().get();
        // The loading dialog is captured here so the wait watches this dialog, not whichever
        // dialog is latest later.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());

        new Thread(page::startPayment).start(); // the buy's work, which ProductView runs off the UI thread
        Intent choice = started(page);
        String orderId = choice.getStringExtra("ORDER_ID");
        // The buy created the order on the backend for this device and product, still unpaid.
        Backend.Order order = Backend.order(orderId);
        assertEquals("demo-verified", order.did);
        assertEquals("Nongallamdai", order.productName);
        assertEquals("unpaid", order.status);

        Select_Payment_Gateway screen = Robolectric.buildActivity(Select_Payment_Gateway.class, choice).setup().get();
        assertEquals("demo-verified", text(screen, R.id.textValue_DeviceID));
        assertEquals(orderId, text(screen, R.id.textValue_TempOrderID));
        assertEquals("Nongallamdai", text(screen, R.id.textValue_ProductName));
        assertEquals("150", text(screen, R.id.textValue_Amt));
        assertEquals("9000000001", text(screen, R.id.textValue_RMN));
        ImageView qr = screen.findViewById(R.id.imageViewResult);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels writes ARGB ints row by row with the bitmap width as stride, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // decode throws if no QR code is found, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // Seven comma-separated fields: device id, phone, order id, amount, product code, film
        // name and image url; "NA" is the image url set above. The other-device screen reads this
        // same seven-field layout.
        assertEquals("demo-verified,9000000001," + orderId + ",150,HBV101,Nongallamdai,NA", read);

        // Tapping the QR shares it: a chooser wrapping a SEND Intent.
        qr.performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // An image that can't be saved: no share, and no crash.
        qr.setImageDrawable(null);
        qr.performClick();
        // Null means no screen was started for the empty image.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void paytmCheckoutEndsOnTheBackendsOrderStatus() throws Exception {
        // The order has to exist on the backend, since the receipt's status comes from the
        // backend's answer.
        String orderId = backendOrder();
        Select_Payment_Gateway choice = Robolectric.buildActivity(Select_Payment_Gateway.class, order(Select_Payment_Gateway.class, orderId)).setup().get();
        choice.findViewById(R.id.pay_now_paytm).performClick();
        Intent checkout = started(choice);
        assertEquals(CallPaytmGateway.class.getName(), screen(checkout));

        // The gateway screen asks the server for a checksum, hands the order to PaytmPGService,
        // then opens the receipt.
        Intent receipt = started(Robolectric.buildActivity(CallPaytmGateway.class, checkout).setup().get());
        assertTrue(Backend.requests().contains("POST /androidCheckSum/GenerateChecksum.aspx"));
        assertEquals(orderId, PaytmPGService.lastOrder().get("ORDER_ID"));
        assertFalse(PaytmPGService.lastOrder().get("CHECKSUMHASH").isEmpty());
        assertEquals(PaymentStatus.class.getName(), screen(receipt));
        assertEquals(orderId, receipt.getStringExtra("ORDER_ID"));
        // The order is still unpaid, so the receipt says TXN_FAILURE even though the same checkout
        // Intent is used throughout.
        assertEquals("TXN_FAILURE", receipt.getStringExtra("TxnStatus"));

        // Once the backend marks the order paid, a fresh checkout with the same Intent reports
        // TXN_SUCCESS with the backend's txnId.
        Backend.markPaid(orderId);
        receipt = started(Robolectric.buildActivity(CallPaytmGateway.class, checkout).setup().get());
        assertEquals("TXN_SUCCESS", receipt.getStringExtra("TxnStatus"));
        assertEquals(Backend.order(orderId).txnId, receipt.getStringExtra("TXNID"));

        PaytmPGService.answerNextAsCancelled();
        receipt = started(Robolectric.buildActivity(CallPaytmGateway.class, checkout).setup().get());
        // A cancelled SDK answer reaches the receipt as RespMsg "Cancel By User".
        assertEquals("Cancel By User", receipt.getStringExtra("RespMsg"));

        CallPaytmGateway leaving = Robolectric.buildActivity(CallPaytmGateway.class, checkout).setup().get();
        leaving.onBackPressed();
        // Back opens a cancel receipt at once; getNextStartedActivity takes it from the queue.
        assertEquals("Cancel By User", shadowOf(leaving).getNextStartedActivity().getStringExtra("RespMsg"));
        // With the first receipt taken, started waits for a second one, which the checkout under
        // way still opens.
        started(leaving); // the checkout already under way still ends on its own receipt
    }

    @Test
    public void paytmReceiptShowsThePaymentAndCloseGoesOnByMode() throws Exception {
        app.setDeviceId("demo-subscriber");
        // Each pair is a content mode and the screen Close should open under it: "0" goes to
        // ProductView, an empty mode to NavigationMainActivity.
        String[][] modes = {{"0", ProductView.class.getName()}, {"", NavigationMainActivity.class.getName()}};
        for (String[] mode : modes) {
            app.setContentMode(mode[0]);
            // Set to "1" on each pass because Close leaves it at "0", as checked below.
            app.setDeviceName("1");
            Intent intent = new Intent(app, PaymentStatus.class)
                    .putExtra("ORDER_ID", "BSUB10001").putExtra("CUST_ID", "demo-subscriber").putExtra("TXN_AMOUNT", "99")
                    .putExtra("TXNID", "TXN10001123").putExtra("RespMsg", "Txn Success").putExtra("MID", "YOUR_MERCHANT_ID")
                    .putExtra("TxnStatus", "TXN_SUCCESS");
            PaymentStatus screen = Robolectric.buildActivity(PaymentStatus.class, intent).setup().get();
            assertEquals("99", text(screen, R.id.txt_amount_input));
            assertEquals("BSUB10001", text(screen, R.id.txt_order_input));
            assertEquals("TXN10001123", text(screen, R.id.txt_TXNID_input));
            assertEquals("TXN_SUCCESS", text(screen, R.id.txt_txn_status_input));
            // Only the shape is checked: two, two and four digits, then a time of day.
            assertTrue(text(screen, R.id.txt_dateorder_input).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

            screen.findViewById(R.id.close_bottun).performClick();
            assertEquals(mode[1], screen(started(screen)));
            // After Close the device name is "0" and MfdcApp.pendingAction is "BSUB", the values
            // the rest of the app reads.
            assertEquals("0", app.getDeviceName());
            assertEquals("BSUB", MfdcApp.pendingAction);

            // back goes the same way; the screen stays until the refresh has routed on
            screen = Robolectric.buildActivity(PaymentStatus.class, intent).setup().get();
            // Set again before back so back is checked under the same mode as Close.
            app.setContentMode(mode[0]);
            screen.onBackPressed();
            // Back doesn't finish the screen at once; it finishes only after the next screen has
            // started.
            assertFalse(screen.isFinishing());
            assertEquals(mode[1], screen(started(screen)));
            assertTrue(screen.isFinishing());
        }
        // The refresh read the subscription status over SOAP for the subscriber device id.
        assertTrue(Backend.requests().contains("SOAP ReadSubscriptionStatus {did=demo-subscriber}"));
    }

    @Test
    public void payingForAnotherDevicePlacesTheScannedOrderForIt() throws Exception {
        // Built with no extras; everything it pays for comes from the scan results below.
        Pay_For_Other_Device screen = Robolectric.buildActivity(Pay_For_Other_Device.class).setup().get();
        // What the scanner app hands back for the QR of another device's film, premiere and plan orders.
        String[][] scans = {
                {"demo-tracked,9000000003,PG10009,150,HBV101,Nongallamdai,NA", "PG", "onlinedeviceRegistration"},
                {"demo-tracked,9000000003,PGL10010,50,HBL201,Loktak Kumsi,NA", "PGL", "mobiletheater"},
                {"demo-tracked,9000000003,BSUB10011,99,BSUB,Basic Monthly,30", "BSUB", "SUB"}};
        for (String[] scan : scans) {
            // Called directly with the scanner's request code and the extras of a QR scan, as the
            // scanner app would return them.
            screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                    .putExtra("SCAN_RESULT", scan[0]).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
            screen.findViewById(R.id.pay_now).performClick();
            Intent checkout = started(screen);
            assertEquals(CallPaytmGateway.class.getName(), screen(checkout));
            assertEquals("demo-tracked", checkout.getStringExtra("CUST_ID"));
            Backend.Order order = Backend.order(checkout.getStringExtra("ORDER_ID"));
            // Each prefix gives a kind and rid: PG to onlinedeviceRegistration, PGL to
            // mobiletheater, BSUB to SUB. The order belongs to the scanned device, not this app's.
            assertEquals(scan[1], order.kind);
            assertEquals(scan[2], order.rid);
            assertEquals("demo-tracked", order.did);
            assertEquals("unpaid", order.status);
        }
        // The views show the last of the three scans.
        assertEquals("demo-tracked", text(screen, R.id.textValue_DeviceID));
        assertEquals("9000000003", text(screen, R.id.textValue_RMN));
        assertEquals("BSUB10011", text(screen, R.id.textValue_TempOrderID));
        assertEquals("99", text(screen, R.id.textValue_Amt));
        assertEquals("Basic Monthly", text(screen, R.id.textValue_ProductName));

        // Fewer than seven fields: the views take them, the order to pay stays the one stored.
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "demo-verified,9000000001,PG10012").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The short scan updates the views, yet the checkout below still carries demo-tracked and
        // the stored BSUB order.
        assertEquals("demo-verified", text(screen, R.id.textValue_DeviceID));
        screen.findViewById(R.id.pay_now).performClick();
        Intent checkout = started(screen);
        assertEquals("demo-tracked", checkout.getStringExtra("CUST_ID"));
        assertEquals("BSUB", Backend.order(checkout.getStringExtra("ORDER_ID")).kind);
    }

    /**
     * Builds the plan screen and waits for its loading dialog to close.
     */
    private SubscriptionPlan plans() throws InterruptedException {
        SubscriptionPlan screen = Robolectric.buildActivity(SubscriptionPlan.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        RecyclerView list = screen.findViewById(R.id.recycler_subscriptionview);
        // The list is measured and laid out by hand at 1080 by 4000 pixels so its rows exist as
        // children; the height leaves room for all four plans, and getChildAt(0) finds the first.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return screen;
    }

    @Test
    public void plansAreListedAndAirpaysAnswerReachesTheReceiptWhichSubscribesWhenPaid() throws Exception {
        // The active network is reported as Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Per the checks below, the device name stays "1" after an unpaid receipt and becomes "0"
        // once a paid one is closed.
        app.setDeviceName("1");

        SubscriptionPlan screen = plans();
        // Before any subscription the validity view reads "No".
        assertEquals("No", text(screen, R.id.sub_validity));
        RecyclerView plans = screen.findViewById(R.id.recycler_subscriptionview);
        // Four plans; the first row is BSUB at 99.
        assertEquals(4, plans.getAdapter().getItemCount());
        assertEquals("BSUB", ((TextView) plans.getChildAt(0).findViewById(R.id.basic_plan_Code)).getText().toString());
        assertEquals("99", ((TextView) plans.getChildAt(0).findViewById(R.id.basic_plan_name6)).getText().toString());

        // Subscribing opens Airpay_Payment with a new unpaid order: kind BSUB, rid SUB, 30 days.
        plans.getChildAt(0).findViewById(R.id.subsbutton).performClick();
        Intent checkout = started(screen);
        assertEquals(Airpay_Payment.class.getName(), screen(checkout));
        assertEquals("demo-verified", checkout.getStringExtra("CUST_ID"));
        assertEquals("99", checkout.getStringExtra("TXN_AMOUNT"));
        assertEquals("BSUB", checkout.getStringExtra("PCODE"));
        assertEquals("Basic Monthly", checkout.getStringExtra("FilmName"));
        assertEquals("9000000001", checkout.getStringExtra("PhoneNo"));
        Backend.Order order = Backend.order(checkout.getStringExtra("ORDER_ID"));
        assertEquals("BSUB", order.kind);
        assertEquals("SUB", order.rid);
        assertEquals("30", order.days);
        assertEquals("unpaid", order.status);

        // Airpay answers unpaid: the receipt shows the failure, and after Close the device is still unsubscribed.
        Intent receipt = airpay(checkout);
        assertEquals(PaymentStatus.class.getName(), screen(receipt));
        assertEquals(order.id, receipt.getStringExtra("ORDER_ID"));
        assertEquals("99", receipt.getStringExtra("TXN_AMOUNT"));
        // The order is unpaid, so the receipt carries status 400 and "Transaction not completed".
        assertEquals("400", receipt.getStringExtra("TxnStatus"));
        assertEquals("Transaction not completed", receipt.getStringExtra("RespMsg"));
        assertEquals(NavigationMainActivity.class.getName(), closeReceipt(receipt));
        // Closing the failed receipt leaves the device name at "1".
        assertEquals("1", app.getDeviceName());

        // Subscribing again makes a new order; paid (marked so by the test), the receipt has Airpay's success and
        // after Close the device is a subscriber.
        screen = plans();
        ((RecyclerView) screen.findViewById(R.id.recycler_subscriptionview)).getChildAt(0).findViewById(R.id.subsbutton).performClick();
        // This is a new order id; it is marked paid before Airpay runs, so the receipt carries 200
        // and the backend's txnId.
        checkout = started(screen);
        order = Backend.order(checkout.getStringExtra("ORDER_ID"));
        Backend.markPaid(order.id);
        receipt = airpay(checkout);
        assertEquals("200", receipt.getStringExtra("TxnStatus"));
        assertEquals(order.txnId, receipt.getStringExtra("TXNID"));
        assertEquals(NavigationMainActivity.class.getName(), closeReceipt(receipt));
        // Closing the paid receipt sets the device name to "0".
        assertEquals("0", app.getDeviceName());
        // Registers Picasso's provider under the app's authority so Picasso can start when the
        // home screen loads posters.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmevio.com.squareup.picasso");
        NavigationMainActivity home = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        RecyclerView channels = home.findViewById(R.id.recycler_view_TvChannel);
        waitFor(() -> channels.getAdapter() != null); // the home's refresh has listed the channels
        // A 4000-pixel width lays the channel rows out side by side so getChildAt(1) finds the
        // second channel.
        channels.measure(0, 0);
        channels.layout(0, 0, 4000, 400);
        channels.getChildAt(1).findViewById(R.id.filmPoster).performClick(); // Loktak TV, for subscribers
        // With the subscription in place, the poster tap opens MFDCPlayer.
        assertEquals(MFDCPlayer.class.getName(), screen(started(home)));

        // The subscribed device sees its plan and can't subscribe again.
        screen = plans();
        // The validity line now names the plan, and both the list and its subscribe button are
        // disabled.
        assertTrue(text(screen, R.id.sub_validity).startsWith("BSUB valid till"));
        plans = screen.findViewById(R.id.recycler_subscriptionview);
        assertFalse(plans.isEnabled());
        assertFalse(plans.getChildAt(0).findViewById(R.id.subsbutton).isEnabled());
    }

    @Test
    public void cardButtonOpensTheBillingFormWhichPassesTheOrderOn() {
        // No waiting: both screens start the next one on the click itself, so the started Intent
        // is read right away.
        Select_Payment_Gateway choice = Robolectric.buildActivity(Select_Payment_Gateway.class, order(Select_Payment_Gateway.class, "PG10001")).setup().get();
        choice.findViewById(R.id.pay_now_ccavenue).performClick();
        Intent form = shadowOf(choice).getNextStartedActivity();
        assertEquals(User_Information.class.getName(), screen(form));

        User_Information screen = Robolectric.buildActivity(User_Information.class, form).setup().get();
        // The form shows the order id it was given; the name and city typed here go on as billing
        // extras.
        assertEquals("PG10001", text(screen, R.id.textValue_TempOrderID));
        ((EditText) screen.findViewById(R.id.billing_name)).setText("Tomba Singh");
        ((EditText) screen.findViewById(R.id.billing_city)).setText("Imphal");
        screen.findViewById(R.id.pay_now).performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), screen(checkout));
        assertEquals("PG10001", checkout.getStringExtra("order_id"));
        assertEquals("150", checkout.getStringExtra("amount"));
        assertEquals("INR", checkout.getStringExtra("currency"));
        assertEquals("Tomba Singh", checkout.getStringExtra("billing_name"));
        assertEquals("Imphal", checkout.getStringExtra("billing_city"));
        assertEquals("HBV101", checkout.getStringExtra("PCODE"));
        assertEquals("Nongallamdai", checkout.getStringExtra("FilmName"));
        // The redirect address ends on the server's card response handler.
        assertTrue(checkout.getStringExtra("redirect_url").contains("/ccavResponseHandler.aspx"));
    }

    /** What the billing form hands the card checkout. */
    private static Intent cardCheckout(String orderId) {
        // The same extras the billing form passes on, with fixed access code, merchant id, key and
        // redirect addresses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("access_code", "YOUR_ACCESS_CODE").putExtra("merchant_id", "YOUR_MERCHANT_ID")
                .putExtra("order_id", orderId).putExtra("amount", "150").putExtra("currency", "INR")
                .putExtra("rsa_key_url", "https://server.example/ccavenuetrx/GetRSA.aspx")
                .putExtra("redirect_url", "https://server.example/ccavenuetrx/ccavResponseHandler.aspx")
                .putExtra("cancel_url", "https://server.example/ccavenuetrx/ccavResponseHandler.aspx")
                .putExtra("PCODE", "HBV101").putExtra("FilmName", "Nongallamdai");
        // All seven billing_ keys are present; only name has a value, the rest are empty strings.
        for (String field : new String[]{"name", "address", "city", "state", "zip", "country", "email"}) {
            intent.putExtra("billing_" + field, field.equals("name") ? "Tomba Singh" : "");
        }
        return intent;
    }

    @Test
    @Config(shadows = ShadowGatewayWebView.class)
    public void cardCheckoutPostsTheEncryptedOrderAndHandsTheResultOn() throws Exception {
        String orderId = backendOrder();
        // Cleared first because the field is static and may hold an earlier test's post.
        ShadowGatewayWebView.postedUrl = null;
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, cardCheckout(orderId)).setup().get();
        waitFor(() -> ShadowGatewayWebView.postedUrl != null);
        // The form is posted to the card gateway's initTrans address.
        assertEquals("https://secure.ccavenue.com/transaction/initTrans", ShadowGatewayWebView.postedUrl);
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '=' and the value is URL-decoded as UTF-8; each pair
        // must contain '='.
        for (String pair : ShadowGatewayWebView.postedData.split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals("YOUR_ACCESS_CODE", form.get("access_code"));
        assertEquals(orderId, form.get("order_id"));
        // billing_tel and customer_identifier come from the app's phone and device id, not from
        // the Intent; delivery_name copies the billing name.
        assertEquals("9000000001", form.get("billing_tel"));
        assertEquals("demo-verified", form.get("customer_identifier"));
        assertEquals("Tomba Singh", form.get("delivery_name"));
        // The encrypted value holds only amount and currency, decrypted with the backend's key.
        assertEquals("amount=150&currency=INR", Backend.rsaDecrypt(form.get("enc_val")));

        // The gateway's result page finishes loading: its HTML goes to the app's capture code.
        WebView webview = screen.findViewById(R.id.webview);
        ShadowGatewayWebView shadow = Shadow.extract(webview);
        // onPageFinished is called by hand for the redirect address. The client answers by loading
        // a javascript: URL that passes the page's HTML to the object registered as HTMLOUT.
        shadow.getWebViewClient().onPageFinished(webview, "https://server.example/ccavenuetrx/ccavResponseHandler.aspx");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        Object capture = shadow.getJavascriptInterface("HTMLOUT");
        // getMethod finds the public processHTML(String); setAccessible lets invoke call it even
        // if the declaring class isn't public.
        Method processHtml = capture.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // Each pair maps the page's order_status text to the TxnStatus the receipt gets, e.g.
        // Aborted becomes cc_cancel. Each call opens StatusActivity at once.
        String[][] outcomes = {{"Success", "success"}, {"Failure", "cc_decl"}, {"Aborted", "cc_cancel"}, {"Timeout", "cc_unknown"}};
        for (String[] outcome : outcomes) {
            processHtml.invoke(capture, "<head><body><p>order_status=" + outcome[0] + "</p></body></head>");
            Intent receipt = shadowOf(screen).getNextStartedActivity();
            assertEquals(StatusActivity.class.getName(), screen(receipt));
            assertEquals(orderId, receipt.getStringExtra("ORDER_ID"));
            assertEquals(outcome[1], receipt.getStringExtra("TxnStatus"));
        }

        // A key page answering "!ERROR!" (here for an order it doesn't know) shows the error.
        Robolectric.buildActivity(WebViewActivity.class, cardCheckout("PG-unknown")).setup();
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the loading dialog
        // would satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error!!!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void cardReceiptReportsTheOutcomeAndCloseGoesOnByMode() throws Exception {
        String orderId = backendOrder();
        // Each pair is a content mode and the screen Close opens under it: "3" goes to MFDCPlayer,
        // "0" to ProductView.
        String[][] modes = {{"3", MFDCPlayer.class.getName()}, {"0", ProductView.class.getName()}};
        for (String[] mode : modes) {
            app.setContentMode(mode[0]);
            Intent intent = new Intent(app, StatusActivity.class)
                    .putExtra("ORDER_ID", orderId).putExtra("TXN_AMOUNT", "150").putExtra("TxnStatus", "cc_decl")
                    .putExtra("PCODE", "HBV101").putExtra("DID", "demo-verified").putExtra("FilmName", "Nongallamdai");
            StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
            // The dialog is captured now; it closes once the status report to the server is done.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals(orderId, text(screen, R.id.txt_order_input));
            assertEquals("cc_decl", text(screen, R.id.txt_txn_status_input));
            assertEquals("150", text(screen, R.id.txt_amount_input));
            // The transaction id view shows DID and PCODE joined by a colon.
            assertEquals("demo-verified:HBV101", text(screen, R.id.txt_TXNID_input));
            assertEquals("cc_decl", ShadowToast.getTextOfLatestToast());
            waitFor(() -> !progress.isShowing());
            // After the dialog closes, the backend's last report for the order is the status sent.
            assertEquals("cc_decl", Backend.order(orderId).reports.get(Backend.order(orderId).reports.size() - 1));

            screen.findViewById(R.id.close_bottun).performClick();
            assertEquals(mode[1], screen(started(screen)));
            // Close resets the content mode to "0" whatever it was.
            assertEquals("0", app.getContentMode());
        }
        // One report per pass, two in all.
        assertEquals(Collections.nCopies(2, "cc_decl"), Backend.order(orderId).reports);

        // an order the server doesn't know: asked three times more, then given up; the name goes encoded
        Intent unknown = new Intent(app, StatusActivity.class)
                .putExtra("ORDER_ID", "PG-unknown").putExtra("TXN_AMOUNT", "150").putExtra("TxnStatus", "cc_decl")
                .putExtra("PCODE", "HBV101").putExtra("DID", "demo-verified").putExtra("FilmName", "Tom & Jerry");
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, unknown).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // Four calls: the first plus three retries. The film name goes with spaces as %20 and the
        // ampersand as %26.
        assertEquals(4, Backend.requests().stream().filter(r -> r.contains("ccavenue_status.aspx?status=cc_decl&filmname=Tom%20%26%20Jerry&")).count());

        // back goes on as Close does; the screen stays until its task has routed on
        app.setContentMode("3");
        // The overridden executor stores the AsyncTask's Runnable instead of running it, so right
        // after back the screen is still there.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Running the held task on its own thread lets it finish and start the next screen.
        new Thread(held.get(0)).start();
        assertEquals(MFDCPlayer.class.getName(), screen(started(screen)));
        assertTrue(screen.isFinishing());
    }

    /** Opens Airpay_Payment with the order, lets the Airpay stand-in it launched run, and gives the receipt it then opens. */
    private static Intent airpay(Intent order) throws InterruptedException {
        // The controller is kept so the checkout's lifecycle can be driven around the Airpay
        // screen.
        ActivityController<Airpay_Payment> checkout = Robolectric.buildActivity(Airpay_Payment.class, order).setup();
        Airpay_Payment screen = checkout.get();
        assertEquals(order.getStringExtra("ORDER_ID"), text(screen, R.id.txt_order_input));
        assertEquals(order.getStringExtra("TXN_AMOUNT"), text(screen, R.id.txt_amount_input));
        assertEquals(order.getStringExtra("FilmName"), text(screen, R.id.textValue_ProductName));
        assertEquals(order.getStringExtra("PhoneNo"), text(screen, R.id.textValue_RMN));
        // Until Airpay answers, the status view shows the waiting text.
        assertEquals("Waiting for Airpay...", text(screen, R.id.txt_txn_status_input));
        Intent launch = shadowOf(screen).getNextStartedActivity();
        assertEquals(AirpayActivity.class.getName(), screen(launch));
        // The Airpay launch Intent carries a PaymentRequest under "input_pass" with the same order
        // id.
        assertEquals(order.getStringExtra("ORDER_ID"), ((PaymentRequest) launch.getSerializableExtra("input_pass")).getOrderId());

        // The checkout is paused and stopped while Airpay's screen is in front, then restarted
        // once that screen has finished.
        checkout.pause().stop();
        AirpayActivity airpay = Robolectric.buildActivity(AirpayActivity.class, launch).setup().get();
        waitFor(airpay::isFinishing);
        checkout.restart().start().resume();
        // Back in front, the checkout finishes and opens the receipt, which is returned.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the receipt, taps Close and gives the screen it goes on to once the subscription status is read. */
    private static String closeReceipt(Intent receipt) throws InterruptedException {
        // The receipt shows the status it was given; Close then routes on after the subscription
        // status read.
        PaymentStatus screen = Robolectric.buildActivity(PaymentStatus.class, receipt).setup().get();
        assertEquals(receipt.getStringExtra("TxnStatus"), text(screen, R.id.txt_txn_status_input));
        screen.findViewById(R.id.close_bottun).performClick();
        return screen(started(screen));
    }
}
