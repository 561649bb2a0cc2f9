/*
 * Collects payment parameters through a fluent Builder, packs them into a PaymentRequest and
 * starts AirpayActivity with that request as the input_pass extra. Builder setters only store
 * values. build() applies the production-mode default, creates the request in one positional
 * constructor call and wraps it, together with the builder's activity, in a PaymentLauncher. A
 * launcher exists only through build(), so launch() always has a request and an Activity to start
 * from.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

import com.airpay.airpaysdk_simplifiedotp.AirpayActivity;

import model.PaymentRequest;

public class PaymentLauncher {
    /**
     * The activity of this launcher's own builder.
     */
    private Activity activity;
    /**
     * Set once from the Builder; this is the object carried to the payment screen inside the
     * intent.
     */
    private PaymentRequest request;

    private PaymentLauncher(Builder builder) {
        this.activity = builder.activity;
        this.request = builder.request;
    }

    /**
     * Any exception from building the intent or starting the activity, such as a missing manifest
     * entry, is rethrown unchecked with the original exception as its cause.
     */
    public void launch() {
        try {
            Intent intent = new Intent(activity, AirpayActivity.class);
            // The receiving activity must read the request under this exact key.
            intent.putExtra("input_pass", this.request);
            activity.startActivity(intent);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * mode, channel, merchantName, customerEmail, ip, country, hashKey and environment are
     * package-private, and the other value fields are public. privateKey, merchantId, orderId and
     * description have no setter and are filled by assigning the public fields directly.
     */
    public static class Builder {
        private PaymentRequest request;
        private Activity activity;
        String mode;
        public String privateKey;
        public String merchantId;
        String channel;
        public String currencyCode;
        public String returnUrl;
        public String cancelUrl;
        public String successUrl;
        public String payType;
        public String notifyUrl;
        public String callbackUrl;
        public String phone;
        public String transactionRef;
        public String passKey;
        public String description;
        public String secret;
        public String productName;
        public String token;
        public String amount;
        public String orderId;
        public String orderDescription;
        String merchantName;
        String customerEmail;
        String ip;
        String country;
        String hashKey;
        /**
         * Stays 0 unless environment() is called; it is passed to PaymentRequest unchanged.
         */
        int environment;
        public String language;
        public String redirectUrl;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder environment(int environment) {
            this.environment = environment;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentLauncher build() {
            // A null or empty mode becomes mode_production, so mode(null) and mode("") both yield
            // it, while a blank value such as a single space is kept as given.
            if (this.mode == null || this.mode.equals("") || this.mode.isEmpty()) {
                this.mode = "mode_production";
            }
            // Arguments are positional and nearly all Strings, so their order must match the
            // PaymentRequest constructor exactly; swapping two of them still compiles but stores
            // values under the wrong fields. Unset fields are passed as null. The package name is
            // read from the activity, so a null activity throws here.
            this.request = new PaymentRequest(
                    this.environment,
                    this.mode,
                    this.privateKey,
                    this.merchantId,
                    this.orderId,
                    this.merchantName,
                    this.customerEmail,
                    this.channel,
                    this.amount,
                    this.currencyCode,
                    this.returnUrl,
                    this.cancelUrl,
                    this.orderDescription,
                    this.successUrl,
                    this.redirectUrl,
                    this.payType,
                    this.notifyUrl,
                    this.callbackUrl,
                    this.phone,
                    this.transactionRef,
                    this.passKey,
                    this.ip,
                    this.country,
                    this.hashKey,
                    this.description,
                    this.secret,
                    this.productName,
                    this.language,
                    this.token,
                    this.activity.getPackageName()
            );
            // Each build() makes a new PaymentRequest and overwrites request, so one builder can
            // yield several launchers, each reflecting the field values at that moment.
            return new PaymentLauncher(this);
        }

        public Builder notifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder returnUrl(String returnUrl) {
            this.returnUrl = returnUrl;
            return this;
        }

        public Builder cancelUrl(String cancelUrl) {
            this.cancelUrl = cancelUrl;
            return this;
        }

        public Builder successUrl(String successUrl) {
            this.successUrl = successUrl;
            return this;
        }

        public Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder currencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder redirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder orderDescription(String orderDescription) {
            this.orderDescription = orderDescription;
            return this;
        }

        public Builder passKey(String passKey) {
            this.passKey = passKey;
            return this;
        }

        public Builder transactionRef(String transactionRef) {
            this.transactionRef = transactionRef;
            return this;
        }

        public Builder callbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder customerEmail(String customerEmail) {
            this.customerEmail = customerEmail;
            return this;
        }

        public Builder mode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder hashKey(String hashKey) {
            this.hashKey = hashKey;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder merchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder payType(String payType) {
            this.payType = payType;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }
        public Builder token(String token) {
            this.token = token;
            return this;
        }
    }
}
