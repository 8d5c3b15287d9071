/*
 * Maps one geocoder result from JSON. address_components becomes a list of AddressComponent, each
 * with its long name and type tags, and geometry.location becomes a Location, read through
 * getGeometry().getLocation(). Every class here is Serializable, so a whole result can go through
 * Java serialization.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Geocoder result of a place: its address components and coordinates.
 */
public class GeocodeBean implements Serializable {

    /**
     * Starts empty because Gson runs the no-argument constructor, so JSON without this key gives
     * an empty list; an explicit JSON null still replaces it with null.
     */
    @SerializedName("address_components")
    @Expose
    private ArrayList<AddressComponent> addressComponents = new ArrayList<>();
    /**
     * Has no default, so it is null when the key is absent and the getter chain needs a null
     * check.
     */
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;

    public static class AddressComponent implements Serializable {

        @SerializedName("long_name")
        @Expose
        private String longName;
        @SerializedName("types")
        @Expose
        private ArrayList<String> types = new ArrayList<>();

        public String getLongName() {
            return longName;
        }

        public ArrayList<String> getTypes() {
            return types;
        }
    }

    public static class Geometry implements Serializable {

        @SerializedName("location")
        @Expose
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location implements Serializable {

        /**
         * Primitives, so a missing coordinate reads as 0.0.
         */
        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public ArrayList<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
