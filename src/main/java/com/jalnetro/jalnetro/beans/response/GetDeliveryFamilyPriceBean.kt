/*
 * Wraps a restaurant's delivery price reply: its id, a nested DeliveryFamilyPriceBean and
 * top-level result and error fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key DeliveryPriceReponse must match the server exactly; changing it stops the nested
 * object being read.
 */
data class GetDeliveryFamilyPriceBean

    (
    @SerializedName("RestaurantId")
    @Expose
    var restaurantId: Long,

    @SerializedName("DeliveryPriceReponse")
    @Expose
    var deliveryPriceResponse: DeliveryFamilyPriceBean,

    @SerializedName("result")
    var result: Boolean,

    @SerializedName("error")
    var error: String?,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),

    @SerializedName("errorCode")
    var errorCode: Int)
