/*
 * Process-wide Application object that starts crash logging and the MobilePay SDK when created,
 * then acts as a shared in-memory store for the ordering flow: chosen restaurant and menu, ordered
 * ids, pickup time, delivery details, payment choice, promo data and many screen-navigation flags.
 * Other code reaches it through the static getInstance, which is set only once onCreate has run.
 * Nearly every member is a plain getter or setter with no checks, so the caller that writes a
 * value defines what it means. The one computed rule is getDeliveryFee, which waives the stored
 * fee based on a free-delivery threshold or the restaurant's first special offer.
 */
package com.jalnetro.jalnetro.other;

import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import dk.danskebank.mobilepay.sdk.CaptureType;
import dk.danskebank.mobilepay.sdk.MobilePay;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;

public class IWaiterApplication extends MultiDexApplication {

    /**
     * Singleton reference assigned in onCreate; it stays null until the platform has created the
     * application.
     */
    private static IWaiterApplication mInstance;

    private int mOrderId = 0;

    private RestaurantBean mRestaurantBean;

    /**
     * Ids from FragmentOptions, which double as indexes into the fragment list that
     * FragmentOptions builds.
     */
    private int mNextFragmentId;

    private int mPreviousFragmentId;

    private String mAdditionalInfo = "";

    private ArrayList<RestaurantBean> mRestaurantList = null;
    private ArrayList<RestaurantBean> allFamilyRestaurants = null;

    private ArrayList<MenuCategoryBean> mOrderedMenu;

    private ArrayList<MenuCategoryBean> mRestaurantMenu;

    private HashSet<Long> mOrderedIds;

    /**
     * Stored only through the setter; getTotalOrderSumWithFees adds the delivery fee on top of
     * this value.
     */
    private double mTotalOrderSum;

    /**
     * Both pickup fields use -1 as "no time chosen yet", so 0 stays a valid hour and minute.
     */
    private int mPickUpHour = -1;

    private int mPickUpMinute = -1;

    private boolean mWantDelivery;

    private boolean mWantTakeaway;

    private boolean mNextDayOrder;

    private int mTable = 0;

    private String mDeliveryTelephone;

    private String mDeliveryAddress;

    private String mDeliveryPostcode;

    private boolean mFavouritesDishesSelected = false;

    private boolean mMyOrdersDishesSelected = false;

    private boolean mNeedShowPopUp = true;

    private boolean mCurrentTimeLessOpenTime = false;

    private boolean mShowRestInfoSolo = false;

    private boolean mIsBackNeed = false;

    private boolean mNeedUpdate = false;

    private boolean mNeedForceUpdate = false;

    private boolean mNeedMakeUpdateRequest = true;

    /**
     * Base fee as set by the caller; getDeliveryFee may report 0 in its place when a free-delivery
     * rule applies.
     */
    private double deliveryFee;

    // need show dialog, that you remove item with some addon (addon for item which you remove)
    private boolean mNeedShowDialogMissingItem;

    private boolean mNeedShowDialogMissingAddon;

    /**
     * Both missing lists are created here and never replaced, so their getters never return null
     * and callers fill and clear the same instances.
     */
    private ArrayList<MenuItemBean> mMissingOrderedItem = new ArrayList<>();

    private ArrayList<MenuAddonBean.MenuAddonItem> mMissingOrderedAddons
            = new ArrayList<>();

    // USE THIS VARIABLE FOR UNDERSTAND - does user touch button choose time
    private boolean mUserPressChooseTimeButton;

    // USE THIS VARIABLE FOR UNDERSTAND - does user touch button assap or not
    private boolean mUserPressAssapButton = true;

    /**
     * Starts true, as do mNeedShowPopUp, mNeedMakeUpdateRequest and needShowOrderTimeError, so
     * each of these acts until code turns it off.
     */
    private boolean mNeedShowOverviewScreen = true;

    private PaymentMethod method;

    private ArrayList<PaymentMethod> paymentMethods;

    private PromoCodeResponse promoCodeResponse;

    private String paymentMethodToken;

    private long specialOfferId;

    private String deliveryAreasPostCode;

    private UserAddressesBean userAddressesBean;

    private String familyName = "";
    private String deliveryName;

    private boolean needShowOrderTimeError = true;

    public boolean isGuestWantsMakeOrder() {
        return guestWantsMakeOrder;
    }

    public void setGuestWantsMakeOrder(boolean guestWantsMakeOrder) {
        this.guestWantsMakeOrder = guestWantsMakeOrder;
    }

    private boolean guestWantsMakeOrder;

    public boolean isDeleteProfileSelected() {
        return deleteProfileSelected;
    }

    public void setDeleteProfileSelected(boolean deleteProfileSelected) {
        this.deleteProfileSelected = deleteProfileSelected;
    }

    private boolean deleteProfileSelected;

    private boolean reorderBtnClicked;

    private AppCustomizationBean appCustomizationBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the third-party setup, so any code that runs from here on can already call
        // getInstance.
        mInstance = this;

        // Fabric is set up before the first Crashlytics.log call below, so that log line goes
        // through the kit that was just registered.
        initializeThirdPartyServices();

        Crashlytics.log("Application created");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Crashlytics.log("Application onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Crashlytics.log("Application onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Crashlytics.log("Application onTrimMemory");
    }

    private void initializeThirdPartyServices() {
        initializeFabric();

        initializeMobilePayInstance();
    }

    private void initializeMobilePayInstance() {
        // MobilePay is set up with the app id shown here, RESERVE as the capture type, and a
        // timeout of 600 seconds (ten minutes).
        MobilePay.getInstance().init("YOUR_MOBILEPAY_APP_ID");
        MobilePay.getInstance().setCaptureType(CaptureType.RESERVE);
        MobilePay.getInstance().setTimeoutSeconds(600);
    }

    private void initializeFabric() {
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Only the ordered-id set is created here; the menus, restaurant lists and payment lists stay
     * null until a setter is called.
     */
    public IWaiterApplication() {
        mOrderedIds = new HashSet<>();
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public ArrayList<MenuCategoryBean> getOrderedMenu() {
        return mOrderedMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> orderedMenu) {
        mOrderedMenu = orderedMenu;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> restaurantMenu) {
        mRestaurantMenu = restaurantMenu;
    }

    /**
     * Resets the ordered state of every item in every category of the restaurant menu, and does
     * nothing when the menu is null or empty. getDeliveryFee rebuilds its subtotal from this menu,
     * so clearing it also resets the free-delivery check.
     */
    public void setZeroQuantityInMenu() {
        if (mRestaurantMenu == null || mRestaurantMenu.isEmpty()) return;

        for (MenuCategoryBean menuCategoryBean : mRestaurantMenu) {
            for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                menuItemBean.clearOrdered();
            }
        }
    }

    public void setRestaurantBean(RestaurantBean restaurantBean) {
        // Logs the restaurant name, or "NULL" when the bean or its name is missing, so the
        // selection shows up in crash reports; a null bean is still stored.
        String restName = restaurantBean != null &&
                !TextUtils.isEmpty(restaurantBean.getName())
                ? restaurantBean.getName() : "NULL";
        Crashlytics.log("RestaurantBean was setuped " + restName);
        mRestaurantBean = restaurantBean;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    public int getPreviousFragmentId() {
        return mPreviousFragmentId;
    }

    public void setPreviousFragmentId(int previousFragmentId) {
        mPreviousFragmentId = previousFragmentId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public String getAdditionalInfo() {
        // Never returns null: unset or null info comes back as an empty string, although the
        // setter still accepts null.
        return mAdditionalInfo == null ? "" : mAdditionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public int getNextFragmentId() {
        return mNextFragmentId;
    }

    public void setNextFragmentId(int nextFragmentId) {
        mNextFragmentId = nextFragmentId;
    }

    public ArrayList<RestaurantBean> getRestaurantList() {
        return mRestaurantList;
    }

    public void setRestaurantList(ArrayList<RestaurantBean> restaurantList) {
        mRestaurantList = restaurantList;
    }

    /**
     * Returns the live set, so callers add and remove ids directly; it is created in the
     * constructor and is never null.
     */
    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double totalOrderSum) {
        mTotalOrderSum = totalOrderSum;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    public void setPickUpHour(int pickUpHour) {
        mPickUpHour = pickUpHour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int pickUpMinute) {
        mPickUpMinute = pickUpMinute;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean delivery) {
        mWantDelivery = delivery;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean mWantTakeaway) {
        this.mWantTakeaway = mWantTakeaway;
    }

    public int getTable() {
        return mTable;
    }

    public void setTable(int table) {
        mTable = table;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        mDeliveryTelephone = deliveryTelephone;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        mDeliveryAddress = deliveryAddress;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        mDeliveryPostcode = deliveryPostcode;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    public void setMyFavouritesDishesSelected(boolean favouritesDishesSelected) {
        this.mFavouritesDishesSelected = favouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean myOrdersDishesSelected) {
        this.mMyOrdersDishesSelected = myOrdersDishesSelected;
    }

    /**
     * The delivery fee is added only when delivery is chosen, and getDeliveryFee is recomputed
     * from the menu on each call instead of being read from mTotalOrderSum. Example: sum 20.0,
     * delivery wanted, fee 3.5 not waived gives 23.5; takeaway gives 20.0.
     */
    public double getTotalOrderSumWithFees() {
        return isWantDelivery()
                ? getDeliveryFee() + getTotalOrderSum()
                : getTotalOrderSum();
    }

    /**
     * Starts from the stored fee and returns 0 when a free-delivery rule is met. With no
     * restaurant selected, the stored fee is returned unchanged.
     */
    public double getDeliveryFee() {
        double deliveryFeeResult = deliveryFee;

        if (mRestaurantBean != null) {
            SpecialOffer specialOffer = null;

            // Only the first special offer is considered; any later offers in the list have no
            // effect on the fee.
            if (mRestaurantBean.getSpecialOffers() != null && !mRestaurantBean.getSpecialOffers().isEmpty()) {
                specialOffer = mRestaurantBean.getSpecialOffers().get(0);
            }

            // The subtotal is rebuilt from the items ordered in the restaurant menu and compared
            // with thresholds multiplied by 100, so it is counted in hundredths of the currency
            // unit.
            double totalOrderPrice = NewOrderFragment.calculateSubTotalSumCents(NewOrderFragment.createOrderedMenu(getRestaurantMenu()));

            float freeDeliveryAmount = mRestaurantBean.getFreeDeliveryAmount();

            // A first offer of the free-delivery type takes precedence: its minimum is the only
            // test, and the restaurant's own threshold is skipped even when that minimum is not
            // reached.
            if (specialOffer != null && specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                // Example: minimum 15.0 gives 1500, and a subtotal of 1600 makes the fee 0, while
                // 1400 leaves the stored fee in place.
                if (specialOffer.getMinimumAmount() * 100 <= totalOrderPrice) {
                    deliveryFeeResult = 0;
                }
            } else if (freeDeliveryAmount > 0 && totalOrderPrice >= freeDeliveryAmount * 100) {
                deliveryFeeResult = 0;
            }
        }
        return deliveryFeeResult;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public boolean isBackNeed() {
        return mIsBackNeed;
    }

    public void setIsBackNeed(boolean mIsBackNeed) {
        this.mIsBackNeed = mIsBackNeed;
    }

    public void setNextDayOrder(boolean mNextDayOrder) {
        this.mNextDayOrder = mNextDayOrder;
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static IWaiterApplication getInstance() {
        return mInstance;
    }

    public boolean isNeedShowPopUp() {
        return mNeedShowPopUp;
    }

    public void setNeedShowPopUp(boolean mNeedShowPopUp) {
        this.mNeedShowPopUp = mNeedShowPopUp;
    }

    public boolean isCurrentTimeLessOpenTime() {
        return mCurrentTimeLessOpenTime;
    }

    public void setCurrentTimeLessOpenTime(boolean mCurrentTimeLessOpenTime) {
        this.mCurrentTimeLessOpenTime = mCurrentTimeLessOpenTime;
    }

    public boolean isShowRestInfoSolo() {
        return mShowRestInfoSolo;
    }

    public void setShowRestInfoSolo(boolean mShowRestInfoSolo) {
        this.mShowRestInfoSolo = mShowRestInfoSolo;
    }

    public void setNeedUpdate(boolean mNeedUpdate) {
        this.mNeedUpdate = mNeedUpdate;
    }

    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        mNeedForceUpdate = needForceUpdate;
    }

    public boolean isNeedMakeUpdateRequest() {
        return mNeedMakeUpdateRequest;
    }

    public void setNeedMakeUpdateRequest(boolean mNeedMakeUpdateRequest) {
        this.mNeedMakeUpdateRequest = mNeedMakeUpdateRequest;
    }

    public boolean isNeedShowDialogMissingItem() {
        return mNeedShowDialogMissingItem;
    }

    public void setNeedShowDialogMissingItem(boolean needShowDialogMissingItem) {
        this.mNeedShowDialogMissingItem = needShowDialogMissingItem;
    }

    public boolean isNeedShowDialogMissingAddon() {
        return mNeedShowDialogMissingAddon;
    }

    public void setNeedShowDialogMissingAddon(boolean needShowDialogMissingAddon) {
        this.mNeedShowDialogMissingAddon = needShowDialogMissingAddon;
    }

    public ArrayList<MenuItemBean> getMissingOrderedItem() {
        return mMissingOrderedItem;
    }

    public ArrayList<MenuAddonBean.MenuAddonItem> getMissingOrderedAddons() {
        return mMissingOrderedAddons;
    }

    public boolean isUserPressChooseTimeButton() {
        return mUserPressChooseTimeButton;
    }

    public void setUserPressChooseTimeButton(boolean userPressChooseTimeButton) {
        mUserPressChooseTimeButton = userPressChooseTimeButton;
    }

    /**
     * Defaults to true, so until a screen changes it the flow behaves as though ASAP was picked
     * rather than a chosen time.
     */
    public boolean isUserPressAssapButton() {
        return mUserPressAssapButton;
    }

    public void setUserPressAssapButton(boolean userPressAssapButton) {
        mUserPressAssapButton = userPressAssapButton;
    }

    public boolean isNeedShowOverviewScreen() {
        return mNeedShowOverviewScreen;
    }

    public void setNeedShowOverviewScreen(boolean mNeedShowOverviewScreen) {
        this.mNeedShowOverviewScreen = mNeedShowOverviewScreen;
    }

    public PromoCodeResponse getPromoCodeResponse() {
        return promoCodeResponse;
    }

    public void setPromoCodeResponse(PromoCodeResponse promoCodeResponse) {
        this.promoCodeResponse = promoCodeResponse;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public long getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(long specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getDeliveryAreasPostCode() {
        return deliveryAreasPostCode;
    }

    public void setDeliveryAreasPostCode(String deliveryAreasPostCode) {
        this.deliveryAreasPostCode = deliveryAreasPostCode;
    }

    public UserAddressesBean getUserAddressesBean() {
        return userAddressesBean;
    }

    public void setUserAddressesBean(UserAddressesBean userAddressesBean) {
        this.userAddressesBean = userAddressesBean;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public boolean isNeedShowOrderTimeError() {
        return needShowOrderTimeError;
    }

    public void setNeedShowOrderTimeError(boolean needShowOrderTimeError) {
        this.needShowOrderTimeError = needShowOrderTimeError;
    }

    public ArrayList<RestaurantBean> getAllFamilyRestaurants() {
        return allFamilyRestaurants;
    }

    public void setAllFamilyRestaurants(ArrayList<RestaurantBean> allFamilyRestaurants) {
        this.allFamilyRestaurants = allFamilyRestaurants;
    }

    public boolean isReorderBtnClicked() {
        return reorderBtnClicked;
    }

    public void setReorderBtnClicked(boolean reorderBtnClicked) {
        this.reorderBtnClicked = reorderBtnClicked;
    }

    public AppCustomizationBean getAppCustomizationBean() {
        return appCustomizationBean;
    }

    public void setAppCustomizationBean(AppCustomizationBean appCustomizationBean) {
        this.appCustomizationBean = appCustomizationBean;
    }
}
