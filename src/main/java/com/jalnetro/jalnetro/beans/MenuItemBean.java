/*
 * Models one meal with its base price, five level prices and server-supplied addon groups, plus
 * the cart state for how much of it is ordered. orderedAddons keeps a count per distinct addon
 * selection, and orderedAddonsHistory records every added unit so the latest can be undone or
 * priced. addItemWithAddon and decreaseItemQuantity keep the two in step. Totals price each
 * selection with getPriceWithAddonWithoutDiscountCents, multiply by its count and take a percent
 * discount off the sum. The cart state is transient, starts empty after Java deserialization and
 * is shared, not rebuilt, by the copy constructor.
 */
package com.jalnetro.jalnetro.beans;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Contains general info about meal, price level and ordered data
 * <p>
 * Order data of one item is grouped by the selected addons:
 * Pizza -> {addons_1: quantity_1; ...; addons_n: quantity_n, total_quantity: quantity_1+...+quantity_n}
 */
public class MenuItemBean implements Comparable<MenuItemBean>, Serializable, Cloneable {

    private static final String TAG = "MenuItemBean";

    @Expose
    @SerializedName("restaurantMenuItemId")
    private long restaurantMenuItemId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("priceLevel1")
    private float priceLevel1;

    @Expose
    @SerializedName("priceLevel2")
    private float priceLevel2;

    @Expose
    @SerializedName("priceLevel3")
    private float priceLevel3;

    @Expose
    @SerializedName("priceLevel4")
    private float priceLevel4;

    @Expose
    @SerializedName("priceLevel5")
    private float priceLevel5;

    @Expose
    @SerializedName("hasOwnAddons")
    private boolean hasOwnAddons;

    @Expose
    @SerializedName("addons")
    private ArrayList<MenuAddonBean> addons = new ArrayList<>();

    @SerializedName("orderBy")
    @Expose
    private int orderBy;

    /**
     * Has no Gson annotations, so it is set only through setPriceLvl and the copy constructor, not
     * from JSON.
     */
    private boolean isPriceLvl;

    @Expose
    @SerializedName("restaurantMenuCategoryId")
    private long restaurantMenuCategoryId;

    /**
     * Keys are whole addon selections compared by list equality, so two separate lists with equal
     * items share one count; a list must not change after it is used as a key, or its hash no
     * longer finds the entry.
     */
    private transient HashMap<List<MenuAddonBean.MenuAddonItem>, Integer> orderedAddons = new HashMap<>();

    /*
    Addon lists in the order they were added, used to undo the last added item and to price it*/
    private transient List<List<MenuAddonBean.MenuAddonItem>> orderedAddonsHistory = new ArrayList<>();

    public MenuItemBean() {
        // needs for gson
    }

    /**
     * The two order collections are assigned by reference, so adding to or removing from the cart
     * through the copy also changes the original's counts; addons is likewise the same list.
     */
    public MenuItemBean(MenuItemBean old) {
        this.restaurantMenuItemId = old.restaurantMenuItemId;
        this.title = old.title;
        this.description = old.description;
        this.price = old.price;
        this.priceLevel1 = old.priceLevel1;
        this.priceLevel2 = old.priceLevel2;
        this.priceLevel3 = old.priceLevel3;
        this.priceLevel4 = old.priceLevel4;
        this.priceLevel5 = old.priceLevel5;
        this.orderBy = old.orderBy;
        this.restaurantMenuCategoryId = old.restaurantMenuCategoryId;
        this.hasOwnAddons = old.hasOwnAddons;
        this.addons = old.addons;
        this.isPriceLvl = old.isPriceLvl;
        this.orderedAddons = old.orderedAddons;
        this.orderedAddonsHistory = old.orderedAddonsHistory;
    }

    public long getRestaurantMenuItemId() {
        return restaurantMenuItemId;
    }

    public void setRestaurantMenuItemId(long mRestaurantMenuItemId) {
        this.restaurantMenuItemId = mRestaurantMenuItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String nTitle) {
        this.title = nTitle;
    }

    /**
     * A null description comes back as an empty string, so callers can show it without a null
     * check.
     */
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    /**
     * get price for the given price level
     *
     * @param pricePosition - price level 0..4, any other value (e.g. -1) for the base price
     * @return price
     */
    public double getPrice(int pricePosition) {
        return getPriceByPosition(pricePosition);
    }

    public boolean isHasOwnAddons() {
        return hasOwnAddons;
    }

    /**
     * Positions 0 to 4 pick priceLevel1 to priceLevel5, e.g. 2 returns priceLevel3 widened to
     * double; every other position, including -1, falls through to the base price.
     */
    private double getPriceByPosition(int position) {
        double price;
        switch (position) {
            case 0: {
                price = getPriceByPriceLevel(priceLevel1);
                break;
            }
            case 1: {
                price = getPriceByPriceLevel(priceLevel2);
                break;
            }
            case 2: {
                price = getPriceByPriceLevel(priceLevel3);
                break;
            }
            case 3: {
                price = getPriceByPriceLevel(priceLevel4);
                break;
            }
            case 4: {
                price = getPriceByPriceLevel(priceLevel5);
                break;
            }
            default: {
                price = this.price;
            }
        }

        return price;
    }

    private double getPriceByPriceLevel(double priceLevel) {
        return priceLevel;
    }

    public void setPrice(float mPrice) {
        this.price = mPrice;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    /**
     * @return number of items, ordered from that instance
     */
    public int getQuantity() {
        int quantity = 0;
        // Adds up the counts of all selections, e.g. {[]: 2, [cheese]: 1} gives 3; an empty map
        // gives 0.
        for (List<MenuAddonBean.MenuAddonItem> key : orderedAddons.keySet()) {
            quantity += orderedAddons.get(key);
        }

        return quantity;
    }

    /**
     * in case of multiple the same menu items mean adding to cart
     *
     * @param addons      selected addons for MenuItem object to order
     * @param qty         number of items to add to order
     */
    public void addItemWithAddon(int qty, List<MenuAddonBean.MenuAddonItem> addons) {
        // A null selection is stored as a new empty list, which equals any other empty list, so
        // all orders without addons fall under one key.
        if (addons == null) {
            addons = new ArrayList<>();
        }

        // The same list reference is appended qty times so each unit can be undone one at a time;
        // e.g. qty 2 for [cheese] and then qty 1 for [cheese] leaves three history entries and a
        // count of 3.
        for (int i = 0; i < qty; i++) {
            orderedAddonsHistory.add(addons);
        }

        Integer count = orderedAddons.get(addons);
        if (count == null) {
            orderedAddons.put(addons, qty);
        } else {
            orderedAddons.put(addons, count + qty);
        }
    }

    /**
     * With null, the most recently added unit is popped from the history and its selection is
     * decremented; an empty history throws IllegalArgumentException. With a selection given, the
     * first equal entry is removed from the history; a selection with no count leaves the map
     * unchanged.
     */
    public void decreaseItemQuantity(List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            if (orderedAddonsHistory.isEmpty()) {
                throw new IllegalArgumentException("Could not decreaseItemQuantity");
            }
            // get recent addon object
            addons = orderedAddonsHistory.get(orderedAddonsHistory.size() - 1);
            orderedAddonsHistory.remove(orderedAddonsHistory.size() - 1);
        } else {
            orderedAddonsHistory.remove(addons);
        }

        Integer count = orderedAddons.get(addons);
        if (count != null) {
            // A count that would reach zero removes the key instead, so isOrdered and
            // getOrderedAddonsSet see only selections still in the cart.
            if (count - 1 > 0) {
                orderedAddons.put(addons, count - 1);
            } else {
                // remove key
                orderedAddons.remove(addons);
            }
        }
    }

    /**
     * Default serialization does not write the transient order fields, and they would read back as
     * null, so they are recreated empty; a deserialized item has nothing ordered.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        orderedAddons = new HashMap<>();
        orderedAddonsHistory = new ArrayList<>();
    }

    public long getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(long mRestaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = mRestaurantMenuCategoryId;
    }

    @Override
    public String toString() {
        return "MenuItemBean{" +
                "restaurantMenuItemId=" + restaurantMenuItemId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", priceLevel1=" + priceLevel1 +
                ", priceLevel2=" + priceLevel2 +
                ", priceLevel3=" + priceLevel3 +
                ", priceLevel4=" + priceLevel4 +
                ", priceLevel5=" + priceLevel5 +
                ", orderBy=" + orderBy +
                ", quantity=" + getQuantity() +
                ", restaurantMenuCategoryId=" + restaurantMenuCategoryId +
                '}';
    }

    public void clearOrdered() {
        orderedAddons.clear();
        orderedAddonsHistory.clear();
    }

    public boolean isOrdered() {
        return !orderedAddons.isEmpty();
    }

    /**
     * @return price for item with addons without discount or promotion. Result in cents, rounded.
     */
    public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonBean.MenuAddonItem> addons) {
        float p = price;

        // A select-one addon whose price position is not -1 replaces the base price with its own
        // base price; any other select-one addon adds its delta price, and a non-select-one addon
        // adds its base price. E.g. base 8.00, a select-one addon at 10.00 and a plain addon at
        // 1.50 give 8 - 8 + 10 + 1.5 = 11.50 before Util.doubleToCents.
        for (MenuAddonBean.MenuAddonItem addon : addons) {
            if (addon.isSelectOne()) {
                if (addon.getPricePosition() != -1) {
                    p -= price;
                    p += addon.getPrice(-1);
                }
                else {
                    p += addon.getDeltaPrice();
                }
            } else {
                p += addon.getPrice(-1);
            }
        }

        return Util.doubleToCents(p);
    }

    /**
     * Sums count times unit price over each selection, then subtracts the discount percent of that
     * sum rounded to a whole number; e.g. 2 × 800 + 1 × 950 = 2550, and discount 10 gives 2550 -
     * 255 = 2295.
     */
    public float getTotalPriceCents(int discount) {
        float totalPrice = 0;
        for (List<MenuAddonBean.MenuAddonItem> addons : orderedAddons.keySet()) {
            Integer count = orderedAddons.get(addons);
            totalPrice += count * getPriceWithAddonWithoutDiscountCents(addons);
        }

        return totalPrice - Math.round((float) discount * totalPrice / 100);
    }

    /**
     * Prices the most recently added unit, so the history must not be empty, or get(-1) throws
     * IndexOutOfBoundsException.
     */
    public double getMenuItemPriceInCents() {
        return getPriceWithAddonWithoutDiscountCents(orderedAddonsHistory.get(orderedAddonsHistory.size() - 1));
    }

    /**
     * The returned set is a live view of the map's keys: it follows later adds and removals, and
     * removing a key through it drops that selection's count.
     */
    public Set<List<MenuAddonBean.MenuAddonItem>> getOrderedAddonsSet() {
        return orderedAddons.keySet();
    }

    public int getQuantityForOrderedAddons(List<MenuAddonBean.MenuAddonItem> addons) {
        Integer c = orderedAddons.get(addons);

        return c != null ? c : 0;
    }

    /**
     * HashMap order is unspecified, so this returns some ordered selection rather than the first
     * one added; with nothing ordered it returns a new empty list.
     */
    public List<MenuAddonBean.MenuAddonItem> getFirstAddons() {
        return !orderedAddons.isEmpty() ? orderedAddons.keySet().iterator().next() : new ArrayList<>();
    }

    /**
     * Only the item id is compared, so cart contents play no part; an item with orders equals the
     * same menu entry without any.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItemBean that = (MenuItemBean) o;

        return restaurantMenuItemId == that.restaurantMenuItemId;
    }

    public ArrayList<MenuAddonBean> getAddons() {
        if (addons != null && !addons.isEmpty()) {
            removeBadAddons();
        }

        return addons;
    }

    public void setAddons(ArrayList<MenuAddonBean> addons) {
        this.addons = addons;
    }

    private void removeBadAddons() {
        for (Iterator<MenuAddonBean> iter = addons.iterator(); iter.hasNext();) {
            MenuAddonBean addon = iter.next();
            if (addon == null) {
                iter.remove();
            }
        }
    }

    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> items = new ArrayList<>();
        if (addons != null && !addons.isEmpty()) {
            for (MenuAddonBean addonItem : addons) {
                items.addAll(addonItem.getCopyOfMenuAddonItems());
            }
        }
        return items;
    }

    @Override
    public int hashCode() {
        return (int) (restaurantMenuItemId ^ (restaurantMenuItemId >>> 32));
    }

    public boolean isPriceLvl() {
        return isPriceLvl;
    }

    public void setPriceLvl(boolean priceLvl) {
        isPriceLvl = priceLvl;
    }

    @Override
    public int compareTo(@NonNull MenuItemBean o) {
        return orderBy - o.getOrderBy();
    }
}
