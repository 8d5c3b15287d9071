@file:JvmName("UtilExtensions")
@file:JvmMultifileClass

package com.jalnetro.jalnetro.other

import java.util.Calendar

fun currentTimeInMills(): Int {
    return Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 * 60 * 1000 +
            Calendar.getInstance()[Calendar.MINUTE] * 60 * 1000
}
