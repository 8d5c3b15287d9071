/*
 * Carries one address suggestion that Gson fills from JSON: a description, a place id and a list
 * of offset/length pairs read from "matched_substrings", plus a GeocodeBean field that has none of
 * the Gson annotations the others carry and is set through its setter. The class and its nested
 * MatchedSubstring are Serializable, so the whole object can be serialized only when geocodeBean
 * is null or is itself Serializable.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAddressesBean implements Serializable{

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("matched_substrings")
    @Expose
    private ArrayList<MatchedSubstring> matchedSubstrings = new ArrayList<>();


    private GeocodeBean geocodeBean;

    public static class MatchedSubstring implements Serializable{

        @SerializedName("length")
        @Expose
        private Integer length;
        @SerializedName("offset")
        @Expose
        private Integer offset;

        public Integer getLength() {
            return length;
        }

        public Integer getOffset() {
            return offset;
        }


    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public ArrayList<MatchedSubstring> getMatchedSubstrings() {
        return matchedSubstrings;
    }

    public void setMatchedSubstrings(ArrayList<MatchedSubstring> matchedSubstrings) {
        this.matchedSubstrings = matchedSubstrings;
    }

    public GeocodeBean getGeocodeBean() {
        return geocodeBean;
    }

    public void setGeocodeBean(GeocodeBean geocodeBean) {
        this.geocodeBean = geocodeBean;
    }
}
