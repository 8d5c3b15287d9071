/*
 * Gson envelope for a promo code check, holding a Result flag, an Error text and the PromoCode,
 * all read-only.
 */
package com.jalnetro.jalnetro.models;

public class PromoCodeResponse {

    @com.google.gson.annotations.SerializedName("Result")
    private boolean result;

    @com.google.gson.annotations.SerializedName("Error")
    private String error;

    /**
     * Null when the JSON has no PromoCode key.
     */
    @com.google.gson.annotations.SerializedName("PromoCode")
    private PromoCode promoCode;

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }
}
