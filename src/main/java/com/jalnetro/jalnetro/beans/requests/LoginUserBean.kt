/*
 * Carries login or sign-up fields as JSON, with Gson writing each property under the lowercase key
 * in its @SerializedName.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
{"email":"string","password":"string","passwordDecode":"string","name":"string","familyId":0,"fb_firstname":"string","fb_lastname":"string"}

 */
data class LoginUserBean(

    @SerializedName("email")
    var email: String,
    @SerializedName("password")
    var password: String,
    @SerializedName("passwordDecode")
    var passwordDecode: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("familyId")
    var familyId: Int

) {
    /**
     * As a body property it defaults to empty, is assigned after construction and is left out of
     * the generated equals and copy.
     */
    @SerializedName("fb_firstname")
    var fbFirstName: String = ""

    /**
     * An unset value is sent as an empty string under "fb_lastname" rather than left out of the
     * JSON.
     */
    @SerializedName("fb_lastname")
    var fbLastName: String = ""
}
