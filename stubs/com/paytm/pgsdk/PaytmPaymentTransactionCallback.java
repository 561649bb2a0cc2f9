/*
 * Stand-in for the Paytm PG SDK's PaytmPaymentTransactionCallback (the SDK is not served): the
 * callbacks PaytmPGService answers a transaction with.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void clientAuthenticationFailed(String message);

    void someUIErrorOccurred(String message);

    void onErrorLoadingWebPage(int errorCode, String message, String url);

    void onTransactionCancel(String message, Bundle bundle);
}
