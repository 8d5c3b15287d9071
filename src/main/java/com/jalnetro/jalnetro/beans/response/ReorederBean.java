/*
 * Gson target holding a restaurant id and a latest-order value, which is kept as an opaque string.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReorederBean {

    @SerializedName("LatestOrder")
    @Expose
    private String latestOrder;
    @SerializedName("RestaurantId")
    @Expose
    private long restaurantId;

    /**
     * 
     * @return
     *     The restaurantId
     */
    public long getRestaurantId() {
        return restaurantId;
    }

    /**
     * 
     * @param restaurantId
     *     The RestaurantId
     */
    public void setRestaurantId(int restaurantId) {
        // Takes an int that is widened to the long field, so ids above the int range can arrive
        // only through JSON.
        this.restaurantId = restaurantId;
    }

    /**
     * 
     * @return
     *     The latestOrder
     */
    public String getLatestOrder() {
        return latestOrder;
    }

    /**
     * 
     * @param latestOrder
     *     The LatestOrder
     */
    public void setLatestOrder(String latestOrder) {
        this.latestOrder = latestOrder;
    }

}
