/*
 * One row of a delivery schedule as read by Gson. It holds an identifier, a day-of-week number,
 * from and to hours kept as unparsed strings, and a closed flag. It implements Serializable so
 * Java serialization can carry it.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryTimeTableBean implements Serializable {

    @SerializedName("deliveryHourId")
    @Expose
    private long deliveryHourId;
    @SerializedName("dayOfWeek")
    @Expose
    private int dayOfWeek;
    @SerializedName("deliveryHourFrom")
    @Expose
    private String deliveryHourFrom;
    @SerializedName("deliveryHourTo")
    @Expose
    private String deliveryHourTo;
    /**
     * Independent of the hour strings; nothing here checks one against the other, so a closed row
     * may still carry hours.
     */
    @SerializedName("isClosed")
    @Expose
    private boolean isClosed;

    public long getDeliveryHourId() {
        return deliveryHourId;
    }

    public void setDeliveryHourId(long deliveryHourId) {
        this.deliveryHourId = deliveryHourId;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDeliveryHourFrom() {
        // Returned exactly as received from JSON; any parsing into a time value happens in the
        // caller.
        return deliveryHourFrom;
    }

    public void setDeliveryHourFrom(String deliveryHourFrom) {
        this.deliveryHourFrom = deliveryHourFrom;
    }

    public String getDeliveryHourTo() {
        return deliveryHourTo;
    }

    public void setDeliveryHourTo(String deliveryHourTo) {
        this.deliveryHourTo = deliveryHourTo;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }
}
