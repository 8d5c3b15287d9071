/*
 * Carries card details from a server reply (masked number, expiry, token, issuing country and card
 * type) plus result and error fields, mapped from JSON by Gson via SerializedName keys.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * The card fields are nullable, while result, error and errorCode are declared non-null.
 */
data class CreditCardBean
    (
    @SerializedName("maskedNumber")
    var maskedNumber: String?,

    @SerializedName("expDate")
    var expDate: String?,

    @SerializedName("token")
    var token: String?,

    @SerializedName("countryOfIssuance")
    var countryOfIssuance: String?,

    @SerializedName("cardType")
    var cardType: String?,


    @SerializedName("result")
    var result: Boolean,

    @SerializedName("error")
    var error: String,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),

    @SerializedName("errorCode")
    var errorCode: Int)
