/*
 * Stand-in for the Paytm PG SDK's PaytmPGService (the SDK is not served; it is a billing service).
 *
 * The real service opens Paytm's payment page; this one has none, so nothing can be paid through it:
 * it answers every transaction, on the main thread, as not paid (onTransactionResponse with STATUS
 * TXN_FAILURE). Only a test's own call changes the next answer: answerNextAsCancelled() (the user
 * cancels: onTransactionCancel) or answerNextAsPaid() (STATUS TXN_SUCCESS). lastOrder() gives the
 * parameters of the last order handed over.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {
    private static final int UNPAID = 0, CANCELLED = 1, PAID = 2;
    private static int nextAnswer = UNPAID;
    private static Map<String, String> lastOrder;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        final Map<String, String> params = order.params;
        final int answer = nextAnswer;
        nextAnswer = UNPAID;
        lastOrder = params;
        // The context and both flags are ignored and no page opens; the library starts its payment
        // activity from this context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("ORDERID", params.get("ORDER_ID"));
                bundle.putString("MID", params.get("MID"));
                bundle.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
                if (answer == CANCELLED) {
                    callback.onTransactionCancel("Transaction cancelled by user", bundle);
                    return;
                }
                bundle.putString("STATUS", answer == PAID ? "TXN_SUCCESS" : "TXN_FAILURE");
                bundle.putString("RESPMSG", answer == PAID ? "Txn Success" : "Not paid (Paytm stand-in)");
                callback.onTransactionResponse(bundle);
            }
        });
    }

    /** Test hook: the next transaction is cancelled by the user. */
    public static void answerNextAsCancelled() {
        nextAnswer = CANCELLED;
    }

    /** Test hook: the next transaction reports STATUS TXN_SUCCESS. */
    public static void answerNextAsPaid() {
        nextAnswer = PAID;
    }

    /** Test hook: the parameters of the last order handed to startPaymentTransaction. */
    public static Map<String, String> lastOrder() {
        return lastOrder;
    }
}
