/*
 * Wraps one client token string, empty by default when not supplied.
 */
package com.jalnetro.jalnetro.models

data class BraintreeClientToken(val clientToken: String = "")
