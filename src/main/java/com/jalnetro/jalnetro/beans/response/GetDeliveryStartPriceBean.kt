/*
 * Holds a single price read from the JSON response key "price".
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetDeliveryStartPriceBean(
    @Expose
    @SerializedName("price")
    var price : Float
    )
