/*
 * Read-only Gson view of one payment option with capitalized JSON keys, plus a locally set
 * payPalNonce.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {

    @SerializedName("PaymentTypeId")
    private int paymentTypeId;

    @SerializedName("PaidBy")
    private int paidBy;

    @SerializedName("SubType")
    private String subtype;

    private String payPalNonce = "";

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getPayPalNonce() {
        return payPalNonce;
    }

    public void setPayPalNonce(String paypalNonce) {
        this.payPalNonce = paypalNonce;
    }
}
