/*
 * Holds a country's numeric id and code, mapped by Gson from the JSON keys countryId and code. The
 * code has no setter, so it gets its value from Gson or Java deserialization.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryBean implements Serializable {

    @Expose
    @SerializedName("countryId")
    private int mCountryId;
    @Expose
    @SerializedName("code")
    private String mCode;

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }

    public String getCode() {
        return mCode;
    }
}
