/*
 * Holds the JSON reply to an order-creation request, read by Gson through the SerializedName keys,
 * pairing order identifiers with result and error details.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Identifiers and errorCode are nullable, so absent keys stay null; transactionId is typed Any to
 * accept whatever JSON value arrives.
 */
data class CreateOrderBean(
    @SerializedName("orderRequestId")
    var orderRequestId: Int?,


    @SerializedName("orderId")
    var orderId: Int?,

    @SerializedName("transactionId")
    var transactionId: Any?,

    @SerializedName("nonceFor3Ds")
    var nonceFor3Ds: String?,





    @SerializedName("result")
    var result: Boolean,

    @SerializedName("error")
    var error: String?,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),

    @SerializedName("errorCode")
    var errorCode: Int?


)
