/*
 * Holds a JSON reply carrying a token from the capitalised key "Token", plus a result flag and
 * error details.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Gson creates instances without calling this constructor, so the empty errors default applies
 * only when Kotlin code builds one.
 */
data class VerifyPasswordResetResponseBean(
    @SerializedName("Token")
    var token : String,
    @SerializedName("result")
    var result : Boolean,
    @SerializedName("error")
    var error : String,
    @SerializedName("errors")
    var errors : Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode : Int
    )
