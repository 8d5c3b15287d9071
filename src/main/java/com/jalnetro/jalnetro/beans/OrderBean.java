/*
 * Holds one order's header data, its menu categories with their items, and its pricing, payment,
 * promo, special-offer and cancellation figures as plain getters and setters. Unlike the menu
 * beans, it has no Gson annotations and is not Serializable. Equality and hashing use a fixed
 * subset of fields, including the category list. The category elements are compared by category id
 * only, so ordered quantities inside them never affect whether two orders are equal.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

public class OrderBean {

    private long mOrderId;
    private String mCreationDate;
    private int mTableNumber;
    private boolean mCustomizeOrder;
    private boolean mIsDelivery;
    private boolean mIsTakeAway;
    private boolean mIsCancel;
    /**
     * Compared and hashed like the other flags, but left out of toString.
     */
    private boolean asap;
    private int mRestaurantId;
    private int mVisitorId;
    private String mCustomizeMassage;
    private double mOrderTotal;

    /**
     * Not used by equals, hashCode or toString.
     */
    private double specialOfferDiscountAmount;
    
    private double mDeliveryAmount;
    /**
     * The constructor creates it empty, so it is non-null unless setCategories passes null; equals
     * and hashCode handle the null case.
     */
    private ArrayList<MenuCategoryBean> mCategories;
    private String pickupTime;

    private int mPaymentType;

    // cancel order data
    private double refund;

    private String promoCode;
    /**
     * Held as text, unlike the int specialofferDiscountPercent, so any numeric use needs parsing
     * by the caller.
     */
    private String promoCodeDiscountPercent;
    private double paymentFee;
    private String paymentSubType;
    
    private int specialOfferTypeId;
    private int specialofferDiscountPercent;

    public long getOrderId() {
        return mOrderId;
    }

    public void setOrderId(long mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    public int getTableNumber() {
        return mTableNumber;
    }

    public void setTableNumber(int mTableNumber) {
        this.mTableNumber = mTableNumber;
    }

    public boolean isCustomizeOrder() {
        return mCustomizeOrder;
    }

    public void setCustomizeOrder(boolean mCustomizeOrder) {
        this.mCustomizeOrder = mCustomizeOrder;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(int mRestaurantId) {
        this.mRestaurantId = mRestaurantId;
    }

    public int getVisitorId() {
        return mVisitorId;
    }

    public void setVisitorId(int mVisitorId) {
        this.mVisitorId = mVisitorId;
    }

    public ArrayList<MenuCategoryBean> getCategories() {
        return mCategories;
    }

    public void setCategories(ArrayList<MenuCategoryBean> mCategories) {
        this.mCategories = mCategories;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        this.mDeliveryAmount = deliveryAmount;
    }

    public double getDeliveryAmount() {
        return mDeliveryAmount;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(double mOrderTotal) {
        this.mOrderTotal = mOrderTotal;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        this.mPaymentType = paymentType;
    }

    public boolean isDelivery() {
        return mIsDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.mIsDelivery = isDelivery;
    }

    public boolean isTakeAway() {
        return mIsTakeAway;
    }

    public void setIsTakeAway(boolean isTakeAway) {
        this.mIsTakeAway = isTakeAway;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public String getCustomizeMassage() {
        return mCustomizeMassage;
    }

    public void setCustomizeMassage(String customizeMassage) {
        this.mCustomizeMassage = customizeMassage;
    }

    public void setCancel(boolean cancel) {
        this.mIsCancel = cancel;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public String getPromoCodeDiscountPercent() {
        return promoCodeDiscountPercent;
    }

    public void setPromoCodeDiscountPercent(String promoCodeDiscountPercent) {
        this.promoCodeDiscountPercent = promoCodeDiscountPercent;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public double getPaymentFee() {
        return paymentFee;
    }

    public void setPaymentFee(double paymentFee) {
        this.paymentFee = paymentFee;
    }

    public String getPaymentSubType() {
        return paymentSubType;
    }

    public void setPaymentSubType(String paymentSubType) {
        this.paymentSubType = paymentSubType;
    }

    public int getSpecialOfferTypeId() {
        return specialOfferTypeId;
    }

    public void setSpecialOfferTypeId(int specialOfferTypeId) {
        this.specialOfferTypeId = specialOfferTypeId;
    }

    public int getSpecialofferDiscountPercent() {
        return specialofferDiscountPercent;
    }

    public void setSpecialofferDiscountPercent(int specialofferDiscountPercent) {
        this.specialofferDiscountPercent = specialofferDiscountPercent;
    }

    public double getSpecialOfferDiscountAmount() {
        return specialOfferDiscountAmount;
    }

    public void setSpecialOfferDiscountAmount(double specialOfferDiscountAmount) {
        this.specialOfferDiscountAmount = specialOfferDiscountAmount;
    }

    public OrderBean() {
        mCategories = new ArrayList<>();
    }

    /**
     * Compares the order id, table, the five flags, restaurant and visitor ids, totals, delivery
     * amount, payment type, delay, refund, creation date, message, categories and pickup time.
     * Promo code and percent, payment fee and subtype, and the three special-offer fields are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderBean orderBean = (OrderBean) o;

        // Primitive comparisons come first and the reference fields with null-aware equals come
        // last, so a mismatch in ids returns before any list comparison.
        if (mOrderId != orderBean.mOrderId) return false;
        if (mTableNumber != orderBean.mTableNumber) return false;
        if (mCustomizeOrder != orderBean.mCustomizeOrder) return false;
        if (mIsDelivery != orderBean.mIsDelivery) return false;
        if (mIsTakeAway != orderBean.mIsTakeAway) return false;
        if (mIsCancel != orderBean.mIsCancel) return false;
        if (asap != orderBean.asap) return false;
        if (mRestaurantId != orderBean.mRestaurantId) return false;
        if (mVisitorId != orderBean.mVisitorId) return false;
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which matches the doubleToLongBits values hashCode uses.
        if (Double.compare(orderBean.mOrderTotal, mOrderTotal) != 0) return false;
        if (Double.compare(orderBean.mDeliveryAmount, mDeliveryAmount) != 0) return false;
        if (mPaymentType != orderBean.mPaymentType) return false;
        if (orderDelay != orderBean.orderDelay) return false;
        if (Double.compare(orderBean.refund, refund) != 0) return false;
        // Two null dates count as equal; a null on one side only makes the orders unequal.
        if (mCreationDate != null ? !mCreationDate.equals(orderBean.mCreationDate) : orderBean.mCreationDate != null)
            return false;
        if (mCustomizeMassage != null ? !mCustomizeMassage.equals(orderBean.mCustomizeMassage) : orderBean.mCustomizeMassage != null)
            return false;
        // ArrayList.equals compares categories pairwise in order, so the same categories in a
        // different order make the orders unequal.
        if (mCategories != null ? !mCategories.equals(orderBean.mCategories) : orderBean.mCategories != null)
            return false;
        return pickupTime != null ? pickupTime.equals(orderBean.pickupTime) : orderBean.pickupTime == null;

    }

    /**
     * Mixes exactly the fields equals compares, multiplying by 31 before each addition, so equal
     * orders always hash alike; a field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Longs and doubles are folded to an int by XOR of their high and low 32 bits, with each
        // double first turned into its bit pattern.
        result = (int) (mOrderId ^ (mOrderId >>> 32));
        result = 31 * result + (mCreationDate != null ? mCreationDate.hashCode() : 0);
        result = 31 * result + mTableNumber;
        result = 31 * result + (mCustomizeOrder ? 1 : 0);
        result = 31 * result + (mIsDelivery ? 1 : 0);
        result = 31 * result + (mIsTakeAway ? 1 : 0);
        result = 31 * result + (mIsCancel ? 1 : 0);
        result = 31 * result + (asap ? 1 : 0);
        result = 31 * result + mRestaurantId;
        result = 31 * result + mVisitorId;
        result = 31 * result + (mCustomizeMassage != null ? mCustomizeMassage.hashCode() : 0);
        temp = Double.doubleToLongBits(mOrderTotal);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mDeliveryAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        result = 31 * result + (pickupTime != null ? pickupTime.hashCode() : 0);
        result = 31 * result + mPaymentType;
        result = 31 * result + orderDelay;
        temp = Double.doubleToLongBits(refund);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Prints categories through MenuCategoryBean.toString, which in turn prints each item with its
     * current quantity.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "mOrderId=" + mOrderId +
                ", mCreationDate='" + mCreationDate + '\'' +
                ", mTableNumber=" + mTableNumber +
                ", mCustomizeOrder=" + mCustomizeOrder +
                ", mIsDelivery=" + mIsDelivery +
                ", mIsTakeAway=" + mIsTakeAway +
                ", mIsCancel=" + mIsCancel +
                ", mRestaurantId=" + mRestaurantId +
                ", mVisitorId=" + mVisitorId +
                ", mCustomizeMassage='" + mCustomizeMassage + '\'' +
                ", mOrderTotal=" + mOrderTotal +
                ", mDeliveryAmount=" + mDeliveryAmount +
                ", mCategories=" + mCategories +
                ", pickupTime='" + pickupTime + '\'' +
                ", mPaymentType=" + mPaymentType +
                ", refund=" + refund +
                ", delay=" + orderDelay +
                '}';
    }

    public int getOrderDelay() {
        return orderDelay;
    }

    public void setOrderDelay(int orderDelay) {
        this.orderDelay = orderDelay;
    }

    /**
     * Defaults to 0; although it is declared below its accessors, it takes part in equals,
     * hashCode and toString like the fields above.
     */
    private int orderDelay;

    public boolean isAsap() {
        return asap;
    }

    public void setAsap(boolean asap) {
        this.asap = asap;
    }
}
