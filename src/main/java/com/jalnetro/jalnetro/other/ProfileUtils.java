/*
 * Stores and reads the user's profile in the private "profile_settings" SharedPreferences file:
 * contact fields, a token, a card number and the contact opt-in flags. Every getter and saver goes
 * through getSharedPreferences, so all members share that one file. The bulk savers fill one
 * editor, pass most strings through getFormattedString so a null or empty value becomes "", apply
 * once, then hand the raw values to MixpanelHelper as user attributes. needUpdateData compares
 * incoming address fields with the stored ones and saves only those that differ, while
 * deleteUserData and saveGuestUser wipe the whole file.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;

import java.util.Date;

import org.jetbrains.annotations.Contract;

/**
 * Util class for saving, updating, getting data from shared prefs
 */
public class ProfileUtils {

    public static final String PROFILE_SHARED_PREFERENCE_NAME = "profile_settings";
    public static final String PROFILE_NAME_KEY = "name";
    public static final String PROFILE_PHONE_KEY = "phone";
    public static final String PROFILE_ADDRESS_KEY = "address";
    private static final String PROFILE_EMAIL_KEY = "email";
    private static final String PROFILE_FLOOR_KEY = "floor";
    private static final String PROFILE_POSTCODE_KEY = "postcode";
    private static final String PROFILE_IWAITER_TOKEN_KEY = "IWaiterToken";
    private static final String PROFILE_IWAITER_CC_NUMBER_KEY = "IWaiterCreditCardNumber";
    private static final String PROFILE_DO_NOT_WISH_TO_BE_CONTACTED = "DoNotWishToBeContacted";
    private static final String PROFILE_BY_SMS_KEY = "bySms";
    private static final String PROFILE_BY_PUSH_KEY = "byPush";
    private static final String PROFILE_BY_EMAIL_KEY = "byEmail";

    /**
     * Android returns the same cached instance for a given name, so each call sees the writes of
     * the other members, including ones still being written to disk in the background.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PROFILE_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each string getter defaults to "", which the non-null contract relies on; a key written with
     * a null value through putString is removed, so it also reads back as "".
     */
    @Contract("_ -> !null")
    public static String getProfileName(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_NAME_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileEmail(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_EMAIL_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileAddress(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_ADDRESS_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileFloor(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_FLOOR_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfilePhone(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_PHONE_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfilePostcode(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_POSTCODE_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileIWaiterToken(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_IWAITER_TOKEN_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileIWaiterCCNumber(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_IWAITER_CC_NUMBER_KEY, "");
    }

    /**
     * The flag getters default to false when nothing has been stored, for example after
     * deleteUserData or saveGuestUser.
     */
    public static boolean isDoNotWishToBeContacted(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, false);
    }

    public static boolean isWishToBeContactedBySMS(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_SMS_KEY, false);
    }

    public static boolean isWishToBeContactedByEmail(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_EMAIL_KEY, false);
    }

    public static boolean isWishToBeContactedByPush(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_PUSH_KEY, false);
    }

    /**
     * apply changes the in-memory value at once and writes to disk later, so a getter called right
     * after already sees the new flag.
     */
    public static void setDoNotWishToBeContaced(Context context, boolean isDoNotWishToBeContacted) {
        getSharedPreferences(context).edit().putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, isDoNotWishToBeContacted).apply();
    }

    /**
     * Updates preferences state
     *
     * @param context   Context
     * @param phone     Phone number
     * @param address   Address
     * @param code      Postal code
     * @param floor     Floor number
     * @return true if need to update server data
     */
    public static boolean needUpdateData(Context context, String phone, String address, String code, String floor) {
        // Each field is checked on its own, so every changed field is saved, not just the first.
        // Example: stored phone "555" and address ""; passing "555" and "Main St" saves only the
        // address and returns true.
        boolean needUpdate = false;
        // The stored value is never null, so a null argument never matches: the saver stores ""
        // and the call still counts as a change every time.
        if (!getProfilePhone(context).equals(phone)) {
            ProfileUtils.saveProfilePhone(context, phone);
            needUpdate = true;
        }
        if (!getProfileAddress(context).equals(address)) {
            ProfileUtils.saveProfileAddress(context, address);
            needUpdate = true;
        }
        if (!getProfilePostcode(context).equals(code)) {
            ProfileUtils.saveProfilePostcode(context, code);
            needUpdate = true;
        }
        if (!getProfileFloor(context).equals(floor)) {
            ProfileUtils.saveProfileFloor(context, floor);
            needUpdate = true;
        }


        return needUpdate;
    }

    /**
     * Writes the whole login profile in one editor. Email and token go in unformatted, while the
     * other strings pass through getFormattedString.
     */
    public static void saveUserByUserLogin2Response(Context ctx, UserInfoBean userInfoBean, boolean signUpUsingFacebook, boolean needMixpanelTrack) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        String token = userInfoBean.getToken();
        String email = userInfoBean.getEmail();
        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();

        // Identifies with the token before anything is written, whatever needMixpanelTrack is.
        MixpanelHelper.getInstance(ctx).identify(token);

        editor.putString(PROFILE_EMAIL_KEY, email);
        editor.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        editor.putString(PROFILE_NAME_KEY, ProfileUtils.getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, ProfileUtils.getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, ProfileUtils.getFormattedString(userInfoBean.getFloor()));
        editor.putString(PROFILE_PHONE_KEY, ProfileUtils.getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, ProfileUtils.getFormattedString(userInfoBean.getZipCode()));

        // Without opt-in options, the three channel flags keep their earlier stored values instead
        // of being reset.
        if (userInfoBean.getOptInOptions() != null) { // Set opt in options
            editor.putBoolean(PROFILE_BY_SMS_KEY, userInfoBean.getOptInOptions().getSms());
            editor.putBoolean(PROFILE_BY_EMAIL_KEY, userInfoBean.getOptInOptions().getEmail());
            editor.putBoolean(PROFILE_BY_PUSH_KEY, userInfoBean.getOptInOptions().getMarketingPush());
        }
        // Stored on every call from getOptIn, so this flag is overwritten on each login.
        editor.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());

        editor.apply();

        // Tracking uses the raw bean values, not the formatted ones, so a null name or phone is
        // passed on as null.
        if (needMixpanelTrack) {
            MixpanelHelper.getInstance(ctx).identify(token);
            MixpanelHelper.getInstance(ctx).setUserAttribute("$email", email);
            MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
            if (!Util.isEmptyProfileString(address)) {
                MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
            }
            MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
            // Records the current date as month, day and two-digit year separated by slashes.
            MixpanelHelper.getInstance(ctx).setUserAttribute("Created", DateFormat.format("MM/dd/yy", new Date()).toString());
        }
    }

    /**
     * Updates only the contact fields and, when given, the channel flags; email, token, card
     * number and the do-not-contact flag stay as stored.
     */
    public static void saveUser(Context ctx, String name, String address, String floor, String phone, String postcode, OptInOptionBean optInOptionBean) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        editor.putString(PROFILE_NAME_KEY, ProfileUtils.getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, ProfileUtils.getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, ProfileUtils.getFormattedString(floor));
        editor.putString(PROFILE_PHONE_KEY, ProfileUtils.getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, ProfileUtils.getFormattedString(postcode));

        // A null bean keeps the existing channel flags.
        if (optInOptionBean != null) { // Set opt in options
            editor.putBoolean(PROFILE_BY_SMS_KEY, optInOptionBean.getSms());
            editor.putBoolean(PROFILE_BY_EMAIL_KEY, optInOptionBean.getEmail());
            editor.putBoolean(PROFILE_BY_PUSH_KEY, optInOptionBean.getMarketingPush());
        }

        editor.apply();

        // Attributes are sent after apply with the raw arguments, even when these were null or
        // empty.
        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * Like the field-based overload, but it also takes the email and the do-not-contact flag from
     * the bean; the token, card number and channel flags are left untouched.
     */
    public static void saveUser(Context ctx, UserInfoBean userInfoBean) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();

        editor.putString(PROFILE_EMAIL_KEY, ProfileUtils.getFormattedString(userInfoBean.getEmail()));
        editor.putString(PROFILE_NAME_KEY, ProfileUtils.getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, ProfileUtils.getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, ProfileUtils.getFormattedString(userInfoBean.getFloor()));
        editor.putString(PROFILE_PHONE_KEY, ProfileUtils.getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, ProfileUtils.getFormattedString(userInfoBean.getZipCode()));
        editor.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());

        editor.apply();

        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * Clears the stored profile and saves the guest user
     */
    public static void saveGuestUser(Context ctx, UserInfoBean userInfoBean) {
        // Clears first so nothing from a previous account survives; apply updates memory at once,
        // so the editor below starts from an empty file. Afterwards the card number reads "" and
        // every opt-in flag reads false, since none of them is written here.
        deleteUserData(ctx);

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        String token = userInfoBean.getToken();
        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();
        String floor = userInfoBean.getFloor();

        editor.putString(PROFILE_EMAIL_KEY, ProfileUtils.getFormattedString(userInfoBean.getEmail()));
        // The token is stored as given; a null token removes the key, so getProfileIWaiterToken
        // then returns "".
        editor.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        editor.putString(PROFILE_NAME_KEY, ProfileUtils.getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, ProfileUtils.getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, ProfileUtils.getFormattedString(floor));
        editor.putString(PROFILE_PHONE_KEY, ProfileUtils.getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, ProfileUtils.getFormattedString(userInfoBean.getZipCode()));

        editor.apply();

        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * Each single-field saver applies its own editor and turns null into "" like the bulk savers.
     */
    public static void saveProfileName(Context ctx, String name) {
        getSharedPreferences(ctx).edit().putString(PROFILE_NAME_KEY, ProfileUtils.getFormattedString(name)).apply();
    }

    public static void saveProfilePhone(Context ctx, String phone) {
        getSharedPreferences(ctx).edit().putString(PROFILE_PHONE_KEY, ProfileUtils.getFormattedString(phone)).apply();
    }

    public static void saveProfileAddress(Context ctx, String address) {
        getSharedPreferences(ctx).edit().putString(PROFILE_ADDRESS_KEY, ProfileUtils.getFormattedString(address)).apply();
    }

    public static void saveProfileFloor(Context ctx, String floor) {
        getSharedPreferences(ctx).edit().putString(PROFILE_FLOOR_KEY, ProfileUtils.getFormattedString(floor)).apply();
    }

    public static void saveProfilePostcode(Context ctx, String postcode) {
        getSharedPreferences(ctx).edit().putString(PROFILE_POSTCODE_KEY, ProfileUtils.getFormattedString(postcode)).apply();
    }

    /**
     * Unlike the login path, this formats the token, so a null token is stored as "" instead of
     * removing the key; both cases read back as "".
     */
    public static void saveProfileToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(PROFILE_IWAITER_TOKEN_KEY, ProfileUtils.getFormattedString(token)).apply();
    }

    public static void saveCreditCardToPreferences(Context ctx, String card) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PROFILE_IWAITER_CC_NUMBER_KEY, ProfileUtils.getFormattedString(card));
        editor.apply();
    }

    /**
     * Removes every key in the profile file, including token, card number and opt-in flags, not
     * only the contact fields.
     */
    public static void deleteUserData(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.clear();
        editor.apply();
    }

    // Returns the value, or an empty string if it is null or empty
    private static String getFormattedString(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input;
    }

    /**
     * Builds the bean from the three stored channel flags in SMS, push, email order; each one is
     * false if it was never stored.
     */
    public static OptInOptionBean getOptInData(Context context) {
        return new OptInOptionBean(isWishToBeContactedBySMS(context), isWishToBeContactedByPush(context), isWishToBeContactedByEmail(context));
    }
}
