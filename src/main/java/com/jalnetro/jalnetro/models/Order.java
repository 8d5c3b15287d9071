/*
 * Mirrors one order as returned in JSON, mapped by Gson through @SerializedName keys. The @Expose
 * marks only take effect when the Gson instance is built to exclude unexposed fields; with that
 * setting isCustomizeOrder is never read or written, and without it Gson maps that field under its
 * own name. Gson builds this class through its no-argument constructor, so the -1 and 0.00 initial
 * values survive whenever the JSON omits a key, while the boxed Boolean fields stay null.
 * isCustomizeOrder() combines a local override with the customizeOrder text.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order {

    /**
     * A long here, although NewOrderInfo holds orderId as an int.
     */
    @SerializedName("orderId")
    @Expose
    private long orderId;
    /**
     * creationDate and pickupTime stay raw strings; nothing here parses them as dates.
     */
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    /**
     * Keeps -1 when the JSON has no restaurantId key.
     */
    @SerializedName("restaurantId")
    @Expose
    private int restaurantId = -1;
    /**
     * isTakeaway, isDelivery, isCanceled and asap are boxed Booleans whose getters return null
     * when the key was missing. Unboxing that null into a boolean throws NullPointerException.
     */
    @SerializedName("isTakeaway")
    @Expose
    private Boolean isTakeaway;
    @SerializedName("isDelivery")
    @Expose
    private Boolean isDelivery;
    @SerializedName("isCanceled")
    @Expose
    private Boolean isCanceled;
    @SerializedName("deliveryPhone")
    @Expose
    private String deliveryPhone;
    @SerializedName("deliveryAddress1")
    @Expose
    private String deliveryAddress1;
    @SerializedName("deliveryAddress2")
    @Expose
    private String deliveryAddress2;
    @SerializedName("totalAmount")
    @Expose
    private double totalAmount;
    /**
     * refund and paymentFee start at 0.00, so an absent key reads as zero rather than failing.
     */
    @SerializedName("refund")
    @Expose
    private double refund = 0.00;
    @SerializedName("asap")
    @Expose
    private Boolean asap;
    @SerializedName("deliveryAmount")
    @Expose
    private double deliveryAmount;
    @SerializedName("pickupTime")
    @Expose
    private String pickupTime;
    /**
     * Assigning null matches the default, so the list is null whenever "categories" is absent.
     */
    @SerializedName("categories")
    @Expose
    private List<Category> categories = null;
    /**
     * The Java name differs from the JSON key "promoCodeCode"; the setter parameter keeps the JSON
     * spelling.
     */
    @SerializedName("promoCodeCode")
    @Expose
    private String promoCode;
    /**
     * A string here, while PromoCode holds its percent as an int; nothing converts between them.
     */
    @SerializedName("promoCodeDiscountPercent")
    @Expose
    private String promoCodeDiscountPercent;
    @SerializedName("promoCodeDiscountAmount")
    @Expose
    private double promoCodeDiscountAmount;
    @SerializedName("paymentFee")
    @Expose
    private double paymentFee = 0.00;
    @SerializedName("paymentSubType")
    @Expose
    private String paymentSubType;
    /**
     * The special offer numbers default to -1 and keep it when the key is absent. For example,
     * JSON without specialOfferTypeId makes getSpecialOfferTypeId return -1.
     */
    @SerializedName("specialOfferTypeId")
    @Expose
    private int specialOfferTypeId = -1;
    @SerializedName("specialOfferType")
    @Expose
    private String specialOfferType;
    @SerializedName("specialOfferDiscountPercent")
    @Expose
    private int specialOfferDiscountPercent = -1;
    @SerializedName("specialOfferDiscountAmount")
    @Expose
    private double specialOfferDiscountAmount = -1;
    @SerializedName("specialOfferItemName")
    @Expose
    private String specialOfferItemName;
    @SerializedName("specialOfferItemOptionName")
    @Expose
    private String specialOfferItemOptionName;
    @SerializedName("customizeOrder")
    @Expose
    private String customizeOrder;
    /**
     * Also -1 when the JSON leaves delay out.
     */
    @SerializedName("delay")
    @Expose
    private int delay = -1;
    /**
     * The Java name is paymentType, but it reads the JSON key "paidBy", the same key NewOrderInfo
     * writes. An absent key leaves 0.
     */
    @SerializedName("paidBy")
    @Expose
    private int paymentType = 0;

    /**
     * A local override for isCustomizeOrder(), null until setIsCustomizeOrder is called.
     */
    private Boolean isCustomizeOrder;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCustomizeOrder() {
        return customizeOrder;
    }

    public void setCustomizeOrder(String customizeOrder) {
        this.customizeOrder = customizeOrder;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Boolean getIsTakeaway() {
        return isTakeaway;
    }

    public void setIsTakeaway(Boolean isTakeaway) {
        this.isTakeaway = isTakeaway;
    }

    public Boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(Boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public String getDeliveryAddress1() {
        return deliveryAddress1;
    }

    public void setDeliveryAddress1(String deliveryAddress1) {
        this.deliveryAddress1 = deliveryAddress1;
    }

    public String getDeliveryAddress2() {
        return deliveryAddress2;
    }

    public void setDeliveryAddress2(String deliveryAddress2) {
        this.deliveryAddress2 = deliveryAddress2;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public Boolean getAsap() {
        return asap;
    }

    public void setAsap(Boolean asap) {
        this.asap = asap;
    }

    public double getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCodeCode) {
        this.promoCode = promoCodeCode;
    }

    public String getPromoCodeDiscountPercent() {
        return promoCodeDiscountPercent;
    }

    public void setPromoCodeDiscountPercent(String promoCodeDiscountPercent) {
        this.promoCodeDiscountPercent = promoCodeDiscountPercent;
    }

    public double getPromoCodeDiscountAmount() {
        return promoCodeDiscountAmount;
    }

    public void setPromoCodeDiscountAmount(double promoCodeDiscountAmount) {
        this.promoCodeDiscountAmount = promoCodeDiscountAmount;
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

    public String getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(String specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public int getSpecialOfferDiscountPercent() {
        return specialOfferDiscountPercent;
    }

    public void setSpecialOfferDiscountPercent(int specialOfferDiscountPercent) {
        this.specialOfferDiscountPercent = specialOfferDiscountPercent;
    }

    public double getSpecialOfferDiscountAmount() {
        return specialOfferDiscountAmount;
    }

    public void setSpecialOfferDiscountAmount(double specialOfferDiscountAmount) {
        this.specialOfferDiscountAmount = specialOfferDiscountAmount;
    }

    public String getSpecialOfferItemName() {
        return specialOfferItemName;
    }

    public void setSpecialOfferItemName(String specialOfferItemName) {
        this.specialOfferItemName = specialOfferItemName;
    }

    public String getSpecialOfferItemOptionName() {
        return specialOfferItemOptionName;
    }

    public void setSpecialOfferItemOptionName(String specialOfferItemOptionName) {
        this.specialOfferItemOptionName = specialOfferItemOptionName;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Passing null clears the override, so the result falls back to the customizeOrder text.
     */
    public void setIsCustomizeOrder(Boolean isCustomized) {
        this.isCustomizeOrder = isCustomized;
    }

    /**
     * A set override wins, even when it is false. Otherwise any non-empty text counts: null
     * override with "no onions" gives true, "" or null text gives false, and override false with
     * "no onions" gives false. Whitespace such as " " counts as non-empty.
     */
    public boolean isCustomizeOrder() {
        return isCustomizeOrder != null ? isCustomizeOrder :
                customizeOrder != null && !customizeOrder.equals("");
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
