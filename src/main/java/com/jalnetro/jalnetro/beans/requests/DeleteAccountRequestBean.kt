package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
{
  "Password": "string"
}
 */
data class DeleteAccountRequestBean(
    @SerializedName("Password")
    val password: String
)
