/*
 * Holds appearance settings for the app as strings, each mapped by Gson from the JSON key named in
 * its annotation.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that value null; some property
 * names differ from their keys, such as homeScreenLogo for homescreenLogo.
 */
data class AppCustomizationBean (
    @SerializedName("backgroundGradient1")
    var backgroundGradientFirst: String?,
    @SerializedName("backgroundGradient2")
    var backgroundGradientSecond: String?,
    @SerializedName("backgroundFilter")
    var backgroundFilter: String?,
    @SerializedName("backgroundImage")
    var backgroundImage: String?,
    @SerializedName("homescreenLogo")
    var homeScreenLogo: String?,
    @SerializedName("fontColor")
    var fontColor: String?,
    @SerializedName("offerBannerColor")
    var offerBannerColor: String?,
    @SerializedName("iconShape")
    var iconShape: String?
)
