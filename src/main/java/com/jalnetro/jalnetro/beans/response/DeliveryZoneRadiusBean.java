/*
 * Gson target for a delivery zone lookup reply. It holds an overall result flag with error
 * details, a delivery price mode and a nested AddressResponse describing a distance-based match.
 * Both classes expose getters only, so their values come solely from deserialization, and both
 * implement Serializable.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryZoneRadiusBean implements Serializable {

    /**
     * Starts null, unlike destinationAddress, so callers must null-check it when the "errors" key
     * is absent.
     */
    @Expose
    @SerializedName("errors")
    private ArrayList<String> errors = null;
    @Expose
    @SerializedName("DeliveryPriceMode")
    private int deliveryPriceMode;
    @Expose
    @SerializedName("AddressResponse")
    private AddressResponse addressResponse;
    /**
     * Declared as Object, so Gson fills it with its generic types (maps, lists, strings, numbers)
     * rather than a typed bean.
     */
    @Expose
    @SerializedName("ZipCodeResponse")
    private Object zipCodeResponse;
    @Expose
    @SerializedName("result")
    private boolean result;
    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("errorCode")
    private int errorCode;

    public int getDeliveryPriceMode() {
        return deliveryPriceMode;
    }

    public AddressResponse getAddressResponse() {
        return addressResponse;
    }

    public Object getZipCodeResponse() {
        return zipCodeResponse;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Static nested, so Gson can create it without an enclosing instance.
     */
    public static class AddressResponse implements Serializable {

        @Expose
        @SerializedName("DeliveryMinAmount")
        private double deliveryMinAmount;

        @Expose
        @SerializedName("OriginAddress")
        private String originAddress;

        @Expose
        @SerializedName("Price")
        private double price;

        /**
         * Starts as an empty list, so the getter is non-null when the key is absent; the getter
         * returns this list itself, not a copy.
         */
        @Expose
        @SerializedName("DestinationAddress")
        private ArrayList<String> destinationAddress = new ArrayList<>();

        @Expose
        @SerializedName("Found")
        private boolean found;

        /**
         * Kept as text while distance is a double; nothing here compares the two.
         */
        @Expose
        @SerializedName("MaximumDistance")
        private String maximumDistance;

        @Expose
        @SerializedName("Distance")
        private double distance;

        @Expose
        @SerializedName("DisplayDistance")
        private String displayDistance;

        public boolean isFound() {
            return found;
        }

        public double getPrice() {
            return price;
        }

        public double getDeliveryMinAmount(){
            return deliveryMinAmount;
        }

        public String getMaximumDistance() {
            return maximumDistance;
        }

        public double getDistance() {
            return distance;
        }

        public String getDisplayDistance() {
            return displayDistance;
        }

        public String getOriginAddress() {
            return originAddress;
        }

        public ArrayList<String> getDestinationAddress() {
            return destinationAddress;
        }
    }
}
