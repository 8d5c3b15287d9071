/*
 * Holds one restaurant's data as read from JSON through Gson's @Expose and @SerializedName fields,
 * and derives the order-time rules from it. Times of day are int milliseconds since midnight, and
 * weekdays index the openTime array from 0 for Monday to 6 for Sunday. isPickTimeValid and
 * isDeliveryTimeValid first shift the chosen time onto the right day, then run
 * checkOpenCloseRestaurant and a chain of range checks, and return the first localized message or
 * null. Both set mNeedCheckPrevDay, which todayOpenHoursFromInMills and todayOpenHourToInMills
 * read afterwards, and several methods reassign mCalendar. Static helpers fill in distances to the
 * user and sort lists by them.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.format.Time;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryTimeTableBean;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestaurantBean implements Serializable {

    /**
     * Day offsets for getDateByTimeAndType and getOpenTypeIntDay: -1 moves the weekday back one,
     * +1 moves it forward one, and 0 keeps the given day.
     */
    private static final int YESTERDAY_TYPE = -1;
    public static final int TODAY_TYPE = 0;
    private static final int TOMORROW_TYPE = 1;
    @Expose
    @SerializedName("restaurantId")
    private long mId;
    @Expose
    @SerializedName("umbrellaColor")
    private int mUmbrellaColor = 0;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("address")
    private String mAddress;
    @Expose
    @SerializedName("phone")
    private String mPhone;
    @Expose
    @SerializedName("deliveryFee")
    private double mDeliveryFee;
    @Expose
    @SerializedName("freeDeliveryAmount")
    private double mFreeDeliveryAmount;
    @Expose
    @SerializedName("deliveryMinAmount")
    private double mDeliveryMinAmount;
    @Expose
    @SerializedName("canDelivery")
    private boolean mCanDelivery;
    @Expose
    @SerializedName("canTakeaway")
    private boolean mCanTakeaway;

    /**
     * Delivery window start as the raw JSON string; getDeliveryTimeFromInt parses it on every
     * call, so this string rather than the int below is what callers read back.
     */
    @Expose
    @SerializedName("deliveryTimeFrom")
    private String mDeliveryTimeFromS;
    /**
     * Written only by setDeliveryTimeFrom; no method in this class reads it.
     */
    private int mDeliveryTimeFrom;
    @Expose
    @SerializedName("deliveryTimeTo")
    private String mDeliveryTimeToS;
    private int mDeliveryTimeTo;
    @Expose
    @SerializedName("zipCode")
    private String zipCode;
    @Expose
    @SerializedName("maxDiscount")
    private int maxDiscount;
    @Expose
    @SerializedName("canApplePay")
    private boolean canApplePay;
    @Expose
    @SerializedName("canAndroidPay")
    private boolean canAndroidPay;
    @Expose
    @SerializedName("canPaypal")
    private boolean canPaypal;
    @Expose
    @SerializedName("longitude")
    private double mLongitude;
    @Expose
    @SerializedName("latitude")
    private double mLatitude;
    @Expose
    @SerializedName("country")
    private CountryBean mCountry;

    @Expose
    @SerializedName("discountMessage")
    private String[] mDiscountMassages;
    @Expose
    @SerializedName("currency")
    private String mCurrency;

    @Expose
    @SerializedName("ownerContact")
    private String ownerContact;

    @Expose
    @SerializedName("ownerEmail")
    private String ownerEmail;

    @Expose
    @SerializedName("deliveryTime")
    private int mDeliveryTime;

    @Expose
    @SerializedName("takeAwayTime")
    private int mTakeAwayTime;

    @Expose
    @SerializedName("canCashPayment")
    private boolean canCashPayment;

    @Expose
    @SerializedName("canCardPayment")
    private boolean canCardPayment;

    @Expose
    @SerializedName("canMobilePayPayment")
    private boolean canMobilePayPayment;

    @Expose
    @SerializedName("openTime")
    private OpenTime[] openTime;

    @Expose
    @SerializedName("temporaryClosing")
    private TemporaryClosing[] temporaryClosing;

    @Expose
    @SerializedName("openHoursFrom")
    private String openHoursFrom;

    @Expose
    @SerializedName("openHoursTo")
    private String openHoursTo;

    /**
     * Has no JSON annotation, so it is filled only through its setter, like deliveryZoneMinAmount
     * below.
     */
    private int deliveryPriceModeId;

    private double deliveryZoneMinAmount;
    @Expose
    @SerializedName("deliveryPrices")
    private ArrayList<DeliveryPriceBean> mDeliveryPrices = new ArrayList<>();
    @Expose
    @SerializedName("deliveryTimeTable")
    private ArrayList<DeliveryTimeTableBean> deliveryTimeTable = new ArrayList<>();

    @Expose
    @SerializedName("specialOffers")
    private ArrayList<SpecialOffer> specialOffers = new ArrayList<>();
    /**
     * Reassigned with Calendar.getInstance() by indexCurrentDay, getCurrentTimeMillsNow and the
     * validators; checkOpenCloseRestaurant and openDayIndex read it without refreshing it
     * themselves and rely on an earlier indexCurrentDay call in the same method.
     */
    private Calendar mCalendar;
    @Expose
    @SerializedName("logoPath")
    private String mLogoPath;
    private Bitmap mImage;
    /**
     * True while the clock is still inside the part of yesterday's opening that runs past
     * midnight. isPickTimeValid and isDeliveryTimeValid recompute it, while getMinimumTime only
     * ever sets it to true.
     */
    boolean mNeedCheckPrevDay = false;
    /**
     * Kilometres to the user, or -1 until setDistanceToRestaurantList has run.
     */
    private double mDistanceToUser = -1;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getUmbrellaColor() {
        return mUmbrellaColor;
    }

    public void setUmbrellaColor(int umbrellaColor) {
        mUmbrellaColor = umbrellaColor;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public void setLogoPath(String mLogoPath) {
        this.mLogoPath = mLogoPath;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        this.mImage = image;
    }

    public double getDistanceToUser() {
        return mDistanceToUser;
    }

    public void setDistanceToUser(double distanceToUser) {
        mDistanceToUser = distanceToUser;
    }

    /**
     * Requires mCountry to be non-null; both this getter and the setter below delegate to it.
     */
    public int getCountryId() {
        return getCountry().getCountryId();
    }

    public void setCountryId(int countryId) {
        getCountry().setCountryId(countryId);
    }

    /**
     * For each restaurant, measures the distance in metres from its coordinates to
     * currentLocation, converts it to kilometres and rounds to two decimals with HALF_DOWN. For
     * example, 1234.5 m becomes 1.2345 km, which is stored as 1.23. A null list does nothing.
     */
    public static void setDistanceToRestaurantList(ArrayList<RestaurantBean> restaurantList, Location currentLocation) {
        if (restaurantList != null) {
            for (RestaurantBean rest : restaurantList) {
                Location restLocation = new Location("");
                restLocation.setLongitude(rest.getLongitude());
                restLocation.setLatitude(rest.getLatitude());
                BigDecimal bd = BigDecimal.valueOf(restLocation.distanceTo(currentLocation) / 1000F).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                rest.setDistanceToUser(bd.doubleValue());
            }
        }
    }

    /**
     * Collections.sort is stable, so the second sort keeps the name order among restaurants at
     * equal distance. Both passes require non-null names and a non-null list.
     */
    public static void sortRestaurantsByDistance(ArrayList<RestaurantBean> restList) {
        Collections.sort(restList, new RestaurantComparator(ComparatorType.Name));
        Collections.sort(restList, new RestaurantComparator(ComparatorType.Distance));
    }

    /**
     * The stored value is a double, so narrowing it to float can lose precision.
     */
    public float getDeliveryFee() {
        return (float) mDeliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public float getFreeDeliveryAmount() {
        return (float) mFreeDeliveryAmount;
    }

    public void setFreeDeliveryAmount(double freeDeliveryAmount) {
        mFreeDeliveryAmount = freeDeliveryAmount;
    }

    public float getDeliveryMinAmount() {
        return (float) mDeliveryMinAmount;
    }

    public void setDeliveryMinAmount(double deliveryMinAmount) {
        mDeliveryMinAmount = deliveryMinAmount;
    }

    public boolean isCanDelivery() {
        return mCanDelivery;
    }

    public void setCanDelivery(boolean canDelivery) {
        mCanDelivery = canDelivery;
    }

    public boolean isCanTakeaway() {
        return mCanTakeaway;
    }

    public void setCanTakeaway(boolean canTakeaway) {
        mCanTakeaway = canTakeaway;
    }

    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        mDeliveryTime = deliveryTime;
    }

    public int getTakeAwayTime() {
        return mTakeAwayTime;
    }

    public void setTakeAwayTime(int takeAwayTime) {
        mTakeAwayTime = takeAwayTime;
    }

    /**
     * Only isDelivery decides the result: true gives the delivery minutes, otherwise the take-away
     * minutes, whatever isTakeAway is.
     */
    public int getPickupTimeDelta(boolean isTakeAway, boolean isDelivery) {
        if (isDelivery) {
            return mDeliveryTime;
        }
        return mTakeAwayTime;
    }

    public OpenTime[] getOpenTime() {
        return openTime;
    }

    public void setOpenTime(OpenTime[] openTime) {
        this.openTime = openTime;
    }

    public TemporaryClosing[] getTemporaryClosing() {
        return temporaryClosing;
    }

    public void setTemporaryClosing(TemporaryClosing[] temporaryClosing) {
        this.temporaryClosing = temporaryClosing;
    }

    public CountryBean getCountry() {
        return mCountry;
    }

    public void setCountry(CountryBean country) {
        mCountry = country;
    }

    public boolean isCanCardPayment() {
        return canCardPayment;
    }

    public void setCanCardPayment(boolean canCardPayment) {
        this.canCardPayment = canCardPayment;
    }

    public boolean isCanCashPayment() {
        return canCashPayment;
    }

    public void setCanCashPayment(boolean canCashPayment) {
        this.canCashPayment = canCashPayment;
    }

    public boolean isCanMobilePayPayment() {
        return canMobilePayPayment;
    }

    public void setCanMobilePayPayment(boolean canMobilePayPayment) {
        this.canMobilePayPayment = canMobilePayPayment;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.mDeliveryFee = deliveryFee;
    }

    public List<DeliveryTimeTableBean> getDeliveryTimeTable() {
        return deliveryTimeTable;
    }

    public void setDeliveryTimeTable(ArrayList<DeliveryTimeTableBean> deliveryTimeTable) {
        this.deliveryTimeTable = deliveryTimeTable;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isCanPaypal() {
        return canPaypal;
    }

    public void setCanPaypal(boolean canPaypal) {
        this.canPaypal = canPaypal;
    }

    public boolean isCanApplePay() {
        return canApplePay;
    }

    public void setCanApplePay(boolean canApplePay) {
        this.canApplePay = canApplePay;
    }

    public boolean isCanAndroidPay() {
        return canAndroidPay;
    }

    public void setCanAndroidPay(boolean canAndroidPay) {
        this.canAndroidPay = canAndroidPay;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    /**
     * Converts Calendar's Sunday-first numbering, where Sunday is 1 and Monday is 2, to a
     * Monday-first index. Wednesday gives 4 - 2 = 2, and Sunday gives -1 + 7 = 6. As a side effect
     * it refreshes mCalendar.
     */
    public int indexCurrentDay() {
        mCalendar = Calendar.getInstance();
        int dayOpenIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (dayOpenIndex < 0) {
            dayOpenIndex += 7;
        }
        return dayOpenIndex;
    }

    /**
     * Wraps backwards across the week, so Monday (0) gives Sunday (6).
     */
    private int indexPrevDay() {
        int res = indexCurrentDay() - 1;
        if (res < 0) {
            res = 6;
        }
        return res;
    }

    /**
     * @return yesterday closing hour in milliseconds
     */
    public int yesterdayOpenHourToMillis() {
        // Uses TODAY_TYPE on the previous weekday, so a closing time at or before the opening time
        // is pushed past midnight. For example, open 18:00 and close 02:00 gives 26 h = 93,600,000
        // ms.
        return getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());
    }

    /**
     * Validates a pickup time in milliseconds of day and returns null when it is allowed, or the
     * first localized error message. The time is first moved onto today's or tomorrow's scale.
     * Then it runs the closed-day check, the delivery-window checks (delivery only) and the
     * opening-hour checks, which include the preparation-time and minimum-time limits; orderDelay
     * lowers that minimum.
     */
    @Nullable
    public String isPickTimeValid(int pickupTimeMillis, boolean mIsDelivery, boolean mIsTakeAway, Context context, int orderDelay) {

        mCalendar = Calendar.getInstance();
        // whole hours only, used for the day roll-over checks
        int timeNowHourMills = (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
        // Unlike the hour-only value above, this value includes minutes; it is used for the
        // take-away cut-off before closing.
        int timeNowMills = timeNowHourMills + (mCalendar.get(Calendar.MINUTE) * 60 * 1000);

        // Must be set before the todayOpenHours... calls below, because they read this flag.
        mNeedCheckPrevDay = isNeedToCheckPrevDay();

        int deliveryTimeTo;
        // A delivery window that crosses midnight gets its end moved to the next day. For example,
        // from 17:00 to 01:00 makes deliveryTimeTo 25:00 (90,000,000 ms).
        if (getDeliveryTimeFromInt() > getDeliveryTimeToInt())
            deliveryTimeTo = getDeliveryTimeToInt() + (24 * 60 * 60 * 1000);
        else deliveryTimeTo = getDeliveryTimeToInt();
        // While still inside yesterday's late hours, a pickup given on the next-day scale is
        // brought back to today's clock, so 25:30 becomes 01:30.
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (pickupTimeMillis >= (24 * 60 * 60 * 1000))
                pickupTimeMillis = pickupTimeMillis - (24 * 60 * 60 * 1000);
        }
        // Otherwise a pickup before the current hour is read as tomorrow: at 20:15, a pickup at
        // 09:00 becomes 33:00.
        if (!mNeedCheckPrevDay && timeNowHourMills > pickupTimeMillis) {
            pickupTimeMillis = pickupTimeMillis + (24 * 60 * 60 * 1000);
        }
        // A non-null result here means the restaurant is closed today, and that message is
        // returned unchanged.
        String errMsg = checkOpenCloseRestaurant(context, pickupTimeMillis);
        if (errMsg == null) {

            // The delivery-window checks are skipped when the from and to times are equal.
            if (mIsDelivery && getDeliveryTimeFromInt() != getDeliveryTimeToInt()) {

                if (!mNeedCheckPrevDay && pickupTimeMillis < this.getDeliveryTimeFromInt()) {
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(this.getDeliveryTimeFromInt()));
                    return errMsg;
                }

                // In the previous-day case, a pickup before the current hour is rejected with the
                // same delivery-start message.
                if (mNeedCheckPrevDay && pickupTimeMillis < timeNowHourMills) {
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(this.getDeliveryTimeFromInt()));
                    return errMsg;
                }

                if (!mNeedCheckPrevDay && pickupTimeMillis > deliveryTimeTo) {
                    errMsg = RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context, pickupTimeMillis);
                    return errMsg;
                }

                // In the previous-day case, the window end is moved back 24 h so it is on the same
                // clock as the pickup.
                if (mNeedCheckPrevDay && pickupTimeMillis > deliveryTimeTo - (24 * 60 * 60 * 1000)) {
                    errMsg = RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context, pickupTimeMillis);
                    return errMsg;
                }
            }

            // All the opening-hour checks are skipped when today's from and to values are equal.
            if (this.todayOpenHoursFromInMills() != this.todayOpenHourToInMills()) {

                // Rejects an order placed while the restaurant is still open but too close to
                // closing for the take-away preparation. For example, with closing at 22:00 and 30
                // minutes of preparation, now 21:45 gives 22:15, which is past closing.
                if ((timeNowMills + (this.getTakeAwayTime() * 60 * 1000)) > this.todayOpenHourToInMills() && timeNowMills < this.todayOpenHourToInMills()) {

                    errMsg = context.getString(R.string.new_order_dialog_dont_have_time);
                    return errMsg;

                }

                if (RestaurantUtils.checkIsTakeAwayOpenLater(this, context, pickupTimeMillis)) {
                    int openHourMils;

                    // An early-morning pickup that still falls in yesterday's late hours shows
                    // yesterday's opening time in the message instead of today's.
                    if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && pickupTimeMillis < this.yesterdayOpenHourToMillis()) {
                        openHourMils = getDateByTimeAndType(TODAY_TYPE, true, indexPrevDay());
                    } else {
                        openHourMils = todayOpenHoursFromInMills();
                    }
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_msg, Util.millisTimeToStr(openHourMils),
                            Util.millisTimeToStr(this.todayOpenHourToInMills()));
                    return errMsg;
                }

                if (pickupTimeMillis > this.todayOpenHourToInMills()) {
                    errMsg = context.getString(R.string.restaurant_are_closed);
                    return errMsg;
                }

                // The pickup minus the take-away minutes must not fall before opening. With
                // opening at 11:00 and 20 minutes, a pickup at 11:10 gives 10:50 and fails.
                if ((pickupTimeMillis - (this.getTakeAwayTime() * 60 * 1000)) < todayOpenHoursFromInMills()) {
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
                    return errMsg;
                }
                int minimumTime = this.getMinimumTime(mIsDelivery, mIsTakeAway);
                // orderDelay is in the same milliseconds and lowers the earliest allowed time by
                // that amount.
                if (minimumTime - orderDelay > pickupTimeMillis) {
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
                    return errMsg;
                }

                // The same rule as above, using the delivery minutes, for delivery orders.
                if (mIsDelivery && (pickupTimeMillis - (this.getDeliveryTime() * 60 * 1000)) < todayOpenHoursFromInMills()) {
                    errMsg = context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
                    return errMsg;
                }
            }
        }
        return errMsg;
    }

    /**
     * True when yesterday's closing falls after midnight (more than 24 h) and the current time is
     * still before that overflow. For example, closing at 26:00 means 02:00 today, so at 01:00
     * this returns true and at 03:00 it returns false.
     */
    private boolean isNeedToCheckPrevDay() {
        if (yesterdayOpenHourToMillis() > (1000 * 60 * 60 * 24) && getCurrentTimeMillsNow() < (yesterdayOpenHourToMillis() - (1000 * 60 * 60 * 24))) {
            return true;
        }
        return false;
    }

    /**
     * Hours and minutes only; seconds are dropped, and mCalendar is refreshed.
     */
    private int getCurrentTimeMillsNow() {
        mCalendar = Calendar.getInstance();
        return mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + mCalendar.get(Calendar.MINUTE) * 60 * 1000;
    }

    /**
     * In the previous-day case the restaurant is already open from yesterday, so the current time
     * serves as today's opening. This depends on mNeedCheckPrevDay having been set earlier.
     */
    public int todayOpenHoursFromInMills() {
        if (isNeedCheckPrevDay() && !getOpenTime()[indexPrevDay()].isClosed()) {
            return getCurrentTimeMillsNow();
        }
        return getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
    }

    /**
     * In the previous-day case, returns yesterday's after-midnight closing on today's clock, so
     * 26:00 becomes 02:00.
     */
    public int todayOpenHourToInMills() {
        if (isNeedCheckPrevDay() && !getOpenTime()[indexPrevDay()].isClosed()) {
            return getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - (24 * 60 * 60 * 1000);
        }
        return getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
    }

    /**
     * Acts only when today's openTime entry is closed and the pickup is later than yesterday's
     * closing as shifted by the YESTERDAY_TYPE rules. If tomorrow is closed too, it walks the
     * following weekdays, wrapping past Sunday, and names the first open one. If tomorrow is open,
     * no day is named and the generic closed message is used.
     */
    @Nullable
    public String checkOpenCloseRestaurant(Context context, int pickUpTimeMilis) {
        int yesterdayOpenHourTo = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        if (this.getOpenTime()[indexCurrentDay()].isClosed() && pickUpTimeMilis > yesterdayOpenHourTo) {
            int dayOpenIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

            int tomorrowDayIndex = dayOpenIndex + 1;
            if (tomorrowDayIndex > 6) {
                tomorrowDayIndex = 0;
            }
            String dayWeekName = null;
            //check tomorrow
            if (this.getOpenTime()[tomorrowDayIndex].isClosed) {
                //check next days
                for (int i = 1; i < 6; i++) {
                    if (dayOpenIndex + i > 6) {
                        dayOpenIndex = 0;
                        i = 0;
                    }
                    if (!this.getOpenTime()[dayOpenIndex + i].isClosed()) {
                        dayWeekName = Util.daysOfWeek(context).get(dayOpenIndex + i);
                        break;
                    }
                }
            }
            String errMsg = dayWeekName != null ? (context.getString(R.string.rest_bean_closed_today) + " " + dayWeekName) : context.getString(R.string.restaurant_are_closed);
            return errMsg;
        }
        return null;
    }

    /**
     * Returns today's index, unless today is closed or the current time is past both yesterday's
     * shifted closing and today's effective closing. In that case it returns the index of the
     * first open following weekday. If that search finds nothing, today's index is returned.
     */
    public int openDayIndex() {
        int dayOpenIndex = indexCurrentDay();

        int yesterdayOpenHourTo = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        if (this.getOpenTime()[indexCurrentDay()].isClosed() || (getTimeNowMils() > yesterdayOpenHourTo && getTimeNowMils() > this.todayOpenHourToInMills())) {
            int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            for (int i = 1; i < 6; i++) {
                if (currentDay + i > 6) {
                    currentDay = 0;
                    i = 0;
                }
                if (!this.getOpenTime()[currentDay + i].isClosed()) {
                    return currentDay + i;
                }
            }
        }
        return dayOpenIndex;
    }

    /**
     * Builds the same hour-and-minute milliseconds as getCurrentTimeMillsNow, but from
     * android.text.format.Time instead of Calendar.
     */
    private int getTimeNowMils() {
        Time now = new Time();
        now.setToNow();
        return (now.hour * 1000 * 60 * 60) + (now.minute * 60 * 1000);
    }



    /**
     * Normalizes the pickup the same way as isPickTimeValid, then checks whether the delivery ends
     * in time, that is the pickup plus the delivery minutes against the delivery window end. Here
     * timeNowMills counts whole hours only.
     */
    public String isDeliveryTimeValid(int pickupTimeMillis, Context context) {

        mCalendar = Calendar.getInstance();
        int timeNowMills = (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);

        mNeedCheckPrevDay = isNeedToCheckPrevDay();

        int deliveryTimeTo;
        if (getDeliveryTimeFromInt() > getDeliveryTimeToInt())
            deliveryTimeTo = getDeliveryTimeToInt() + (24 * 60 * 60 * 1000);
        else deliveryTimeTo = getDeliveryTimeToInt();
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (pickupTimeMillis >= (24 * 60 * 60 * 1000))
                pickupTimeMillis = pickupTimeMillis - (24 * 60 * 60 * 1000);
        }
        if (!mNeedCheckPrevDay && timeNowMills > pickupTimeMillis) {
            pickupTimeMillis = pickupTimeMillis + (24 * 60 * 60 * 1000);
        }

        int yesterdayOpenHourTo = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        int tomorrowOpenHourTo;

        int closedToday = 0;

        // Despite its name, this holds today's effective closing, computed the same way as
        // todayOpenHourToInMills.
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            tomorrowOpenHourTo = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - (24 * 60 * 60 * 1000);
        } else
            tomorrowOpenHourTo = getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());

        // closedToday marks a pickup that falls after the restaurant's opening for today, either
        // because today is closed or because of the checks below; it only changes which message
        // the checks further down choose.
        if (!mNeedCheckPrevDay && this.getOpenTime()[indexCurrentDay()].isClosed() && pickupTimeMillis > yesterdayOpenHourTo) {
            closedToday = 1;
        }

        if (RestaurantUtils.checkIsTakeAwayOpenLater(this, context, pickupTimeMillis) || pickupTimeMillis > tomorrowOpenHourTo) {
            closedToday = 1;
        }

        String errMsg = checkOpenCloseRestaurant(context, pickupTimeMillis);
        if (errMsg == null) {
            if (getDeliveryTimeFromInt() != getDeliveryTimeToInt()) {

                // The first message returned comes from RestaurantUtils.isRestaurantClosed, before
                // any delivery-window arithmetic.
                if (RestaurantUtils.isRestaurantClosed(this, context, pickupTimeMillis)) {
                    errMsg = context.getString(R.string.restaurant_are_closed);
                    return errMsg;
                }

                // When closedToday is set, a delivery finishing after the window end gives the
                // rest-close message. For example, with the window ending at 22:00 and 45 delivery
                // minutes, a pickup at 21:30 finishes at 22:15 and fails.
                if (!mNeedCheckPrevDay && ((pickupTimeMillis + (getDeliveryTime() * 60 * 1000)) > deliveryTimeTo && closedToday == 1)) {
                    errMsg = context.getString(R.string.new_order_dialog_delivery_rest_close);
                    return errMsg;
                }

                if (mNeedCheckPrevDay && ((pickupTimeMillis + (getDeliveryTime() * 60 * 1000)) > (deliveryTimeTo - (24 * 60 * 60 * 1000)) && closedToday == 1)) {
                    errMsg = context.getString(R.string.new_order_dialog_delivery_rest_close);
                    return errMsg;
                }

                // The same overrun without closedToday set gets its message from RestaurantUtils,
                // which may be null.
                if (!mNeedCheckPrevDay && (pickupTimeMillis + (getDeliveryTime() * 60 * 1000)) > deliveryTimeTo) {
                    errMsg = RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context, pickupTimeMillis);
                    return errMsg;
                }

                if (mNeedCheckPrevDay && (pickupTimeMillis + (getDeliveryTime() * 60 * 1000)) > (deliveryTimeTo - (24 * 60 * 60 * 1000))) {
                    errMsg = context.getString(R.string.new_order_dialog_delivery_close);
                    return errMsg;
                }

            }
        }
        return errMsg;
    }

    /**
     * Looks up the weekday shifted by timeType and returns its opening time (earlyTime) or closing
     * time, moved by whole days. Yesterday: -48 h if that day is closed, or -24 h if its closing
     * is after its opening. Tomorrow: +24 h, plus another 24 h if that day is closed. Today: a
     * closing at or before the opening gets +24 h, so today 10:00 to 02:00 gives 26:00. Requires
     * an openTime array with entries for indices 0 to 6.
     */
    public int getDateByTimeAndType(int timeType, boolean earlyTime, int dayOfWeek) {

        int dayOpenType = getOpenTypeIntDay(timeType, dayOfWeek);
        OpenTime openTime = getOpenTime()[dayOpenType];
        int timeToFrom = openTime.getOpenHourFrom();
        int timeToTo = openTime.getOpenHourTo();

        int time = earlyTime ? timeToFrom : timeToTo;

        if (timeType == YESTERDAY_TYPE) {
            //sun - sat (2 days)
            if (openTime.isClosed()) {
                time -= (2 * 24 * 60 * 60 * 1000);

            } else {
                //time to > time from (1 day)
                if (timeToTo > timeToFrom) {
                    time -= (24 * 60 * 60 * 1000);
                }
            }
        } else {
            if (timeType == TOMORROW_TYPE) {
                //sat - sun (1 day)
                time += (24 * 60 * 60 * 1000);
                if (openTime.isClosed) {
                    time += (24 * 60 * 60 * 1000);
                }
            } else {
                //is today
                //if not early time and time from >= time to add one day
                if (timeType == TODAY_TYPE && !earlyTime && timeToTo <= timeToFrom) {
                    time += (24 * 60 * 60 * 1000);
                }
            }
        }


        return time;
    }

    /**
     * Wraps at the week's ends, so YESTERDAY_TYPE turns 0 into 6 and TOMORROW_TYPE turns 6 into 0;
     * TODAY_TYPE returns dayOfWeek unchanged.
     */
    public int getOpenTypeIntDay(int timeType, int dayOfWeek) {
        switch (timeType) {
            case YESTERDAY_TYPE:
                dayOfWeek = dayOfWeek == 0 ? 6 : dayOfWeek - 1;
                break;
            case TOMORROW_TYPE:
                dayOfWeek = dayOfWeek == 6 ? 0 : dayOfWeek + 1;
                break;
        }
        return dayOfWeek;
    }

    /**
     * Returns the earliest allowed pickup in milliseconds of day, which is now plus the delivery
     * or take-away minutes. For example, at 12:00 with 40 delivery minutes it gives 12:40. If it
     * is before the delivery start, say at 09:00 with delivery from 11:00, it gives 11:40.
     * mNeedCheckPrevDay is only ever set to true here, never cleared.
     */
    public int getMinimumTime(boolean isDelivery, boolean isTakeAway) {
        Time now = new Time();
        now.setToNow();
        int timeNowMills = (now.hour * 1000 * 60 * 60) + (now.minute * 60 * 1000);
        int yesterdayOpenHourTo = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());

        if (yesterdayOpenHourTo > (1000 * 60 * 60 * 24) && timeNowMills < (yesterdayOpenHourTo - (1000 * 60 * 60 * 24))) {
            mNeedCheckPrevDay = true;
        }

        //get current date/day
        mCalendar = Calendar.getInstance();

        int time;
        int todayOpenHourFrom;
        // While still inside yesterday's late hours, the current time counts as today's opening.
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && timeNowMills < yesterdayOpenHourTo) {
            todayOpenHourFrom = timeNowMills;
        } else
            todayOpenHourFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());

        if (isDelivery) {
            time = timeNowMills + (getDeliveryTime() * 60 * 1000);
        } else {
            time = timeNowMills + (getTakeAwayTime() * 60 * 1000);
        }

        // Before opening, take-away is counted from the opening time plus the take-away minutes.
        if (!mNeedCheckPrevDay && !isDelivery && timeNowMills < todayOpenHourFrom) {
            time = todayOpenHourFrom + (getTakeAwayTime() * 60 * 1000);
        }

        if (!mNeedCheckPrevDay && isDelivery && timeNowMills < this.getDeliveryTimeFromInt()) {
            time = this.getDeliveryTimeFromInt() + (getDeliveryTime() * 60 * 1000);
        }
        return time;
    }

    /**
     * Parsed from the string on every call, so the result follows whatever the JSON or the setter
     * last stored.
     */
    public int getDeliveryTimeFromInt() {
        return Util.parseTime(mDeliveryTimeFromS);
    }

    /**
     * Stores both forms, so the string getter above returns this time converted by
     * Util.millisTimeToStr.
     */
    public void setDeliveryTimeFrom(int deliveryTimeFrom) {
        mDeliveryTimeFrom = deliveryTimeFrom;
        mDeliveryTimeFromS = Util.millisTimeToStr(deliveryTimeFrom);
    }

    public int getDeliveryTimeToInt() {
        return Util.parseTime(mDeliveryTimeToS);
    }

    public void setDeliveryTimeTo(int deliveryTimeTo) {
        mDeliveryTimeTo = deliveryTimeTo;
        mDeliveryTimeToS = Util.millisTimeToStr(deliveryTimeTo);
    }

    /**
     * Returns true as soon as one price is active; an empty list gives false.
     */
    public boolean hasActiveDeliveryPrices() {
        for (DeliveryPriceBean price : mDeliveryPrices) {
            if (price.isActive()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        return mDeliveryPrices;
    }

    private enum ComparatorType {
        Name, Distance
    }

    /**
     * Logs every comparison through IWLogs. The Name mode needs non-null names, and the Distance
     * mode orders by the value filled in by setDistanceToRestaurantList.
     */
    private static class RestaurantComparator implements Comparator<RestaurantBean>, Serializable {

        private ComparatorType mComparatorType;

        public RestaurantComparator(ComparatorType comparatorType) {
            mComparatorType = comparatorType;
        }

        @Override
        public int compare(RestaurantBean r1, RestaurantBean r2) {
            IWLogs.d(RestaurantBean.class.toString(), "R1 = " + r1.getName() + " R2 = " + r2.getName() + " Distance: " + r1.getDistanceToUser() + " " + r2.getDistanceToUser());
            if (mComparatorType == ComparatorType.Distance) {
                return Double.compare(r1.getDistanceToUser(), r2.getDistanceToUser());
            } else if (mComparatorType == ComparatorType.Name) {
                return r1.getName().compareTo(r2.getName());
            }

            return 0;
        }
    }

    /**
     * Maps DKK, EUR and GBP to display symbols and returns any other code unchanged. A switch on a
     * null String throws NullPointerException, so mCurrency must be set.
     */
    public String getCurrency() {
        String res;
        switch (mCurrency) {
            case "DKK":
                res = "kr.";
                break;
            case "EUR":
                res = "€";
                break;
            case "GBP":
                res = "£";
                break;
            default:
                res = mCurrency;
        }
        return res;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    /**
     * Opening hours for one weekday. The from and to strings are parsed through Util.parseTime on
     * each call, and isClosed marks the whole day as closed regardless of the hours.
     */
    public static class OpenTime implements Serializable {
        @Expose
        @SerializedName("openHourId")
        public long openHourId;
        @SerializedName("dayOfWeek")
        private int dayOfWeek;
        @SerializedName("openHourFrom")
        private String openHourFrom;
        @SerializedName("openHourTo")
        private String openHourTo;
        @SerializedName("isClosed")
        private boolean isClosed;

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public int getOpenHourFrom() {
            return Util.parseTime(openHourFrom);
        }

        public int getOpenHourTo() {
            return Util.parseTime(openHourTo);
        }

        public String getOpenHourFromString() {
            return openHourFrom;
        }

        public String getOpenHourToString() {
            return openHourTo;
        }

        public boolean isClosed() {
            return isClosed;
        }

        public long getOpenHourId() {
            return openHourId;
        }
    }

    public boolean isNeedCheckPrevDay() {
        return mNeedCheckPrevDay;
    }

    /**
     * A dated closing period whose closedFrom and closedTo strings are turned into long values by
     * Util.parseClosingTime on each call.
     */
    public static class TemporaryClosing implements Serializable {
        @SerializedName("temporaryClosingId")
        private long temporaryClosingId;
        @SerializedName("restaurantId")
        private long restaurantId;
        @SerializedName("closedFrom")
        private String closedFrom;
        @SerializedName("closedTo")
        private String closedTo;
        @SerializedName("messageHeader")
        private String messageHeader;
        @SerializedName("message")
        private String message;


        public long getTemporaryClosingId() {
            return temporaryClosingId;
        }

        public long getRestaurantId() {
            return restaurantId;
        }

        public long getClosedFromLong() {
            return Util.parseClosingTime(closedFrom);
        }


        public long getClosedToLong() {
            return Util.parseClosingTime(closedTo);
        }

        public String getMessageHeader() {
            return messageHeader;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Wraps each raw message string in a DiscountMassageBean. The result is null when the array is
     * null or empty, or when parsing throws, in which case the stack trace is printed.
     */
    public ArrayList<DiscountMassageBean> getDiscountMassages() {
        ArrayList<DiscountMassageBean> discountMassageBeen = null;
        try {
            discountMassageBeen = parseDiscountMassage(mDiscountMassages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return discountMassageBeen;
    }

    public ArrayList<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    public void setSpecialOffers(ArrayList<SpecialOffer> specialOffers) {
        this.specialOffers = specialOffers;
    }

    @Nullable
    private ArrayList<DiscountMassageBean> parseDiscountMassage(String[] masArr) {
        ArrayList<DiscountMassageBean> discountMassageBeen;

        if (masArr != null && masArr.length != 0) {
            discountMassageBeen = new ArrayList<>();
            for (String msg : masArr) {
                DiscountMassageBean discountMassageBean = new DiscountMassageBean();
                discountMassageBean.setDiscountMassage(msg);
                discountMassageBeen.add(discountMassageBean);
            }
        } else
            discountMassageBeen = null;
        return discountMassageBeen;
    }

    public int getDeliveryPriceModeId() {
        return deliveryPriceModeId;
    }

    public void setDeliveryPriceModeId(int deliveryPriceModeId) {
        this.deliveryPriceModeId = deliveryPriceModeId;
    }

    public double getDeliveryZoneMinAmount() {
        return deliveryZoneMinAmount;
    }

    public void setDeliveryZoneMinAmount(double deliveryZoneMinAmount) {
        this.deliveryZoneMinAmount = deliveryZoneMinAmount;
    }

    /**
     * An exact, case-sensitive match on the currency code, which must be non-null.
     */
    public boolean isDanishRestaurant() {
        return mCurrency.equals("DKK");
    }

    public boolean isGermanRestaurant() {
        return true;
    }

    public String getOwnerContact() {
        return ownerContact;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

}
