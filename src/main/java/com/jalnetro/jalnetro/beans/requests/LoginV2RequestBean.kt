/*
 * Holds the JSON body for a login call, serialized by Gson.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class LoginV2RequestBean(
    @SerializedName("Email")
    val email: String,
    @SerializedName("Password")
    val password: String,
    @SerializedName("FamilyId")
    val familyId: Long
) {
    /**
     * Defaults to false until set, and is left out of the generated equals and copy.
     */
    @SerializedName("OptIn")

    var optIn: Boolean = false

    /**
     * Serialized under lowercase "name", unlike the capitalized constructor keys.
     */
    @SerializedName("name")
    var name: String =""

}
