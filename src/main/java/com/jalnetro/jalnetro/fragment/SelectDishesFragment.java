/*
 * Shows a restaurant's menu as a list of categories, lets the user filter it by typed text, expand
 * or collapse every category, pick add-ons for a dish and move on to the basket. onCreateView
 * binds the views, fills the delivery and takeaway banners, then either reuses the menu the
 * application already holds or downloads it; once a menu is present, initUIWithOnMenuReceived
 * requests special offers and reorder data and attaches the category adapter. Two kinds of list
 * are kept: originalMenuCategoryList, which is the application's own menu and carries basket
 * quantities and expand state, and deep copies of it that the adapter displays and that search
 * trims. Basket badges and totals are derived from the application's menu, with the first special
 * offer and any applied promo code taken into account.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.CategoryMenuRecycleViewAdapter;
import com.jalnetro.jalnetro.adapters.MenuItemRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.DiscountMassageBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.ReorederBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnAddAddonToBasketListener;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnCategoryMenuPressed;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.RVEmptyObserver;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Hosted by MainActivity, whose toolbar basket views, progress bar and fragment switching it
 * drives; the back-button callback routes the user out of the menu screen.
 */
public class SelectDishesFragment extends BaseFragment
        implements OnBackButtonPressedListener {

    /**
     * Keys under which showAddonsPopUp stores the dish, its add-on groups and the category
     * discount in the add-on dialog's argument bundle; the dialog must read them with the same
     * strings.
     */
    public static final String ITEM_BEAN = "Item bean";
    public static final String ADDONS_LIST = "Addons list";
    public static final String CATEGORY_DISCOUNT = "Category Discount";

    private static final String TAG = "SelectDishesFragment";
    private CategoryMenuRecycleViewAdapter categoryMenuAdapter;
    private Context context;
    /**
     * Becomes true only in the reorder response, when an earlier order matches this restaurant
     * while the basket is empty and the restaurant is open; showShoppingBasketButton reads it to
     * decide whether the reorder button reappears once the basket empties.
     */
    private boolean mNeedShowReorderBtn = false;
    private static final int TODAY_TYPE = 0;
    private View view;
    @BindView(R.id.menu_categories_lv)
    RecyclerView mMenuCategoriesRv;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.reorder_btn)
    CustomButton mReorderBtn;
    @BindView(R.id.bottom_shopping_basket_rl)
    FrameLayout mBottomShoppingBasketRl;
    @BindView(R.id.number_of_items_bottom)
    CustomTextView mNumberOfItemsBottom;
    @BindView(R.id.select_dishes_shopping_basket)
    ImageButton mSelectDishesShoppingBasket;
    Unbinder unbinder;
    @BindView(R.id.restaurant_menu_discount_message)
    LinearLayout mDiscountMassageLl;
    @BindView(R.id.discount_massage1)
    CustomTextView discountMassages1;
    @BindView(R.id.delivery_from_price_ll)
    RelativeLayout mDeliveryFromPriceRl;
    @BindView(R.id.delivery_from_price_tv)
    CustomTextView mDeliveryFromPriceTv;
    @BindView(R.id.delivery_status_tv)
    CustomTextView mDeliveryStatusTv;
    @BindView(R.id.working_hours_tv)
    CustomTextView workingHours;
    @BindView(R.id.collection_status_tv)
    CustomTextView collectionStatusTv;
    @BindView(R.id.working_hours_ll)
    RelativeLayout mWorkingHoursLl;
    @BindView(R.id.expand_collapse_tv)
    CustomTextView mExpandCollapseTv;
    @BindView(R.id.surface_view_select_dishes_fragment)
    View dividerView;
    @BindView(R.id.animate_container_ll)
    LinearLayout animateContainer;
    @BindView(R.id.restaurant_info_ll)
    ConstraintLayout mRestaurantInfoLl;
    @BindView(R.id.rest_info_container)
    LinearLayout mRestInfoContainer;
    @BindView(R.id.allergen_expand_collapse_container)
    RelativeLayout allergenExpandCollapseContainer;

    @BindView(R.id.discount_special_offers_layout)
    FrameLayout mDiscountSpecialOffersLayout;

    /**
     * Toolbar basket views owned by MainActivity rather than this layout, so ButterKnife does not
     * bind them; initBasketViews fetches them and they stay null if the fragment was not added at
     * that time.
     */
    RelativeLayout mBasketLayout;
    ImageButton mBasketTopIv;
    TextView mNumberOfItems;
    TextView mTotalPrice;

    /**
     * Dish whose add-on dialog was opened last; the dialog's confirm callback reads this field
     * when it fires, so the dish added is the one from the most recent showAddonsSelectionDialog
     * call.
     */
    private MenuItemBean mMenuItem;
    /**
     * The unfiltered menu, the same list object the application stores; search and clearing the
     * search copy from it, isItemsListEmpty reads quantities from it, and expand state is written
     * back into it so that it survives filtering.
     */
    private ArrayList<MenuCategoryBean> originalMenuCategoryList;
    private RestaurantBean mRestaurantBean;
    private MenuItemRecycleViewAdapter.MenuItemViewHolder mHolder;
    @BindView(R.id.search_menu_et)
    EditText searchItemEt;
    /**
     * Deep copy of originalMenuCategoryList handed to the adapter when the menu is first shown, so
     * the adapter's edits to category objects do not reach the originals directly.
     */
    private ArrayList<MenuCategoryBean> mMenuCategoryBeanList;
    /**
     * True while the user's finger is dragging the list; onScrolled toggles the info banners only
     * when this is false, that is during a fling or settling scroll.
     */
    private boolean needLockScrollState;
    @BindView(R.id.show_allergen_info_tv)
    CustomTextView showAllergensInfo;

    /** Helper list for sort a list of {@link MenuAddonBean}
     * for screen grab feature */
    private ArrayList<MenuAddonBean> mScreenGrabAddons = new ArrayList<>();
    @BindView(R.id.select_dishes_clear_button)
    ImageButton clearSearchField;

    /**
     * Creates the fragment with an empty argument bundle attached.
     */
    public static SelectDishesFragment newInstance() {
        SelectDishesFragment f = new SelectDishesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onBackButtonPressed() {
        // Clearing focus first fires the focus listener with hasFocus false, which hides the
        // search cursor before another fragment is selected.
        searchItemEt.clearFocus();
        goBackOrClose();
    }

    private void goBackOrClose() {
        // With exactly one restaurant in the application's list the user goes back to the delivery
        // or collection choice and the selection is kept; otherwise the application's data is
        // cleared and the restaurant list is shown. The isAdded checks avoid calling into the
        // activity after detach.
        if (getApplication().getRestaurantList().size() == 1 && isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_COLLECTION_FRAGMENT);
        } else {
            getMainActivity().clearAllDataFromApplication();
            if (isAdded()) getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters in this method: subscriptions must exist before trySendGCMRegistrationID
        // and downloadRestaurantMenu add requests to it, initBasketViews must run before
        // implementCustomisations colors the toolbar basket views, and mRestaurantBean and context
        // must be set before the menu is requested or the adapter built.
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A new composite is created for every view creation; each network request started below
        // is added to it.
        subscriptions = new CompositeSubscription();
        IWLogs.d(TAG, "onCreateView called");
        view = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        trySendGCMRegistrationID();
        IWLogs.d(TAG, "onCreateView called");
        /*
         * initializing menu category list view
         */
        mMenuCategoriesRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        getMainActivity().showToolbar();
        initReorderButton();
        // Fetches the toolbar basket views that implementCustomisations and showFullEmptyBasket
        // dereference later in this method and after the menu arrives.
        initBasketViews();
        changeDurationFoeNativeAnimation();
        // Kept as a field because special offer handling writes offers into it and the discount
        // message code reads currency and messages from it.
        mRestaurantBean = getApplication().getRestaurantBean();
        // Stored so showRestaurantMenu, which may run from a network callback, can build the
        // adapter with it.
        context = getActivity();
        mBottomShoppingBasketRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNewOrderFragment();
            }
        });
        initSearchItemViews();
        initAllergensInfoView();
        initRestaurantInfoViews();
        // Either builds the menu UI at once from the application's cached menu or starts a
        // download whose result builds it later.
        downloadRestaurantMenu(mRestaurantBean);
        implementCustomisations();

        AnalyticsHelper.getInstance(getActivity())
                .sendScreenName("Menu");
        AnalyticsHelper.getInstance(getContext())
                .logEvent("Menu", null);

        MixpanelHelper.getInstance(getContext())
                .logEventWithoutProps("Menu");
        return view;
    }

    /**
     * Use {@link RelativeSizeSpan} for {@link R.string#allergie_info} string
     */
    private void initAllergensInfoView() {
        // RelativeSizeSpan of 1.15 over the range 0 to 1 enlarges only the first character of the
        // string by 15 percent; the rest keeps the view's text size.
        String text = getString(R.string.allergie_info);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new RelativeSizeSpan(1.15f), 0, 1, 0);

        showAllergensInfo.setText(ss);

        // Only made visible for restaurants RestaurantUtils reports as German; otherwise the view
        // keeps the visibility set in the layout.
        if (RestaurantUtils.isGermanRestaurant(getApplication().getRestaurantBean())) {
            showAllergensInfo.setVisibility(View.VISIBLE);
        }

        showAllergensInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarded because the click can arrive after the fragment has been detached, when
                // getMainActivity cannot be used.
                if (isAdded()) getMainActivity()
                        .selectFragment(FragmentOptions.ID_ALLERGY_INFO_FRAGMENT);
            }
        });
    }

    /**
     * Set all views with customisation or default colors
     */
    private void implementCustomisations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        int bannerColor = AppCustomizationUtils.getBannerColor(getContext(), appCustomizationBean);
        int textColor = AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean);
        int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(
                getContext(), appCustomizationBean);
        // MULTIPLY multiplies each pixel of the background by the color, so white areas take the
        // customization color exactly and darker areas stay darker; the same tinting is used for
        // the badge and basket backgrounds below.
        mReorderBtn.getBackground().setColorFilter(topCustomizationColor, PorterDuff.Mode.MULTIPLY);
        mBottomShoppingBasketRl.getBackground().setColorFilter(
                topCustomizationColor, PorterDuff.Mode.MULTIPLY);
        mReorderBtn.setTextColor(textColor);
        discountMassages1.setTextColor(textColor);
        mSelectDishesShoppingBasket.setBackground(
                AppCustomizationUtils.getBasketImage(getContext(), appCustomizationBean));
        mNumberOfItemsBottom.setTextColor(textColor);
        // Item count badges use the banner color for their background and the text color for their
        // digits, matching the discount banner colored in gettingSpecialOffers.
        mNumberOfItemsBottom.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);
        mBasketTopIv.setImageDrawable(AppCustomizationUtils.getBasketImage(getContext(), appCustomizationBean));
        mNumberOfItems.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);
        mNumberOfItems.setTextColor(textColor);
        mTotalPrice.setTextColor(textColor);
        showAllergensInfo.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Set custom duration for actions of {@link #animateContainer}'s {@link LayoutTransition}
     */
    private void changeDurationFoeNativeAnimation() {
        // getLayoutTransition returns null unless the container enables layout change animations,
        // so the layout must keep that enabled for these calls to work.
        LayoutTransition lt = animateContainer.getLayoutTransition();
        // Every transition type runs for 300 ms, and the zero start delays below make appearing,
        // disappearing and the resulting layout changes run together instead of the default
        // staggering, where some of them wait for others to finish.
        lt.setDuration(300L);
        lt.setStartDelay(LayoutTransition.APPEARING, 0L);
        lt.setStartDelay(LayoutTransition.DISAPPEARING, 0L);
        lt.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
    }

    /**
     * Initialize views with information about the working hours of the restaurant
     * and the minimum price of delivery to this restaurant.
     */
    private void initRestaurantInfoViews() {
        // The delivery banner starts hidden and only initDeliveryInfoViews shows it, when the
        // restaurant offers delivery. A null restaurant leaves the remaining views as the layout
        // defines them.
        RestaurantBean restaurantBean = getApplication().getRestaurantBean();
        mDeliveryFromPriceRl.setVisibility(View.GONE);
        if (restaurantBean != null) {
            // When the restaurant is not open today the hours line is hidden and the status view
            // shows the banner status text instead of takeaway hours.
            if (RestaurantUtils.isOpenToday(restaurantBean, getContext(),
                getCurrentTimeMils())) {
                initDeliveryInfoViews(restaurantBean);
                initTakeawayInfoViews(restaurantBean);
            } else {
                workingHours.setVisibility(View.GONE);
                collectionStatusTv.setText(
                    RestaurantUtils.getInfoBannerStatus(restaurantBean, getContext()));
            }
        }
    }

    /**
     * Initialize views with information about the working hours of the restaurant's takeaway.
     *
     * @param restaurantBean current selected restaurant
     */
    private void initTakeawayInfoViews(@NotNull RestaurantBean restaurantBean) {
        // Restaurants without takeaway lose the whole working-hours row. With takeaway, the status
        // label is hidden and the hours shown, unless takeaway opens later today, when the label
        // reads pre-order and the hours line shows today's opening time.
        if (restaurantBean.isCanTakeaway()) {
            collectionStatusTv.setVisibility(View.GONE);
            if (RestaurantUtils.isOpenToday(restaurantBean, getContext(), getCurrentTimeMils())) {
                workingHours.setText(RestaurantUtils.getTakeawayHours(restaurantBean));

                if (RestaurantUtils.checkIsTakeAwayOpenLater(
                    restaurantBean, getContext(), getCurrentTimeMils())) {
                    collectionStatusTv.setVisibility(View.VISIBLE);
                    collectionStatusTv.setText(getString(R.string.pre_order));
                    workingHours.setText(getString(R.string.we_open_at,
                    Util.millisTimeToStr(restaurantBean.todayOpenHoursFromInMills())));
                }
            } else {
                collectionStatusTv.setVisibility(View.VISIBLE);
                collectionStatusTv.setText(RestaurantUtils.getInfoBannerStatus(restaurantBean, getContext()));
                workingHours.setVisibility(View.GONE);
            }
        } else {
            mWorkingHoursLl.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize views with information about waiting time and minimum prices for delivery.
     *
     * @param restaurantBean currently open restaurant
     */
    private void initDeliveryInfoViews(@NotNull RestaurantBean restaurantBean) {
        // For delivery the texts are overwritten in order, so later checks win: delivery hours and
        // fee first, then pre-order with delivery start time if delivery opens later today, then
        // closed today with the fee hidden if delivery is not available now.
        if (restaurantBean.isCanDelivery()) {
            mDeliveryFromPriceRl.setVisibility(View.VISIBLE);
            if (RestaurantUtils.isOpenToday(restaurantBean, getContext(), getCurrentTimeMils())) {
                mDeliveryStatusTv.setText(RestaurantUtils.getDeliveryHours(restaurantBean));
                mDeliveryFromPriceTv.setText(getString(R.string.delivery_from_price,
                Util.getFormattedPrice(restaurantBean.getDeliveryFee())));

                if (RestaurantUtils.checkIsDeliveryOpenLater(
                    restaurantBean, getContext(), getCurrentTimeMils())) {
                    mDeliveryStatusTv.setText(getString(R.string.pre_order));
                    mDeliveryFromPriceTv.setText(getString(R.string.delivery_from_hours,
                    Util.millisTimeToStr(restaurantBean.getDeliveryTimeFromInt())));
                }

                if (!RestaurantUtils.isDeliveryAvailableNow(
                    restaurantBean, getContext(), getCurrentTimeMils())) {
                    mDeliveryStatusTv.setText(getString(R.string.closed_today));
                    mDeliveryFromPriceTv.setVisibility(View.GONE);
                }
            } else {
                mDeliveryFromPriceTv.setVisibility(View.GONE);
                // Outside today's opening the fee line is hidden and a vacation gives the plain
                // closed text instead of closed today.
                if (RestaurantUtils.isRestaurantOnVacation(restaurantBean)) {
                    mDeliveryStatusTv.setText(getString(R.string.closed));
                } else {
                    mDeliveryStatusTv.setText(getString(R.string.closed_today));
                }
            }
        } else {
            mDeliveryFromPriceRl.setVisibility(View.GONE);
        }
    }

    /**
     * Sets {@link R.string#collapse_all} or {@link R.string#expand_all} string to {@link #mExpandCollapseTv}
     * label view
     */
    private void initExpandCollapseView() {
        mExpandCollapseTv.setVisibility(View.VISIBLE);
        // OR-ing the underline flag into the existing paint flags keeps antialiasing and any other
        // flags already set.
        mExpandCollapseTv.setPaintFlags(mExpandCollapseTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setupExpandCollapseText();

        mExpandCollapseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works on copies of the adapter's current list, so a toggle applies to what is
                // displayed, including a filtered list. The adapter's isRealList flag decides
                // whether the new state is also written into originalMenuCategoryList;
                // searchItemFromMenu swaps data in with false and clearing the search with true.
                if (categoryMenuAdapter != null) {
                    ArrayList<MenuCategoryBean> tempList = copyMenuCategoryBeans(
                            categoryMenuAdapter.getMenuCategoryList());

                    // The label itself carries the state: if it currently reads collapse all,
                    // every category is collapsed and the label flips to expand all, otherwise
                    // every category is expanded.
                    if (mExpandCollapseTv.getText().toString().equals(getString(R.string.collapse_all))) {
                        setupVisibilityToAllItems(
                                tempList, false, categoryMenuAdapter.isRealList());
                        mExpandCollapseTv.setText(R.string.expand_all);
                        categoryMenuAdapter.swapData(
                                tempList, categoryMenuAdapter.isRealList());
                    } else {
                        setupVisibilityToAllItems(
                                tempList, true, categoryMenuAdapter.isRealList());
                        mExpandCollapseTv.setText(R.string.collapse_all);
                        categoryMenuAdapter.swapData(
                                tempList, categoryMenuAdapter.isRealList());

                        AnalyticsHelper.getInstance(getContext())
                                .logEvent("Expand categories", null);

                        MixpanelHelper.getInstance(getContext()).logEventWithoutProps(
                                "Expand categories");
                    }
                }
            }
        });
    }

    /**
     * Set up text in {@link #mExpandCollapseTv}
     */
    private void setupExpandCollapseText() {
        if (isAdded()) mExpandCollapseTv.setText(getExpandCollapseText());
    }

    /**
     * Chooses the label from how many displayed categories are expanded.
     */
    private String getExpandCollapseText() {
        String expand = getString(R.string.expand_all);
        String collapse = getString(R.string.collapse_all);

        ArrayList<MenuCategoryBean> menuCategoryBeans = new ArrayList<>();
        if (categoryMenuAdapter != null) {
            menuCategoryBeans.addAll(categoryMenuAdapter.getMenuCategoryList());
        }

        int size = menuCategoryBeans.size();
        int expanded = 0;

        for (int i = 0; i < size; i++) {
            if (menuCategoryBeans.get(i).isVisibleMenuItems()) expanded++;
        }
        // Integer division decides the label: with 7 categories size/2 is 3, so 2 expanded gives 3
        // <= 3 and the label is expand all, while 3 expanded gives 4 <= 3, false, and the label is
        // collapse all. An empty list gives 1 <= 0, so collapse all.
        return expanded + 1 <= size / 2 ? expand : collapse;
    }

    /**
     * Sets up the search field, its clear button and the live filtering of the menu
     */
    private void initSearchItemViews() {
        // Emptying the text fires afterTextChanged with an empty string, which restores the full
        // menu, so this only needs to clear and hide the keyboard.
        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
                hideSearchKeyboard();
            }
        });
        searchItemEt.setTypeface(IWaiterFonts.get(getContext()).getRobotoRegular());
        // Disabling state saving stops the system restoring typed text when the view is recreated,
        // which would otherwise filter the menu before it is loaded.
        searchItemEt.setSaveEnabled(false);

        searchItemEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (isAdded()) {
                    // The cursor is drawn only while the field has focus, and gaining focus hides
                    // the restaurant info and expand/collapse rows to give the list more room.
                    if (searchItemEt != null) searchItemEt.setCursorVisible(hasFocus);

                    if (hasFocus) {
                        hideInfoElements();
                    }
                }
            }
        });

        searchItemEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /*
                 remove enter symbol
                 */
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                        return;
                    }
                }

                String enteredText = s.toString();

                // Non-empty text is lowercased because every compared field is lowercased too.
                // Empty text swaps in a fresh copy of the originals flagged as the real list,
                // brings the info rows back and recomputes the label.
                if (!enteredText.isEmpty()) {
                    sendSearchEvent(enteredText);
                    searchItemFromMenu(s.toString().toLowerCase());
                } else {
                    ArrayList<MenuCategoryBean> originalList = new ArrayList<>();
                    originalList.addAll(copyMenuCategoryBeans(originalMenuCategoryList));
                    if (categoryMenuAdapter != null) categoryMenuAdapter.swapData(originalList, true);
                    showInfoElements();
                    setupExpandCollapseText();
                }
            }
        });
    }

    private void sendSearchEvent(String search) {
        // Only strings longer than 3 characters are reported; typing pizza one letter at a time
        // reports pizz and then pizza, but not piz.
        if (search.length() > 3) {
            AnalyticsHelper.getInstance(getContext()).logEvent(
                    "Search", "Action",
                    "User tried to search item");

            MixpanelHelper.getInstance(getContext()).trackSearchEvent(search);
        }
    }

    /**
     * Clears search text in current search {@link #searchItemEt}
     */
    public void clearSearch() {
        searchItemEt.getText().clear();
    }

    /**
     * method hides keyboard
     */
    public void hideSearchKeyboard() {
        // Hides the keyboard through the application context, using the search field as the view
        // to take it from.
        Util.hideKeyboard(getApplication(), searchItemEt);
    }

    /**
     * Filters the menu so that only items matching the search string are shown
     *
     * @param searchString entered text
     */
    private void searchItemFromMenu(String searchString) {
        // Filters copies so that setMenuItems on a trimmed category never touches the originals. A
        // category is kept only if at least one of its items matches, with its matching items in
        // their original order.
        ArrayList<MenuCategoryBean> originalList = new ArrayList<>();
        originalList.addAll(copyMenuCategoryBeans(originalMenuCategoryList));
        ArrayList<MenuCategoryBean> tempCategoryList = new ArrayList<>();

        for (int i = 0; i < originalList.size(); i++) {
            MenuCategoryBean menuCategoryBean = originalList.get(i);
            ArrayList<MenuItemBean> menuItemBeanArrayList = new ArrayList<>();
            menuItemBeanArrayList.addAll(menuCategoryBean.getMenuItems());

            if (checkThatItemsContainsSearchString(menuItemBeanArrayList, searchString)) {
                ArrayList<MenuItemBean> tempItemList = new ArrayList<>();

                for (int j = 0; j < menuItemBeanArrayList.size(); j++) {
                    MenuItemBean menuItemBean = menuItemBeanArrayList.get(j);
                    if (doesItemContainsSearchString(searchString, menuItemBean)) {
                        tempItemList.add(menuItemBean);
                    }
                }

                menuCategoryBean.setMenuItems(tempItemList);
                tempCategoryList.add(menuCategoryBean);
            }
        }
        //show items group
        setupVisibilityToAllItems(tempCategoryList, true, false);
        if (categoryMenuAdapter != null) categoryMenuAdapter.swapData(tempCategoryList, false);
        setupExpandCollapseText();
    }

    /**
     * Makes a copy of the categories list, including copies of their menu items
     *
     * @param oldList list to copy
     * @return the copied list
     */
    @NonNull
    private ArrayList<MenuCategoryBean> copyMenuCategoryBeans(ArrayList<MenuCategoryBean> oldList) {
        // Two-level copy: each category and each of its items goes through its copy constructor,
        // and the copied items are put on the new category. A null input gives an empty list, and
        // a category whose item list is null gets an empty one.
        ArrayList<MenuCategoryBean> newList = new ArrayList<>();

        if (oldList != null) {
            for (int i = 0; i < oldList.size(); i++) {
                MenuCategoryBean oldMenuBean = oldList.get(i);
                MenuCategoryBean menuCategoryBean = new MenuCategoryBean(oldMenuBean);

                ArrayList<MenuItemBean> itemBeansList = new ArrayList<>();
                if (oldMenuBean.getMenuItems() != null) {
                    for (int j = 0; j < oldMenuBean.getMenuItems().size(); j++) {
                        MenuItemBean menuItemBean = new MenuItemBean(
                                oldMenuBean.getMenuItems().get(j));
                        itemBeansList.add(menuItemBean);
                    }
                }
                menuCategoryBean.setMenuItems(itemBeansList);
                newList.add(menuCategoryBean);
            }
        }
        return newList;
    }

    /**
     * Set visibility for menu items groups
     * All items could be visible or not depending on the isVisible argument
     *
     * @param tempCategoryList       list with groups
     * @param isVisible              should groups be visible
     * @param needUpdateOriginalList should the original list get the same visibility
     */
    private void setupVisibilityToAllItems(
            ArrayList<MenuCategoryBean> tempCategoryList, boolean isVisible, boolean needUpdateOriginalList) {
        // Each category gets the requested flag; with needUpdateOriginalList set, the original
        // category with the same id gets the same flag. This scans every original per category, so
        // cost grows with the product of both sizes. A null list does nothing.
        if (tempCategoryList != null) {
            for (int i = 0; i < tempCategoryList.size(); i++) {
                MenuCategoryBean menuCategoryBean = tempCategoryList.get(i);

                if (isVisible) {
                    menuCategoryBean.setVisibleMenuItems(true);
                } else {
                    menuCategoryBean.setVisibleMenuItems(false);
                }

                if (needUpdateOriginalList) {
                    for (int j = 0; j < originalMenuCategoryList.size(); j++) {
                        MenuCategoryBean menuCategoryBeanOrig = originalMenuCategoryList.get(j);
                        if (menuCategoryBean.getId() == menuCategoryBeanOrig.getId()) {
                            menuCategoryBeanOrig.setVisibleMenuItems(
                                    menuCategoryBean.isVisibleMenuItems());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns on the first matching item, so categories without any match are skipped before an
     * item list is built for them.
     */
    private boolean checkThatItemsContainsSearchString(ArrayList<MenuItemBean> menuItemBeanArrayList, String searchString) {
        for (int i = 0; i < menuItemBeanArrayList.size(); i++) {
            MenuItemBean menuItemBean = menuItemBeanArrayList.get(i);

            if (doesItemContainsSearchString(searchString, menuItemBean)) {
                return true;
            }
        }

        return false;
    }

    private boolean doesItemContainsSearchString(String searchString, MenuItemBean menuItemBean) {
        // The search string must already be lowercase. The checks short-circuit from title to
        // description to category title; a category title match keeps every item of that category,
        // so typing soup keeps all dishes in a category titled Soups.
        return menuItemBean.getTitle().toLowerCase().contains(searchString) ||
                menuItemBean.getDescription().toLowerCase().contains(searchString) ||
                getCategoryNameById(menuItemBean.getRestaurantMenuCategoryId()).contains(searchString);
    }

    /**
     * Linear scan of the originals; an id with no category returns an empty string, so the
     * category clause cannot match a non-empty search.
     */
    private String getCategoryNameById(long id) {
        for (MenuCategoryBean menuCategory : originalMenuCategoryList) {
            if (menuCategory.getId() == id) {
                return menuCategory.getTitle().toLowerCase();
            }
        }

        return "";
    }

    /**
     * Hides the reorder button if login is needed and sets its click listener
     */
    public void initReorderButton() {
        // When login is needed the button is hidden and flagged off; otherwise its visibility is
        // decided later by trySendReorderRequest. The listener is set in both cases.
        if (Util.isNeedLogin(getContext())) {
            mReorderBtn.setVisibility(View.GONE);
            mNeedShowReorderBtn = false;
        }

        mReorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) return;

                MixpanelHelper.getInstance(getContext()).trackReorderEvent();

                AnalyticsHelper.getInstance(getContext()).logEvent(
                        "Reorder menu", "Action",
                        "User onCategoryPressed re-order button");

                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
            }
        });
    }

    /**
     * Loads special offers and reorders, shows the menu and sets the scroll listener
     */
    private void initUIWithOnMenuReceived() {
        // Order matters: offer and reorder requests start first, then the adapter is built from a
        // copy of the originals, then the expand label is computed, which reads that adapter, and
        // finally the basket views are updated.
        gettingSpecialOffers();
        trySendReorderRequest();
        mMenuCategoryBeanList = copyMenuCategoryBeans(originalMenuCategoryList);
        showRestaurantMenu(mMenuCategoryBeanList);

        initExpandCollapseView();
        showButtons();

        // A listener is added each time this method runs; every scroll state change closes the
        // keyboard and drops search focus.
        mMenuCategoriesRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (isAdded()) {
                    closeKeyboard();
                    searchItemEt.clearFocus();
                }
                needLockScrollState = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isAdded()) {
                    // The 10 pixel threshold ignores small movements: scrolling down by more than
                    // 10 hides the info rows and scrolling up by more than 10 shows them, but only
                    // when the finger is not dragging.
                    if (!needLockScrollState && dy > 10) {
                        hideInfoElements();
                    } else if (!needLockScrollState && dy < -10) {
                        showInfoElements();
                    }
                }
            }
        });

        //Screen Grab feature
        if (Util.isScreenGrab()) {
            categoryMenuAdapter.selectScreenGrabDishes();
            showShoppingBasketButton();
            showFullEmptyBasket();
        }
    }

    private void showInfoElements() {
        showInfoContainer();
        showExpandCollapse();
    }

    private void hideInfoElements() {
        hideInfoContainer();
        hideExpandCollapse();
    }

    private void showInfoContainer() {
        // Each show or hide helper calls setVisibility only when the state changes.
        // showExpandCollapse reacts only to GONE, so an INVISIBLE container stays invisible.
        if (mRestInfoContainer.getVisibility() != View.VISIBLE) {
            mRestInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideInfoContainer() {
        if (mRestInfoContainer.getVisibility() == View.VISIBLE) {
            mRestInfoContainer.setVisibility(View.GONE);
        }
    }

    private void showExpandCollapse() {
        if (allergenExpandCollapseContainer.getVisibility() == View.GONE) {
            allergenExpandCollapseContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideExpandCollapse() {
        if (allergenExpandCollapseContainer.getVisibility() == View.VISIBLE) {
            allergenExpandCollapseContainer.setVisibility(View.GONE);
        }
    }

    //region special offers
    private void gettingSpecialOffers() {

        // The progress bar is hidden by onError or by onSpecialOffersReceived; onCompleted does
        // nothing, so an empty stream leaves it showing.
        if (isAdded()) getMainActivity().showProgressBar();
        /*
         * setup message layout color
         */
        mDiscountMassageLl.setBackgroundColor(
                AppCustomizationUtils.getBannerColor(getContext(), getApplication().getAppCustomizationBean()));

        NetworkService.getInstance(getApplication()).getSpecialOffers(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(

                new Observer<ArrayList<SpecialOffer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            mDiscountMassageLl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ArrayList<SpecialOffer> specialOffers) {
                        onSpecialOffersReceived(specialOffers);
                    }
                }
        );
    }

    /**
     * Offers are stored on the application's restaurant and on this fragment's bean, which may be
     * separate objects; setupSpecialOffer reads the application's copy and
     * initSpecialOfferOrDiscountMessage reads the fragment's copy.
     */
    private void onSpecialOffersReceived(ArrayList<SpecialOffer> specialOffers) {
        if (getApplication().getRestaurantBean() != null && isAdded()) {
            getMainActivity().hideProgressBar();
            getApplication().getRestaurantBean().setSpecialOffers(specialOffers);
            if (mRestaurantBean != null) mRestaurantBean.setSpecialOffers(specialOffers);
        }
        if (isAdded()) initSpecialOfferOrDiscountMessage();
    }

    /**
     * Uses the selected restaurant's id cast to int, and falls back to the family id string
     * resource, which must parse as an integer, when there is no application.
     */
    private int getRestaurantId() {
        return getApplication() != null
                ? (int) getApplication().getRestaurantBean().getId()
                : Integer.parseInt(getString(R.string.family_id));
    }

    //endregion

    private void showButtons() {
        showShoppingBasketButton();
        showFullEmptyBasket();
    }

    @Override
    protected boolean isDrawerEnabled() {
        // Keeps the navigation drawer usable on the menu screen.
        return true;
    }

    @Override
    protected long getSelectedItem() {
        // Marks the new order entry as the selected drawer item while this screen is shown.
        return MainActivity.DRAWER_ITEM_NEW_ORDER;
    }

    /**
     * from select fragment we can use basket button in right corner
     * or round button at the bottom
     */
    private void goToNewOrderFragment() {
        // Does nothing with an empty basket; otherwise it switches to the new order screen and
        // sets the application flag that asks for the overview screen.
        if (isAdded() && !isItemsListEmpty()) {
            getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            getApplication().setNeedShowOverviewScreen(true);
        }
    }

    private void showRestaurantMenu(ArrayList<MenuCategoryBean> menu) {
        // Each time the menu is shown a new adapter is built on the given list; pressing a
        // category recomputes the expand/collapse label because that press changes how many
        // categories are expanded.
        categoryMenuAdapter = new CategoryMenuRecycleViewAdapter(context, this, menu,
                new OnCategoryMenuPressed() {
                    @Override
                    public void onCategoryPressed() {
                        setupExpandCollapseText();
                    }
                });
        // The observer is registered before the adapter is attached, so it is in place for the
        // first data the list shows.
        RVEmptyObserver observer = new RVEmptyObserver(mMenuCategoriesRv, mEmptyView);
        categoryMenuAdapter.registerAdapterDataObserver(observer);
        mMenuCategoriesRv.setAdapter(categoryMenuAdapter);
    }

    /**
     * Initialize basket in top of the screen
     */
    private void initBasketViews() {
        // The toolbar basket is made visible, and both the basket area and the total price open
        // the order screen through clickToBasket.
        if (isAdded()) {
            mBasketLayout = getMainActivity().getBasketWithPriceRl();
            mBasketLayout.setVisibility(View.VISIBLE);
            mBasketTopIv = getMainActivity().getBasketIv();
            mNumberOfItems = getMainActivity().getNumberOfItems();
            mTotalPrice = getMainActivity().getTotalPrice();

            getMainActivity().getBasketWithPriceRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToBasket();
                }
            });

            mTotalPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToBasket();
                }
            });
        }
    }

    private void clickToBasket() {
        // With an empty basket a long snackbar explains that instead of navigating.
        if (isAdded()) {
            if (!isItemsListEmpty()) {
                goToNewOrderFragment();
            } else {
                showSnackBarMessage(getString(R.string.select_dishes_fragment_empty_basket),
                        Snackbar.LENGTH_LONG);
            }
        }
    }

    /*
     * Shows the special offer message if there is one, otherwise the restaurant's discount messages.
     */
    private void initSpecialOfferOrDiscountMessage() {
        // The price is refreshed first; a null or empty offer list shows the restaurant's discount
        // messages, otherwise the special offer message is shown.
        updateTotalPrice();
        if (mRestaurantBean.getSpecialOffers() == null ||
                mRestaurantBean.getSpecialOffers().isEmpty()) {
            setupDiscountMassages();
        } else {
            setupSpecialOffer();
        }
    }

    private void updateTotalPrice() {
        // The total is recomputed with the special offer and promo code applied; when nothing is
        // ordered the price text is left as it was.
        ArrayList<MenuCategoryBean> orderedMenu = NewOrderFragment.createOrderedMenu(
                getApplication().getRestaurantMenu());
        if (orderedMenu != null && !orderedMenu.isEmpty()) {
            setTotalPrice(calculateTotalInCents(orderedMenu, true, true));
        }
    }

    /**
     * Gets the first (and for us, for now the only) special offer, and
     * displays the corresponding message with it.
     */
    public void setupSpecialOffer() {
        // Only the first offer in the list is used. The total is computed without discounts, and
        // the banner is shown while the minimum amount times 100 exceeds it.
        ArrayList<SpecialOffer> specialOfferList = getApplication().getRestaurantBean() != null
                ? getApplication().getRestaurantBean().getSpecialOffers() : null;
        if (getApplication().getRestaurantBean() == null || specialOfferList == null
                || specialOfferList.isEmpty()) {
            return;
        }

        SpecialOffer specialOffer = specialOfferList.get(0);
        float total = calculateTotalInCents(
                NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()),
                false, false);
        // Example: a minimum of 15 means 1500 cents; with 1200 cents in the basket the banner
        // shows, and at 1500 cents or more it is hidden.
        boolean needShowSpecialOffer = specialOffer.getMinimumAmount() * 100
                > total;

        if (needShowSpecialOffer) {
            mDiscountMassageLl.setVisibility(View.VISIBLE);
            String offerType;
            if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                offerType = getString(R.string.select_dishes_free_delivery);
            } else {
                offerType = specialOffer.getDiscountPercent()
                        + "% "
                        + getString(R.string.select_dishes_special_offer_off);
            }

            String message;
            // With something in the basket the message states the missing amount, in the example
            // 1500 - 1200 = 300 cents, formatted without trailing zeroes; with an empty basket it
            // states the minimum order in whole currency units.
            if (total > 0) {
                String missingAmount = Util.priceInCentsToStringWithoutTrailingZeroes(
                        (specialOffer.getMinimumAmount() * 100 - total));

                message = getString(R.string.select_dishes_order_for,
                        missingAmount + " " + mRestaurantBean.getCurrency(),
                        offerType);
            } else {
                message = getString(R.string.select_dishes_order_over,
                        specialOffer.getMinimumAmount() + " " + mRestaurantBean.getCurrency(),
                        offerType);
            }
            discountMassages1.setText(message);

            // Refreshes the toolbar total, which includes offer and promo discounts, after the
            // message changes.
            updateTotalPrice();
        } else {
            mDiscountMassageLl.setVisibility(View.GONE);
        }
    }


    /**
     * Displays the discount messages belonging to current restaurant.
     */
    private void setupDiscountMassages() {
        // Messages are appended to whatever the view already holds, with a newline before each one
        // except the first, because hasPrevious is false only before the first next call.
        ArrayList<DiscountMassageBean> discountMassages = mRestaurantBean.getDiscountMassages();
        if (discountMassages != null && !discountMassages.isEmpty()) {
            mDiscountMassageLl.setVisibility(View.VISIBLE);

            for (ListIterator<DiscountMassageBean> iterator = discountMassages.listIterator();
                 iterator.hasNext(); ) {
                discountMassages1.append(iterator.hasPrevious()
                        ? "\n" + iterator.next().getDiscountMassage()
                        : iterator.next().getDiscountMassage());
            }
        } else {
            mDiscountMassageLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IWLogs.e(TAG, "onResume()");
        if (mMenuCategoriesRv != null) {
            // Returning to the screen always shows the top of the list.
            mMenuCategoriesRv.scrollToPosition(0);
        }
    }

    /**
     * show or hide shopping basket fragment
     */
    public void showShoppingBasketButton() {
        // A non-empty basket shows the bottom basket button and hides reorder. An empty basket
        // hides the button, shows reorder only if the last reorder response allowed it, and clears
        // the application's additional order info.
        if (mBottomShoppingBasketRl != null) {
            if (!isItemsListEmpty()) {
                mBottomShoppingBasketRl.setVisibility(View.VISIBLE);
                mReorderBtn.setVisibility(View.GONE);
            } else {
                mBottomShoppingBasketRl.setVisibility(View.GONE);
                if (mNeedShowReorderBtn) {
                    mReorderBtn.setVisibility(View.VISIBLE);
                }
                getApplication().setAdditionalInfo(null);
            }
        }
    }

    /**
     * Redraws basket icon.
     * Set to basket total price and number of items.
     */
    public void showFullEmptyBasket() {
        // Requires the fragment to be added and the toolbar basket views to be fetched. With
        // items, both badges get the summed quantity and the price gets the discounted total
        // before the animation runs.
        if (isAdded() && mBasketTopIv != null) {
            if (!isItemsListEmpty()) {
                ArrayList<MenuCategoryBean> orderedMenu =
                        NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu());
                mNumberOfItems.setText(String.valueOf(calculateTotalItems(orderedMenu)));
                mNumberOfItemsBottom.setText(String.valueOf(calculateTotalItems(orderedMenu)));
                mNumberOfItems.setVisibility(View.GONE);
                setTotalPrice(calculateTotalInCents(orderedMenu, true, true));
                // Animation chain: the basket icon tilts from 0 to 30 degrees in 100 ms, the
                // basket slides to translationX 0 in 200 ms, then the price and count appear and
                // the icon tilts back in 100 ms. Each step checks isAdded because the fragment may
                // detach while the animation runs.
                ObjectAnimator imageRotationObjectAnimator =
                        ObjectAnimator.ofFloat(
                                mBasketTopIv, "rotation", 0f, 30f);
                imageRotationObjectAnimator.setDuration(100L);
                imageRotationObjectAnimator.start();
                imageRotationObjectAnimator.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (isAdded()) {
                                    // Measures the price view with both specs 0, meaning
                                    // unspecified size, before the slide starts.
                                    mTotalPrice.measure(0, 0);
                                    Animator animator1 = ObjectAnimator.ofFloat(mBasketLayout,
                                            "translationX", 0f);
                                    animator1.setDuration(200L);
                                    animator1.start();
                                    animator1.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (isAdded()) {
                                                mTotalPrice.setVisibility(View.VISIBLE);
                                                mNumberOfItems.setVisibility((View.VISIBLE));
                                                Animator animator = ObjectAnimator.ofFloat(
                                                        mBasketTopIv, "rotation",
                                                        30f, 0f);
                                                animator.setDuration(100L);
                                                animator.start();
                                            }
                                        }
                                    });
                                }
                            }
                        });
            } else {
                // With an empty basket the price and count are cleared and the basket slides to
                // translationX 0 over 400 ms; the end callback clears them again in case they
                // changed during the slide.
                mTotalPrice.setText("");
                mNumberOfItems.setVisibility((View.GONE));
                ObjectAnimator animation = ObjectAnimator.ofFloat(mBasketLayout, "translationX",
                        0f);
                animation.setDuration(400L);
                animation.start();
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAdded()) {
                            mTotalPrice.setText("");
                            mNumberOfItems.setVisibility((View.GONE));
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks if a basket is empty (i.e. there are no items with "number of servings" value more than zero
     * across all menu sections).
     *
     * @return true is basket is empty, otherwise false
     */
    public boolean isItemsListEmpty() {
        // Reads quantities from the originals, so a filtered display does not affect the answer. A
        // null menu counts as empty, and each category must return a non-null item list. The break
        // only leaves the inner loop, but once result is false it stays false.
        boolean result = true;

        if (originalMenuCategoryList != null) {
            for (MenuCategoryBean cat : originalMenuCategoryList) {
                for (MenuItemBean item : cat.getMenuItems()) {
                    if (item.getQuantity() > 0) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void notifyAdapter() {
        // Does nothing until the menu has been shown and the adapter exists.
        if (categoryMenuAdapter != null) categoryMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Sets a formatted price string to the "total price" view.
     *
     * @param totalPriceInCents - the total cost in cents
     */
    private void setTotalPrice(double totalPriceInCents) {
        // Goes through a string: priceInCentsToString converts the cents, Double.valueOf parses
        // that text back, and getFormattedPrice formats it; the intermediate text must be
        // parseable as a double or a NumberFormatException is thrown.
        mTotalPrice.setText(
                Util.getFormattedPrice(
                        Double.valueOf(
                                Util.priceInCentsToString(totalPriceInCents)
                        ).doubleValue()
                )
        );
    }

    /**
     * Returns the total value in cents of the current order and taking menu discounts, specials,
     * and promocode into account.
     *
     * @param orderedMenu ordered menu
     * @return the total amount for an order in cents
     */
    private float calculateTotalInCents(
            ArrayList<MenuCategoryBean> orderedMenu, boolean isNeedIncludeSpecialOffer,
            boolean isNeedIncludePromocode) {

        // A null menu gives 0. The base sum comes from NewOrderFragment, and the application's
        // restaurant must be non-null here because its offers are read directly.
        float total = 0f;

        if (orderedMenu != null) {

            total = NewOrderFragment.calculateTotalSumCents(orderedMenu);
            SpecialOffer specialOffer = null;

            ArrayList<SpecialOffer> specialOfferArray =
                getApplication().getRestaurantBean().getSpecialOffers();

            if (specialOfferArray != null && !specialOfferArray.isEmpty()) {
                specialOffer = specialOfferArray.get(0);
            }

            // The offer discount applies only when requested, when the first offer is a discount
            // type and when the undiscounted total reaches the minimum: with minimum 20 and 10
            // percent, a 2500 cent basket becomes 2250, while a 1900 cent basket stays at 1900.
            if (isNeedIncludeSpecialOffer && specialOffer != null
                    && specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT
                    && total >= specialOffer.getMinimumAmount() * 100) {

                total = calculateTotalSumCentsWithSpecialOfferDiscount(total,
                        specialOffer.getDiscountPercent());
            }

            /*
             * If a promocode has been entered and applied, then it's discount should be included
             * in the total price.
             */
            if (isNeedIncludePromocode
                    && getApplication().getPromoCodeResponse() != null) {

                PromoCode code = getApplication().getPromoCodeResponse().getPromoCode();

                //region Promo code.
                if (code != null) {
                    total = NewOrderFragment.calculateTotalSumCentsWithPromoCodeDiscount(
                        total,
                        code);
                }
                //endregion
            }
        }
        return total;
    }

    /**
     * Calculates the total value in cents with a percentage-type special offer discount applied.
     *
     * @param totalSumCents         total sum with discounts applied.
     * @param speicalOfferDiscount  percentage discount.
     * @return the total value in cents includes a percentage-type special offer discount.
     */
    public float calculateTotalSumCentsWithSpecialOfferDiscount(float totalSumCents,
                                                                 int speicalOfferDiscount) {
        // The discount is rounded to whole cents before subtracting: 15 percent of 1999 is 299.85,
        // rounded to 300, giving 1699.
        return totalSumCents - Math.round(speicalOfferDiscount * totalSumCents
            / 100.0f);
    }

    /**
     * Returns the total number of selected dishes, taking into account the number of servings.
     * Only items marked as ordered are counted.
     *
     * @param mOrderedMenu ordered menu
     * @return the total number of selected dishes
     */
    private int calculateTotalItems(ArrayList<MenuCategoryBean> mOrderedMenu) {
        // Only ordered items with a positive quantity count, and quantities are summed: two of one
        // dish and one of another gives 3. The list must be non-null.
        int totalNumberOfItems = 0;
        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                // check that the item is ordered and has a positive quantity
                if (menuItem.isOrdered() && menuItem.getQuantity() > 0) {
                    totalNumberOfItems += menuItem.getQuantity();
                }
            }
        }
        return totalNumberOfItems;
    }

    /**
     * Flattens categories into one item list in category order; null categories are skipped and a
     * null menu gives an empty list.
     */
    private ArrayList<MenuItemBean> adaptMenuListForAdapter(ArrayList<MenuCategoryBean> menu) {

        IWLogs.d(TAG, "adaptMenuListForAdapter() called");
        ArrayList<MenuItemBean> result = new ArrayList<>();

        if (menu != null) {
            for (MenuCategoryBean menuCategoryItem : menu) {
                if(menuCategoryItem != null) {
                    result.addAll(menuCategoryItem.getMenuItems());
                }
            }
        }

        return result;
    }

    public HashSet<Long> getOrderedIds() {
        // Delegates to the application, which holds the set of ordered item ids across screens.
        return getApplication().getOrderedIds();
    }

    public void showAddonsSelectionDialog(
            MenuItemRecycleViewAdapter adapter,
            MenuItemBean menuItem,
            MenuItemRecycleViewAdapter.MenuItemViewHolder holder,
            ArrayList<MenuAddonBean> addons,
            int discount) {

        // The steps run in this order: the keyboard is hidden, the dish and holder are stored for
        // the dialog callback, empty add-on groups are removed from the caller's list, prices are
        // filled in, and then the dialog opens with that list.
        hideSearchKeyboard();

        mHolder = holder;
        mMenuItem = menuItem;

        deleteEmptyAddonBean(addons);

        updatePriceByMenuItem(addons, mMenuItem);
        showAddonsPopUp(adapter, menuItem, holder, addons, discount);
        //Screen Grab feature
        if (Util.isScreenGrab()) {
            sortAddons(addons);
            prePickAllFirstAddons(mScreenGrabAddons);
            adapter.addMenuItemToOrder(mMenuItem, holder, getSelectedAddons(mScreenGrabAddons));
            DemoUtils.SELECTED_DISHES_NUMBER++;
        }
    }

    /**
     * deleting empty addonsBean
     *
     * @param addons - addons array
     */
    private void deleteEmptyAddonBean(ArrayList<MenuAddonBean> addons) {

        // Removing through the iterator edits the list in place without a
        // ConcurrentModificationException; groups whose item list is null or empty are dropped, so
        // the dialog gets only groups with choices.
        Iterator<MenuAddonBean> iterator = addons.iterator();
        while (iterator.hasNext()) {

            MenuAddonBean bean = iterator.next();
            ArrayList<MenuAddonBean.MenuAddonItem> menuAddonItems = bean.getMenuAddonItems();

            if (menuAddonItems == null || menuAddonItems.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Pick first addon bean for each addon, if has addons.
     *
     * @param addons list of screen grab addons
     */
    private void prePickAllFirstAddons(ArrayList<MenuAddonBean> addons) {
        for (int i = 0; i < addons.size(); i++) {
            ArrayList<MenuAddonBean.MenuAddonItem> menuAddonItemArrayList =
                    addons.get(i).getMenuAddonItems();
            // Groups with no items are left alone; each group's item list must be non-null.
            if (menuAddonItemArrayList.size() > 0) {
                menuAddonItemArrayList.get(0).setChoosed(true);
            }
        }
    }

    /**
     * Return a list of selected {@link com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem}
     *
     * @param addonBeanArrayList a list of addons
     * @return a list of selected {@link com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem}
     */
    private ArrayList<MenuAddonBean.MenuAddonItem> getSelectedAddons(
            ArrayList<MenuAddonBean> addonBeanArrayList) {
        // Chosen items are copied so the price set on each copy from getPrice(-1) leaves the items
        // held by the add-on groups unchanged.
        ArrayList<MenuAddonBean.MenuAddonItem> res = new ArrayList<>();
        for (MenuAddonBean addon : addonBeanArrayList) {
            for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                if (item.isChoosed()) {
                    MenuAddonBean.MenuAddonItem newItem = item.copy();
                    res.add(newItem);
                    newItem.setPrice(newItem.getPrice(-1));
                }
            }
        }
        return res;
    }

    /**
     * Copies the addons into {@link #mScreenGrabAddons} and sorts them
     *
     * @param addons list with addons to be sorted
     */
    private void sortAddons(ArrayList<MenuAddonBean> addons) {
        // Each group is copied before sorting, so the caller's list keeps its order;
        // Collections.sort uses the natural ordering MenuAddonBean defines. Copies are appended to
        // whatever the list already holds.
        for (int i = 0; i < addons.size(); i++) {
            MenuAddonBean newAddon = new MenuAddonBean(addons.get(i));
            mScreenGrabAddons.add(newAddon);
        }

        Collections.sort(mScreenGrabAddons);
    }

    /**
     * method shows addons pop up
     *
     * @param adapter  adapter that adds the item to the order
     * @param menuItem selected menu item
     * @param holder   view holder of the selected item
     * @param addons   addons of the selected item
     * @param discount category discount
     */
    public void showAddonsPopUp(final MenuItemRecycleViewAdapter adapter,
                                final MenuItemBean menuItem,
                                final MenuItemRecycleViewAdapter.MenuItemViewHolder holder,
                                final ArrayList<MenuAddonBean> addons,
                                final int discount) {
        AnalyticsHelper.getInstance(getActivity()).
                sendScreenName("Add-on choice");

        // An existing dialog tagged Addon dialog is removed in its own transaction, committed with
        // state loss allowed so the commit does not throw after the activity has saved its state;
        // show then adds the new dialog under the same tag.
        FragmentManager fragmentManager = getMainActivity().getSupportFragmentManager();
        SelectAddonDialogFragment selectAddonDialogFragment = new SelectAddonDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_BEAN, menuItem);
        args.putSerializable(ADDONS_LIST, addons);
        args.putInt(CATEGORY_DISCOUNT, discount);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Addon dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
        selectAddonDialogFragment.setArguments(args);
        selectAddonDialogFragment.show(fragmentManager, "Addon dialog");

        // The listener is attached after show is called; a null selection is ignored, otherwise
        // the stored dish is added to the order with the chosen add-ons.
        selectAddonDialogFragment.setOnAddAddonToBasketListener(
                new OnAddAddonToBasketListener() {
                    @Override
                    public void onAddItemAndAddonsToBasket(ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons) {
                        if (selectedAddons != null) adapter.addMenuItemToOrder(
                                mMenuItem, holder, selectedAddons);
                    }
                }
        );
    }


    /**
     * update item price by menu item
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean mMenuItem) {
        // For groups priced by level one, each item takes the dish price whose index is its
        // orderBy minus 1, as orderBy counts from 1: orderBy 2 gives index 1, the dish's second
        // price. Items in other groups get price position -1.
        for (MenuAddonBean bean : addons) {
            List<MenuAddonBean.MenuAddonItem> list = bean.getMenuAddonItems();

            for (int i = 0; i < list.size(); i++) {
                if (bean.isPriceLevelOne()) {
                    MenuAddonBean.MenuAddonItem addonItem = list.get(i);
                    int pricePosition = addonItem.getOrderBy().intValue() - 1;

                    list.get(i).setPrice((float) mMenuItem.getPrice(pricePosition));
                    list.get(i).setPricePosition(pricePosition);
                } else {
                    list.get(i).setPricePosition(-1);
                }
            }
        }
    }

    /*
     * restaurant menu downloading
     */
    private void downloadRestaurantMenu(RestaurantBean restaurant) {

        // A null restaurant only logs an error; no menu or progress bar is shown.
        if (restaurant == null) IWLogs.e(TAG, "Could not download menu. restaurant is null");
        else {
            if (getMainActivity() != null) {
                //use the menu already stored in the application
                if ((originalMenuCategoryList = getApplication().getRestaurantMenu()) != null) {
                    initUIWithOnMenuReceived();
                } else {
                    if (isAdded()) getMainActivity().showProgressBar();
                    subscriptions.add(
                            NetworkService.getInstance(getContext())
                                    .getRestaurantMenu(restaurant.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ArrayList<MenuCategoryBean>>() {
                                                   @Override
                                                   public void onCompleted() {
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       // On failure the progress bar and the
                                                       // expand/collapse label are hidden and the error
                                                       // text is passed to checkApiCallError.
                                                       if (isAdded()) {
                                                           getMainActivity().hideProgressBar();
                                                           mExpandCollapseTv.setVisibility(View.GONE);
                                                           checkApiCallError(getString(R.string.restaurant_main_menu_error_restaurant_menu));
                                                       }
                                                   }

                                                   @Override
                                                   public void onNext(
                                                           ArrayList<MenuCategoryBean> menuCategoryBeans) {
                                                       onMenuReceived(menuCategoryBeans);
                                                   }
                                               }
                                    )
                    );
                }
            }
        }
    }

    /**
     * Sending GCM registration id
     */
    private void trySendGCMRegistrationID() {
        Settings settings = new Settings(getActivity());
        String profileIWaiterToken = ProfileUtils.getProfileIWaiterToken(getActivity());
        // The id is sent only when the profile token is non-empty and not the literal text null, a
        // registration id is stored and it has not yet been marked as sent. Errors are ignored, so
        // a failed send is retried the next time the view is created.
        if (!profileIWaiterToken.equals("null") && !TextUtils.isEmpty(profileIWaiterToken) && !TextUtils.isEmpty(settings.getGCMRegistrationID()) && !settings.isGCMRegistrationIDSended()) {
            UserBean userBean = new UserBean(settings.getGCMRegistrationID());
            subscriptions.add(
                    NetworkService.getInstance(getContext()).updateUserInfo(userBean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<UpdateUserInfoResponse>() {
                                           @Override
                                           public void onCompleted() {
                                           }

                                           @Override
                                           public void onError(Throwable e) {
                                           }

                                           @Override
                                           public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                                               onUpdateUserInfoFinished(updateUserInfoResponse);
                                           }
                                       }
                            ));
        }
    }

    /*
     *  Sending reorder request
     */
    private void trySendReorderRequest() {
        // The button is hidden and the flag reset before the request, so it stays hidden unless
        // the response allows it. No request is made when login is needed or a guest is ordering.
        mReorderBtn.setVisibility(View.GONE);
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        mNeedShowReorderBtn = false;

        if (!Util.isNeedLogin(getContext()) && !getApplication().isGuestWantsMakeOrder()) {
            subscriptions.add(
                    NetworkService.getInstance(getContext()).getReorder(getString(R.string.family_id))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ArrayList<ReorederBean>>() {
                                           @Override
                                           public void onCompleted() {
                                           }

                                           @Override
                                           public void onError(Throwable e) {
                                               if (isAdded()) {
                                                   getMainActivity().hideProgressBar();
                                               }
                                               mReorderBtn.setVisibility(View.GONE);
                                               mNeedShowReorderBtn = false;
                                           }

                                           @Override
                                           public void onNext(ArrayList<ReorederBean> orderList) {
                                               if (isAdded()) {
                                                   getMainActivity().hideProgressBar();
                                               }

                                               // The button is shown if any past order belongs to
                                               // this restaurant, compared with the int id from
                                               // getRestaurantId, while the basket is empty and the
                                               // restaurant is open now.
                                               for (int i = 0; i < orderList.size(); i++) {
                                                   if (isItemsListEmpty() && orderList.get(i).getRestaurantId() == getRestaurantId() && RestaurantUtils.isOpenNow(getApplication().getRestaurantBean(), getContext())) {
                                                       mReorderBtn.setVisibility(View.VISIBLE);
                                                       mNeedShowReorderBtn = true;
                                                   }
                                               }
                                           }
                                       }
                            )
            );
        }
    }

    /**
     * Setting up menu
     *
     * @param menuCategoryBeanArrayList - menu List
     */
    private void onMenuReceived(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
        // A non-empty response is reformatted by OrderUtils into the originals, copied for display
        // and stored in the application, so later visits reuse it; pickup hour and minute are
        // reset to -1 for the new menu. An empty or null response only shows an error snackbar and
        // hides the progress bar.
        if (getMainActivity() != null) {
            if (menuCategoryBeanArrayList != null && !menuCategoryBeanArrayList.isEmpty()) {
                originalMenuCategoryList = new ArrayList<>();
                mMenuCategoryBeanList = new ArrayList<>();
                originalMenuCategoryList = OrderUtils.reformatMenu(menuCategoryBeanArrayList);

                ArrayList<MenuCategoryBean> original = copyMenuCategoryBeans(
                        originalMenuCategoryList);
                mMenuCategoryBeanList.addAll(original);

                getApplication().setRestaurantMenu(originalMenuCategoryList);
                getApplication().setPickUpHour(-1);
                getApplication().setPickUpMinute(-1);

                initUIWithOnMenuReceived();
            } else {
                showSnackBarMessage(getString(R.string.restaurant_main_menu_error_restaurant_menu),
                        Snackbar.LENGTH_LONG);
                getMainActivity().hideProgressBar();
            }
        }
    }

    /**
     * response from server after sending GCM registration id
     *
     * @param serverResponse - server response
     */
    private void onUpdateUserInfoFinished(UpdateUserInfoResponse serverResponse) {
        // The sent flag is stored only on a successful result, so any other answer leaves the id
        // to be sent again later.
        if (serverResponse.isResultIsOK()) {
            Settings settings = new Settings(getActivity());
            settings.setGCMRegistrationIDSended(true);
        }
    }

    /**
     * Copies one category's expand flag into the original category with the same id; a null
     * category is ignored and the originals must already be loaded.
     */
    public void setupVisibilityForOriginalList(MenuCategoryBean menuCategoryBean) {
        if (menuCategoryBean != null) {
            for (int i = 0; i < originalMenuCategoryList.size(); i++) {
                MenuCategoryBean menuCategory = originalMenuCategoryList.get(i);

                if (menuCategoryBean.getId() == menuCategory.getId()) {
                    menuCategory.setVisibleMenuItems(menuCategoryBean.isVisibleMenuItems());
                }
            }
        }
    }

    /*
     * Clearing the applied promocode
     */
    public void clearPromocode() {
        // With the promo response cleared, calculateTotalInCents no longer applies a promo code
        // discount to totals.
        getApplication().setPromoCodeResponse(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the ButterKnife view references when the view is destroyed; the null
        // check covers a view that was never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
