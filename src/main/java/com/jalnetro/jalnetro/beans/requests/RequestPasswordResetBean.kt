package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
{
  "Email": "string",
  "CallingCode": 0,
  "ResetMode": 0,
  "FamilyId": "string"
}
 */
data class RequestPasswordResetBean(

    @SerializedName("Email")
    var email: String,
    @SerializedName("CallingCode")
    val callingCode: Int = 0,
    @SerializedName("ResetMode")
    val resetMode: Int = 0,
    @SerializedName("FamilyId")
     val familyId: String

)
