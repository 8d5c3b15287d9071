/*
 * Holds the JSON body for a login through an external provider, with Gson writing each property
 * under the capitalized key in its @SerializedName.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
{
  "ExternalProvider": "string",
  "IdToken": "string",
  "FamilyId": 0,
  "OptIn": true
}
 */

data class ExternalLoginRequestBean(
    @SerializedName("IdToken")
    val idToken: String,
    @SerializedName("ExternalProvider")
    val externalProvider: String,
    @SerializedName("FamilyId")
    val familyId: Long
) {
    /**
     * Declared in the body, so it starts false, is set after construction, and is left out of the
     * data class's equals, hashCode and copy.
     */
    @Expose
    @SerializedName("OptIn")
    var optIn: Boolean = false
}
