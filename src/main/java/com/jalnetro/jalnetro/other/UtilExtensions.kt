/*
 * Returns the current time of day in milliseconds, truncated to whole minutes.
 */
@file:JvmName("UtilExtensions")

package com.jalnetro.jalnetro.other

import java.util.Calendar

fun currentTimeInMills(): Int {
    val calendar = Calendar.getInstance()
    return calendar[Calendar.HOUR_OF_DAY] * 60 * 60 * 1000 +
            calendar[Calendar.MINUTE] * 60 * 1000
}
