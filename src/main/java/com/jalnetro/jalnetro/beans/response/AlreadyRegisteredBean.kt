/*
 * Wraps one boolean flag parsed by Gson.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the annotation's key exactly as spelled, not the property name.
 */
data class AlreadyRegisteredBean(
    @SerializedName("alreadyRegistrered")
    var alreadyRegistered : Boolean
)
