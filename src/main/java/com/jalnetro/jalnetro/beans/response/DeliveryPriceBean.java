/*
 * Represents one delivery price entry for a zip code, filled by Gson and also Java-serializable.
 * Instances sort by mOrderBy through compareTo. toString builds the display label, adding the
 * formatted price and the current restaurant's currency when the print flag is set. The copy
 * constructor makes a duplicate whose print flag can be changed without touching the original.
 */
package com.jalnetro.jalnetro.beans.response;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;

public class DeliveryPriceBean implements Serializable, Comparable<DeliveryPriceBean> {

    @Expose
    @SerializedName("deliveryPriceId")
    private long                mDeliveryPriceId;
    @Expose
    @SerializedName("restaurantId")
    private long                mRestaurantId;
    @Expose
    @SerializedName("price")
    private float               mPrice;
    @Expose
    @SerializedName("zipCode")
    private String              mZipCode;
    @Expose
    @SerializedName("isActive")
    private boolean             mIsActive;
    @Expose
    @SerializedName("orderBy")
    private int                 mOrderBy;

    /**
     * Display-only flag with no Gson annotations; it starts false, so toString shows just the zip
     * code unless setIsPrintPrice(true) is called.
     */
    private boolean             mIsPrintPrice = false;

    public DeliveryPriceBean() {}

    /**
     * Copies every field, including the print flag; the zip code String is shared, which cannot
     * cause trouble because Strings are immutable. A null argument throws NullPointerException.
     */
    public DeliveryPriceBean(final DeliveryPriceBean priceBean) {
        this.mDeliveryPriceId = priceBean.mDeliveryPriceId;
        this.mRestaurantId    = priceBean.mRestaurantId;
        this.mPrice           = priceBean.mPrice;
        this.mZipCode         = priceBean.mZipCode;
        this.mIsActive        = priceBean.mIsActive;
        this.mOrderBy         = priceBean.mOrderBy;
        this.mIsPrintPrice    = priceBean.mIsPrintPrice;
    }

    public long getDeliveryPriceId() {
        return mDeliveryPriceId;
    }

    public void setDeliveryPriceId(long deliveryPriceId) {
        this.mDeliveryPriceId = deliveryPriceId;
    }

    public long getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.mRestaurantId = restaurantId;
    }

    public double getPrice() {
        // The float is widened to double on return, so the result carries only float precision.
        return mPrice;
    }

    public void setPrice(float price) {
        this.mPrice = price;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    @Override
    public int compareTo(@NonNull DeliveryPriceBean compareBean) {

        // Returns 0 at once for the same instance. Otherwise the difference gives ascending order:
        // orderBy 2 against 5 returns -3, so this entry sorts first.
        if (compareBean == this)
            return 0;
        return this.mOrderBy - compareBean.mOrderBy;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        this.mOrderBy = orderBy;
    }

    public void setIsPrintPrice(boolean isPrintPrice) {
        this.mIsPrintPrice = isPrintPrice;
    }

    @Override
    public String toString() {

        String displayStr = mZipCode;
        if (mIsPrintPrice) {

            // Needs the application instance to already hold a restaurant bean, since the currency
            // is read from it on every call with the flag on.
            String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
            // The price goes through Util.doubleToCents and then Util.priceInCentsToString. The
            // label becomes the zip code, " - ", that price text, a space and the currency.
            displayStr += " - " +Util.priceInCentsToString( Util.doubleToCents( mPrice ) )+" "+currency;
        }
        return displayStr;
    }
}
