package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.airpay.airpaysdk_simplifiedotp.AirpayActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lanmevio.activity.StatusActivity;
import com.lanmevio.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import app.films.ServerClient;
import backend.Backend;
import model.PaymentRequest;

/** The payment screens open with their layouts, given the extras their starters pass. */
@RunWith(AppTestRunner.class)
public class PaymentScreensTest {

    /** Runs the main looper until the condition holds (background steps post their last step there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent order(Class<?> screen, String orderId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("ORDER_ID", orderId).putExtra("CUST_ID", "demo-verified").putExtra("TXN_AMOUNT", "49")
                .putExtra("PCODE", "HBV101").putExtra("FilmName", "Film One");
    }

    /** An order id the backend stand-in knows (a film order, unpaid). */
    private static String backendOrder() {
        return new ServerClient().request("api_GenerateOrderID.aspx?rid=0&did=demo-verified");
    }

    @Test
    public void gatewayChoiceShowsTheOrderAndSharesItsQr() {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setPhoneNumber("9000000001");
        app.setLastPlayedId("49");
        app.setImageUrl("NA");
        Select_Payment_Gateway screen = Robolectric.buildActivity(Select_Payment_Gateway.class, order(Select_Payment_Gateway.class, "PG10001")).setup().get();

        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertEquals("demo-verified", text(screen, R.id.textValue_DeviceID));
        assertEquals("PG10001", text(screen, R.id.textValue_TempOrderID));
        assertEquals("Film One", text(screen, R.id.textValue_ProductName));
        assertEquals("49", text(screen, R.id.textValue_Amt));
        assertEquals("9000000001", text(screen, R.id.textValue_RMN));
        assertNotNull((Button) screen.findViewById(R.id.pay_now_paytm));
        assertNotNull((Button) screen.findViewById(R.id.pay_now_ccavenue));
        ImageView qr = screen.findViewById(R.id.imageViewResult);
        assertEquals(500, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        qr.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());

        // An image that can't be saved: no share, and no crash.
        qr.setImageDrawable(null);
        qr.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void paytmCheckoutOpensAndEndsOnTheReceipt() throws Exception {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setPhoneNumber("9000000001");
        String orderId = backendOrder();
        CallPaytmGateway screen = Robolectric.buildActivity(CallPaytmGateway.class, order(CallPaytmGateway.class, orderId)).setup().get();
        assertEquals("HBV101", app.getPlayerTitle());

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentStatus.class.getName(), receipt.getComponent().getClassName());
        assertEquals(orderId, receipt.getStringExtra("ORDER_ID"));
        assertEquals("TXN_FAILURE", receipt.getStringExtra("TxnStatus"));
    }

    @Test
    public void receiptShowsThePayment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentStatus.class)
                .putExtra("ORDER_ID", "PG10001").putExtra("CUST_ID", "demo-verified").putExtra("TXN_AMOUNT", "49")
                .putExtra("TXNID", "").putExtra("RespMsg", "Cancel By User").putExtra("MID", "YOUR_MERCHANT_ID")
                .putExtra("TxnStatus", "Cancel by User");
        PaymentStatus screen = Robolectric.buildActivity(PaymentStatus.class, intent).setup().get();

        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertEquals("49", text(screen, R.id.txt_amount_input));
        assertEquals("PG10001", text(screen, R.id.txt_order_input));
        assertEquals("", text(screen, R.id.txt_TXNID_input));
        assertEquals("Cancel by User", text(screen, R.id.txt_txn_status_input));
        assertTrue(text(screen, R.id.txt_dateorder_input).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertNotNull((Button) screen.findViewById(R.id.close_bottun));
    }

    @Test
    public void payForOtherDeviceTakesTheScannedOrder() {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        Pay_For_Other_Device screen = Robolectric.buildActivity(Pay_For_Other_Device.class).setup().get();
        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertNotNull((Button) screen.findViewById(R.id.scan_button));
        assertNotNull((Button) screen.findViewById(R.id.pay_now));

        // What the scanner app hands back for the QR of another device's order.
        Intent scan = new Intent().putExtra("SCAN_RESULT", "demo-tracked,9000000003,PG10009,49,HBV101,Film One,NA")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);

        assertEquals("demo-tracked", text(screen, R.id.textValue_DeviceID));
        assertEquals("9000000003", text(screen, R.id.textValue_RMN));
        assertEquals("PG10009", text(screen, R.id.textValue_TempOrderID));
        assertEquals("49", text(screen, R.id.textValue_Amt));
        assertEquals("Film One", text(screen, R.id.textValue_ProductName));
        assertEquals("NA", app.getImageUrl());
    }

    @Test
    public void plansAreListed() throws Exception {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        app.setDeviceId("demo-verified");
        app.setDeviceName("1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        SubscriptionPlan screen = Robolectric.buildActivity(SubscriptionPlan.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertEquals("No", text(screen, R.id.sub_validity));
        RecyclerView plans = screen.findViewById(R.id.recycler_subscriptionview);
        assertTrue(plans.isEnabled());
        assertEquals(4, plans.getAdapter().getItemCount());
        plans.measure(0, 0);
        plans.layout(0, 0, 1080, 4000);
        assertEquals("BSUB", ((TextView) plans.getChildAt(0).findViewById(R.id.basic_plan_Code)).getText().toString());
        assertEquals("Basic Monthly", ((TextView) plans.getChildAt(0).findViewById(R.id.basic_plan_name)).getText().toString());
        assertEquals("99", ((TextView) plans.getChildAt(0).findViewById(R.id.basic_plan_name6)).getText().toString());
        assertTrue(plans.getChildAt(0).findViewById(R.id.subsbutton).isEnabled());
    }

    @Test
    public void billingFormPassesTheOrderToTheCardCheckout() {
        User_Information screen = Robolectric.buildActivity(User_Information.class, order(User_Information.class, "PG10001")).setup().get();
        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertEquals("PG10001", text(screen, R.id.textValue_TempOrderID));
        ((EditText) screen.findViewById(R.id.billing_name)).setText("Tomba Singh");
        ((EditText) screen.findViewById(R.id.billing_city)).setText("Imphal");

        screen.findViewById(R.id.pay_now).performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("PG10001", checkout.getStringExtra("order_id"));
        assertEquals("49", checkout.getStringExtra("amount"));
        assertEquals("Tomba Singh", checkout.getStringExtra("billing_name"));
        assertEquals("Imphal", checkout.getStringExtra("billing_city"));
        assertEquals("HBV101", checkout.getStringExtra("PCODE"));
        assertEquals("Film One", checkout.getStringExtra("FilmName"));
        assertTrue(checkout.getStringExtra("redirect_url").contains("/ccavResponseHandler.aspx"));
    }

    @Test
    public void cardCheckoutOpensAndShowsTheKeyPageError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("rsa_key_url", "https://server.example/ccavenuetrx/GetRSA.aspx").putExtra("access_code", "YOUR_ACCESS_CODE")
                .putExtra("order_id", "PG-unknown").putExtra("amount", "49").putExtra("currency", "INR")
                .putExtra("merchant_id", "YOUR_MERCHANT_ID");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertNotNull((WebView) screen.findViewById(R.id.webview));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error!!!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void cardReceiptShowsAndReportsTheOutcome() throws Exception {
        String orderId = backendOrder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class)
                .putExtra("ORDER_ID", orderId).putExtra("TXN_AMOUNT", "49").putExtra("TxnStatus", "cc_decl")
                .putExtra("PCODE", "HBV101").putExtra("DID", "demo-verified").putExtra("FilmName", "Film One");
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();

        assertEquals(orderId, text(screen, R.id.txt_order_input));
        assertEquals("cc_decl", text(screen, R.id.txt_txn_status_input));
        assertEquals("49", text(screen, R.id.txt_amount_input));
        assertEquals("demo-verified:HBV101", text(screen, R.id.txt_TXNID_input));
        assertNotNull((Button) screen.findViewById(R.id.close_bottun));
        waitFor(() -> !progress.isShowing());
        assertTrue(Backend.order(orderId).reports.contains("cc_decl"));
    }

    @Test
    public void airpayCheckoutShowsTheOrderAndHandsItToAirpay() {
        Intent intent = order(Airpay_Payment.class, "BSUB10001").putExtra("PhoneNo", "9000000001");
        Airpay_Payment screen = Robolectric.buildActivity(Airpay_Payment.class, intent).setup().get();

        assertNotNull((Toolbar) screen.findViewById(R.id.toolbar));
        assertEquals("BSUB10001", text(screen, R.id.txt_order_input));
        assertEquals("49", text(screen, R.id.txt_amount_input));
        assertEquals("Film One", text(screen, R.id.textValue_ProductName));
        assertEquals("9000000001", text(screen, R.id.textValue_RMN));
        assertEquals("Waiting for Airpay...", text(screen, R.id.txt_txn_status_input));
        Intent airpay = shadowOf(screen).getNextStartedActivity();
        assertEquals(AirpayActivity.class.getName(), airpay.getComponent().getClassName());
        assertEquals("BSUB10001", ((PaymentRequest) airpay.getSerializableExtra("input_pass")).getOrderId());
    }
}
