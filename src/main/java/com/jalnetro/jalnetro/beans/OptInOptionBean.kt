/*
 * Holds the sms, marketing push and email opt-in flags, each false unless given, under fixed Gson
 * keys.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptInOptionBean (

    @Expose @SerializedName("sms") val sms: Boolean = false,
    @Expose @SerializedName("marketingPush") val marketingPush: Boolean = false,
    @Expose @SerializedName("email") val email: Boolean = false
)
