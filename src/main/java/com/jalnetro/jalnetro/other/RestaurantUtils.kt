/*
 * Top-level helpers that decide, from a RestaurantBean and a time of day in milliseconds since
 * midnight, whether collection or delivery is open now, opens later today (pre-order) or is
 * closed, and turn those answers into display strings. Most checks go through isOpenToday, which
 * combines the vacation test, a null result from the bean's checkOpenCloseRestaurant, and a match
 * between the current weekday index and openDayIndex. The status builders call getTimeNowMils
 * themselves and test vacation first, then closed, then pre-order, so the order of those branches
 * picks the message. Weekday indices run from Monday 0 to Sunday 6 and index openTime directly.
 */
@file:JvmName("RestaurantUtils")

package com.jalnetro.jalnetro.other

import android.content.Context
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import java.util.Calendar
import org.jetbrains.annotations.Contract

/**
 * A null bean, or both mode flags false, gives false; otherwise each mode that is set is checked
 * with its own open-later test. For example, takeaway with pickup 08:00 (28,800,000) and opening
 * 11:00 (39,600,000) returns true when checkOpenCloseRestaurant is null.
 */
@Contract("_, false, false -> false")
fun isPreOrder(
    restaurantBean: RestaurantBean?,
    context: Context,
    orderPickupTimeMillis: Int,
    isTakeaway: Boolean,
    isDelivery: Boolean
): Boolean {
    return if (restaurantBean != null) {
        (isTakeaway && checkIsTakeAwayOpenLater(
            restaurantBean,
            context,
            orderPickupTimeMillis
        )) || (isDelivery && checkIsDeliveryOpenLater(
            restaurantBean,
            context,
            orderPickupTimeMillis
        ))
    } else {
        false
    }
}

/**
 * True when checkOpenCloseRestaurant is null, today's from and to differ, and the pickup time is
 * before today's opening; equal from and to values give false. With isNeedCheckPrevDay the pickup
 * must also be after yesterday's closing time, so with yesterday open until 01:00 and today from
 * 11:00, a pickup at 00:30 gives false and one at 09:00 gives true.
 */
fun checkIsTakeAwayOpenLater(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int): Boolean {
    return if (restaurantBean != null) {
        if (restaurantBean.isNeedCheckPrevDay) {
            restaurantBean.checkOpenCloseRestaurant(
                context,
                orderPickupTimeMillis
            ) == null
                    && (restaurantBean.todayOpenHoursFromInMills() != restaurantBean.todayOpenHourToInMills()
                    && orderPickupTimeMillis > restaurantBean.yesterdayOpenHourToMillis()
                    && orderPickupTimeMillis < restaurantBean.todayOpenHoursFromInMills())
        } else {
            restaurantBean.checkOpenCloseRestaurant(
                context,
                orderPickupTimeMillis
            ) == null
                    && (restaurantBean.todayOpenHoursFromInMills() != restaurantBean.todayOpenHourToInMills()
                    && orderPickupTimeMillis < restaurantBean.todayOpenHoursFromInMills())
        }
    } else {
        false
    }
}

/**
 * Delivery counterpart that uses deliveryTimeFromInt and deliveryTimeToInt instead of opening
 * hours, also requires isCanDelivery, and has no previous-day window.
 */
fun checkIsDeliveryOpenLater(
    restaurantBean: RestaurantBean?,
    context: Context,
    orderPickupTimeMillis: Int
) = restaurantBean != null
        && restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMillis) == null
        && restaurantBean.isCanDelivery
        && restaurantBean.deliveryTimeFromInt != restaurantBean.deliveryTimeToInt
        && orderPickupTimeMillis < restaurantBean.deliveryTimeFromInt

fun isDeliveryAvailableNow(
    restaurantBean: RestaurantBean?,
    context: Context,
    orderPickupTimeMillis: Int
): Boolean {

    // Unlike collection, availability here rests on isDeliveryTimeValid returning null rather than
    // on isOpenToday; a null bean gives false.
    return restaurantBean?.run {
        isCanDelivery && isDeliveryTimeValid(orderPickupTimeMillis, context) == null
    } ?: false
}

/**
 * True if at least one deliveryTimeTable entry is not closed; a null bean or an empty table gives
 * false.
 */
fun isDeliveryPossibleInSomeDay(restaurantBean: RestaurantBean?): Boolean {
    if (restaurantBean != null && restaurantBean.deliveryTimeTable.size > 0) {
        for (i in restaurantBean.deliveryTimeTable.indices) {
            if (!restaurantBean.deliveryTimeTable[i].isClosed) {
                return true
            }
        }
    }
    return false
}

fun isCollectionAvailableNow(
    restaurantBean: RestaurantBean?,
    context: Context,
    orderPickupTimeMillis: Int
): Boolean {
    return restaurantBean?.run {
        isCanTakeaway && isOpenToday(this, context, orderPickupTimeMillis)
    } ?: false
}

/**
 * The negation of isOpenToday, except that a null bean counts as closed and returns true.
 */
fun isRestaurantClosed(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMills: Int): Boolean {
    return restaurantBean?.run { !isOpenToday(this, context, orderPickupTimeMills) } ?: true
}

/**
 * Compares the day against openDayIndex only, with no time-of-day check.
 */
fun isOpenedOn(restaurantBean: RestaurantBean?, dayIndex: Int): Boolean {
    return if (restaurantBean != null) {
        dayIndex == restaurantBean.openDayIndex()
    } else {
        false
    }
}

/**
 * All four must hold: no temporary closing entries, a null checkOpenCloseRestaurant, the bean's
 * current day equal to openDayIndex, and the pickup before today's closing time. Opening time is
 * not tested, so an early pickup still counts as open today; pre-order is detected separately.
 */
fun isOpenToday(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMills: Int): Boolean {
    return if (restaurantBean != null) {
        (!isRestaurantOnVacation(restaurantBean)
                && restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMills) == null
                && restaurantBean.indexCurrentDay() == restaurantBean.openDayIndex()
                && orderPickupTimeMills < restaurantBean.todayOpenHourToInMills())
    } else {
        false
    }
}

/**
 * Uses the current clock time as the pickup time.
 */
fun isOpenNow(restaurantBean: RestaurantBean?, context: Context) = isOpenToday(restaurantBean, context, getTimeNowMils())

// Current time of day in milliseconds, at minute precision
fun getTimeNowMils(): Int {
    val calendar = Calendar.getInstance()
    // Seconds are dropped, so 14:35:50 gives 14 × 3,600,000 + 35 × 60,000 = 52,500,000.
    return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
            calendar.get(Calendar.MINUTE) * 60 * 1000
}

fun isRestaurantOnVacation(restaurantBean: RestaurantBean?): Boolean {
    return if (restaurantBean != null) {
        // Any entry in temporaryClosing counts as vacation; the dates it holds are not compared
        // with today.
        restaurantBean.temporaryClosing != null && restaurantBean.temporaryClosing.size != 0
    } else {
        false
    }
}

/**
 * A null bean gives an empty string. When closed, a reopening tomorrow shows tomorrow's opening
 * hour, and any other reopening day shows the weekday name from Util.daysOfWeek at openDayIndex.
 * Pre-order shows today's opening time; otherwise today's from - to range is shown.
 */
fun getOpeningStatus(restaurantBean: RestaurantBean?, context: Context): String {
    val strBuilder = StringBuilder()
    if (restaurantBean != null) {
        if (isRestaurantOnVacation(restaurantBean)) {
            strBuilder.append(context.getString(R.string.on_vacation) + " " +
                    context.getString(R.string.open_again_on, getRestaurantOpenDateString(restaurantBean)))
        } else if (isRestaurantClosed(restaurantBean, context, getTimeNowMils())) {
            if (restaurantBean.openDayIndex() == indexTomorrowDay()) {
                strBuilder.append(context.getString(R.string.closed) + " " +
                        context.getString(
                            R.string.visit_us_tomorrow,
                            Util.millisTimeToStr(restaurantBean.openTime[indexTomorrowDay()].openHourFrom)
                        ))
            } else {
                strBuilder.append(context.getString(R.string.closed) + " " +
                        context.getString(
                            R.string.open_again_on,
                            Util.daysOfWeek(context)[restaurantBean.openDayIndex()]
                        ))
            }
        } else if (checkIsTakeAwayOpenLater(restaurantBean, context, getTimeNowMils())) {
            strBuilder.append(
                context.getString(R.string.pre_order) +
                        ". " + context.getString(
                    R.string.open_from,
                    restaurantBean.openTime[indexCurrentDay()].openHourFromString
                )
            )
        } else {
            strBuilder.append(
                restaurantBean.openTime[indexCurrentDay()].openHourFromString
                        + " - " + restaurantBean.openTime[indexCurrentDay()].openHourToString
            )
        }
    }
    return strBuilder.toString()
}

/**
 * Same branch order as getOpeningStatus, but with the we_open_again_on wording and no pre-order
 * branch, so a restaurant that opens later today shows its plain hours.
 */
fun getInfoBannerStatus(restaurantBean: RestaurantBean?, context: Context): String {
    val strBuilder = StringBuilder()
    if (restaurantBean != null) {
        if (isRestaurantOnVacation(restaurantBean)) {
            strBuilder.append(context.getString(R.string.on_vacation) + " " +
                    context.getString(R.string.we_open_again_on, getRestaurantOpenDateString(restaurantBean)))
        } else if (isRestaurantClosed(restaurantBean, context, getTimeNowMils())) {
            if (restaurantBean.openDayIndex() == indexTomorrowDay()) {
                strBuilder.append(context.getString(R.string.closed) + " " +
                        context.getString(
                            R.string.visit_us_tomorrow,
                            Util.millisTimeToStr(restaurantBean.openTime[indexTomorrowDay()].openHourFrom)
                        ))
            } else {
                strBuilder.append(context.getString(R.string.closed) + " " +
                        context.getString(
                            R.string.we_open_again_on,
                            Util.daysOfWeek(context)[restaurantBean.openDayIndex()]
                        ))
            }
        } else {
            strBuilder.append(
                restaurantBean.openTime[indexCurrentDay()].openHourFromString
                        + " - " + restaurantBean.openTime[indexCurrentDay()].openHourToString
            )
        }
    }
    return strBuilder.toString()
}

private fun getRestaurantOpenDateString(restaurantBean: RestaurantBean): String {
    // Reads only the first temporaryClosing entry; both callers reach this only after
    // isRestaurantOnVacation found the list non-empty.
    return Util.parseDateToString(restaurantBean.temporaryClosing[0].closedToLong)
}

/**
 * Returns "" for a null bean, null when no threshold applies, and otherwise the threshold as text.
 * A non-empty specialOffers list takes priority: only its first item is read and only the
 * FreeDelivery type counts, so any other first offer yields null even when freeDeliveryAmount is
 * set. Otherwise a freeDeliveryAmount of 12.9 becomes "12" because toInt truncates.
 */
fun getFreeDeliveryStatus(restaurantBean: RestaurantBean?): String? {
    var delAmount: Int? = null
    if (restaurantBean != null) {
        if (restaurantBean.specialOffers != null && restaurantBean.specialOffers.size > 0) {
            val specialOffer = restaurantBean.specialOffers[0]
            if (specialOffer != null && specialOffer.offerType == "FreeDelivery")
                delAmount = specialOffer.minimumAmount
        } else if (restaurantBean.freeDeliveryAmount != 0f) {
            delAmount = restaurantBean.freeDeliveryAmount.toInt()
        }
    } else {
        return ""
    }

    return delAmount?.toString()
}

fun getErrorMsgIfCollectionUnavailable(
    restaurantBean: RestaurantBean?,
    context: Context?,
    orderPickupTimeMillis: Int
): String? {
    // Both messages report delivery as closed; which one is picked depends on whether collection
    // is still available at the pickup time, and a null context or bean gives null.
    if (context != null && restaurantBean != null) {
        return if (restaurantBean.isCanTakeaway && isCollectionAvailableNow(
                restaurantBean,
                context,
                orderPickupTimeMillis
            )
        ) {
            context.getString(R.string.new_order_dialog_delivery_close)
        } else {
            context.getString(R.string.new_order_dialog_delivery_close_and_takeaway_unavailable)
        }
    }
    return null
}

// Day index with Monday as 0 and Sunday as 6
fun indexCurrentDay(): Int {
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7 and MONDAY is 2, so Monday gives 0 and Sunday
    // gives -1, which is wrapped to 6.
    var day = Calendar.getInstance()[Calendar.DAY_OF_WEEK] - Calendar.MONDAY
    if (day < 0) day += 7
    return day
}

/**
 * Formats the bean's single delivery window, which is the same for every day.
 */
fun getDeliveryHours(restaurantBean: RestaurantBean?): String {
    return if (restaurantBean != null) {
        Util.millisTimeToStr(restaurantBean.deliveryTimeFromInt) +
        " - " +
        Util.millisTimeToStr(restaurantBean.deliveryTimeToInt)
    } else {
        ""
    }
}

fun getTakeawayHours(restaurantBean: RestaurantBean?): String {
    return if (restaurantBean != null) {
        restaurantBean.openTime[indexCurrentDay()].openHourFromString +
        " - " +
        restaurantBean.openTime[indexCurrentDay()].openHourToString
    } else {
        ""
    }
}

fun indexTomorrowDay(): Int {
    var day = indexCurrentDay() + 1
    // Sunday (6) wraps to Monday (0).
    if (day > 6) day = 0
    return day
}

fun isGermanRestaurant(restaurantBean: RestaurantBean?): Boolean {
    return if (restaurantBean != null) {
        // Both the country code and countryId must match.
        restaurantBean.country.code == "DE" &&
        restaurantBean.countryId == 10
    } else {
        false
    }
}
