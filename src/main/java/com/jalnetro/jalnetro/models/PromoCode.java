/*
 * Read-only Gson bean for one promo code, keyed by capitalized JSON names. With no setters, its
 * values arrive only through deserialization.
 */
package com.jalnetro.jalnetro.models;

public class PromoCode {

    @com.google.gson.annotations.SerializedName("Id")
    private long id;

    @com.google.gson.annotations.SerializedName("Code")
    private String code;

    /**
     * An int, so a fractional value such as 12.5 in the JSON makes Gson fail rather than round.
     */
    @com.google.gson.annotations.SerializedName("DiscountPercent")
    private int discountPercent;

    /**
     * activeFrom and activeTo stay unparsed strings; this class neither parses nor compares them.
     */
    @com.google.gson.annotations.SerializedName("ActiveFrom")
    private String activeFrom;

    @com.google.gson.annotations.SerializedName("ActiveTo")
    private String activeTo;

    @com.google.gson.annotations.SerializedName("RestaurantId")
    private long restaurantId;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public String getActiveFrom() {
        return activeFrom;
    }

    public String getActiveTo() {
        return activeTo;
    }

    public long getRestaurantId() {
        return restaurantId;
    }
}
