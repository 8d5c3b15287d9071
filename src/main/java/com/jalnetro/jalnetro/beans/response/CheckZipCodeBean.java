/*
 * Gson target for a zip code check reply, holding a validity flag, a price and whether the code
 * already exists in the database, all read from capitalized JSON keys.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckZipCodeBean {

    /**
     * Gson matches by the SerializedName value, so the key must stay "IsValid" with its capital
     * letter even though the field name is lowercase.
     */
    @SerializedName("IsValid")
    @Expose
    private boolean isValid;
    /**
     * Stored as float; a reply without a "Price" key leaves it at 0.
     */
    @SerializedName("Price")
    @Expose
    private float price;
    @SerializedName("IsExistingInDB")
    @Expose
    private boolean isExistingInDB;

    /**
     * 
     * @return
     *     The isValid
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * 
     * @param isValid
     *     The IsValid
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * 
     * @return
     *     The Price
     */
    public float getPrice() {
        return price;
    }

    /**
     * 
     * @param price
     *     The Price
     */
    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * 
     * @return
     *     The IsExistingInDB
     */
    public boolean isExistingInDB() {
        return isExistingInDB;
    }

    /**
     * 
     * @param isExistingInDB
     *     The IsExistingInDB
     */
    public void setExistingInDB(boolean isExistingInDB) {
        this.isExistingInDB = isExistingInDB;
    }

}
