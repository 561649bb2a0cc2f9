/*
 * Stand-in for the Paytm PG SDK's PaytmPaymentTransactionCallback (the SDK is not served), under the
 * name the app's code gives it: onStatusReceived = onTransactionResponse, onNoInternet =
 * networkNotAvailable, onError = clientAuthenticationFailed, onUiError = someUIErrorOccurred,
 * onTransactionError = onErrorLoadingWebPage, onTransactionCancel = onTransactionCancel.
 */
package payment;

import android.os.Bundle;

public interface PaymentCallback {
    void onStatusReceived(Bundle bundle);

    void onNoInternet();

    void onError(String message);

    void onUiError(String message);

    void onTransactionError(int errorCode, String message, String url);

    void onTransactionCancel(String message, Bundle bundle);
}
