/*
 * Describes a delivery price reply that Gson fills by the SerializedName keys, nesting zip-code
 * and address results beside status and error fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryFamilyPriceBean {

    @SerializedName("result")
    @Expose
    var result: Boolean? = null
        /**
         * Private setters make these read-only to Kotlin callers, while Gson still writes the
         * fields through reflection.
         */
        private set

    /**
     * deliveryPriceMode alone keeps a public setter, so callers can overwrite it after parsing.
     */
    @SerializedName("DeliveryPriceMode")
    @Expose
    var deliveryPriceMode: Int? = null

    @SerializedName("error")
    @Expose
    var error: String? = null
        private set

    @SerializedName("errors")
    @Expose
    var errors = arrayOf<String>()

    @SerializedName("errorCode")
    @Expose
    var errorCode: Int? = null
        private set

    @SerializedName("ZipCodeResponse")
    @Expose
    var zipCodeResponse: CheckZipCodeBean? = null
        private set

    @SerializedName("AddressResponse")
    @Expose
    var addressResponse: DeliveryZoneRadiusBean.AddressResponse? = null
        private set


}
