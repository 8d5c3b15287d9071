/*
 * Sorts one group of restaurants by whether they can deliver now, can deliver on some day, or
 * allow collection now, and derives group-wide summaries from those lists. restaurantSorting must
 * run first: it fills the three lists and sets allRestaurants and contextF, which the getters
 * read, and reading contextF before that throws. Each getter recomputes on every read. Clock-based
 * getters take the time of day from currentTimeMillsNow and the weekday from indexCurrentDay, and
 * the returned time strings come from Util.millisTimeToStr.
 */
package com.jalnetro.jalnetro.other

import android.content.Context
import com.jalnetro.jalnetro.beans.RestaurantBean
import java.util.ArrayList
import java.util.Calendar

class FamilyUtils {

    /**
     * Filled only by restaurantSorting with restaurants for which isDeliveryAvailableNow held at
     * the time passed there.
     */
    var possibleToDeliveryNow: ArrayList<RestaurantBean> = ArrayList()
    var possibleToDelivery: ArrayList<RestaurantBean> = ArrayList()
    var possibleToCollectionNow: ArrayList<RestaurantBean> = ArrayList()
    var allRestaurants: ArrayList<RestaurantBean> = ArrayList()
    /**
     * Set by restaurantSorting and passed to the availability checks and to Util.daysOfWeek.
     */
    lateinit var contextF : Context

    /**
     * time is expected in the same milliseconds-since-midnight unit that currentTimeMillsNow
     * returns. One restaurant can land in several lists.
     */
    fun restaurantSorting(restaurants: ArrayList<RestaurantBean>, context: Context, time: Int) {
        allRestaurants = restaurants
        contextF = context
        for (restaurantBean in restaurants) {

            if (isDeliveryAvailableNow(restaurantBean, context, time))
                possibleToDeliveryNow.add(restaurantBean)

            if (restaurantBean.isCanDelivery || isDeliveryPossibleInSomeDay(restaurantBean))
                possibleToDelivery.add(restaurantBean)

            if (isCollectionAvailableNow(restaurantBean, context, time))
                possibleToCollectionNow.add(restaurantBean)
        }
    }

    /**
     * Integer mean that truncates: delivery times 30 and 45 give 75 / 2 = 37. An empty
     * possibleToDeliveryNow divides by zero and throws ArithmeticException, so read this only when
     * isHasDeliveryRestaurants is true.
     */
    val approxDeliveryTime: Int
        get() {
            var approxTime = 0
            for (restaurantBean in possibleToDeliveryNow)
                approxTime += restaurantBean.deliveryTime
            return approxTime / possibleToDeliveryNow.size
        }
    /**
     * Same truncating mean over takeAwayTime; it throws on an empty list unless
     * isHasTakeawayRestaurants is true.
     */
    val approxCollectionTime: Int
        get() {
            var approxTime = 0
            for (restaurantBean in possibleToCollectionNow)
                approxTime += restaurantBean.takeAwayTime
            return approxTime / possibleToCollectionNow.size
        }

    val isHasDeliveryRestaurants: Boolean
        get() = possibleToDeliveryNow.isNotEmpty()

    val isHasTakeawayRestaurants: Boolean
        get() = possibleToCollectionNow.isNotEmpty()

    /**
     * Taken from the first restaurant only; empty string for an empty group.
     */
    val familyCurrency: String
        get() = if (allRestaurants.isNotEmpty()) allRestaurants[0].currency else ""

    val isDanishFamily: Boolean
        get() = if (allRestaurants.isNotEmpty()) allRestaurants[0].isDanishRestaurant else false

    /**
     * Same test that fills possibleToDelivery, but rerun over allRestaurants and stopping at the
     * first match.
     */
    val isDeliveryAvailable: Boolean
        get() {
            for(restaurantBean in allRestaurants) {
                if(restaurantBean.isCanDelivery||isDeliveryPossibleInSomeDay(restaurantBean))
                    return true
            }
            return false
        }

    /**
     * Uses the current clock, not the time given to restaurantSorting, so it can disagree with
     * possibleToCollectionNow.
     */
    val isTakeawayAvailable: Boolean
        get() {
            for(restaurantBean in allRestaurants) {
                if(isCollectionAvailableNow(restaurantBean,contextF,currentTimeMillsNow))
                    return true
            }
            return false
        }

    // Milliseconds elapsed since midnight (hours and minutes only)
    val currentTimeMillsNow: Int
                get() {
                    val mCalendar = Calendar.getInstance()
                    // Example: 14:30 gives 14 * 3,600,000 + 30 * 60,000 = 52,200,000.
                    val hour = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                    val min = mCalendar.get(Calendar.MINUTE) * 60 * 1000
                    return hour + min
                }

    // Day index with Monday = 0 ... Sunday = 6
    private val indexCurrentDay: Int
        get() {
            // Calendar numbers Sunday as 1 and Monday as 2, so Monday gives 0 and Sunday gives -1,
            // which wraps to 6.
            var day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY
            if (day < 0)
                day += 7
            return day
        }

    fun indexTomorrowDay(): Int {
            var tomorrow = indexCurrentDay + 1
            if (tomorrow > 6) {
                tomorrow = 0
            }
            return tomorrow
        }

    fun indexPrevDay(): Int {
            var day = indexCurrentDay - 1
            if (day < 0)
                day = 6
            return day
        }

    /**
     * Earliest openHourFrom in tomorrow's openTime entry among restaurants open tomorrow. If none
     * opens, minimalTime stays 0 and that value is formatted.
     */
    val minimalTimeString: String
        get() {
            val allOpeningRestaurants: ArrayList<RestaurantBean> = ArrayList()
            var minimalTime = 0

            for (rest in allRestaurants) {
                if (isOpenedOn(rest, indexTomorrowDay()))
                    allOpeningRestaurants.add(rest)
            }

            if (allOpeningRestaurants.isNotEmpty()) {
                minimalTime = allOpeningRestaurants[0].openTime[indexTomorrowDay()].openHourFrom
                for (rest in allOpeningRestaurants) {
                    if (rest.openTime[indexTomorrowDay()].openHourFrom < minimalTime) {
                        minimalTime = rest.openTime[indexTomorrowDay()].openHourFrom
                    }
                }
            }
            return Util.millisTimeToStr(minimalTime)
        }

    fun checkThatSomeRestaurantOpenToday(): Boolean {

        for (rests in allRestaurants) {
            if (rests.openDayIndex() == indexCurrentDay)
                return true
        }
        return false
    }

    /**
     * Tries today (i = 0) and then the next six days. From Saturday (5), i = 2 gives (5 + 2) % 7 =
     * 0, which is Monday. The vacation test does not depend on the day, so if every restaurant is
     * on vacation this returns -1.
     */
    val nextOpenDayIndex: Int
        get() {
            for (i in 0..6) {
                val day = (indexCurrentDay + i) % 7
                val hasOpenRestaurant = allRestaurants.any { isOpenedOn(it, day) }
                if (hasOpenRestaurant && !isAllRestaurantOnVacation)
                    return day
            }
            return -1
        }

    val nextOpenDayString: String
    get() = if (nextOpenDayIndex != -1) Util.daysOfWeek(contextF)[nextOpenDayIndex] else ""

    /**
     * Gives true for an empty group because the loop never runs.
     */
    val isAllRestaurantOnVacation: Boolean
    get() {
        for(rests in allRestaurants) {
            if(!isRestaurantOnVacation(rests))
                return false
        }
        return true
    }

    val isCollectionPreOrder: Boolean
    get() {
        // Reading the clock once means every restaurant is compared against the same instant.
        val currentTime = currentTimeMillsNow
        if(possibleToCollectionNow.size > 0) {
            for (restaurantBean in possibleToCollectionNow) {
                if (!checkIsTakeAwayOpenLater(restaurantBean, contextF, currentTime))
                    return false
            }
            return true
        }else
            return true
    }

    val minimalCollectionTime: String
        get() {
            val currentTime = currentTimeMillsNow
            return if(possibleToCollectionNow.size > 0) {
                // The first entry seeds the minimum even if it fails the open-later check. Only
                // entries that pass the check can replace it with a smaller value.
                var minTimeMils = possibleToCollectionNow[0].todayOpenHoursFromInMills()
                for (restaurantBean in possibleToCollectionNow) {
                    if(checkIsTakeAwayOpenLater(restaurantBean,contextF,currentTime)) {
                        if (restaurantBean.todayOpenHoursFromInMills() < minTimeMils)
                            minTimeMils = restaurantBean.todayOpenHoursFromInMills()
                    }
                }
                Util.millisTimeToStr(minTimeMils)
            }else ""
        }

    val minimalDeliveryTime: String
        get() {
            val currentTime = currentTimeMillsNow
            return if(possibleToDeliveryNow.size > 0) {
                // Same seeding as minimalCollectionTime, but using deliveryTimeFromInt.
                var minTimeMils = possibleToDeliveryNow[0].deliveryTimeFromInt
                for (restaurantBean in possibleToDeliveryNow) {
                    if(checkIsDeliveryOpenLater(restaurantBean,contextF,currentTime)) {
                        if (restaurantBean.deliveryTimeFromInt < minTimeMils)
                            minTimeMils = restaurantBean.deliveryTimeFromInt
                    }
                }
                Util.millisTimeToStr(minTimeMils)
            }else ""
        }


    val maxDeliveryToTime: String
    get() {
            // Takes the latest deliveryTimeToInt over all delivery-now restaurants, with no
            // open-later filter.
            return if(possibleToDeliveryNow.size > 0) {
                var maxTime = possibleToDeliveryNow[0].deliveryTimeToInt
                for (restaurantBean in possibleToDeliveryNow) {
                    if (restaurantBean.deliveryTimeToInt > maxTime)
                        maxTime = restaurantBean.deliveryTimeToInt
                }
                Util.millisTimeToStr(maxTime)
            }else ""
        }

    /**
     * Gives true when possibleToDeliveryNow is empty.
     */
    val isDeliveryPreOrder: Boolean
    get() {
        val currentTime = currentTimeMillsNow
        for(restaurantBean in possibleToDeliveryNow) {
            if(!checkIsDeliveryOpenLater(restaurantBean,contextF,currentTime))
                return false
        }
        return true
    }

    val vacationFinishDate: String
    get() {
            return if(allRestaurants.isNotEmpty() && isAllRestaurantOnVacation) {
                // Reads only each restaurant's first temporaryClosing entry, so each must have
                // one. It keeps the smallest closedToLong, which is the earliest end of vacation
                // in the group.
                var date = allRestaurants[0].temporaryClosing[0].closedToLong
                for (rest in allRestaurants) {
                    if(date > rest.temporaryClosing[0].closedToLong)
                        date = rest.temporaryClosing[0].closedToLong
                }
                Util.parseDateToString(date)
            }else ""
        }
}
