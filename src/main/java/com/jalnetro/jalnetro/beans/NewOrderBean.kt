/*
 * Builds the request body for an order, to be serialized with Gson. Every field carries @Expose
 * with a fixed JSON key, so a Gson set to exclude fields without @Expose still writes them all.
 * Apart from the item list, every field is either nullable or defaulted, and callers fill in what
 * the order needs after construction. With default Gson settings, fields left null are omitted
 * from the JSON. The init block runs on every construction and fills in the platform fields.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.models.Item
import com.jalnetro.jalnetro.other.Util

/**
 * Only items is a constructor property, so the generated equals, hashCode, toString and copy cover
 * only the item list and ignore every body field.
 */
data class NewOrderBean(@Expose @SerializedName("items") var items: ArrayList<Item>) {

    /**
     * Non-null with a default of 0, so type is always written, even when a caller never sets it;
     * orderId below works the same way.
     */
    @Expose @SerializedName("type") var type: Int = 0
    @Expose @SerializedName("amount") var amount: String? = null
    @Expose @SerializedName("paidBy") var paidBy: Int? = null
    @Expose @SerializedName("paymentTypeId") var paymentTypeId: Int? = null
    @Expose @SerializedName("paymentFee") var paymentFee: Double? = null
    @Expose @SerializedName("orderId") var orderId: Int = 0
    @Expose @SerializedName("isDelivery") var isDelivery: Boolean? = null
    @Expose @SerializedName("isTakeaway") var isTakeaway: Boolean? = null
    @Expose @SerializedName("deliveryAmount") var deliveryAmount: Double? = null
    @Expose @SerializedName("deliveryAddress1") var deliveryAddress1: String? = null
    @Expose @SerializedName("deliveryAddress2") var deliveryAddress2: String? = null
    @Expose @SerializedName("deliveryPhone") var deliveryPhone: String? = null
    @Expose @SerializedName("restaurantId") var restaurantId: Long? = null
    @Expose @SerializedName("specialOfferId") var specialOfferId: Long? = null
    @Expose @SerializedName("specialOfferItemId") var specialOfferItemId: Int? = null
    @Expose @SerializedName("specialOfferOptionId") var specialOfferOptionId: Int? = null
    @Expose @SerializedName("promoCodeId") var promoCodeId: Long? = null
    @Expose @SerializedName("promoCodeDiscountAmount") var promoCodeDiscountAmount: Float? = null
    @Expose @SerializedName("cvv") var cvv: String? = null
    @Expose @SerializedName("deviceData") var deviceData: String? = null
    @Expose @SerializedName("paymentMethodNonce") var paymentMethodNonce: String? = null
    @Expose @SerializedName("paymentMethodToken") var paymentMethodToken: String? = null
    @Expose @SerializedName("specialOfferDiscount") var specialOfferDiscount: Int? = null
    @Expose @SerializedName("mobilePayTransactionId") var mobilePayTransactionId: String? = null
    @Expose @SerializedName("mobilePayOrderId") var mobilePayOrderId: String? = null
    @Expose @SerializedName("mobilePaySignature") var mobilePaySignature: String? = null
    @Expose @SerializedName("paymentSubType") var paymentSubType: String? = null
    @Expose @SerializedName("checksum") var checksum: String? = null
    @Expose @SerializedName("asap") var asap: Boolean? = null
    @Expose @SerializedName("pickupTime") var pickupTime: String? = null
    @Expose @SerializedName("table") var table: Int? = null
    @Expose @SerializedName("customizeOrder") var customizeOrder: String? = null
    @Expose @SerializedName("isThreeDs") var isThreeDs: Boolean? = null

    /**
     * These initializers run before the init block because it comes after them in the class. The
     * init block therefore replaces 0 and the empty string on every new instance.
     */
    @Expose @SerializedName("platform") var platform: Int = 0
    @Expose @SerializedName("platformInfo") var platformInfo: String = ""

    init {
        platform = 1
        platformInfo = Util.getDevInfo().toString()
    }
}
