/*
 * Stand-in for the Paytm PG SDK's PaytmOrder (the SDK is not served): the order's parameters
 * (MID, ORDER_ID, CUST_ID, TXN_AMOUNT, CHECKSUMHASH, ...) as the app hands them over.
 */
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params;
    }
}
