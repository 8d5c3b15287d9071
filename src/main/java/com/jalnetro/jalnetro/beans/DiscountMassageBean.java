/*
 * Serializable holder for a single discount message string, read and written through a plain
 * getter and setter.
 */
package com.jalnetro.jalnetro.beans;

import java.io.Serializable;

public class DiscountMassageBean implements Serializable {

    private String mDiscountMassage;

    public String getDiscountMassage() {
        return mDiscountMassage;
    }

    public void setDiscountMassage(String discountMassage) {
        mDiscountMassage = discountMassage;
    }
}
