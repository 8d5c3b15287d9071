/*
 * Carries the fields of a password-reset verification request, with Gson writing each property
 * under the capitalized key in its annotation.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * Only callingCode and resetMode may be omitted, defaulting to 0; every other field is a required
 * non-null string.
 */
data class VerifyPasswordResetRequestBean(

    @SerializedName("Email")
    var email: String,
    @SerializedName("CallingCode")
    val callingCode: Int = 0,
    @SerializedName("ResetMode")
    val resetMode: Int = 0,
    @SerializedName("FamilyId")
    var familyId: String,
    @SerializedName("ConfirmationToken")
    var confirmationToken: String,
    @SerializedName("NewPassword")
    var newPassword: String,
    @SerializedName("VerifyPassword")
    var verifyPassword: String
)
