/*
 * Holds one menu category as Gson maps it from JSON, with its meal items and addon groups, and
 * supports Java serialization and sorting. Categories sort ascending by orderBy, while equality
 * and hashing use only the category id, so two instances with the same id are equal whatever items
 * they carry. The copy constructor gives the copy its own list of new MenuItemBean copies but
 * shares the addon list with the original. getMenuAddonBeans drops null addon groups from the
 * stored list as it reads it.
 */
package com.jalnetro.jalnetro.beans;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Restaurant menu category (could contain menu items [meals])
 */
public class MenuCategoryBean implements Comparable<MenuCategoryBean>, Serializable, Cloneable {

    @Expose
    @SerializedName("restaurantMenuItems")
    private ArrayList<MenuItemBean> restaurantMenuItems = new ArrayList<>();

    @Expose
    @SerializedName("restaurantMenuAddons")
    private ArrayList<MenuAddonBean> restaurantMenuAddons = new ArrayList<>();

    @SerializedName("restaurantMenuCategoryId")
    @Expose
    private long restaurantMenuCategoryId;

    @Expose
    @SerializedName("discount")
    private int discount;

    @SerializedName("orderBy")
    @Expose
    private int orderBy;

    @Expose
    @SerializedName("restaurantId")
    private long restaurantId;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Has no Gson annotations, so it is never filled from JSON; it is set through
     * setVisibleMenuItems, carried over by the copy constructor and kept by Java serialization.
     */
    private boolean isVisibleMenuItems;

    public MenuCategoryBean() {
    }

    public MenuCategoryBean(long restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    /**
     * Each item is rebuilt with MenuItemBean's copy constructor, so the copy's item list can be
     * reordered or trimmed without touching the original's, while restaurantMenuAddons still
     * points at the same list.
     */
    public MenuCategoryBean(MenuCategoryBean old) {
        restaurantMenuCategoryId = old.restaurantMenuCategoryId;
        restaurantId = old.restaurantId;
        title = old.title;
        orderBy = old.orderBy;
        restaurantId = old.restaurantId;
        discount = old.discount;
        restaurantMenuAddons = old.restaurantMenuAddons;
        isVisibleMenuItems = old.isVisibleMenuItems;
        for (MenuItemBean item : old.restaurantMenuItems) {
            restaurantMenuItems.add(new MenuItemBean(item));
        }
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public long getId() {
        return restaurantMenuCategoryId;
    }

    public void setId(long mId) {
        this.restaurantMenuCategoryId = mId;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    public ArrayList<MenuItemBean> getMenuItems() {
        return restaurantMenuItems;
    }

    public void setMenuItems(ArrayList<MenuItemBean> mMenuItem) {
        this.restaurantMenuItems = mMenuItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long mRestaurantId) {
        this.restaurantId = mRestaurantId;
    }

    public boolean isVisibleMenuItems() {
        return isVisibleMenuItems;
    }

    public void setVisibleMenuItems(boolean visibleMenuItems) {
        isVisibleMenuItems = visibleMenuItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MenuCategoryBean that = (MenuCategoryBean) o;
        return restaurantMenuCategoryId == that.restaurantMenuCategoryId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 so the whole long counts, e.g. id
        // 0x100000003 gives 3 ^ 1 = 2; like equals, it looks only at the id.
        return (int) (restaurantMenuCategoryId ^ (restaurantMenuCategoryId >>> 32));
    }

    @Override
    public String toString() {
        return "MenuCategoryBean{" +
                "restaurantMenuCategoryId=" + restaurantMenuCategoryId +
                ", title='" + title + '\'' +
                ", orderBy=" + orderBy +
                ", restaurantId=" + restaurantId +
                ", restaurantMenuItems=" + restaurantMenuItems +
                '}';
    }

    /**
     * Null entries are removed from the stored list in place before it is returned, so callers get
     * the live list rather than a copy; a null list comes back as null.
     */
    public ArrayList<MenuAddonBean> getMenuAddonBeans() {
        if (restaurantMenuAddons != null) {
            removeBadAddons();
        }
        return restaurantMenuAddons;
    }

    private void removeBadAddons() {
        // Removal goes through the iterator because removing from the list directly during the
        // loop would throw ConcurrentModificationException.
        for (Iterator<MenuAddonBean> iter = restaurantMenuAddons.iterator(); iter.hasNext();) {
            MenuAddonBean addon = iter.next();
            if (addon == null) {
                iter.remove();
            }
        }
    }

    public void setMenuAddonBeans(ArrayList<MenuAddonBean> menuAddonBeans) {
        this.restaurantMenuAddons = menuAddonBeans;
    }

    /**
     * Flattens the items of every addon group, in list order, into one new list; a null addon list
     * yields an empty list.
     */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> items = new ArrayList<>();
        if (restaurantMenuAddons != null) {
            for (MenuAddonBean addon : restaurantMenuAddons) {
                items.addAll(addon.getCopyOfMenuAddonItems());
            }
        }
        return items;
    }

    @Override
    public int compareTo(@NonNull MenuCategoryBean o) {
        // Negative when this category's orderBy is lower, so sorting puts it first; e.g. 2 against
        // 5 gives -3.
        return orderBy - o.getOrderBy();
    }
}
