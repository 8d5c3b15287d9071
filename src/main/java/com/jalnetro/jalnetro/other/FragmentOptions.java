/*
 * Maps each screen to a fixed integer id and fills a list with one instance of each screen, so
 * that a screen can be found by using its id as a list index. The id constants and
 * initFragmentsList depend on the same order: the fragment added nth lands at index n, which is
 * the value of the nth constant. The ids match the list indexes only when the list passed in
 * starts empty.
 */
package com.jalnetro.jalnetro.other;

import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.AllergyInfoFragment;
import com.jalnetro.jalnetro.fragment.ChangePasswordFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeleteProfileFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PasswordRecoveryFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;

import java.util.List;

public class FragmentOptions {

    /**
     * Ids run from 0 to 26 with no gaps, one for each fragment added below. A new screen needs the
     * next unused number and an add call at the same position, or every later id would resolve to
     * the wrong fragment.
     */
    public static final int ID_SELECT_RESTAURANT_FRAGMENT = 0;
    public static final int ID_SELECT_DISHES_FRAGMENT = 1;
    public static final int ID_USER_LOGIN_FRAGMENT = 2;
    public static final int ID_SHOW_MY_ORDERS_FRAGMENT = 3;
    public static final int ID_MY_FAVOURITES_FRAGMENT = 4;
    public static final int ID_SHOW_NEW_ORDER_FRAGMENT = 5;
    public static final int ID_CUSTOMIZE_ORDER_FRAGMENT = 6;
    public static final int ID_MY_SETTINGS = 7;
    public static final int ID_ADD_CREDIT_CARD = 8;
    public static final int ID_MY_PROFILE = 9;
    public static final int ID_CVV = 10;
    public static final int ID_PICK_UP_TME_FRAGMENT = 11;
    public static final int ID_CONTACT_INFORMATION_FRAGMENT = 12;
    public static final int ID_THANK_YOU_FOR_ORDER_FRAGMENT = 13;
    public static final int ID_TERMS_AND_CONDITIONS = 14;
    public static final int ID_SELECT_PAYMENT_METHOD = 15;
    public static final int ID_REST_INFO = 16;
    public static final int ID_NEED_UPDATE = 17;
    public static final int ID_ZIP_CODE_NO_MATCH = 18;
    public static final int ID_DELIVERY_AREAS = 19;
    public static final int ID_DELIVERY_ADDRESS = 20;
    public static final int ID_RECOVERY_PASSWORD = 21;
    public static final int ID_DELETE_PROFILE = 22;
    public static final int ID_DELIVERY_COLLECTION_FRAGMENT = 23;
    public static final int ID_DELIVERY_INPUT_FRAGMENT = 24;
    public static final int ID_CHANGE_PASSWORD = 25;
    public static final int ID_ALLERGY_INFO_FRAGMENT = 26;

    /**
     * Appends a newly created instance of each screen in id order, 27 in all. It does not clear
     * the list first, so a non-empty list or a second call shifts every index. For example, with 3
     * entries already present, index 10 (ID_CVV) would hold MySettingsFragment, the 8th one added,
     * instead of CvvNumberFragment.
     */
    public static void initFragmentsList(List<Fragment> mFragments) {
        mFragments.add(SelectRestaurantFragment.newInstance());
        mFragments.add(SelectDishesFragment.newInstance());
        mFragments.add(UserLoginFragment.newInstance());
        mFragments.add(MyOrdersFragment.newInstance());
        mFragments.add(MyFavouritesFragment.newInstance());
        mFragments.add(NewOrderFragment.newInstance());
        mFragments.add(CustomizeOrderFragment.newInstance());
        mFragments.add(MySettingsFragment.newInstance());
        mFragments.add(AddCreditCardFragment.newInstance());
        mFragments.add(MyProfileFragment.newInstance());
        mFragments.add(CvvNumberFragment.newInstance());
        mFragments.add(PickUpTimeFragment.newInstance());
        mFragments.add(ContactInformationFragment.newInstance());
        mFragments.add(ThankYouForOrderFragment.newInstance());
        mFragments.add(TermsAndConditionsFragment.newInstance());
        mFragments.add(SelectPaymentMethodFragment.newInstance());
        mFragments.add(RestaurantInfoFragment.newInstance());
        // Index 17, matching ID_NEED_UPDATE; from here on the constant names and class names
        // differ (for example ID_DELIVERY_ADDRESS is DeliverySearchAddressesFragment), so pair
        // them by position, not by name.
        mFragments.add(UpdateFragment.newInstance());
        mFragments.add(ZipCodeNoMatchFragment.newInstance());
        mFragments.add(DeliveryAreasFragment.newInstance());
        mFragments.add(DeliverySearchAddressesFragment.newInstance());
        mFragments.add(PasswordRecoveryFragment.newInstance());
        mFragments.add(DeleteProfileFragment.newInstance());
        // These last four are created through each class's Companion newInstance, but they take
        // ids 23 to 26 in exactly the same way as the others.
        mFragments.add(DeliveryCollectionFirstFragment.Companion.newInstance());
        mFragments.add(DeliveryInputFragment.Companion.newInstance());
        mFragments.add(ChangePasswordFragment.Companion.newInstance());
        mFragments.add(AllergyInfoFragment.Companion.newInstance());
    }
}
