/*
 * Mutable order payload; every field but isThreeDs and deviceData may be null.
 */
package com.jalnetro.jalnetro.models

data class CreditCardOrder(var cvv: String?,
                           var paymentMethodToken: String?,
                           var paymentMethodNonce: String?,
                           var isThreeDs: Boolean,
                           var deviceData: String)
