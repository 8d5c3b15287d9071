/*
 * Carries update flags and a link from JSON; the key "forceUpdate" fills needForceUpdate.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class NeedUpdateBean(
    @SerializedName("needUpdate")
    var needUpdate:Boolean,
    @SerializedName("forceUpdate")
    var needForceUpdate:Boolean,
    @SerializedName("appLink")
    var appLink:String
    )
