package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
{"email":"string","name":"string","surname":"string","phone":"string","zipCode":"string","address":"string","address2":"string","optIn":true,"familyId":"string"}
 */
data class GuestUserBean(
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("surname")
    val surname: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("zipCode")
    val zipCode: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("address2")
    val floor: String,
    @SerializedName("optIn")
    val optIn: Boolean,
    @SerializedName("familyId")
    val familyId: String
)
