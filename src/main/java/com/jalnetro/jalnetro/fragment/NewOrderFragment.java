/*
 * Drives the cart and checkout screen in two modes chosen by mNeedShowOverviewScreen. The overview
 * mode offers delivery or collection, checks the postcode or zone address on the server, and sets
 * the pickup time. The checkout mode shows table, comment and promo code entry and leads to
 * payment. Most order state lives in the application object (pickup hour and minute, delivery
 * flags, fee, promo response, special offer id), so it is read in onCreateView and written back as
 * the user acts. Row plus and minus buttons change item quantities, and each change goes through
 * calculateTotal, which applies category discounts, the first special offer, the promo code and
 * the delivery fee. The Continue button walks through a chain of checks that ends in embedding
 * SelectPaymentMethodFragment with a NewOrderInfo built from all of that state.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Back presses arrive through onBackButtonPressed, which picks the cart, checkout or an earlier
 * screen depending on mode and order type.
 */
public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener {


    private final static String TAG = "NewOrderFragment";
    /**
     * Codes whose trimmed text is shorter than this are marked invalid locally, without a server
     * call.
     */
    private static final int MIN_PROMO_CODE_LENGTH = 3;
    private LinearLayout mDeliveryTitleLl;
    private LinearLayout mDeliverySumLl;
    private TextView mDeliveryTv;
    private TextView mDeliveryPrice;
    private TextView mDeliveryPostcode;
    private TextView mPickUpTimeTv;
    private TextView mTotal;
    private TextView mAddCommentBtn;
    private TextView backToMenu;
    private Button mContinue;
    private TextView mCustomMessage;
    private EditText mNewOrderTableET;
    private View mInflaterView;
    private View mSurfaceView1;
    private View surfaceView;
    private TextView mTypeOrder;
    /**
     * Fee in cents, refreshed from the application's delivery fee by checkDeliveryPriceCent before
     * every delivery total, so it never lags behind a new postcode or zone price.
     */
    private float mDeliveryAmountCents;
    /**
     * Items total in cents after category discounts and, when they apply, the special offer and
     * promo code; the delivery fee is added only when the total is displayed.
     */
    private float mTotalSumCents;
    private boolean mIsDelivery;
    private boolean mIsTakeAway;
    /**
     * Captured once per view creation; while true, every change of order type moves the stored
     * pickup time by the difference in preparation delta, and displays show the ASAP label.
     */
    private boolean isAsapOrder;
    /**
     * Holds the same category objects as the application menu, limited to categories that had an
     * ordered item when the view was built; plus and minus change quantities on these shared
     * objects, and categories stay in the list even when they drop to zero.
     */
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Full application menu, kept so the ordered subset can be rebuilt from it.
     */
    List<MenuCategoryBean> restaurantMenu;
    /**
     * Restaurant menu item ids of every displayed row; passed to AdapterTools.showMinusAndQuantity
     * together with the row's quantity.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();
    /**
     * Phone and name typed in the dialog are held here until the server confirms the profile
     * update, then saved locally by onUserInfoUpdated.
     */
    private String mPhoneNumber = "";
    private String mUserName = "";
    private LinearLayout mTypeCollectionLl;
    private LinearLayout deliveryViewsLl;
    private LinearLayout closedRestaurantBannerLl;
    private LinearLayout infoBannerLl;
    private LinearLayout chooseTimeLl;
    private RelativeLayout chooseTimeRl;
    private LinearLayout deliveryAddressLl;
    private LinearLayout deliveryPostcodeLl;
    private RadioButton deliveryRb;
    private RadioButton takeawayRb;
    private TextView deliveryAddressTv;
    private TextView deliveryPostcodeTv;
    private ProgressBar progressBar;
    /**
     * True only after the server accepted the postcode or zone address; it gates the delivery fee
     * in the total, the minimum amount checks and the delivery path of Continue.
     */
    private boolean isAddressReadyForUse;
    private LinearLayout warningLl;
    private LinearLayout distanceInfoLl;
    private TextView maxDistanceTextView;
    private TextView yourDistanceTextView;
    private ImageView checkedAddressIcon;
    private ImageView checkedPostcodeIcon;
    private TextView whereDoDeliveryTv;
    private RestaurantBean mRestaurantBean;
    /**
     * Copied from the restaurant bean in initDeliveryCollectionViews and used only to decide which
     * of the two choice rows is visible.
     */
    private boolean isCanDelivery;
    private boolean isCanTakeaway;
    private ImageView closeDistanceMessage;
    private TextView postcodeWarningLabelTv;
    /**
     * Toggle state of the distance panel; starting false means the first tap opens it.
     */
    private boolean isWarningMessageOpen;
    private CustomTextView closedBannerMsgTv;
    private LinearLayout subtotalLayout;
    private TextView subtotalTextView;
    private TextView subtotalAmount;
    private LinearLayout backToMenuLl;
    private RelativeLayout specialOfferLayout;
    private TextView specialOfferTextView;
    private TextView specialOfferType;
    private TextView specialOfferAmount;
    private CustomTextView chooseTimeLabelTv;
    private CustomTextView chooseTimeTv;
    private CustomTextView pleaseEnterDeliveryDataTv;
    private TextView orderForTv;
    /**
     * Only assigned when no pickup time was stored yet, to read the current clock.
     */
    private Calendar mCalendar;
    private TextView pleaseChooseTv;
    /**
     * True means the cart overview (delivery choice, time choice, address check), false means
     * checkout (order type label, table, comment, payment); read once per view creation, so
     * switching mode goes through the application flag plus a recreate or navigation.
     */
    private boolean mNeedShowOverviewScreen;
    private CustomTextView infoBannerMsgTv;
    /**
     * True while a free-delivery offer applies; setTotal then leaves the fee out and the delivery
     * rows are hidden.
     */
    private boolean specialOfferFreeDelivery;
    /**
     * Restaurant delivery price mode; DeliveryUtils.isZoneBaseDeliveryMode splits every delivery
     * step into the address-and-zone path or the postcode path. Stays 0 when no restaurant bean is
     * set.
     */
    private int deliveryMode;
    private ImageView promoCodeSubmitResultIcon;
    private TextView promoCodeSubmitResult;
    private Button promoCodeSubmitButton;
    private EditText promoCodeEditText;
    private LinearLayout promoCodeSubmitResultLinearLayout;
    private RelativeLayout promoCodeSubmitRelativeLayout;
    private RelativeLayout promoCodeDiscountRelativeLayout;
    private TextView promoCodeDiscount;
    private TextView promoCodeDiscountAmount;
    private TextView promoCodeTitle;
    private FrameLayout paymentMethodsContainer;
    /**
     * Tag used to find and remove an earlier payment fragment so the container holds at most one.
     */
    private static final String SELECT_PAYMENT_TAG = "Select Payment";
    private View dividerAboveSubtotal;
    private View dividerBelowSubtotal;

    /**
     * For a collection order in checkout mode, the overview flag is set and the fragment detaches
     * and reattaches itself, so it comes back in cart mode; the previous screen is then chosen
     * from this instance's still unchanged mode value.
     */
    @Override
    public void onBackButtonPressed() {
        getApplication().setMyFavouritesDishesSelected(false);
        if (!mNeedShowOverviewScreen && mIsTakeAway && !mIsDelivery) {
            getApplication().setNeedShowOverviewScreen(true);
            recreateFragment();
        }
        getMainActivity().selectFragment(getPreviousFragment());
    }

    /**
     * In checkout mode the previous screen is contact information for delivery and the new order
     * screen for collection. In overview mode favourites or my orders win in that order, and their
     * flag is cleared so the return happens once; otherwise the menu is chosen and logged.
     */
    private int getPreviousFragment() {
        int previousFragmentId;

        if (!mNeedShowOverviewScreen) {
            previousFragmentId = (mIsDelivery) ? FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT : FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT;
        } else {
            if (getApplication().isFavouritesDishesSelected()){
                previousFragmentId = FragmentOptions.ID_MY_FAVOURITES_FRAGMENT;
                getApplication().setMyFavouritesDishesSelected(false);
            }

            else if (getApplication().isMyOrdersDishesSelected()){
                previousFragmentId = FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT;
                getApplication().setMyOrdersDishesSelected(false);
            }

            else {
                previousFragmentId = FragmentOptions.ID_SELECT_DISHES_FRAGMENT;
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                        "Navigation", "Back to Menu");
            }
        }

        return previousFragmentId;
    }

    /**
     * The argument bundle is left empty; everything the screen needs is read from the application
     * object.
     */
    public static NewOrderFragment newInstance() {
        NewOrderFragment f = new NewOrderFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Builds the whole screen from application state; the order of steps matters because several
     * init methods write into views or flags that earlier steps must have prepared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A fresh container per view creation; every network call in this fragment adds its
        // subscription here, so it must exist before any listener can fire a request.
        subscriptions = new CompositeSubscription();
        // -1 means no offer; only setSpecialOffer sets a real id, and createNewOrderInfo sends the
        // id only when it is not -1.
        getApplication().setSpecialOfferId(-1);
        if (getApplication().getRestaurantBean() != null) {
            deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        }
        // Seeds the fee in cents from the application so totals computed before any address check
        // have a value.
        mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
        mInflaterView = inflater.inflate(R.layout.new_order_layout, container, false);
        mPickUpTimeTv = (TextView) mInflaterView.findViewById(R.id.new_order_pickup_time);
        mNewOrderTableET = (EditText) mInflaterView.findViewById(R.id.new_order_table_et);
        isAsapOrder = IWaiterApplication.getInstance().isUserPressAssapButton();
        backToMenuLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_back_to_menu_linearLayout);
        progressBar = (ProgressBar) mInflaterView.findViewById(R.id.delivery_address_progress_bar);
        surfaceView = mInflaterView.findViewById(R.id.surfaceView3);
        // Must run before the pickup time is set below, because setPickupTime calls
        // setupChooseTime, which writes into chooseTimeTv and mPickUpTimeTv.
        initChooseTimeViews();

        // A negative hour or minute means no pickup time was chosen yet; the time then becomes now
        // plus the restaurant's delta for the current order type, e.g. 23:50 with a 30 minute
        // delta gives 1460 minutes, 1460 mod 1440 = 20, so 00:20.
        if (getApplication().getPickUpHour() < 0 || getApplication().getPickUpMinute() < 0) {
            mRestaurantBean = getApplication().getRestaurantBean();
            mCalendar = Calendar.getInstance();
            setShiftedPickupTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                    mRestaurantBean.getPickupTimeDelta(getApplication().isWantTakeaway(), getApplication().isWantDelivery()));
        } else {
            setPickupTime(isAsapOrder);
        }

        // Read before logAnalyticsEvent and createViewsAndAddListeners, which both branch on the
        // mode.
        mNeedShowOverviewScreen = IWaiterApplication.getInstance().isNeedShowOverviewScreen();

        logAnalyticsEvent();

        createViewsAndAddListeners(inflater, container);
        setTypeFace(mInflaterView);


        // The fee rows start visible only for delivery with no free-delivery offer and an items
        // total at or above the minimum; later minimum checks can show them again below the
        // minimum.
        if (mIsDelivery && !specialOfferFreeDelivery && !isTotalLessMinDeliveryAmount()) {
            setVisibilityDeliveryLl(View.VISIBLE);
        } else {
            setVisibilityDeliveryLl(View.GONE);
        }
        // Runs after createViewsAndAddListeners because it toggles views bound there.
        initOverviewScreenVisibility();
        mCustomMessage.setText(getApplication().getAdditionalInfo());

        AnalyticsHelper.getInstance(getActivity()).sendScreenName(mNeedShowOverviewScreen ? "Cart" : "Checkout");

        paymentMethodsContainer = (FrameLayout) mInflaterView.findViewById(R.id.payment_methods_container);
        // Applied last because it restyles mContinue and the radio buttons, which are bound in
        // earlier steps.
        implementCustomizations();
        return mInflaterView;
    }

    /**
     * Brand colours for the promo button always; the Continue button gets them only if the
     * restaurant is open today and turns dark grey otherwise, as a closed hint.
     */
    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();

        promoCodeSubmitButton.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(),
                appCustomizationBean), PorterDuff.Mode.SRC_IN);
        promoCodeSubmitButton.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));

        RestaurantBean restBean = getApplication().getRestaurantBean();
        if (RestaurantUtils.isOpenToday(restBean, getContext(), getCurrentTimeMils())) {
            mContinue.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(),
                    appCustomizationBean));
            mContinue.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
        } else {
            mContinue.setBackgroundColor(getResources().getColor(R.color.iwaiter_dark_grey));
        }

        // Radio buttons keep their default look when no customization data is loaded.
        if (appCustomizationBean != null) {
            setupRadioButtonsCustomization(appCustomizationBean);
        }
    }

    private void setupRadioButtonsCustomization(AppCustomizationBean appCustomizationBean) {
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), deliveryRb, appCustomizationBean);
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), takeawayRb, appCustomizationBean);

    }

    /**
     * Shows one of two view groups: overview shows the delivery and time choosers and hides the
     * order type row and back-to-menu link, checkout does the reverse; each call also logs the
     * matching analytics event.
     */
    public void initOverviewScreenVisibility() {
        if (mNeedShowOverviewScreen) {
            sendGoBasketEvent();
            mTypeCollectionLl.setVisibility(View.GONE);
            mSurfaceView1.setVisibility(View.GONE);
            mContinue.setText(R.string.new_order_continue);
            deliveryViewsLl.setVisibility(View.VISIBLE);
            backToMenuLl.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            chooseTimeLl.setVisibility(View.VISIBLE);
        } else {
            sendConfirmBasketEvent();
            mTypeCollectionLl.setVisibility(View.VISIBLE);
            mSurfaceView1.setVisibility(View.VISIBLE);
            mContinue.setText(R.string.new_order_go_to_payment);
            deliveryViewsLl.setVisibility(View.GONE);
            backToMenuLl.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            chooseTimeLl.setVisibility(View.GONE);
        }
    }

    private void sendConfirmBasketEvent() {
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Confirm basket", "Navigation", "Continue Tapped");
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Confirm basket");
    }

    private void sendGoBasketEvent() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Go to basket", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Go to basket");
    }

    /**
     * Detach then attach in one transaction destroys and rebuilds the view hierarchy, so
     * onCreateView runs again and re-reads mode flags and pickup time from the application.
     */
    private void recreateFragment() {
        getFragmentManager().beginTransaction().setTransition(android.support.v4.app.
                FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(this).attach(this).commit();
    }

    /**
     * The screen type parameter tells cart preview from checkout, so this must run after
     * mNeedShowOverviewScreen is read.
     */
    private void logAnalyticsEvent() {
        Bundle parameters = new Bundle();
        parameters.putString("Navigation", "Opened");
        parameters.putString("Order Screen type", mNeedShowOverviewScreen ? "Preview" : "Checkout");
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", parameters);
    }

    /**
     * The order-for reminder depends on the same delivery state, so it is refreshed with every
     * change of the fee rows.
     */
    private void setVisibilityDeliveryLl(int visibility) {
        mDeliveryTitleLl.setVisibility(visibility);
        mDeliverySumLl.setVisibility(visibility);
        setupOrderForView();
    }

    /**
     * Works in minutes of the day and wraps across midnight: 00:10 with delta -30 gives -20, plus
     * 1440 gives 1420, which is 23 h 40 min; 23:50 with delta +30 gives 1460, mod 1440 gives 20,
     * so 00:20.
     */
    private void setShiftedPickupTime(int hours, int minutes, int delta) {
        int curTimeMin = hours * 60 + minutes + delta;

        if (curTimeMin < 0) {
            curTimeMin += 24 * 60;
        }

        curTimeMin = curTimeMin % (24 * 60);

        int newHours = curTimeMin / 60;
        int newMinutes = curTimeMin % 60;

        if (newHours == 24) {
            getApplication().setPickUpHour(0);
        } else {
            getApplication().setPickUpHour(newHours);
        }
        getApplication().setPickUpMinute(newMinutes);

        // The display is refreshed right away so the label matches the stored time.
        setPickupTime(isAsapOrder);
    }

    /**
     * Refreshes the choose-time row first, then writes either the ASAP label or the stored time
     * into the pickup label.
     */
    private void setPickupTime(boolean isAsap) {
        String timeStr;
        setupChooseTime();
        timeStr = Util.getFormattedTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute());

        if (isAsap) {
            mPickUpTimeTv.setText(getString(R.string.new_order_asap));
        } else {
            mPickUpTimeTv.setText(timeStr);
        }
    }

    /**
     * Wires the main screen: order flags and the ordered menu come first because the subtotal,
     * promo and total steps compute from them, and the delivery choice step comes after the banner
     * and total views are bound because checking a radio button runs listeners that update those
     * views.
     */
    private void createViewsAndAddListeners(LayoutInflater inflater, ViewGroup container) {
        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();

        restaurantMenu = getApplication().getRestaurantMenu();

        // Builds the ordered subset before anything reads totals; mTotalSumCents starts as the
        // plain items total.
        mOrderedMenu = createOrderedMenu(restaurantMenu);
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);

        initSubtotalViews();
        initializePromoCodeUI();

        mTotal = (TextView) mInflaterView.findViewById(R.id.new_order_total_sum_tv);
        mAddCommentBtn = (TextView) mInflaterView.findViewById(R.id.new_order_add_comment_tv);
        backToMenu = (TextView) mInflaterView.findViewById(R.id.new_order_back_to_menu_tv);
        mDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_title_tv);
        mDeliveryTitleLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_title_ll);
        mDeliverySumLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_sum_ll);
        mContinue = (Button) mInflaterView.findViewById(R.id.new_order_pay_bill_btn);
        mCustomMessage = (TextView) mInflaterView.findViewById(R.id.new_order_custom_message);
        mSurfaceView1 = mInflaterView.findViewById(R.id.surfaceView30);
        mTypeCollectionLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_type_collection_ll);
        mTypeOrder = (TextView) mInflaterView.findViewById(R.id.new_order_type_order);
        mDeliveryPostcode = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_postcode_tv);


        // Fills the summary line under the delivery title with the stored address or postcode,
        // which may be empty on first entry.
        fillDeliveryDestinationInfo();

        mDeliveryPrice = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_price_tv);
        initInfoBanners();
        setupCloseRestaurantBanner();
        // Starts with the collection wording; selecting delivery later re-runs it for delivery
        // hours.
        setupPreOrderInfoBanner(false);
        // Checking a radio button at the end of this step runs setDeliveryIsActive or
        // setTakeawayIsActive, which can start network checks and recompute totals.
        initDeliveryCollectionViews();
        // Re-applies a promo code accepted on an earlier visit; nothing changes when the
        // application holds none.
        setPromoCode(getApplication().getPromoCodeResponse());
        // Evaluated after the promo code so that a qualifying discount offer recomputes
        // mTotalSumCents with both the offer and the promo applied.
        initSpecialOffer();

        setTotal();
        setListeners();

        // The table row exists in every layout but is shown only when the build resource asks for
        // it.
        if (getResources().getBoolean(R.bool.is_table_need)) {
            LinearLayout mNewOrderTablell;
            mNewOrderTablell = (LinearLayout) mInflaterView.findViewById(R.id.new_order_table_ll);
            mNewOrderTablell.setVisibility(View.VISIBLE);
        }

        LinearLayout mMenuLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_ll);
        // At most one dialog per build, and missing items take precedence over missing addons; the
        // flag is cleared so the same list is not shown on the next recreate.
        if (getApplication().isNeedShowDialogMissingItem()
                && !getApplication().getMissingOrderedItem().isEmpty()) {
            StringBuilder missingMessage = createStringItemNotFound(getApplication().getMissingOrderedItem());
            createMissingItemOrAddonDialog(missingMessage);
            getApplication().setNeedShowDialogMissingItem(false);
        } else if (getApplication().isNeedShowDialogMissingAddon()
                && !getApplication().getMissingOrderedAddons().isEmpty()) {
            StringBuilder missingMessage = createStringAddonNotFound(getApplication().getMissingOrderedAddons());
            createMissingItemOrAddonDialog(missingMessage);
            getApplication().setNeedShowDialogMissingAddon(false);
        }
        // Rows are added after the dialogs are queued; the dialogs do not block row creation.
        addOrderedDishes(inflater, container, mMenuLayout);

        // A null or empty comment keeps the custom message hidden and offers add instead of edit.
        if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setVisibility(View.VISIBLE);
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
    }

    /**
     * Hides both banners first, then the vacation state wins over the closed state: vacation shows
     * the header and message of the first closing entry, closed shows the next open day and an
     * underlined link to the opening hours.
     */
    private void setupCloseRestaurantBanner() {
        closedRestaurantBannerLl.setVisibility(View.GONE);
        infoBannerLl.setVisibility(View.GONE);

        if (RestaurantUtils.isRestaurantOnVacation(getApplication().getRestaurantBean())) {
            closedRestaurantBannerLl.setVisibility(View.VISIBLE);
            openHoursTv.setVisibility(View.GONE);
            // Index 0 is read without a length check, so this branch relies on the vacation status
            // implying at least one closing entry.
            RestaurantBean.TemporaryClosing temporaryClosing = getApplication().getRestaurantBean().getTemporaryClosing()[0];
            String vacationText = temporaryClosing.getMessageHeader() + "\n" + temporaryClosing.getMessage();
            closedBannerMsgTv.setText(vacationText);

        } else if (RestaurantUtils.isRestaurantClosed(getApplication().getRestaurantBean(),
                getContext(), getCurrentTimeMils())) {
            closedRestaurantBannerLl.setVisibility(View.VISIBLE);
            // openDayIndex indexes the localized weekday list from Util.daysOfWeek.
            String nextOpenDay = Util.daysOfWeek(getContext()).
                    get(getApplication().getRestaurantBean().openDayIndex());
            closedBannerMsgTv.setText(getString(R.string.restaurant_main_menu_fragment_sorry_we_closed,
                    nextOpenDay));
            openHoursTv.setText(getString(R.string.opening_times));

            openHoursTv.setPaintFlags(openHoursTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            openHoursTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a click delivered after the fragment left its activity, since
                    // selectFragment needs the host.
                    if (isAdded()) {
                        getApplication().setShowRestInfoSolo(true);
                        getMainActivity().selectFragment(FragmentOptions.ID_REST_INFO);
                    }
                }
            });
        }
    }

    /**
     * Bound in initInfoBanners and used only by the closed and vacation banner.
     */
    private CustomTextView openHoursTv;

    private void initInfoBanners() {
        infoBannerLl = (LinearLayout) mInflaterView.findViewById(R.id.restaurant_preorder_info_ll);
        infoBannerMsgTv = (CustomTextView) mInflaterView.findViewById(R.id.preorder_msg_tv);

        closedRestaurantBannerLl = (LinearLayout) mInflaterView.findViewById(R.id.restaurant_closed_info_ll);
        closedBannerMsgTv = (CustomTextView) mInflaterView.findViewById(R.id.closed_msg_tv);
        openHoursTv = (CustomTextView) mInflaterView.findViewById(R.id.opening_hours_tv);

    }

    /**
     * Tapping the time row opens the pickup time screen, unless the restaurant is closed or on
     * vacation, in which case the status dialog is shown instead.
     */
    private void initChooseTimeViews() {
        chooseTimeLl = (LinearLayout) mInflaterView.findViewById(R.id.choose_time_ll);
        chooseTimeRl = (RelativeLayout) mInflaterView.findViewById(R.id.choose_time_rl);
        chooseTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RestaurantUtils.isRestaurantOnVacation(getApplication().getRestaurantBean())
                        || RestaurantUtils.isRestaurantClosed(getApplication().getRestaurantBean(),
                        getContext(), getNowMillis())) {
                    showCloseVacationRestaurantDialog();
                } else {
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action",
                            "Choose time selected");
                    getMainActivity().selectFragment(FragmentOptions.ID_PICK_UP_TME_FRAGMENT);
                }
            }
        });
        chooseTimeLabelTv = (CustomTextView) mInflaterView.findViewById(R.id.choose_time_label);
        chooseTimeTv = (CustomTextView) mInflaterView.findViewById(R.id.choose_time_tv);
        setupChooseTime();
    }

    /**
     * In ASAP mode both labels say ASAP in black, then the chooser switches to a pre-order time in
     * the info colour if the chosen type opens later today, or to grey if the restaurant is
     * closed; a scheduled order shows the time label and hh:mm.
     */
    private void setupChooseTime() {
        String timeStr = Util.getFormattedTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute());

        RestaurantBean restBean = getApplication().getRestaurantBean();
        if (isAsapOrder) {
            mPickUpTimeTv.setTextColor(getResources().getColor(R.color.iwaiter_black));
            mPickUpTimeTv.setText(getString(R.string.new_order_asap));

            chooseTimeTv.setTextColor(getResources().getColor(R.color.iwaiter_black));
            chooseTimeTv.setText(getString(R.string.new_order_asap));

            // Collection is tested before delivery, so with both flags set the collection hours
            // decide.
            if (mIsTakeAway && RestaurantUtils.checkIsTakeAwayOpenLater(restBean, getContext(),
                    getCurrentTimeMils())) {
                chooseTimeTv.setTextColor(getResources().getColor(R.color.main_info_color));
                chooseTimeTv.setText(getString(R.string.pre_order_time, timeStr));
            } else if (mIsDelivery && RestaurantUtils.checkIsDeliveryOpenLater(restBean, getContext(),
                    getCurrentTimeMils())) {
                chooseTimeTv.setTextColor(getResources().getColor(R.color.main_info_color));
                chooseTimeTv.setText(getString(R.string.pre_order_time, timeStr));
            } else if (RestaurantUtils.isRestaurantClosed(getApplication().getRestaurantBean(),
                    getContext(), getCurrentTimeMils())) {
                chooseTimeTv.setTextColor(getResources().getColor(R.color.iwaiter_dark_grey));
            }

        } else {
            chooseTimeTv.setText(initChoosesUserTime());
        }

    }

    /**
     * Joins the localized time label and the stored hh:mm with a single space.
     */
    private String initChoosesUserTime() {
        String time = Util.getFormattedTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute());
        return getString(R.string.delivery_takeaway_fragment_label_time) + " " + time;
    }

    /**
     * Reads which services the restaurant offers, binds the delivery inputs and then wires
     * listeners, whose last step can select a radio button and start the delivery flow.
     */
    private void initDeliveryCollectionViews() {
        isCanDelivery = getApplication().getRestaurantBean().isCanDelivery();
        isCanTakeaway = getApplication().getRestaurantBean().isCanTakeaway();
        deliveryViewsLl = (LinearLayout) mInflaterView.findViewById(R.id.deliveryViewsLl);
        deliveryLl = (LinearLayout) mInflaterView.findViewById(R.id.deliveryLl);
        takeawayLl = (LinearLayout) mInflaterView.findViewById(R.id.takeawayLl);
        deliveryRb = (RadioButton) mInflaterView.findViewById(R.id.delivery_rb);
        takeawayRb = (RadioButton) mInflaterView.findViewById(R.id.takeaway_rb);
        deliveryAddressLl = (LinearLayout) mInflaterView.findViewById(R.id.delivery_address_ll);
        deliveryPostcodeLl = (LinearLayout) mInflaterView.findViewById(R.id.delivery_postcode_ll);
        deliveryAddressTv = (TextView) mInflaterView.findViewById(R.id.delivery_address_et);
        deliveryPostcodeTv = (TextView) mInflaterView.findViewById(R.id.delivery_postcode_et);
        checkedAddressIcon = (ImageView) mInflaterView.findViewById(R.id.delivery_address_checked_icon);
        checkedPostcodeIcon = (ImageView) mInflaterView.findViewById(R.id.delivery_postcode_checked_icon);
        setupWarningView();
        setTakeAwayAndDeliveryButtonVisibility();
        initDeliveryCollectionListeners();

    }

    /**
     * Collection stays visible whenever delivery is not possible, so at least one choice is always
     * shown, even if the restaurant flags neither service.
     */
    private void setTakeAwayAndDeliveryButtonVisibility() {
        deliveryLl.setVisibility(isCanDelivery ? View.VISIBLE : View.GONE);
        takeawayLl.setVisibility(isCanTakeaway || !isCanDelivery ? View.VISIBLE : View.GONE);
    }

    /**
     * Both listeners act only on a check, never on an uncheck, so the programmatic uncheck inside
     * each handler does not run the other handler.
     */
    private void initDeliveryCollectionListeners() {
        deliveryRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pleaseChooseTv.setVisibility(View.GONE);
                    setDeliveryIsActive();
                }

            }
        });
        takeawayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pleaseChooseTv.setVisibility(View.GONE);
                    warningLl.setVisibility(View.GONE);
                    setTakeawayIsActive();
                }

            }
        });

        // Turning off state saving keeps Android from restoring the checked state on recreate; the
        // choice always comes from the application flags set below.
        deliveryRb.setSaveEnabled(false);
        takeawayRb.setSaveEnabled(false);

        deliveryPostcodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDeliveryAreas();
            }
        });

        deliveryAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSearchAddressesScreen();
            }
        });

        // Setting the check here fires the listeners above during view creation; with neither flag
        // set, nothing is checked and Continue shows the please-choose hint.
        if (getApplication().isWantDelivery()) {
            deliveryRb.setChecked(true);
            takeawayRb.setChecked(false);
        } else if (getApplication().isWantTakeaway()) {
            deliveryRb.setChecked(false);
            takeawayRb.setChecked(true);
        }

    }

    /**
     * Underlined link inside the warning panel; tapping it toggles the distance details like the
     * close icon does.
     */
    private TextView warningMessageTv;

    /**
     * Binds the warning and hint views, hides the warning, and wires the two toggles and the
     * where-do-we-deliver link; setupOrderForView runs here so the reminder starts in a consistent
     * state.
     */
    private void setupWarningView() {
        warningMessageTv = (TextView) mInflaterView.findViewById(R.id.address_far_away_warning);

        warningLl = (LinearLayout) mInflaterView.findViewById(com.jalnetro.phovietnamvejle.R.id.warningLl);
        warningLl.setVisibility(View.GONE);
        distanceInfoLl = (LinearLayout) mInflaterView.findViewById(com.jalnetro.phovietnamvejle.R.id.distanceInfoLL);
        maxDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_maximum_distance);
        yourDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_your_distance);
        closeDistanceMessage = (ImageView) mInflaterView.findViewById(R.id.warning_message_open_close);
        pleaseChooseTv = (TextView) mInflaterView.findViewById(R.id.new_order_please_choose_tv);
        orderForTv = (TextView) mInflaterView.findViewById(R.id.order_for_delivery_tv);
        postcodeWarningLabelTv = (TextView) mInflaterView.findViewById(R.id.new_order_postcode_warning_tv);
        whereDoDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_where_we_delivery);
        pleaseEnterDeliveryDataTv = (CustomTextView) mInflaterView.findViewById(R.id.please_enter_tv);
        setupOrderForView();
        setupWarningFonts();

        closeDistanceMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloseViewWithAnim(distanceInfoLl);
            }
        });

        warningMessageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloseViewWithAnim(distanceInfoLl);
            }
        });

        whereDoDeliveryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhereDoWeDeliveryDialog();
            }
        });
    }

    /**
     * Loads the restaurant's delivery postcodes for the info dialog; the spinner hides on both
     * outcomes, an error shows nothing, and an empty or null list also shows no dialog.
     */
    private void openWhereDoWeDeliveryDialog() {
        progressBar.setVisibility(View.VISIBLE);
        subscriptions.add(NetworkService.getInstance(getContext()).
                getZipCodesByRestId(String.valueOf(getApplication().getRestaurantBean().getId())).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ArrayList<DeliveryPriceBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {
                        progressBar.setVisibility(View.GONE);
                        if (deliveryPriceBeen != null && !deliveryPriceBeen.isEmpty()) {
                            createWhereDoWeDeliveryDialog(deliveryPriceBeen);
                        }
                    }
                }));
    }

    /**
     * Postcodes are sorted as strings and joined with commas, then appended to the
     * did-you-type-correctly text; the OK button only closes the dialog.
     */
    private void createWhereDoWeDeliveryDialog(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {

        ArrayList<String> postcodes = createListOfZipCodes(deliveryPriceBeen);
        Collections.sort(postcodes);
        String message = createDialogMessage(postcodes);
        Util.buildDialogWhereDoWeDeliver(getString(R.string.we_deliver), getString(R.string.did_you_type_correctly) + message, getContext(),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.dialog_btn_ok_cap),
                null, null);
    }

    /**
     * One entry per price row, in server order, duplicates kept.
     */
    private ArrayList<String> createListOfZipCodes(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {
        ArrayList<String> postcodes = new ArrayList<>();
        for (int i = 0; i < deliveryPriceBeen.size(); i++) {
            postcodes.add(deliveryPriceBeen.get(i).getZipCode());
        }
        return postcodes;
    }

    /**
     * Puts a comma and space between items only, e.g. ["1000", "2000"] gives "1000, 2000" and an
     * empty list gives an empty string.
     */
    private String createDialogMessage(ArrayList<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * Shown only for delivery with a confirmed address while the items total is below the minimum;
     * the missing amount is the minimum in cents minus the items total after category discounts,
     * before offers and promo codes.
     */
    private void setupOrderForView() {
        if (mIsDelivery && isAddressReadyForUse && isTotalLessMinDeliveryAmount()) {
            String moreAmount = Util.priceInCentsToString(
                    Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount())
                            - calculateTotalSumCents(mOrderedMenu));
            String warningMessage = getString(R.string.new_order_order_for, moreAmount + " " + getApplication().getRestaurantBean().getCurrency());

            int orderFromColor = AppCustomizationUtils.getOrderFromColor(getContext(), getApplication().getAppCustomizationBean());
            orderForTv.setTextColor(orderFromColor);
            createCustomiseBorder(orderFromColor);

            orderForTv.setText(warningMessage);
            orderForTv.setVisibility(View.VISIBLE);
        } else orderForTv.setVisibility(View.GONE);
    }

    /**
     * Transparent fill with a 3 px outline in the order-from colour; the large corner radius
     * rounds the ends into a pill around the reminder text.
     */
    private void createCustomiseBorder(int orderFromColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0x00000000);
        gd.setStroke(3, orderFromColor);
        gd.setCornerRadius(150f);

        orderForTv.setBackground(gd);
    }

    private void setupWarningFonts() {
        warningMessageTv.setPaintFlags(warningMessageTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        whereDoDeliveryTv.setPaintFlags(whereDoDeliveryTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Uses the single isWarningMessageOpen flag, so it is meant for the distance panel only;
     * opening sets VISIBLE before the slide-up so the animation is seen.
     */
    private void openCloseViewWithAnim(LinearLayout view) {
        if (isWarningMessageOpen) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            view.startAnimation(slideDown);
            view.setVisibility(View.GONE);
            isWarningMessageOpen = false;
        } else {
            view.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            view.startAnimation(slideUp);
            isWarningMessageOpen = true;
        }
    }

    /**
     * Stores the current postcode so the delivery areas screen can show it; on return
     * autoFillPostcode prefers this stored value over the profile.
     */
    private void goToDeliveryAreas() {
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
    }

    private void goToSearchAddressesScreen() {
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    /**
     * In zone mode the postcode comes from the saved profile; in postcode mode it is the text
     * currently in the field.
     */
    private String getPostcode() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? ProfileUtils.getProfilePostcode(getActivity()) : deliveryPostcodeTv.getText().toString();
    }

    /**
     * Does nothing when DeliveryUtils reports delivery impossible, so the radio button stays
     * checked without other effect. Guests and users who must log in fill from stored data;
     * logged-in users fetch their profile first. setOrderType runs before the time checks so they
     * use the delivery delta.
     */
    private void setDeliveryIsActive() {
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
            setAddressPostcodeVisibility();
            if (Util.isNeedLogin(getContext()) || getApplication().isGuestWantsMakeOrder()) {
                setupUserDeliveryData();
            } else {
                gettingUserInfoRequest();
            }

            setOrderType(false, true);
            takeawayRb.setChecked(false);
            deliveryRb.setChecked(true);
            setupPreOrderInfoBanner(true);
            setCorrectPickupTimeIfAsapPressed();
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action",
                    "Delivery selected");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Delivery");
        }
    }

    /**
     * Shown only in overview mode when the restaurant is open today and the chosen service opens
     * later; the time is the service's opening time plus its preparation minutes converted to
     * milliseconds, e.g. 45 minutes adds 2,700,000.
     */
    private void setupPreOrderInfoBanner(boolean isDelivery) {
        infoBannerLl.setVisibility(View.GONE);
        RestaurantBean restaurantBean = getApplication().getRestaurantBean();
        if (mNeedShowOverviewScreen
                && RestaurantUtils.isOpenToday(restaurantBean, getContext(), getCurrentTimeMils())) {
            if (isDelivery) {
                if (RestaurantUtils.checkIsDeliveryOpenLater(restaurantBean, getContext(), getCurrentTimeMils())) {
                    infoBannerLl.setVisibility(View.VISIBLE);
                    infoBannerMsgTv.setText(getString(R.string.pre_order_from,
                            Util.millisTimeToStr(restaurantBean.getDeliveryTimeFromInt() +
                                    restaurantBean.getDeliveryTime() * 60 * 1000)));
                } else {
                    infoBannerLl.setVisibility(View.GONE);
                }
            } else {
                if (RestaurantUtils.checkIsTakeAwayOpenLater(restaurantBean, getContext(), getCurrentTimeMils())) {
                    infoBannerLl.setVisibility(View.VISIBLE);
                    infoBannerMsgTv.setText(getString(R.string.pre_order_from,
                            Util.millisTimeToStr(restaurantBean.todayOpenHoursFromInMills()
                                    + restaurantBean.getTakeAwayTime() * 60 * 1000)));
                } else {
                    infoBannerLl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the profile on the io scheduler and handles it on the main thread; on error only the
     * main progress bar is hidden and no delivery data is filled.
     */
    private void gettingUserInfoRequest() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext()).
                getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                    }

                    @Override
                    public void onNext(UserInfoBean userInfo) {
                        onUserInfoDataReceived(userInfo);
                    }
                }));
    }

    /**
     * Saves the fresh profile before filling, because setupUserDeliveryData reads the address or
     * postcode back from the stored profile.
     */
    private void onUserInfoDataReceived(UserInfoBean userInfo) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        ProfileUtils.saveUser(getActivity(), userInfo);
        setupUserDeliveryData();
    }

    /**
     * Zone mode fills and checks the address, postcode mode fills and checks the postcode.
     */
    private void setupUserDeliveryData() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            autoFillAddress(ProfileUtils.getProfileAddress(getActivity()));
        } else {
            autoFillPostcode(ProfileUtils.getProfilePostcode(getActivity()));
        }
    }

    /**
     * Exactly one of the two input rows is visible, matching the delivery mode.
     */
    private void setAddressPostcodeVisibility() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            deliveryAddressLl.setVisibility(View.VISIBLE);
            deliveryPostcodeLl.setVisibility(View.GONE);
        } else {
            deliveryPostcodeLl.setVisibility(View.VISIBLE);
            deliveryAddressLl.setVisibility(View.GONE);

        }
    }

    /**
     * Only acts when the restaurant allows collection: hides the address inputs, switches the
     * order type, then re-checks the minimum and totals so delivery fee rows disappear; analytics
     * are logged even when collection is not allowed.
     */
    private void setTakeawayIsActive() {
        if (getApplication().getRestaurantBean().isCanTakeaway()) {
            mRestaurantBean = getApplication().getRestaurantBean();
            deliveryRb.setChecked(false);
            takeawayRb.setChecked(true);
            deliveryPostcodeLl.setVisibility(View.GONE);
            deliveryAddressLl.setVisibility(View.GONE);
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            setOrderType(true, false);
            setupPreOrderInfoBanner(false);
            checkingMinDeliveryAmount(false);
            setCorrectPickupTimeIfAsapPressed();
            calculateTotal();

        }
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action",
                "Collection selected");
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Collection");
    }

    /**
     * Milliseconds since midnight with seconds dropped, e.g. 14:35 gives 14*3,600,000 + 35*60,000
     * = 52,500,000.
     */
    private int getNowMillis() {
        Time now = new Time();
        now.setToNow();
        return now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;
    }

    /**
     * Both deltas are read before the flags change, then an ASAP time moves by their difference,
     * e.g. a collection delta of 20 and delivery delta of 45 move 12:20 to 12:45 when switching to
     * delivery; the new flags are then written to the application.
     */
    private void setOrderType(boolean isTakeaway, boolean isDelivery) {
        mRestaurantBean = getApplication().getRestaurantBean();
        int prevDeltaTime = mRestaurantBean.getPickupTimeDelta(mIsTakeAway, mIsDelivery);
        int newDeltaTime = mRestaurantBean.getPickupTimeDelta(isTakeaway, isDelivery);

        mIsTakeAway = isTakeaway;
        mIsDelivery = isDelivery;

        setShiftedPickupTimeIfAsapPressed(getApplication().getPickUpHour(),
                getApplication().getPickUpMinute(), newDeltaTime - prevDeltaTime);

        getApplication().setWantDelivery(mIsDelivery);
        getApplication().setWantTakeaway(mIsTakeAway);
    }

    private void setShiftedPickupTimeIfAsapPressed(int hours, int minutes, int delta) {
        if (isAsapOrder) {
            setShiftedPickupTime(hours, minutes, delta);
        }
    }

    /**
     * ASAP orders are validated against the current clock without forcing the time display;
     * scheduled orders are validated with their stored time and the chosen time is shown.
     */
    private void setCorrectPickupTimeIfAsapPressed() {
        if (isAsapOrder) {
            Calendar calendar = Calendar.getInstance();
            setAsapPickupTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        } else {
            setAsapPickupTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), true);
        }
    }

    /**
     * Converts to milliseconds since midnight; hour 0 after opening time counts as past midnight
     * of the same service day, e.g. 00:15 gives (15 + 1440)*60,000 = 87,300,000, while 13:05 gives
     * 785*60,000 = 47,100,000.
     */
    private void setAsapPickupTime(int hours, int minutes, boolean needShowTime) {
        mRestaurantBean = getApplication().getRestaurantBean();

        int pickupTime;
        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && hours == 0) {
            pickupTime = (minutes + 24 * 60) * 60 * 1000;
        } else {
            pickupTime = (hours * 60 + minutes) * 60 * 1000;
        }
        checkErrorTime(needShowTime, pickupTime);
    }

    /**
     * Acts only when isPickTimeValid returns an error and the restaurant's minimum time is later
     * than the requested one; the stored time then moves up to the minimum, e.g. 45,000,000 ms
     * gives 12 h and 750 % 60 = 30 min, so 12:30, and 87,300,000 ms gives 24 h, stored as hour 0,
     * and 15 min.
     */
    private void checkErrorTime(boolean needShowTime, int pickupTime) {
        mRestaurantBean = getApplication().getRestaurantBean();

        String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60 * 1000);
        if (errStr != null) {
            int minPickUpTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(),
                    getApplication().isWantTakeaway());

            if (minPickUpTime > pickupTime) {
                int hours = minPickUpTime / 1000 / 60 / 60;
                int minutes = (minPickUpTime / 1000 / 60) % 60;

                if (hours == 24) {
                    getApplication().setPickUpHour(0);
                } else {
                    getApplication().setPickUpHour(hours);
                }

                getApplication().setPickUpMinute(minutes);
                // The label first follows the ASAP flag, then is forced to the time when the
                // caller asked for it or the user chose a time explicitly.
                setPickupTime(isAsapOrder);
                if (needShowTime || (!isAsapOrder && IWaiterApplication.getInstance().isUserPressChooseTimeButton())) {
                    setPickupTime(false);
                }
            }
        }
    }

    private boolean isDeliveryPreOrderError(String errString) {
        return errString.contains(getString(R.string.new_order_dialog_pickuptime_delivery_from_msg,
                Util.millisTimeToStr(mRestaurantBean.getDeliveryTimeFromInt())));
    }

    /**
     * Prefers the postcode stored by the delivery areas screen, then the profile postcode, and
     * clears the field when both are empty; each non-empty value is checked on the server right
     * away.
     */
    private void autoFillPostcode(String postcode) {
        if (!TextUtils.isEmpty(getApplication().getDeliveryAreasPostCode())) {
            setPostcode(getApplication().getDeliveryAreasPostCode());
            checkZipCode();
        } else {
            if (!Util.isEmptyProfileString(postcode)) {
                setPostcode(postcode);
                checkZipCode();
            } else {
                deliveryPostcodeTv.setText("");
            }
        }

    }

    private void setPostcode(String postcode) {
        deliveryPostcodeTv.setText(postcode);
    }

    /**
     * Sends getPostcode and the restaurant id; the spinner hides on both outcomes and errors go to
     * checkApiCallError.
     */
    private void checkZipCode() {
        progressBar.setVisibility(View.VISIBLE);
        subscriptions.add(NetworkService.getInstance(getContext()).
                checkZipCode(getPostcode(), getApplication().getRestaurantBean().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckZipCodeBean>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }
                    @Override
                    public void onNext(CheckZipCodeBean checkZipCodeBean) {
                        progressBar.setVisibility(View.GONE);
                        onZipCodeChecked(checkZipCodeBean);
                    }
                }));

    }

    /**
     * A valid postcode marks the address ready, stores fee, postcode, address and phone in the
     * application and hides the warnings; an invalid one clears the stored postcode so the summary
     * line empties. Both paths re-run the minimum check and totals so the fee appears or
     * disappears.
     */
    private void onZipCodeChecked(CheckZipCodeBean checkZipCodeBean) {
        if (checkZipCodeBean.isValid()) {
            isAddressReadyForUse = true;
            mIsDelivery = true;
            initZipCodeCheckedViews(true);
            saveUserData(getTelephone(), getAddress(), getPostcode());
            // Must be stored before calculateTotal, because setTotal re-reads the fee through
            // checkDeliveryPriceCent.
            getApplication().setDeliveryFee(checkZipCodeBean.getPrice());
            getApplication().setWantDelivery(true);
            postcodeWarningLabelTv.setVisibility(View.GONE);
            whereDoDeliveryTv.setVisibility(View.GONE);
            getApplication().setDeliveryPostcode(getPostcode());
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();

        } else {
            isAddressReadyForUse = false;
            initZipCodeCheckedViews(false);
            postcodeWarningLabelTv.setVisibility(View.VISIBLE);
            whereDoDeliveryTv.setVisibility(View.VISIBLE);
            getApplication().setDeliveryPostcode("");
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        }
    }

    /**
     * Prefers the address already selected in the application and checks its zone directly;
     * otherwise searches the profile address text; otherwise clears the field. Outside zone mode
     * it does nothing.
     */
    private void autoFillAddress(String address) {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null
                    && !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                deliveryAddressTv.setText(getApplication().getUserAddressesBean().getDescription());
                progressBar.setVisibility(View.VISIBLE);
                checkDeliveryZone(getApplication().getUserAddressesBean());
            } else if (!Util.isEmptyProfileString(address)) {
                progressBar.setVisibility(View.VISIBLE);
                checkExistingAddress(address);
            } else {
                deliveryAddressTv.setText("");
            }
        }
    }

    /**
     * Searches addresses with the family_id resource and the profile address; only the response
     * handler decides what to do next.
     */
    private void checkExistingAddress(final String address) {
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getAddressesSearchObservable(getString(R.string.family_id), address)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<UserAddressesBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                        onCheckingAddressResponseReceived(userAddressesBeen);
                    }
                }));
    }

    /**
     * Only a single match is used without asking; zero or several matches clear the field so the
     * user has to pick an address.
     */
    private void onCheckingAddressResponseReceived(ArrayList<UserAddressesBean> userAddressesBeen) {
        if (userAddressesBeen.size() == 1) {
            getDetailedAddress(userAddressesBeen.get(0));
        } else {
            progressBar.setVisibility(View.GONE);
            deliveryAddressTv.setText("");
        }
    }

    /**
     * Resolves the place id to geocode data, attaches it to the address, makes it the
     * application's selected address and then checks the zone; a null geocode stops the chain
     * there.
     */
    private void getDetailedAddress(final UserAddressesBean addressesBean) {
        subscriptions.add(NetworkService.getInstance(getContext())
                .getGeocodeDataByPlaceId(addressesBean.getPlaceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeocodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        progressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(GeocodeBean geocodeBean) {
                        if (geocodeBean != null) {
                            addressesBean.setGeocodeBean(geocodeBean);
                            getApplication().setUserAddressesBean(addressesBean);
                            deliveryAddressTv.setText(addressesBean.getDescription());
                            checkDeliveryZone(addressesBean);
                        }
                    }
                }));
    }

    /**
     * Coordinates are read from the attached geocode without null checks, so callers pass an
     * address that already carries geocode data.
     */
    private void checkDeliveryZone(UserAddressesBean userAddressesBean) {
        double lat = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLat();
        double lng = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLng();
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getDeliveryZones(String.valueOf(getApplication().getRestaurantBean().getId()),
                        lat, lng, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeliveryZoneRadiusBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());

                    }

                    @Override
                    public void onNext(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
                        progressBar.setVisibility(View.GONE);
                        onDeliveryZonesDataReceived(deliveryZoneRadiusBean);
                    }
                }));
    }

    /**
     * Either of the two error codes tested here is handled as an address the restaurant will not
     * deliver to: red field, distance warning, cleared delivery address. Otherwise the zone's fee
     * and minimum amount are stored, the latter on the restaurant bean so all minimum checks use
     * the zone value.
     */
    private void onDeliveryZonesDataReceived(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        if (deliveryZoneRadiusBean.getErrorCode() == 1000 || deliveryZoneRadiusBean.getErrorCode() == 2000) {
            Log.d(TAG, "onDeliveryZonesDataReceived: " + deliveryZoneRadiusBean.getAddressResponse().getDistance());
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_block_address);
            isAddressReadyForUse = false;
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_red);
            setupWarningMessageData(deliveryZoneRadiusBean);
            warningLl.setVisibility(View.VISIBLE);
            getApplication().setDeliveryAddress("");
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        } else {
            getApplication().setDeliveryFee(deliveryZoneRadiusBean.getAddressResponse().getPrice());
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            double deliveryMinAmount = deliveryZoneRadiusBean.getAddressResponse().getDeliveryMinAmount();
            // Both minimum fields are overwritten because isTotalLessMinDeliveryAmount and
            // setupOrderForView read getDeliveryMinAmount.
            getApplication().getRestaurantBean().setDeliveryMinAmount(deliveryMinAmount);
            getApplication().getRestaurantBean().setDeliveryZoneMinAmount(deliveryMinAmount);
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_check_address);
            isAddressReadyForUse = true;
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_green);
            warningLl.setVisibility(View.GONE);
            ArrayList<String> destinationAddress = deliveryZoneRadiusBean.getAddressResponse().getDestinationAddress();
            // Only the first destination line is kept; an empty list leaves the previous delivery
            // address in place.
            if (destinationAddress != null && !destinationAddress.isEmpty()) {
                getApplication().setDeliveryAddress(destinationAddress.get(0));
            }
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        }
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's own, so the
     * old padding is saved and restored.
     */
    private void setNewViewBackground(View v, int newBackground) {
        int bottom = v.getPaddingBottom();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();
        int top = v.getPaddingTop();
        v.setBackgroundResource(newBackground);
        v.setPadding(left, top, right, bottom);
    }

    /**
     * Fills the two distance lines of the warning panel from the server's maximum and display
     * distances.
     */
    private void setupWarningMessageData(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        maxDistanceTextView.setText(getString(R.string.delivery_address_maximum_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getMaximumDistance()));
        yourDistanceTextView.setText(getString(R.string.delivery_address_your_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getDisplayDistance()));
    }

    private void fillDeliveryDestinationInfo() {
        String address = getDestinationAddress();
        mDeliveryPostcode.setText(address);
    }

    /**
     * Zone mode uses the selected address description, postcode mode the stored postcode; an empty
     * string is returned when nothing usable is stored.
     */
    private String getDestinationAddress() {
        String address = "";
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null &&
                    !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                address = getApplication().getUserAddressesBean().getDescription();
            }
        } else {
            if (getApplication().getDeliveryPostcode() != null
                    && !getApplication().getDeliveryPostcode().isEmpty()) {
                address = getApplication().getDeliveryPostcode();
            }
        }
        return address;
    }

    /**
     * Needs mOrderedMenu, so it runs after the ordered menu is built; the amount is the items
     * total after category discounts.
     */
    private void initSubtotalViews() {
        subtotalLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_subtotal_layout);
        subtotalTextView = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_tv);
        subtotalAmount = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_amount);
        dividerAboveSubtotal = mInflaterView.findViewById(R.id.surfaceView_above_subtotal);
        dividerBelowSubtotal = mInflaterView.findViewById(R.id.surfaceView_below_subtotal);
        subtotalAmount.setText(Util.getFormattedPrice(Double.parseDouble
                (Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)))));
    }

    /**
     * Ends by hiding the result and discount rows; setPromoCode can show them again for a stored
     * code.
     */
    private void initializePromoCodeUI() {
        initializePromoCodeViews();
        setPromoCodeViewsTypeFace();
        setPromoCodeListeners();
        removePromoCode();
    }

    private void initializePromoCodeViews() {
        promoCodeSubmitRelativeLayout = (RelativeLayout) mInflaterView.
                findViewById(R.id.promo_code_submit_relative_layout);
        promoCodeDiscountRelativeLayout = (RelativeLayout) mInflaterView.
                findViewById(R.id.promo_code_discount_relative_layout);
        promoCodeSubmitResultLinearLayout = (LinearLayout) mInflaterView.
                findViewById(R.id.promo_code_submit_result_linear_layout);
        promoCodeEditText = (EditText) mInflaterView.
                findViewById(R.id.promo_code_edit_text);
        promoCodeSubmitButton = (Button) mInflaterView.
                findViewById(R.id.promo_code_submit_button);
        promoCodeSubmitResult = (TextView) mInflaterView.
                findViewById(R.id.promo_code_submit_result_message);
        promoCodeTitle = (TextView) mInflaterView.
                findViewById(R.id.new_order_promo_code_title);
        promoCodeDiscount = (TextView) mInflaterView.
                findViewById(R.id.new_order_delivery_promo_discount);
        promoCodeDiscountAmount = (TextView) mInflaterView.
                findViewById(R.id.new_order_promo_code_discount_amount);
        promoCodeSubmitResultIcon = (ImageView) mInflaterView
                .findViewById(R.id.promo_code_result_icon);

    }

    private void setPromoCodeViewsTypeFace() {
        promoCodeEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        promoCodeSubmitButton.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeSubmitResult.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        promoCodeTitle.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeDiscount.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        promoCodeDiscountAmount.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
    }

    private void setPromoCodeListeners() {
        promoCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromoCode();
            }
        });

        // The keyboard is hidden on any editor action, but only DONE submits and is reported as
        // handled.
        promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Util.hideKeyboard(getContext(), v);
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPromoCode();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The length check trims whitespace while the text is sent as typed; results are handled on
     * the main thread and errors go to checkApiCallError.
     */
    private void checkPromoCode() {
        Util.hideKeyboard(getContext(), promoCodeEditText);

        if (promoCodeEditText.getText().toString().trim().length() >= MIN_PROMO_CODE_LENGTH) {
            subscriptions.add(NetworkService.getInstance(getApplication()).
                    checkPromoCode(promoCodeEditText.getText().toString(),
                            getApplication().getRestaurantBean().getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PromoCodeResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            checkApiCallError(e.getMessage());
                        }

                        @Override
                        public void onNext(PromoCodeResponse promoCodeResponse) {
                            onPromoCodeSubmitted(promoCodeResponse);
                        }
                    }));

        } else {
            setPromoCodeIsInvalid();
        }
    }

    /**
     * A saved response is shown and the total refreshed; a response with a false result is marked
     * invalid; any other case, such as a valid code that is not better than the stored one, just
     * clears the input and hides the result.
     */
    private void onPromoCodeSubmitted(PromoCodeResponse promoCodeResponse) {
        if (savePromoCodeResponse(promoCodeResponse)) {
            setPromoCode(promoCodeResponse);
            setTotal();
        } else if (promoCodeResponse != null && !promoCodeResponse.isResult()) {
            setPromoCodeIsInvalid();
        } else {
            promoCodeEditText.setText("");
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves into the application only when isNeededToSavePromoCode agrees, and reports whether it
     * did.
     */
    private boolean savePromoCodeResponse(PromoCodeResponse newPromoCodeResponse) {
        boolean isSaved = false;
        if (newPromoCodeResponse != null && isNeededToSavePromoCode(newPromoCodeResponse.getPromoCode())) {
            getApplication().setPromoCodeResponse(newPromoCodeResponse);
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * Replaces the stored code only when none is stored, the stored one has no code, or the new
     * percent is strictly higher, e.g. stored 10% and new 15% replaces, new 10% keeps the old one.
     */
    private boolean isNeededToSavePromoCode(PromoCode promoCode) {
        boolean isNeeded = false;
        if (getApplication().getPromoCodeResponse() == null) {
            isNeeded = true;
        } else if (getApplication().getPromoCodeResponse().getPromoCode() == null) {
            isNeeded = true;
        } else if (promoCode != null && promoCode.getDiscountPercent() >
                getApplication().getPromoCodeResponse().getPromoCode().getDiscountPercent()) {
            isNeeded = true;
        }
        return isNeeded;
    }

    /**
     * With a response, shows accepted or invalid and applies the discount; in overview mode the
     * input and result rows are hidden in every case.
     */
    private void setPromoCode(PromoCodeResponse response) {
        if (response != null) {
            setPromoCodeSubmitResult(response);
            applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
        }

        showOrHidePromoCodeInputLayout();
    }

    private void showOrHidePromoCodeInputLayout() {
        if (mNeedShowOverviewScreen) {
            promoCodeSubmitRelativeLayout.setVisibility(View.GONE);
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A code counts as accepted only when the result flag is true and a code object is present.
     */
    private void setPromoCodeSubmitResult(PromoCodeResponse response) {
        PromoCode promoCode;
        if (response.isResult() && ((promoCode = response.getPromoCode()) != null)) {
            setPromoCodeIsAccepted(promoCode.getCode());
        } else {
            setPromoCodeIsInvalid();
        }
    }

    /**
     * Clears the input and shows the code's own name as the promo title with a green tick.
     */
    private void setPromoCodeIsAccepted(String promoCodeName) {
        promoCodeEditText.setText("");
        promoCodeTitle.setText(promoCodeName);
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_accepted));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_green));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    private void setPromoCodeIsInvalid() {
        promoCodeEditText.setText("");
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_invalid));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.block_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the rows only; the stored response stays in the application unless the caller clears
     * it.
     */
    private void removePromoCode() {
        promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        promoCodeDiscountRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Recomputes mTotalSumCents with both the special offer and the promo; the shown amount is the
     * percent of the total after the offer but before the promo, e.g. items 2000 with a 10% offer
     * give 1800, a 15% code shows 270 and leaves 1530.
     */
    private void applyPromoCodeDiscount(float totalSumInCents, PromoCode promoCode) {
        if (promoCode != null) {
            int discount = promoCode.getDiscountPercent();
            mTotalSumCents = calculateTotalInCents(mOrderedMenu, true, true);

            float discountPriceCents = calculateTotalInCents(mOrderedMenu, true, false) * discount / 100;

            promoCodeDiscount.setText(String.format(Locale.getDefault(),
                    "%d%%", discount));
            promoCodeDiscountAmount.setText("- " + Util.getFormattedPrice(Double.parseDouble
                    (Util.priceInCentsToString(discountPriceCents))));
            promoCodeDiscountRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first offer in the restaurant's list is ever considered; with none, the offer view
     * is hidden and its state reset.
     */
    private void initSpecialOffer() {
        initSpecialOfferView();

        if (getApplication().getRestaurantBean() != null &&
                getApplication().getRestaurantBean().getSpecialOffers() != null &&
                !getApplication().getRestaurantBean().getSpecialOffers().isEmpty()) {
            specialOffer = getApplication().getRestaurantBean().getSpecialOffers().get(0);
            setSpecialOffer();
        } else {
            specialOffer = null;
            hideSpecialOfferView();
        }
    }

    /**
     * Resets the free-delivery flag and offer id and restores the fee rows for delivery orders, so
     * a lost offer brings the fee back.
     */
    private void hideSpecialOfferView() {
        setSpecialOfferLayoutVisibility(View.GONE);
        specialOfferFreeDelivery = false;
        setVisibilityDeliveryLl(mIsDelivery ? View.VISIBLE : View.GONE);
        getApplication().setSpecialOfferId(-1);
    }

    /**
     * Minimums are in currency units and compared in cents, e.g. a minimum of 150.0 needs 15000
     * cents of items. A discount offer shows the percent and its amount, e.g. 20000 cents at 10%
     * shows 2000; free delivery applies only to delivery orders and hides the fee rows; otherwise
     * the offer is hidden.
     */
    private void setSpecialOffer() {
        if (specialOffer != null) {
            if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT && calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100) {
                String type = String.format(Locale.getDefault(),
                        "%1$d%% %2$s", specialOffer.getDiscountPercent(), getString(R.string.my_orders_discount));
                String amount = String.format(Locale.getDefault(),
                        "-%1$s %2$s", getApplication().getRestaurantBean().getCurrency(),
                        Util.priceInCentsToString(calculateTotalSumCents(mOrderedMenu) *
                                specialOffer.getDiscountPercent() / 100));
                setSpecialOfferValue(getString(R.string.new_order_special_offer), type,
                        amount, Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)));
                // The total is recomputed with the offer and any promo code, replacing the value
                // set by the promo step.
                mTotalSumCents = calculateTotalInCents(mOrderedMenu, true, true);
                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());
                specialOfferFreeDelivery = false;
            } else if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY && calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100
                    && mIsDelivery) {
                String type = getDestinationAddress();
                String amount = String.format(Locale.getDefault(),
                        "%1$s %2$d", getApplication().getRestaurantBean().getCurrency(), 0);
                setSpecialOfferValue(getString(R.string.new_order_delivery), type, amount, Util.priceInCentsToString(mTotalSumCents));
                setVisibilityDeliveryLl(View.GONE);
                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());
                specialOfferFreeDelivery = true;
            } else {
                hideSpecialOfferView();
            }
        }
    }

    /**
     * The subtotal argument is not shown by this view; only title, type and amount are written.
     */
    private void setSpecialOfferValue(String title, String type, String amount, String subtotal) {
        specialOfferTextView.setText(title);
        specialOfferType.setText(type);
        specialOfferAmount.setText(amount);
        setSpecialOfferLayoutVisibility(View.VISIBLE);
    }

    private void setSpecialOfferLayoutVisibility(int visibility) {
        specialOfferLayout.setVisibility(visibility);
    }

    /**
     * The subtotal row and both dividers always share one visibility.
     */
    private void setSubtotalVisibility(int visibility) {
        subtotalLayout.setVisibility(visibility);
        dividerAboveSubtotal.setVisibility(visibility);
        dividerBelowSubtotal.setVisibility(visibility);
    }

    /**
     * Row wrappers for the two order type choices, hidden by
     * setTakeAwayAndDeliveryButtonVisibility when the service is not offered.
     */
    private LinearLayout deliveryLl;
    private LinearLayout takeawayLl;
    /**
     * First offer of the restaurant or null, set by initSpecialOffer and read by setSpecialOffer
     * on every recalculation.
     */
    private SpecialOffer specialOffer;

    private void initSpecialOfferView() {
        specialOfferLayout = (RelativeLayout) mInflaterView.findViewById(R.id.new_order_special_offer);
        specialOfferTextView = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_tv);
        specialOfferType = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_type);
        specialOfferAmount = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_amount);
    }

    /**
     * The fee is added only for delivery with a confirmed address and no free-delivery offer;
     * without a confirmed address the total is the items amount alone, while the type label still
     * says delivery.
     */
    private void setTotal() {
        if (mIsDelivery && isAddressReadyForUse) {
            checkDeliveryPriceCent();
            setTotalPrice(specialOfferFreeDelivery ? mTotalSumCents : mTotalSumCents + mDeliveryAmountCents);
            setDeliveryPrice(mDeliveryPrice, mDeliveryAmountCents);
            mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));
        } else {
            setTotalPrice(mTotalSumCents);
            if (mIsDelivery) {
                mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));
            } else {
                mTypeOrder.setText(getResources().getString(R.string.delivery_takeaway_collection));
            }
        }
    }

    /**
     * A zero or negative fee turns the price, summary and title green as free delivery.
     */
    private void setDeliveryPrice(TextView mDeliveryPrice, float deliveryPriceCent) {
        String deliveryPrice = Util.getFormattedPrice(Double.parseDouble(Util.priceInCentsToString(deliveryPriceCent)));
        mDeliveryPrice.setText(deliveryPrice);
        setupDeliveryColors(deliveryPriceCent <= 0);
    }

    private void setupDeliveryColors(boolean isFreeDelivery) {
        if (isFreeDelivery) {
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
        } else {
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
        }
    }

    /**
     * Rounds to whole cents before formatting; the subtotal row appears whenever the total differs
     * from the subtotal, i.e. when a discount or fee changed it.
     */
    private void setTotalPrice(double totalPriceCent) {
        mTotal.setText(Util.getFormattedPrice(Double.parseDouble(Util.priceInCentsToString(Math.round(totalPriceCent)))));
        if (totalPriceCent != calculateSubTotalSumCents(mOrderedMenu)) {
            setSubtotalVisibility(View.VISIBLE);
        } else {
            setSubtotalVisibility(View.GONE);
        }
    }

    /**
     * Compares only the items total after category discounts, ignoring offers, promo codes and the
     * fee, against the restaurant's minimum in cents.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        float totalSumCents = calculateTotalSumCents(mOrderedMenu);
        return totalSumCents < Util.doubleToCents((float) getApplication().getRestaurantBean().getDeliveryMinAmount());
    }

    /**
     * Both clauses require delivery, a confirmed address and no free-delivery offer and differ
     * only in delivery mode, so the result does not depend on the mode.
     */
    private boolean isNeedToShowDelivery() {
        return (mIsDelivery && !DeliveryUtils.isZoneBaseDeliveryMode(getApplication()
                .getRestaurantBean().getDeliveryPriceModeId()) &&
                !specialOfferFreeDelivery && isAddressReadyForUse)
                || (mIsDelivery && !specialOfferFreeDelivery && DeliveryUtils.isZoneBaseDeliveryMode(getApplication()
                .getRestaurantBean().getDeliveryPriceModeId()) && isAddressReadyForUse);
    }

    /**
     * Shows how much is missing to reach the minimum, with a collection button that checks the
     * collection radio button, which runs setTakeawayIsActive, and a back-to-menu button.
     */
    private void showErrorDeliveryDialog() {
        float deliveryMinAmount = (float) getApplication().getRestaurantBean().getDeliveryMinAmount();

        String moreAmount = Util.priceInCentsToString(Util.doubleToCents(deliveryMinAmount) - calculateTotalSumCents(mOrderedMenu));
        String message = getString(R.string.new_order_order_for, moreAmount + " " + getApplication().getRestaurantBean().getCurrency());

        Util.showDialog(null, message,
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takeawayRb.setChecked(true);
                    }
                }, getString(R.string.delivery_takeaway_collection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                    }
                }, getString(R.string.new_order_back_to_menu));

    }

    /**
     * Wires Continue, the comment link and the back-to-menu link; Continue runs its checks in a
     * fixed order and stops at the first one that applies.
     */
    private void setListeners() {
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                RestaurantBean restaurantBean = getApplication().getRestaurantBean();
                // Screen grab mode skips all checks and goes straight to the thank-you screen.
                if (Util.isScreenGrab()) {
                    getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
                } else if (RestaurantUtils.isRestaurantClosed(restaurantBean, getContext(), getCurrentTimeMils())) {
                    showCloseVacationRestaurantDialog();
                } else if (isUserDidntSelectOrderType()) {
                    pleaseChooseTv.setVisibility(View.VISIBLE);
                } else if (mNeedShowOverviewScreen) {
                    // Delivery with no confirmed address and an empty input shows the
                    // enter-address or enter-postcode prompt.
                    if (mIsDelivery && !isAddressReadyForUse && isDeliveryDataEmpty()) {
                        showNeedToEnterDeliveryAddressError();
                    } else if (RestaurantUtils.isPreOrder(restaurantBean,
                            getContext(), getNowMillis(), mIsTakeAway, mIsDelivery) &&
                            !(getApplication().isUserPressChooseTimeButton())) {
                        getMainActivity().selectFragment(FragmentOptions.ID_PICK_UP_TME_FRAGMENT);
                    } else {
                        // The total is stored before branching so the next screens see the current
                        // amount.
                        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
                        if (mIsDelivery && isAddressReadyForUse) {
                            if (isTotalLessMinDeliveryAmount()) {
                                showErrorDeliveryDialog();
                            } else {
                                // Leaving overview mode here means the checkout build of this
                                // screen appears on the next visit.
                                IWaiterApplication.getInstance().setNeedShowOverviewScreen(false);
                                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                                        "Navigation", "Choose delivery type");
                                getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
                            }
                        } else if (mIsTakeAway) {
                            IWaiterApplication.getInstance().setNeedShowOverviewScreen(false);
                            // Users who must log in go to the new order screen id; others rebuild
                            // this fragment, which now reads checkout mode.
                            if (Util.isNeedLogin(getContext())) {
                                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                            } else {
                                recreateFragment();
                            }
                        }
                    }
                } else if (mIsDelivery && isTotalLessMinDeliveryAmount()) {
                    showErrorDeliveryDialog();
                } else {
                    payOrder();
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                            "Navigation", "Choose payment type");
                }
            }
        });

        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().selectFragment(FragmentOptions.ID_CUSTOMIZE_ORDER_FRAGMENT);
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", "Navigation", "Customize order");
            }
        });

        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest profile data is deleted when going back to the menu, and the next visit
                // starts in overview mode.
                if (getApplication().isGuestWantsMakeOrder()) {
                    ProfileUtils.deleteUserData(getContext());
                }
                getApplication().setNeedShowOverviewScreen(true);
                getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        });
    }

    /**
     * The dialog text comes from the restaurant's current status message.
     */
    private void showCloseVacationRestaurantDialog() {
        String error = RestaurantUtils.getInfoBannerStatus(getApplication().getRestaurantBean(),
                getContext());
        Util.showRestInfoDialog(null, error,
                getActivity(),
                null, getString(R.string.dialog_btn_ok_cap),
                null, null);
    }

    /**
     * Checks the field matching the delivery mode: address text in zone mode, postcode text
     * otherwise.
     */
    private boolean isDeliveryDataEmpty() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? TextUtils.isEmpty(deliveryAddressTv.getText().toString())
                : TextUtils.isEmpty(deliveryPostcodeTv.getText().toString());
    }

    private void showNeedToEnterDeliveryAddressError() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            pleaseEnterDeliveryDataTv.setText(getString(R.string.tell_us_address));
        } else {
            pleaseEnterDeliveryDataTv.setText(getString(R.string.tell_us_postcode));
        }
        pleaseEnterDeliveryDataTv.setVisibility(View.VISIBLE);
    }

    /**
     * True only when both radio buttons are unchecked.
     */
    private boolean isUserDidntSelectOrderType() {
        return !deliveryRb.isChecked() && !takeawayRb.isChecked();
    }

    /**
     * Builds the payload for the payment screen: delivery address lines, phone and fee for
     * delivery, promo id and amount, rounded items total, table, items, ASAP flag, zero-padded
     * pickup time and comment.
     */
    private NewOrderInfo createNewOrderInfo() {
        IWaiterApplication application = getApplication();
        NewOrderInfo newOrderInfo = new NewOrderInfo();
        if (mIsDelivery) {
            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && getApplication() != null) {
                newOrderInfo.setDeliveryAddress1(DeliveryUtils.
                        createZoneBaseAddress1(getApplication().getUserAddressesBean())
                        + ProfileUtils.getProfileFloor(getActivity()));
                newOrderInfo.setDeliveryAddress2(DeliveryUtils.
                        createZoneBaseAddress2(getApplication().getUserAddressesBean()));
            } else {
                newOrderInfo.setDeliveryAddress1(application.getDeliveryAddress());
                newOrderInfo.setDeliveryAddress2(application.getDeliveryPostcode());
            }
            newOrderInfo.setDeliveryPhone(application.getDeliveryTelephone());
            newOrderInfo.setDeliveryAmount(application.getDeliveryFee());
        }

        if (application.getPromoCodeResponse() != null) {
            PromoCode promoCode = application.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                newOrderInfo.setPromoCodeId(promoCode.getId());
                // The promo amount is computed from the items total after category discounts,
                // before the special offer.
                newOrderInfo.setPromoCodeDiscountAmount(OrderUtils.calculatePromoCodeDiscountAmount
                        (calculateTotalSumCents(mOrderedMenu), promoCode.getDiscountPercent()));
            }
        }

        newOrderInfo.setAmount(Util.centsToDouble(Math.round(mTotalSumCents)));
        String tableStr = mNewOrderTableET.getText().toString();
        // Integer.parseInt throws NumberFormatException on non-digit text, so the table field must
        // hold digits only; empty means table 0.
        newOrderInfo.setTable(TextUtils.isEmpty(tableStr) ? 0 : Integer.parseInt(tableStr));
        newOrderInfo.setRestaurantId(application.getRestaurantBean().getId());
        newOrderInfo.setOrderId(0);
        newOrderInfo.setType(0);
        newOrderInfo.setIsDelivery(mIsDelivery);
        newOrderInfo.setIsTakeaway(mIsTakeAway);
        newOrderInfo.setItems(getItems());
        newOrderInfo.setAsap(application.isUserPressAssapButton());
        // Always two digits each, e.g. hour 9 and minute 5 become "09:05".
        newOrderInfo.setPickupTime(String.format("%02d:%02d", application.getPickUpHour(), application.getPickUpMinute()));
        newOrderInfo.setCustomizeOrder(application.getAdditionalInfo());
        if(application.getSpecialOfferId()!=-1){
            newOrderInfo.setSpecialOfferId(application.getSpecialOfferId());
        }
        return newOrderInfo;
    }

    /**
     * One Item per distinct addon combination of each menu item, with its own quantity; the unit
     * price includes addons minus the category discount, e.g. 1000 cents at 10% gives 900 cents
     * before conversion.
     */
    private List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        for (MenuCategoryBean categoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : categoryItem.getMenuItems()) {
                for (List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    int q = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    Item item = new Item();
                    item.setId(menuItem.getRestaurantMenuItemId());
                    item.setQty(q);
                    double price = menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons);
                    item.setPrice(Util.centsToDouble(price - categoryItem.getDiscount() * price / 100.0));
                    List<Addon> addons = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addonBean : orderedAddons) {
                        Addon addon = new Addon();
                        addon.setId(addonBean.getRestaurantMenuAddonItemId());
                        addon.setPrice(addonBean.getPrice(addonBean.getPricePosition()));
                        addons.add(addon);
                    }
                    item.setAddons(addons);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Hides Continue and shows the payment container, tells the activity that payment selection is
     * current, then swaps any earlier payment fragment for a new one built from a fresh
     * NewOrderInfo.
     */
    private void goToNextScreen() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Confirm order", null);
        paymentMethodsContainer.setVisibility(View.VISIBLE);
        mContinue.setVisibility(View.GONE);
        getMainActivity().setCurrentFragmentIndex(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
        FragmentManager fm = getMainActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectPaymentMethodFragment oldFragment = (SelectPaymentMethodFragment)
                fm.findFragmentByTag(SELECT_PAYMENT_TAG);
        SelectPaymentMethodFragment fragment = SelectPaymentMethodFragment.newInstance(createNewOrderInfo());
        // Cancel restores the Continue button; once the payment screen has loaded its data, the
        // order state is saved to the application.
        fragment.setPaymentMethodsListener(new PaymentMethodsListener() {
            @Override
            public void onCancelClicked() {
                mContinue.setVisibility(View.VISIBLE);
                paymentMethodsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onDataLoaded() {
                saveOrder();
            }
        });
        // Removing the tagged fragment in the same transaction keeps only one payment fragment in
        // the container.
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.add(R.id.payment_methods_container, fragment, SELECT_PAYMENT_TAG);
        ft.commit();
    }

    /**
     * Warns about the delivery minimum but still stores the ordered menu, order type, total and
     * table; an empty table field stores 0.
     */
    private void saveOrder() {
        float deliveryMinAmount = Util.doubleToCents((float) getApplication().getRestaurantBean().getDeliveryMinAmount());
        checkDeliveryMinAmount(deliveryMinAmount);
        getApplication().setOrderedMenu(mOrderedMenu);
        getApplication().setWantTakeaway(mIsTakeAway);
        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
        String tableStr = mNewOrderTableET.getText().toString();
        if (TextUtils.isEmpty(tableStr)) {
            getApplication().setTable(0);
        } else {
            getApplication().setTable(Integer.parseInt(tableStr));
        }
    }

    /**
     * Empty orders are only logged. A pickup time that fails checkPickupTime stops here with its
     * dialog; missing phone or name opens the dialog, whose success path calls payOrder again.
     */
    private void payOrder() {
        IWLogs.d(TAG, "onClick() called");
        if (isOrdered(mOrderedMenu)) {
            if (checkPickupTime()) {
                if (needEnterPhoneNumber() || needEnterName()) {
                    createPhoneNameDialog();
                } else {
                    goToNextScreen();
                }
            }
        } else {
            IWLogs.d(TAG, "onClick() the order is empty");
        }
    }

    /**
     * The dialog text appends the current items total to the minimum-error title.
     */
    private void checkDeliveryMinAmount(float deliveryMinAmountCent) {
        float totalSumCent = calculateTotalSumCents(mOrderedMenu);
        if (mIsDelivery && deliveryMinAmountCent > totalSumCent) {
            Util.showDialog(null, getString(R.string.dilog_min_delivery_error_title) +
                            Util.getFormattedPrice(Double.parseDouble(Util.priceInCentsToString(totalSumCent))), getActivity(),
                    null, getString(R.string.dialog_btn_ok_cap), null, null);
        }
    }

    /**
     * Converts the stored time as setAsapPickupTime does, moves it up to the restaurant minimum
     * when earlier, then decides whether the error blocks payment; true means payment may
     * continue.
     */
    private boolean checkPickupTime() {
        mRestaurantBean = getApplication().getRestaurantBean();
        boolean isOk = true;

        int pickupTime;
        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && getApplication().getPickUpHour() == 0) {
            pickupTime = (getApplication().getPickUpMinute() + 24 * 60) * 60 * 1000;
        } else {
            pickupTime = (getApplication().getPickUpHour() * 60 + getApplication().getPickUpMinute()) * 60 * 1000;
        }

        String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60 * 1000);
        if (errStr != null) {
            int minPickUpTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(),
                    getApplication().isWantTakeaway());

            if (minPickUpTime > pickupTime) {
                int hours = minPickUpTime / 1000 / 60 / 60;
                int minutes = (minPickUpTime / 1000 / 60) % 60;


                if (hours == 24) {
                    getApplication().setPickUpHour(0);
                } else {
                    getApplication().setPickUpHour(hours);
                }

                getApplication().setPickUpMinute(minutes);
                setPickupTime(isAsapOrder);
            }

            // Before opening time only the minimum-time error lets the order through, since the
            // time was already moved; after opening time it blocks scheduled orders but lets ASAP
            // orders pass, and any other error always blocks.
            if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime()
                    && !errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                Util.showDialog(null, errStr,
                        getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                isOk = false;
            } else if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime()) {
                if (errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))
                        && !isAsapOrder) {
                    Util.showDialog(null, errStr,
                            getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                    isOk = false;
                } else if (!errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                    Util.showDialog(null, errStr,
                            getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    /**
     * The profile phone counts as missing when Util.isEmptyProfileString reports it empty.
     */
    private boolean needEnterPhoneNumber() {
        String profilePhone = ProfileUtils.getProfilePhone(getActivity());
        return Util.isEmptyProfileString(profilePhone);
    }

    private boolean needEnterName() {
        String profileName = ProfileUtils.getProfileName(getActivity());
        return Util.isEmptyProfileString(profileName);
    }

    /**
     * Keeps the typed values until the server answers, then sends the full profile with the stored
     * postcode, address, floor and opt-in data so only phone and name change.
     */
    private void updatePhoneName(String phone, String name) {
        mPhoneNumber = phone;
        mUserName = name;

        Context ctx = getActivity();
        UserBean userBean = new UserBean(name, ProfileUtils.getProfilePostcode(ctx),
                ProfileUtils.getProfileAddress(ctx), ProfileUtils.getProfileFloor(ctx), phone,
                ProfileUtils.getOptInData(getContext()));

        subscriptions.add(NetworkService.getInstance(getContext()).
                updateUserInfo(userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorUpdateUserDialog();
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                        onUserInfoUpdated(updateUserInfoResponse);
                    }
                }));
    }

    /**
     * Builds a dialog with only the missing fields; the positive button gets its real listener in
     * onShow so that invalid input leaves the dialog open instead of dismissing it.
     */
    private void createPhoneNameDialog() {
        final Context ctx = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

        TextView titleTv = new TextView(ctx);
        final EditText etTel = new EditText(ctx);
        final EditText etName = new EditText(ctx);

        titleTv.setText(getString(R.string.please_fill_phone_name));
        titleTv.setTypeface(IWaiterFonts.get(ctx).getRobotoRegular());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 15, 0, 15);
        titleTv.setTextSize(16);
        titleTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        dialogBuilder.setCustomTitle(titleTv);

        LinearLayout ll = new LinearLayout(ctx);
        ll.setPadding(25, 0, 25, 0);
        if (needEnterPhoneNumber() && needEnterName()) {
            fillPhoneEt(ctx, etTel, ll);
            fillNameEt(ctx, etName, ll);

        } else if (needEnterPhoneNumber()) {
            fillPhoneEt(ctx, etTel, ll);
        } else if (needEnterName()) {
            fillNameEt(ctx, etName, ll);
        }

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setView(ll);

        // A null listener is given here and replaced in onShow, because the default button
        // handling would close the dialog on every tap.
        dialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok_cap), null);
        final AlertDialog alert = dialogBuilder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // android.R.id.button1 is the AlertDialog positive button.
                Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
                yesBtn.setTypeface(IWaiterFonts.get(ctx).getRobotoMedium());
                yesBtn.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                yesBtn.setTextSize(16);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branches are tried in order and the first valid combination
                        // dismisses the dialog; the missing part is filled from the stored
                        // profile.
                        if (needEnterPhoneNumber() && isTelNumberFilledCorrectly(etTel)
                                && needEnterName() && isNameFilledCorrectly(etName)) {

                            updatePhoneName(etTel.getText().toString(), etName.getText().toString());
                            alert.dismiss();
                        } else if (needEnterPhoneNumber() && isTelNumberFilledCorrectly(etTel)) {

                            updatePhoneName(etTel.getText().toString(),
                                    ProfileUtils.getProfileName(ctx));
                            alert.dismiss();
                        } else if (needEnterName() && isNameFilledCorrectly(etName)) {

                            updatePhoneName(ProfileUtils.getProfilePhone(ctx),
                                    etName.getText().toString());
                            alert.dismiss();
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Adds a single-line name field using the person-name input type to the dialog layout.
     */
    private void fillNameEt(Context ctx, EditText etName, LinearLayout ll) {
        etName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setTypeface(IWaiterFonts.get(ctx).getRobotoRegular());
        etName.setTextSize(16);
        etName.setHint(R.string.new_order_fragment_missing_name);
        etName.setLayoutParams(new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(etName);
    }

    /**
     * Adds the phone field with phone input type, so the phone keypad is offered.
     */
    private void fillPhoneEt(Context ctx, EditText etTel, LinearLayout ll) {
        etTel.setInputType(InputType.TYPE_CLASS_PHONE);
        etTel.setTypeface(IWaiterFonts.get(ctx).getRobotoRegular());
        etTel.setTextSize(16);
        etTel.setHint(R.string.new_order_fragment_missing_phone);
        etTel.setLayoutParams(new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(etTel);
    }

    /**
     * Accepts 4 to 15 characters inclusive, e.g. "123" gets the minimum error and a 16-character
     * entry the maximum error; the characters themselves are not checked.
     */
    private boolean isTelNumberFilledCorrectly(EditText tel) {
        boolean isValid = false;
        if (tel.getText().length() < 4) {
            tel.setError(getMainActivity().getResources().
                    getString(R.string.new_order_fragment_enter_phone_min));
        } else if (tel.getText().length() > 15) {
            tel.setError(getMainActivity().getResources().
                    getString(R.string.new_order_fragment_enter_phone_max));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only an empty name is rejected, with an inline error on the field.
     */
    private boolean isNameFilledCorrectly(EditText name) {
        boolean isValid = true;
        if (name.getText().length() == 0) {
            name.setError(getMainActivity().getResources().
                    getString(R.string.new_order_fragment_enter_name));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Adds one row per menu item and distinct addon set, records its id, and prints the category
     * header on the first row of each category; the name column lists addons below the title and
     * the price column their prices, and a discount line shows when the category has one.
     */
    private void addOrderedDishes(LayoutInflater inflater, ViewGroup container, LinearLayout mMenuLayout) {
        for (final MenuCategoryBean menuCategory : mOrderedMenu) {
            boolean isHeaderPrinted = false;
            for (final MenuItemBean menuItem : menuCategory.getMenuItems()) {
                for (final List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    final int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    mOrderedIds.add(menuItem.getRestaurantMenuItemId());
                    View mMenuItemLayout = inflater.inflate(R.layout.menu_category_item_layout, container, false);
                    mMenuLayout.addView(mMenuItemLayout);
                    if (!isHeaderPrinted) {
                        isHeaderPrinted = printHeader(menuCategory, mMenuItemLayout);
                    }
                    final ImageView plusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_plus_btn);
                    final ImageView minusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_minus_btn);
                    final CustomTextView quantityTv = (CustomTextView) mMenuItemLayout.findViewById(R.id.menu_item_quantity_tv);
                    final CustomTextView mMenuItemName = (CustomTextView) mMenuItemLayout.findViewById(R.id.menu_item_tv);
                    final CustomTextView mMenuItemPrice = (CustomTextView) mMenuItemLayout.findViewById(R.id.menu_item_price_tv);
                    final CustomTextView mItemDiscount = (CustomTextView) mMenuItemLayout.findViewById(R.id.menu_item_dicount_tv);
                    final CustomTextView mItemDiscountPrice = (CustomTextView) mMenuItemLayout.findViewById(R.id.menu_item_discount_price_tv);
                    final View mItemDiscountLt = mMenuItemLayout.findViewById(R.id.menu_item_discount_lt);


                    StringBuilder nameStr = new StringBuilder(menuItem.getTitle());

                    String itemPrice = Util.getFormattedPrice(Util.centsToDouble(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons)));
                    StringBuilder priceStr = new StringBuilder(itemPrice);

                    for (MenuAddonBean.MenuAddonItem addon : orderedAddons) {
                        // Addons with price position -1 get a plus sign; the others are indented
                        // to line up under the item.
                        if (addon.getPricePosition() == -1) {
                            nameStr.append("\n").append("+ ");
                        } else {
                            nameStr.append("\n").append("   ");
                        }
                        nameStr.append(addon.getTitle());

                        priceStr.append("\n").append(getApplication().getRestaurantBean().getCurrency()).append(" ");
                        priceStr.append(Util.priceToString(addon.getPrice(-1)));
                    }

                    SpannableString title = new SpannableString(nameStr);
                    // The item title is styled black and everything after it, the addon lines,
                    // grey; the price column uses the same split.
                    title.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearanceBlackNoBold),
                            0, menuItem.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    title.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearanceGray),
                            menuItem.getTitle().length(), title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    SpannableString price = new SpannableString(priceStr);
                    price.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearanceBlack),
                            0, itemPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    price.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearanceGray),
                            itemPrice.length(), price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    mMenuItemName.setText(title);
                    mMenuItemPrice.setText(price);
                    plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setVisibility(View.VISIBLE);
                    quantityTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                    quantityTv.setText(String.valueOf(quantity) + "x");
                    addPlusMinusBtnClickListeners(menuItem,
                            menuCategory,
                            plusBtn,
                            minusBtn,
                            quantityTv,
                            mMenuItemName,
                            mMenuItemPrice,
                            orderedAddons, mItemDiscountLt, mItemDiscountPrice);

                    if (menuCategory.getDiscount() > 0) {
                        mItemDiscountLt.setVisibility(View.VISIBLE);
                        mItemDiscount.setText(String.format("- %d%% %s", menuCategory.getDiscount(),
                                getActivity().getString(R.string.new_order_discount)));
                        // The row discount covers the whole quantity, e.g. 500 cents per unit,
                        // quantity 2 and a 10% category discount give 100 cents.
                        float discountPriceCents = (float) (menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) * quantity * menuCategory.getDiscount() / 100.0);
                        mItemDiscountPrice.setText("- " + Util.getFormattedPrice(Double.parseDouble
                                (Util.priceInCentsToString(discountPriceCents))));
                    }
                }
            }
        }
    }

    private StringBuilder createStringItemNotFound(ArrayList<MenuItemBean> mMissingItem) {
        StringBuilder missingMessage = new StringBuilder();

        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_item));
        for (int i = 0; i < mMissingItem.size(); i++) {
            missingMessage.append("- ").append(mMissingItem.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    private StringBuilder createStringAddonNotFound(ArrayList<MenuAddonBean.MenuAddonItem> mMissingAddons) {
        StringBuilder missingMessage = new StringBuilder();

        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_addons));
        for (int i = 0; i < mMissingAddons.size(); i++) {
            missingMessage.append("- ").append(mMissingAddons.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    private void createMissingItemOrAddonDialog(StringBuilder missingMessage) {
        Util.showDialog(null, missingMessage.toString(), getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, getActivity().getString(R.string.dialog_btn_ok_cap), null, null);
    }

    private void setTypeFace(View v) {

        mNewOrderTableET.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        mContinue.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
    }

    /**
     * Shows the category title on this row and stores the title and separator by category id so
     * the minus handler can hide them; returns true so the caller stops printing headers for this
     * category.
     */
    private boolean printHeader(MenuCategoryBean menuCategory, View mMenuItemLayout) {
        TextView mCategoryTitle = (TextView) mMenuItemLayout.findViewById(R.id.menu_category_header_tv);
        mCategoryTitle.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        mCategoryTitle.setVisibility(View.VISIBLE);
        mCategoryTitle.setText(menuCategory.getTitle());
        View separator = mMenuItemLayout.findViewById(R.id.grey_separator);
        headers.put(menuCategory.getId(), new HeaderViewsContainer(mCategoryTitle, separator));
        return true;
    }

    /**
     * Filled by printHeader, keyed by category id, and read when a category's quantities all fall
     * to zero.
     */
    private HashMap<Long, HeaderViewsContainer> headers = new HashMap<>();

    /**
     * Pairs a category title with its separator so both are hidden together.
     */
    private class HeaderViewsContainer {
        private TextView mHeader;
        private View mSeparator;

        private HeaderViewsContainer(TextView header, View separator) {
            this.mHeader = header;
            this.mSeparator = separator;
        }
    }

    /**
     * Plus adds one unit of this exact addon set, minus removes one; both re-run the minimum check
     * and calculateTotal and refresh the row's discount text, rounded to whole cents.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean menuItem, final MenuCategoryBean menuCategory,
                                               final ImageView plusBtn, final ImageView minusBtn,
                                               final TextView quantityTv, final TextView menuItemName,
                                               final TextView menuItemPrice, final List<MenuAddonBean.MenuAddonItem> orderedAddons,
                                               final View discountLt, final TextView menuItemDiscount) {

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IWLogs.d(TAG + ".mPlus", String.valueOf(menuItem.getTitle()));

                menuItem.addItemWithAddon(1, orderedAddons);
                // Adding can only raise the total, so the minimum warning dialog is never
                // requested here.
                checkingMinDeliveryAmount(false);
                calculateTotal();
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);
                plusBtn.setVisibility(View.VISIBLE);
                float discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) *
                        menuItem.getQuantityForOrderedAddons(orderedAddons) * menuCategory.getDiscount() / 100.0);
                String discountText = Util.getFormattedPrice(Double.parseDouble
                        (Util.priceInCentsToString(discountPriceCents)));
                menuItemDiscount.setText("- " + discountText);

                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                        "Item", menuItem.getTitle());
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", "Item removed", menuItem.getTitle());

                menuItem.decreaseItemQuantity(orderedAddons);
                minusBtn.setVisibility(View.GONE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);
                // The minimum dialog is requested only while the application is not in overview
                // mode, i.e. on checkout.
                checkingMinDeliveryAmount(!getApplication().isNeedShowOverviewScreen());
                calculateTotal();
                double discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) *
                        menuItem.getQuantityForOrderedAddons(orderedAddons) * menuCategory.getDiscount() / 100.0);
                String discountText = Util.getFormattedPrice(Double.parseDouble
                        (Util.priceInCentsToString(discountPriceCents)));
                menuItemDiscount.setText("- " + discountText);

                // At quantity zero the row's views are hidden but the row stays in the layout;
                // then headers of categories whose items all have zero quantity are hidden.
                if (menuItem.getQuantityForOrderedAddons(orderedAddons) == 0) {
                    menuItemPrice.setVisibility(View.GONE);
                    menuItemName.setVisibility(View.GONE);
                    minusBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.GONE);
                    quantityTv.setVisibility(View.GONE);
                    discountLt.setVisibility(View.GONE);
                    boolean isZeroOrderedInCategory;
                    boolean backToMenu = true;
                    for (MenuCategoryBean menuCategory : mOrderedMenu) {
                        isZeroOrderedInCategory = true;
                        for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                            if (menuItem.getQuantity() > 0) {
                                isZeroOrderedInCategory = false;
                                backToMenu = false;
                                break;
                            }
                        }
                        if (isZeroOrderedInCategory) {
                            HeaderViewsContainer viewsContainer = headers.get(menuCategory.getId());
                            viewsContainer.mHeader.setVisibility(View.GONE);
                            viewsContainer.mSeparator.setVisibility(View.GONE);
                        }
                    }
                    // When no category has anything left, the promo code and comment are cleared,
                    // Continue is hidden, and the dialog leads back to the menu with delivery
                    // reset.
                    if (backToMenu) {
                        getApplication().setPromoCodeResponse(null);
                        removePromoCode();
                        getApplication().setAdditionalInfo(null);
                        Util.showDialog(getString(R.string.new_order_no_order_title),
                                getString(R.string.new_order_no_order_msg),
                                getActivity(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                                        getApplication().setWantDelivery(false);
                                    }
                                }, getString(R.string.new_order_back_to_menu), null, null);

                        mContinue.setVisibility(View.GONE);
                        getApplication().getOrderedIds().clear();
                    }
                }
            }
        });
    }

    /**
     * Only a delivery order with a confirmed address shows the fee rows: below the minimum they
     * are shown, optionally with the warning dialog, otherwise when isNeedToShowDelivery agrees;
     * every other case hides them.
     */
    private void checkingMinDeliveryAmount(boolean isNeedToShowWarning) {
        if (mIsDelivery && isAddressReadyForUse) {
            setupOrderForView();
            if (isTotalLessMinDeliveryAmount()) {
                setVisibilityDeliveryLl(View.VISIBLE);
                if (isNeedToShowWarning) {
                    showErrorDeliveryDialog();
                }
            } else {
                if (isNeedToShowDelivery()) {
                    setVisibilityDeliveryLl(View.VISIBLE);
                }
            }


        } else {
            setVisibilityDeliveryLl(View.GONE);
        }
    }

    /**
     * Re-reads the comment each time the screen resumes, e.g. after the customize order screen
     * opened by the comment link.
     */
    @Override
    public void onResume() {
        if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
        super.onResume();
    }

    /**
     * True as soon as any item in the ordered categories has a positive quantity.
     */
    private boolean isOrdered(ArrayList<MenuCategoryBean> mOrderedMenu) {
        for (MenuCategoryBean menuCategoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryItem.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums the price of each item flagged as ordered after its category discount, in float cents;
     * offers, promo codes and the fee are not included.
     */
    public static float calculateTotalSumCents(ArrayList<MenuCategoryBean> orderedMenu) {
        float totalSumCents = 0;

        for (MenuCategoryBean menuCategoryBean : orderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Uses the same per-item sum as calculateTotalSumCents, so the subtotal shown is the items
     * total after category discounts.
     */
    public static float calculateSubTotalSumCents(ArrayList<MenuCategoryBean> orderedMenu) {
        float totalSumCents = 0;

        for (MenuCategoryBean menuCategoryBean : orderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Subtracts the promo percent rounded to whole cents, e.g. 1999 at 15% is 299.85, rounded to
     * 300, leaving 1699; a null code returns the input unchanged.
     */
    public static float calculateTotalSumCentsWithPromoCodeDiscount(float totalSumInCents, PromoCode promoCode) {
        return promoCode != null ? totalSumInCents - Math.round(totalSumInCents *
                promoCode.getDiscountPercent() / 100) : totalSumInCents;
    }


    /**
     * The discount is taken from the full items total, not from the passed amount, e.g. items 2000
     * at 10% subtract 200.
     */
    public float calculateTotalSumCentsWithSpecialOfferDiscount(float totalSumInCents, int percent) {
        return totalSumInCents - Math.round(calculateTotalSumCents(mOrderedMenu) * percent / 100);
    }

    /**
     * Starts from the items total, then applies the first offer when it is a discount offer and
     * the minimum is met, then the promo code on the already reduced amount; a null menu gives 0.
     */
    private float calculateTotalInCents(ArrayList<MenuCategoryBean> orderedMenu, boolean isNeedIncludeSpecialOffer,
                                        boolean isNeedIncludePromocode) {
        float total = 0;
        if (orderedMenu != null) {

            total = calculateTotalSumCents(orderedMenu);

            SpecialOffer specialOffer = null;

            ArrayList<SpecialOffer> specialOfferArray = getApplication().getRestaurantBean().getSpecialOffers();
            if (specialOfferArray != null && !specialOfferArray.isEmpty()) {
                specialOffer = specialOfferArray.get(0);
            }

            if (isNeedIncludeSpecialOffer && specialOffer != null
                    && specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT && total >= specialOffer.getMinimumAmount() * 100) {
                total = calculateTotalSumCentsWithSpecialOfferDiscount(total, specialOffer.getDiscountPercent());
            }

            if (isNeedIncludePromocode && getApplication().getPromoCodeResponse() != null) {
                PromoCode promoCode = getApplication().getPromoCodeResponse().getPromoCode();
                if (promoCode != null) {
                    total = calculateTotalSumCentsWithPromoCodeDiscount(total, promoCode);
                }
            }
        }

        return total;
    }

    /**
     * Keeps menu order and adds each category once, as soon as any of its items has a positive
     * quantity; a null menu gives an empty list.
     */
    public static ArrayList<MenuCategoryBean> createOrderedMenu(List<MenuCategoryBean> restaurantMenu) {
        ArrayList<MenuCategoryBean> orderedMenu = new ArrayList<>();

        if (restaurantMenu != null) {
            for (MenuCategoryBean menuCategory : restaurantMenu) {
                for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                    if (menuItem.getQuantity() > 0) {
                        orderedMenu.add(menuCategory);
                        break;
                    }
                }
            }
        }

        return orderedMenu;
    }

    /**
     * Resets to the plain items total, folds in the promo code (and with it a qualifying offer),
     * stores the total in the application, then lets setSpecialOffer, setTotal and the subtotal
     * refresh the views.
     */
    public void calculateTotal() {
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);
        PromoCodeResponse response = getApplication().getPromoCodeResponse();
        if (response != null && response.getPromoCode() != null) {
            applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
        }

        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));

        setSpecialOffer();
        setTotal();
        updateSubtotalPrice();
    }

    private void updateSubtotalPrice() {
        subtotalAmount.setText(Util.getFormattedPrice(Double.parseDouble
                (Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)))));
    }

    /**
     * Re-reads the application's fee so the latest postcode or zone price is used.
     */
    private void checkDeliveryPriceCent() {
        mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
    }

    /**
     * Both outcomes hide the enter-data prompt and show the icon; only colour and icon differ.
     */
    private void initZipCodeCheckedViews(boolean isValid) {
        if (isValid) {
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_green);
            checkedPostcodeIcon.setImageResource(R.drawable.ic_check_address);
            checkedPostcodeIcon.setVisibility(View.VISIBLE);

        } else {
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_red);
            checkedPostcodeIcon.setImageResource(R.drawable.ic_block_address);
            checkedPostcodeIcon.setVisibility(View.VISIBLE);
        }
    }

    private String getTelephone() {
        return ProfileUtils.getProfilePhone(getActivity());
    }

    /**
     * Zone mode takes the address shown in the field; postcode mode takes the profile address.
     */
    private String getAddress() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? deliveryAddressTv.getText().toString()
                : ProfileUtils.getProfileAddress(getActivity());
    }

    /**
     * Writes the delivery contact data into the application for the order payload.
     */
    private void saveUserData(String telephone, String address, String postcode) {
        getApplication().setDeliveryPostcode(postcode);
        getApplication().setDeliveryAddress(address);
        getApplication().setDeliveryTelephone(telephone);
    }

    /**
     * On success the new phone and name are saved locally and payOrder runs again, now passing the
     * phone and name checks; any other answer shows the error dialog.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse updateUserInfoResponse) {
        if (updateUserInfoResponse.isResultIsOK()) {
            ProfileUtils.saveProfilePhone(getActivity(), mPhoneNumber);
            ProfileUtils.saveProfileName(getActivity(), mUserName);
            payOrder();
        } else {
            showErrorUpdateUserDialog();
        }
    }

    /**
     * Error dialog in red with an OK button that only closes it.
     */
    private void showErrorUpdateUserDialog() {
        Util.showDialog(getString(R.string.my_profile_dialog_title),
                getString(R.string.my_profile_dialog_updating_info_error),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
    }

    /**
     * Only logs the event after the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
