/*
 * Holds a JSON reply with a result flag, error text, an error list and an error code.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class RequestAccountDeletionPassResponseBean(
    @SerializedName("result")
    var result : Boolean,
    @SerializedName("error")
    var error : String,
    @SerializedName("errors")
    var errors : Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode : Int
    )
