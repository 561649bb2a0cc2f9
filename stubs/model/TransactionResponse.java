/*
 * Stand-in for the Airpay SDK's transaction response model (the SDK is not served): the fields of
 * an order inquiry's answer (TRANSACTIONSTATUS, MESSAGE, APTRANSACTIONID) that the app reads.
 */
package model;

public class TransactionResponse {
    private final String status, message, transactionId;

    public TransactionResponse(String status, String message, String transactionId) {
        this.status = status;
        this.message = message;
        this.transactionId = transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
