/*
 * Holds every field of an order submission as a Gson-mapped bean. Each field's @SerializedName
 * gives its JSON key, and the plain getters and setters copy values in and out with no checks or
 * conversion. It implements Serializable, so an instance can be passed whole where Java
 * serialization is used. For that to succeed, the Item objects in its list must be serializable
 * too. Amounts are doubles except promoCodeDiscountAmount, which is a float.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewOrderInfo implements Serializable {

    /**
     * An int here, while restaurantId and promoCodeId are long, so this field cannot hold ids
     * above 2147483647.
     */
    @SerializedName("orderId")
    private int orderId;

    @SerializedName("restaurantId")
    private long restaurantId;

    /**
     * Null until setItems is called. Gson leaves null fields out of the JSON by default, so an
     * unset list produces no "items" key.
     */
    @SerializedName("items")
    private List<Item> items;

    /**
     * Carried as an opaque string; nothing in this class computes or checks it.
     */
    @SerializedName("checksum")
    private String checksum;

    /**
     * Primitive fields start at 0 or false and are always written by Gson, so an unset type goes
     * out as 0 rather than being omitted.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("customizeOrder")
    private String customizeOrder;

    @SerializedName("pickupTime")
    private String pickupTime;

    /**
     * The JSON key keeps the "is" prefix. Gson reads fields directly, not accessors, so the
     * doubled "isIs" getter names do not affect the key.
     */
    @SerializedName("isTakeaway")
    private boolean isTakeaway;

    @SerializedName("isDelivery")
    private boolean isDelivery;

    @SerializedName("paymentTypeId")
    private int paymentTypeId;

    @SerializedName("deliveryAmount")
    private double deliveryAmount;

    @SerializedName("deliveryPhone")
    private String deliveryPhone;

    @SerializedName("deliveryAddress1")
    private String deliveryAddress1;

    @SerializedName("deliveryAddress2")
    private String deliveryAddress2;

    /**
     * amount and deliveryAmount are passed through exactly as set; this class never adds delivery,
     * fees or discounts into amount.
     */
    @SerializedName("amount")
    private double amount;

    /**
     * cvv, paymentMethodToken, paymentMethodNonce and deviceData are plain strings. None is
     * transient, so each goes into both the JSON and Java serialization like any other field.
     */
    @SerializedName("cvv")
    private String cvv;

    @SerializedName("paymentMethodToken")
    private String paymentMethodToken;

    @SerializedName("paymentMethodNonce")
    private String paymentMethodNonce;

    @SerializedName("deviceData")
    private String deviceData;

    @SerializedName("asap")
    private boolean asap;

    @SerializedName("isThreeDs")
    private boolean isThreeDs;

    @SerializedName("promoCodeId")
    private long promoCodeId;

    /**
     * A float, unlike the double amounts, so the value is kept to only about 7 significant digits.
     */
    @SerializedName("promoCodeDiscountAmount")
    private float promoCodeDiscountAmount;

    /**
     * A boxed Long, so it stays null and Gson omits its key until the setter runs. After that,
     * autoboxing the primitive argument leaves it non-null.
     */
    @SerializedName("specialOfferId")
    private Long specialOfferId;

    @SerializedName("paymentFee")
    private double paymentFee;

    @SerializedName("paymentSubType")
    private String paymentSubType;

    @SerializedName("platformInfo")
    private String platformInfo;

    @SerializedName("paidBy")
    private int paidBy;

    /**
     * table, platform and paidBy are plain ints with no range check.
     */
    @SerializedName("table")
    private int table;

    @SerializedName("platform")
    private int platform;

    /**
     * mobilePaySignature, mobilePayOrderId and mobilePayTransactionId are strings passed through
     * untouched.
     */
    @SerializedName("mobilePaySignature")
    private String mobilePaySignature;

    @SerializedName("mobilePayOrderId")
    private String mobilePayOrderId;

    @SerializedName("mobilePayTransactionId")
    private String mobilePayTransactionId;

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(int paidBy) {
        this.paidBy = paidBy;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getMobilePaySignature() {
        return mobilePaySignature;
    }

    public void setMobilePaySignature(String mobilePaySignature) {
        this.mobilePaySignature = mobilePaySignature;
    }

    public String getMobilePayOrderId() {
        return mobilePayOrderId;
    }

    public void setMobilePayOrderId(String mobilePayOrderId) {
        this.mobilePayOrderId = mobilePayOrderId;
    }

    public String getMobilePayTransactionId() {
        return mobilePayTransactionId;
    }

    public void setMobilePayTransactionId(String mobilePayTransactionId) {
        this.mobilePayTransactionId = mobilePayTransactionId;
    }

    public String getPlatformInfo() {
        return platformInfo;
    }

    public void setPlatformInfo(String platformInfo) {
        this.platformInfo = platformInfo;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCustomizeOrder() {
        return customizeOrder;
    }

    public void setCustomizeOrder(String customizeOrder) {
        this.customizeOrder = customizeOrder;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isIsTakeaway() {
        return isTakeaway;
    }

    public void setIsTakeaway(boolean isTakeaway) {
        this.isTakeaway = isTakeaway;
    }

    public boolean isIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public double getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    public void setPaymentMethodNonce(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public boolean isAsap() {
        return asap;
    }

    public void setAsap(boolean asap) {
        this.asap = asap;
    }

    public boolean isIsThreeDs() {
        return isThreeDs;
    }

    public void setIsThreeDs(boolean isThreeDs) {
        this.isThreeDs = isThreeDs;
    }

    public long getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(long promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public float getPromoCodeDiscountAmount() {
        return promoCodeDiscountAmount;
    }

    public void setPromoCodeDiscountAmount(float promoCodeDiscountAmount) {
        this.promoCodeDiscountAmount = promoCodeDiscountAmount;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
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

    /**
     * The only way this class assigns specialOfferId outside of Gson.
     */
    public void setSpecialOfferId(long specialOfferId) { this.specialOfferId = specialOfferId; }
}
