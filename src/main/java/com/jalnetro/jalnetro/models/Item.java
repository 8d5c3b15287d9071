/*
 * Holds an item mapped from JSON by Gson: id, quantity, price, title and its Addon list, with
 * setters for all but the title. Missing numeric keys read as zero, while title and addons stay
 * null.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("qty")
    @Expose
    private int qty;
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Has no empty default, so code walking the add-ons must allow for null.
     */
    @SerializedName("addons")
    @Expose
    private List<Addon> addons;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public List<Addon> getAddons() {
        return addons;
    }

    public void setAddons(List<Addon> addons) {
        this.addons = addons;
    }
}
