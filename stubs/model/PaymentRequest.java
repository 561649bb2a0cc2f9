/*
 * Stand-in for the Airpay SDK's payment request model (the SDK is not served): what
 * PaymentLauncher builds and hands to AirpayActivity as the extra "input_pass". Only the members
 * the app calls; of the 30 values it keeps those read (private key, merchant id, order id).
 */
package model;

import java.io.Serializable;

public class PaymentRequest implements Serializable {
    private final String privateKey, merchantId, orderId;

    public PaymentRequest(int environment, String mode, String privateKey, String merchantId, String orderId,
                          String merchantName, String customerEmail, String channel, String amount, String currencyCode,
                          String returnUrl, String cancelUrl, String orderDescription, String successUrl, String redirectUrl,
                          String payType, String notifyUrl, String callbackUrl, String phone, String transactionRef,
                          String passKey, String ip, String country, String hashKey, String description, String secret,
                          String productName, String language, String token, String packageName) {
        this.privateKey = privateKey;
        this.merchantId = merchantId;
        this.orderId = orderId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getOrderId() {
        return orderId;
    }
}
