/*
 * Models an addon group parsed by Gson, together with the choice items it holds and their prices,
 * selection flags and ordering. MenuAddonItem is a non-static inner class, so each item is tied to
 * the group instance that created it and reads that group's select-one flag, price-level-one flag
 * and item list when it works out prices. Item prices come from a level position: 0 to 4 select
 * one of five level prices and any other position selects the base price. In price-level-one
 * groups, a level of zero falls back to the base price. The copy constructors build deep copies,
 * so changing items on a copy leaves the source items untouched.
 */
package com.jalnetro.jalnetro.beans;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAddonBean implements Comparable<MenuAddonBean>, Serializable {

    @Expose
    @SerializedName("restaurantMenuCategoryAddonId")
    private Integer restaurantMenuCategoryAddonId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("orderBy")
    private Integer orderBy;
    @Expose
    @SerializedName("restaurantMenuCategoryId")
    private Integer restaurantMenuCategoryId;
    @Expose
    @SerializedName("isSelectOne")
    private Boolean isSelectOne;
    @Expose
    @SerializedName("isPriceLevelOne")
    private Boolean isPriceLevelOne;
    /**
     * Starts as an empty list, so loops over it work without a null check when the JSON has no
     * such key.
     */
    @Expose
    @SerializedName("restaurantMenuAddonItems")
    private ArrayList<MenuAddonItem> restaurantMenuAddonItems = new ArrayList<>();

    /**
     * Not annotated, so it is not taken from JSON; the copy constructor carries it over.
     */
    private boolean isAlreadyShowed;

    public MenuAddonBean() {
    }

    protected MenuAddonBean(Parcel in) {
        // Values are read in a fixed order that must match the order they were written to the
        // Parcel. Nullable Integer and Boolean fields use readValue, but isSelectOne is read as a
        // byte, so it is never null afterwards.
        restaurantMenuCategoryAddonId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        orderBy = (Integer) in.readValue(Integer.class.getClassLoader());
        restaurantMenuCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        isSelectOne = in.readByte() != 0;
        isPriceLevelOne = (Boolean) in.readValue(Boolean.class.getClassLoader());
        restaurantMenuAddonItems = new ArrayList<>();
        in.readList(restaurantMenuAddonItems, MenuAddonItem.class.getClassLoader());
    }

    /**
     * Deep copy: each item is rebuilt inside this new bean, so the copies belong to the new group
     * and share no item objects with the source.
     */
    public MenuAddonBean(MenuAddonBean restaurantMenuAddon) {
        restaurantMenuCategoryAddonId = restaurantMenuAddon.restaurantMenuCategoryAddonId;
        title = restaurantMenuAddon.title;
        orderBy = restaurantMenuAddon.orderBy;
        restaurantMenuCategoryId = restaurantMenuAddon.restaurantMenuCategoryId;
        isSelectOne = restaurantMenuAddon.isSelectOne;
        isPriceLevelOne = restaurantMenuAddon.isPriceLevelOne;
        isAlreadyShowed = restaurantMenuAddon.isAlreadyShowed;
        for (MenuAddonItem restaurantMenuAddonItem : restaurantMenuAddon.restaurantMenuAddonItems) {
            restaurantMenuAddonItems.add(new MenuAddonItem(restaurantMenuAddonItem));
        }

    }

    public boolean isAlreadyShowed() {
        return isAlreadyShowed;
    }

    public void setAlreadyShowed(boolean alreadyShowed) {
        isAlreadyShowed = alreadyShowed;
    }

    public Integer getRestaurantMenuCategoryAddonId() {
        return restaurantMenuCategoryAddonId;
    }

    public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
        this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(Integer restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    public boolean getIsSelectOne() {
        return isSelectOne;
    }

    public ArrayList<MenuAddonItem> getMenuAddonItems() {
        return restaurantMenuAddonItems;
    }

    public MenuAddonItem newItemInstance(int orderMenuItemAddonId, String title,
                                         float price) {

        // The new item is bound to this group, so its price lookups use this group's flags; the
        // price goes into the base price and the level prices stay zero.
        return new MenuAddonItem(orderMenuItemAddonId, title, price);
    }

    public MenuAddonItem newItemInstance(int addonID) {
        // Creates an item with only an id, an empty title and a base price of 0.
        return new MenuAddonItem(addonID, "", 0f);
    }


    public Collection<? extends MenuAddonItem> getCopyOfMenuAddonItems() {
        // Both the list and its items are new, and each copy is bound to this bean; adding to or
        // removing from the result leaves this bean's list unchanged.
        ArrayList<MenuAddonItem> copyList = new ArrayList<>();

        for (MenuAddonItem menuAddonItem : restaurantMenuAddonItems) {
            copyList.add(new MenuAddonItem(menuAddonItem));
        }

        return copyList;
    }

    public boolean isRestaurantMenuAddonItemsEmpty() {
        return restaurantMenuAddonItems.isEmpty();
    }

    @Override
    public int compareTo(@NonNull MenuAddonBean menuAddonBean) {
        // Starts at -1, which is also the result when this group is price level one and the other
        // is not, because neither branch below matches that case.
        int result = -1;
        if (menuAddonBean != null) {
            // Price-level-one groups sort first, then by ascending orderBy among groups of the
            // same kind. Example: a plain group against a level-one group gives 1, and two plain
            // groups with orderBy 2 and 5 give -3.
            if (menuAddonBean.isPriceLevelOne && !isPriceLevelOne) {
                result = 1;
            } else if (menuAddonBean.isPriceLevelOne || !isPriceLevelOne) {
                result = this.orderBy - menuAddonBean.orderBy;
            }
        }
        return result;
    }

    public Boolean isPriceLevelOne() {
        return isPriceLevelOne;
    }

    /**
     * Not static: each instance holds its enclosing MenuAddonBean and reads that group's fields,
     * and Java serialization of an item also serializes its group.
     */
    public class MenuAddonItem implements Comparable<MenuAddonItem>, Serializable {
        @Expose
        @SerializedName("restaurantMenuAddonItemId")
        private Integer restaurantMenuAddonItemId;
        @Expose
        @SerializedName("title")
        private String title;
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
        @SerializedName("orderBy")
        private Integer orderBy;
        @Expose
        @SerializedName("restaurantMenuCategoryAddonId")
        private Integer restaurantMenuCategoryAddonId;

        /**
         * The transient modifier keeps the selection out of Java serialization and out of Gson's
         * mapping, but the copy constructor still copies it.
         */
        private transient boolean isChoosed = false;
        /**
         * Stored, copied and read from a Parcel; the price getters here take their position as an
         * argument instead of reading this field.
         */
        private int mPricePosition = -1;
        private boolean needToBeHide = false;
        private boolean isAlreadyShowed = false;

        public MenuAddonItem() {
        }

        public MenuAddonItem(int orderMenuItemAddonId, String title, float price) {
            // Sets only the id, title and base price; level prices stay 0 and orderBy stays null.
            restaurantMenuAddonItemId = orderMenuItemAddonId;
            this.title = title;
            this.price = price;
        }

        public MenuAddonItem(Parcel in) {
            // Reads fields in the same fixed order they were written; isChoosed, needToBeHide and
            // isAlreadyShowed are not read and keep their defaults.
            restaurantMenuAddonItemId = (Integer) in.readValue(Integer.class.getClassLoader());
            title = in.readString();
            price = in.readFloat();
            priceLevel1 = in.readFloat();
            priceLevel2 = in.readFloat();
            priceLevel3 = in.readFloat();
            priceLevel4 = in.readFloat();
            priceLevel5 = in.readFloat();
            orderBy = (Integer) in.readValue(Integer.class.getClassLoader());
            restaurantMenuCategoryAddonId = (Integer) in.readValue(Integer.class.getClassLoader());
            mPricePosition = in.readInt();
        }

        public MenuAddonItem(MenuAddonItem menuAddonItem) {
            // Copies every field, including the transient selection flag; the copy belongs to the
            // group whose instance runs the new expression.
            restaurantMenuAddonItemId = menuAddonItem.restaurantMenuAddonItemId;
            title = menuAddonItem.title;
            price = menuAddonItem.price;
            priceLevel1 = menuAddonItem.priceLevel1;
            priceLevel2 = menuAddonItem.priceLevel2;
            priceLevel3 = menuAddonItem.priceLevel3;
            priceLevel4 = menuAddonItem.priceLevel4;
            priceLevel5 = menuAddonItem.priceLevel5;
            mPricePosition = menuAddonItem.mPricePosition;
            orderBy = menuAddonItem.orderBy;
            isChoosed = menuAddonItem.isChoosed;
            needToBeHide = menuAddonItem.needToBeHide;
            isAlreadyShowed = menuAddonItem.isAlreadyShowed;
            restaurantMenuCategoryAddonId = menuAddonItem.restaurantMenuCategoryAddonId;
        }

        public boolean isSelectOne() {
            // Returns false whenever Util.isScreenGrab() is true, whatever the group flag says.
            return !Util.isScreenGrab() && getIsSelectOne();
        }

        public float getDeltaPrice() {
            float result = 0;

            // In a select-one group, the first item of the group's list costs nothing extra and
            // any other item adds its base price. The check compares references, so a copy of the
            // first item still returns its own price. Example: items [A 0.0, B 1.5] give 0 for A
            // and 1.5 for B, and a non-select-one group or an empty list gives 0.
            if (isSelectOne()) {
                MenuAddonItem menuAddonItem = null;
                if (restaurantMenuAddonItems != null && !restaurantMenuAddonItems.isEmpty()) {
                    menuAddonItem = restaurantMenuAddonItems.get(0);
                }
                if (menuAddonItem != this && menuAddonItem != null) {
                    result = price;
                }
            }

            return result;
        }

        public float getPrice(int pricePosition) {
            return getPriceByPosition(pricePosition);
        }

        public void setPrice(float price) {
            // Position -1 reaches the default branch, so this form always sets the base price.
            setPrice(price, -1);
        }

        public void setPrice(float price, int position) {
            // Positions 0 to 4 write priceLevel1 to priceLevel5; any other value, negative or
            // above 4, writes the base price.
            switch (position) {
                case 0:
                    priceLevel1 = price;
                    break;
                case 1:
                    priceLevel2 = price;
                    break;
                case 2:
                    priceLevel3 = price;
                    break;
                case 3:
                    priceLevel4 = price;
                    break;
                case 4:
                    priceLevel5 = price;
                    break;
                default:
                    this.price = price;
            }

        }

        public void setPricePosition(int pricePosition) {
            mPricePosition = pricePosition;
        }

        public int getPricePosition() {
            return mPricePosition;
        }

        private float getPriceByPosition(int position) {
            float price;
            // Mirrors setPrice: 0 to 4 read a level through the fallback below, and anything else
            // returns the base price with no fallback.
            switch (position) {
                case 0:
                    price = getPriceByPriceLevel(priceLevel1);
                    break;
                case 1:
                    price = getPriceByPriceLevel(priceLevel2);
                    break;
                case 2:
                    price = getPriceByPriceLevel(priceLevel3);
                    break;
                case 3:
                    price = getPriceByPriceLevel(priceLevel4);
                    break;
                case 4:
                    price = getPriceByPriceLevel(priceLevel5);
                    break;
                default:
                    price = this.price;
            }
            return price;
        }

        // For price-level-one addons an unset level falls back to the base price
        private float getPriceByPriceLevel(float priceLevel) {
            // Example: in a price-level-one group with price 4.5 and priceLevel3 at 0, getPrice(2)
            // gives 4.5, while in any other group it gives 0. A level set to exactly zero is
            // treated the same as an unset one.
            if (isPriceLevelOne && priceLevel == 0) {
                priceLevel = this.price;
            }
            return priceLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuAddonItem that = (MenuAddonItem) o;

            // Equality depends only on the item id; title, prices, flags and group are ignored,
            // and two items with null ids are equal.
            return restaurantMenuAddonItemId != null ?
                    restaurantMenuAddonItemId.equals(that.restaurantMenuAddonItemId)
                    : that.restaurantMenuAddonItemId == null;
        }

        @Override
        public String toString() {
            // Leaves out needToBeHide and isAlreadyShowed.
            return "MenuAddonItem{" +
                    "restaurantMenuAddonItemId=" + restaurantMenuAddonItemId +
                    ", title='" + title + '\'' +
                    ", price=" + price +
                    ", priceLevel1=" + priceLevel1 +
                    ", priceLevel2=" + priceLevel2 +
                    ", priceLevel3=" + priceLevel3 +
                    ", priceLevel4=" + priceLevel4 +
                    ", priceLevel5=" + priceLevel5 +
                    ", mPricePosition=" + mPricePosition +
                    ", orderBy=" + orderBy +
                    ", restaurantMenuCategoryAddonId=" + restaurantMenuCategoryAddonId +
                    ", isChoosed=" + isChoosed +
                    '}';
        }

        @Override
        public int hashCode() {
            // A null id hashes to 0, consistent with equals treating all null ids as the same.
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.hashCode() : 0;
        }

        public Integer getRestaurantMenuAddonItemId() {
            return restaurantMenuAddonItemId;
        }

        public void setRestaurantMenuAddonItemId(Integer restaurantMenuAddonItemId) {
            this.restaurantMenuAddonItemId = restaurantMenuAddonItemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(Integer orderBy) {
            this.orderBy = orderBy;
        }

        public Integer getRestaurantMenuCategoryAddonId() {
            return restaurantMenuCategoryAddonId;
        }

        public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
            this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean choosed) {
            isChoosed = choosed;
        }

        public boolean getNeedToBeHide() {
            return needToBeHide;
        }

        public void setNeedToBeHide(boolean needToBeHide) {
            this.needToBeHide = needToBeHide;
        }

        public boolean isAlreadyShowed() {
            return isAlreadyShowed;
        }

        public void setAlreadyShowed(boolean alreadyShowed) {
            isAlreadyShowed = alreadyShowed;
        }

        public MenuAddonItem copy(){
            // Same as the copy constructor; the copy stays bound to this item's group.
            return new MenuAddonItem(this);
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject result = new JSONObject();

            // Only the id and the base price are written, not the level prices or the position.
            // org.json drops the id key when its value is null.
            result.put("id", restaurantMenuAddonItemId);
            // The price goes out as the string built by Util.priceToString, not as a number.
            result.put("price", Util.priceToString(price));

            return result;
        }

        @Override
        public int compareTo(@NonNull MenuAddonItem menuAddonItem) {
            // Ascending by orderBy, computed by subtracting the two values.
            return this.orderBy - menuAddonItem.orderBy;
        }
    }


}
