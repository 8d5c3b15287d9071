/*
 * Immutable offer record; implementing Serializable lets instances go through Java object
 * serialization streams.
 */
package com.jalnetro.jalnetro.models

import java.io.Serializable

data class SpecialOffer(val specialOfferId: Long,
                        val discountPercent: Int,
                        val offerType: String,
                        val offerTypeId: Long,
                        val minimumAmount: Int) : Serializable
