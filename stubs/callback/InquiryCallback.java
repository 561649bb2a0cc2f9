/*
 * Stand-in for the Airpay SDK's inquiry callback (the SDK is not served): InquiryTask calls
 * onRetry when the answer is 503 (no record yet) and onResponse with any other answer.
 */
package callback;

import model.TransactionResponse;

public interface InquiryCallback {
    void onRetry();

    void onResponse(TransactionResponse response);
}
