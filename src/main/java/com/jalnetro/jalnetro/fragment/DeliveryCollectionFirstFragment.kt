/*
 * Runs the app's first ordering screen, where the customer picks delivery or collection for the
 * restaurants of one family. Once the view exists, it applies the app's customization, then takes
 * one of three network paths: a scripted login on demo builds, an update check when one is
 * pending, or the family's restaurant list. The restaurant response either jumps straight to a
 * restaurant named in the fragment arguments or passes through FamilyUtils to set up buttons,
 * times, closure messages, the minimum delivery price and reorder. The chosen restaurants are
 * handed to later screens through fields on the application object. All Rx calls share one
 * CompositeSubscription for the life of the view.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.jalnetro.jalnetro.BuildConfig
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.UserInfoBean
import com.jalnetro.jalnetro.beans.requests.LoginUserBean
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean
import com.jalnetro.jalnetro.beans.response.FamilyBean
import com.jalnetro.jalnetro.beans.response.GetDeliveryStartPriceBean
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.AppCustomizationUtils
import com.jalnetro.jalnetro.other.DeliveryUtils
import com.jalnetro.jalnetro.other.DemoUtils
import com.jalnetro.jalnetro.other.FamilyUtils
import com.jalnetro.jalnetro.other.FragmentOptions
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.other.currentTimeInMills
import com.jalnetro.jalnetro.views.CustomTextView

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Also handles the back button, showing a confirmation dialog instead of popping the screen.
 */
class DeliveryCollectionFirstFragment : BaseFragment(), OnBackButtonPressedListener {

    // Minutes added to the approximate time to form the upper bound of the shown time range
    private val bufferTime = 10

    /**
     * Only assigned in initDeliveryCollectionLogic, so everything that reads it, including the
     * click listeners and dialogs, must run after that call.
     */
    lateinit var familyUtils: FamilyUtils
    /**
     * Delivery price mode of the family, taken from the restaurant response; it decides which
     * restaurant list a delivery tap uses.
     */
    internal var deliveryMod: Int = 0

    companion object {
        const val TAG = "DeliveryCollectionFirst"

        fun newInstance(): DeliveryCollectionFirstFragment {
            return DeliveryCollectionFirstFragment()
        }
    }

    /**
     * Asks for confirmation, and on "yes" closes the app rather than going back. The negative
     * button has no listener, so it only dismisses the dialog.
     */
    override fun onBackButtonPressed() {
        Util.showDialog(null, getString(R.string.select_restaurant_exit_dialog_message),
                mainActivity, DialogInterface.OnClickListener { _, _ -> closeApp() },
                getString(R.string.dialog_btn_yes_cap), null, getString(R.string.dialog_btn_no_cap))
    }

    /**
     * Clears the stored application data and then finishes every activity in this task. It does
     * nothing if the fragment has no activity.
     */
    private fun closeApp() {
        if (mainActivity != null) {
            mainActivity.clearAllDataFromApplication()
            mainActivity.finishAffinity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsHelper.getInstance(activity).sendScreenName("DeliveryCollectionFirst screen")
        // A new CompositeSubscription is created for each view, because onDestroyView unsubscribes
        // the old one. An unsubscribed RxJava CompositeSubscription unsubscribes anything added to
        // it straight away.
        subscriptions = CompositeSubscription()
        sendCrashliticLog("DeliveryCollectionFirst onCreateView called")

        mainActivity.hideToolbar()
        closeKeyboard()
        sendEvents()
        return inflater!!.inflate(R.layout.fragment_delivery_colection_first, container, false)
    }

    private fun sendEvents() {
        AnalyticsHelper.getInstance(activity).sendScreenName("Home screen")
        AnalyticsHelper.getInstance(context).logEvent("Home screen", null)
        MixpanelHelper.getInstance(context).logEventWithoutProps("Home screen")
    }

    /**
     * Customization runs first because it only touches views, while sendApiCall starts work whose
     * callbacks fill those same views.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        implementCustomization()
        sendApiCall()
    }

    /**
     * Chooses a single startup path: demo builds log in with the script account, otherwise a
     * pending update check runs first and requests the restaurants only if no update is needed.
     */
    private fun sendApiCall() {
        if (DemoUtils.isDemo()) {
            doScriptLogin()
        } else {
            if (application.isNeedMakeUpdateRequest) {
                requestNeedUpdate()
            } else {
                requestAllRestaurants()
            }
        }
    }

    /**
     * Fetches the family's restaurants on the io scheduler and delivers the result on the main
     * thread. The subscription is kept in subscriptions, so it is cancelled when the view is
     * destroyed.
     */
    internal fun requestAllRestaurants() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        subscriptions.add(NetworkService.getInstance(application).getRestaurantsById(resources.getString(R.string.family_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FamilyBean> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                            checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error))
                        }
                    }

                    // The progress bar is hidden only while the fragment is attached, but the
                    // result is always passed on.
                    override fun onNext(familyBean: FamilyBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        onRestaurantReceived(familyBean)
                    }
                }))
    }

    /**
     * Does nothing when the fragment is not attached, because every step here reads the fragment's
     * view.
     */
    private fun implementCustomization() {
        val appCustomizationBean = application.appCustomizationBean
        if (isAdded) {
            AppCustomizationUtils.implementBackground(context, appCustomizationBean,
                    view.findViewById(R.id.containerConstraintLayout))

            // With a custom home logo, the welcome text is hidden and the logo shown in its place.
            // onRestaurantReceived still sets the welcome text later, but it stays hidden.
            if (appCustomizationBean?.homeScreenLogo != null) {
                view.findViewById<CustomTextView>(R.id.welcomeToFamilyId).visibility = View.GONE
                AppCustomizationUtils.implementLogo(context, appCustomizationBean,
                        view.findViewById(R.id.familyLogoIv))
            } else {
                view.findViewById<CustomTextView>(R.id.welcomeToFamilyId).visibility = View.VISIBLE
            }

            implementIcons(appCustomizationBean)
            implementFonts()
        }
    }

    /**
     * Gives every label the single customization text color. disableEnableButton later overrides
     * the delivery and collection labels with the disabled color where needed.
     */
    private fun implementFonts() {
        val textColor = AppCustomizationUtils.getTextColor(context, application.appCustomizationBean)
        view.findViewById<CustomTextView>(R.id.startOrderHereTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.deliveryTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.deliveryTimeTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.collectionTimeTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.collectionTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.deliveryPreOrderTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.deliveryFromPriceTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.collectionPreOrderTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.deliveryNotAvailableTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.collectionNotAvailableTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.weOpenAgainTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.seeMenuTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.seeMenuFullTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.reorderTv).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.welcomeToFamilyId).setTextColor(textColor)
        view.findViewById<CustomTextView>(R.id.checkTimesTv).setTextColor(textColor)
    }

    /**
     * Each button and icon drawable comes from AppCustomizationUtils for the current customization
     * bean. The bean may be null here.
     */
    private fun implementIcons(appCustomizationBean: AppCustomizationBean?) {
        view.findViewById<ImageButton>(R.id.collectionIb).setImageDrawable(AppCustomizationUtils.getCollectionButton(context, appCustomizationBean))
        view.findViewById<ImageButton>(R.id.deliveryIb).setImageDrawable(AppCustomizationUtils.getDeliveryButton(context, appCustomizationBean))

        view.findViewById<ImageView>(R.id.clockDeliveryIv).setImageDrawable(AppCustomizationUtils.getClockIcon(context, appCustomizationBean))
        view.findViewById<ImageView>(R.id.clockCollectionIv).setImageDrawable(AppCustomizationUtils.getClockIcon(context, appCustomizationBean))
        view.findViewById<ImageView>(R.id.bikeIv).setImageDrawable(AppCustomizationUtils.getBikeIcon(context, appCustomizationBean))
        view.findViewById<ImageView>(R.id.seeMenuArrowIv).setImageDrawable(AppCustomizationUtils.getSeeMenuArrow(context, appCustomizationBean))

        view.findViewById<ImageView>(R.id.seeMenuIv).setImageDrawable(AppCustomizationUtils.getSeeMenuButton(context, appCustomizationBean))

        view.findViewById<LinearLayout>(R.id.reorderLl).background = AppCustomizationUtils.getReorderBackground(context, appCustomizationBean)
        view.findViewById<ImageView>(R.id.reorderThunderboltIv).setImageDrawable(AppCustomizationUtils.getReorderThunderboltIcon(context, appCustomizationBean))
    }

    /**
     * Order matters: the title and family data are stored before any navigation, and a restaurant
     * named in the arguments wins over the normal screen setup.
     */
    private fun onRestaurantReceived(familyBean: FamilyBean) {
        val titleName = getTitleName(familyBean)
        view.findViewById<CustomTextView>(R.id.welcomeToFamilyId).text = getString(R.string.welcome_to, titleName)

        val restaurantList = familyBean.restaurants
        // The family-wide delivery price mode is copied onto each restaurant, so later screens can
        // read it from the single restaurant they are given.
        deliveryMod = familyBean.deliveryPriceModeId
        for (i in 0 until restaurantList.size) {
            val restaurantBean = restaurantList[i]
            restaurantBean.deliveryPriceModeId = deliveryMod
        }
        application.restaurantList = restaurantList
        application.familyName = familyBean.name

        // Both lookups read the fragment arguments. A campaign push opens that restaurant's
        // dishes. Otherwise a delayed restaurant id opens its orders screen. Otherwise the full
        // home screen is built.
        val pushCampaignRestaurant = getPushCampaignRestaurant(restaurantList)
        val regularPushRestaurant = getRegularPushRestaurant(restaurantList)

        if (pushCampaignRestaurant != null) {
            goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, pushCampaignRestaurant)
        } else
            if (regularPushRestaurant != null) {
                goToNextFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT, regularPushRestaurant)
            } else {
                initDeliveryCollectionLogic(familyBean)
            }
    }

    /**
     * Uses the family name when there are several restaurants and the restaurant's own name when
     * there is one. An empty list falls back to the app name.
     */
    private fun getTitleName(familyBean: FamilyBean): String {
        return if (familyBean.restaurants.isNotEmpty()) {
            if (familyBean.restaurants.size > 1) {
                familyBean.name
            } else {
                familyBean.restaurants.first().name
            }
        } else
            getString(R.string.app_name)
    }

    /**
     * Calls restaurantSorting with the current time before any FamilyUtils flag or list is read,
     * so every check below sees state for that moment.
     */
    private fun initDeliveryCollectionLogic(familyBean: FamilyBean) {
        familyUtils = FamilyUtils()
        application.allFamilyRestaurants = familyBean.restaurants
        familyUtils.restaurantSorting(familyBean.restaurants, context, currentTimeInMills())

        // With no restaurants the whole layout is hidden, and the only way forward is the dialog
        // that closes the app.
        if (familyBean.restaurants.isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.containerConstraintLayout).visibility = View.GONE
            showNoAnyRestaurantAttached(familyBean)
        } else {
            // A button is disabled when FamilyUtils reports no restaurants of that type. Later
            // calls such as showHideOpenAgainMessage can disable both buttons again.
            disableEnableButton(view.findViewById(R.id.deliveryIb), familyUtils.isHasDeliveryRestaurants, view.findViewById(R.id.deliveryTv))
            disableEnableButton(view.findViewById(R.id.collectionIb), familyUtils.isHasTakeawayRestaurants, view.findViewById(R.id.collectionTv))

            // With takeaway but no delivery, the delivery button is turned back on while showing
            // the disabled drawable. A tap can then explain why, through a dialog that offers
            // collection instead.
            if (isDeliveryCloseAndTakeawayOpenToday()) {
                view.findViewById<ImageButton>(R.id.deliveryIb).isClickable = true
                view.findViewById<ImageButton>(R.id.deliveryIb).isEnabled = true
                view.findViewById<ImageButton>(R.id.deliveryIb).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delivery_disabled))
            }

            // In that takeaway-only case, the dialog depends on isDeliveryAvailable: closed today,
            // or not offered at all. Otherwise zone-based mode passes possibleToDeliveryNow and
            // other modes pass possibleToDelivery.
            view.findViewById<ImageButton>(R.id.deliveryIb).setOnClickListener {
                if (isDeliveryCloseAndTakeawayOpenToday()) {
                    if (familyUtils.isDeliveryAvailable) {
                        createDeliveryClosedTodayDialog()
                    } else {
                        createDeliveryNotAvailableDialog()
                    }
                } else {
                    if (!DeliveryUtils.isZoneBaseDeliveryMode(deliveryMod)) {
                        deliveryClicked(familyUtils.possibleToDelivery)
                    } else {
                        deliveryClicked(familyUtils.possibleToDeliveryNow)
                    }
                }
            }
            // Collection always passes the restaurants that can collect now. An empty list makes
            // collectionClicked do nothing.
            view.findViewById<ImageButton>(R.id.collectionIb).setOnClickListener { collectionClicked(familyUtils.possibleToCollectionNow) }

            // trySendReorderApiCallAndLogic, called at the end of this method, hides seeMenuLl
            // again first thing, so this visibility does not outlast the method.
            if (familyUtils.allRestaurants.isNotEmpty()) {
                view.findViewById<LinearLayout>(R.id.seeMenuLl).visibility = View.VISIBLE
            }

            view.findViewById<LinearLayout>(R.id.seeMenuLl).setOnClickListener { seeMenuBtnClicked(familyUtils.allRestaurants) }
            view.findViewById<CustomTextView>(R.id.seeMenuFullTv).setOnClickListener { seeMenuBtnClicked(familyUtils.allRestaurants) }
            view.findViewById<ImageView>(R.id.seeMenuIv).setOnClickListener{seeMenuBtnClicked(familyUtils.allRestaurants)}

            // Order matters: the info views set the base texts, then the pre-order, vacation and
            // closed checks overwrite texts and visibility. The price and reorder requests fill
            // their views asynchronously at the end.
            initDeliveryInfoViews()
            initCollectionInfoViews()
            checkPreOrder()
            checkVacation()
            checkCurrentlyClosed()
            sendMinDeliveryPriceApiCall()
            trySendReorderApiCallAndLogic()
        }
    }

    private fun showNoAnyRestaurantAttached(familyBean: FamilyBean) {
        Util.showRestInfoDialog(null, getString(R.string.app_no_longer_available, familyBean.name), context,
                DialogInterface.OnClickListener { _, _ -> closeApp() }, getString(R.string.dialog_btn_ok_cap), null, null)
    }

    /**
     * True when no restaurant can deliver but at least one can take away, based on the FamilyUtils
     * flags after sorting.
     */
    private fun isDeliveryCloseAndTakeawayOpenToday(): Boolean {
        return !familyUtils.isHasDeliveryRestaurants && familyUtils.isHasTakeawayRestaurants
    }

    private fun checkPreOrder() {
        checkCollectionPreOrder()
        checkDeliveryPreOrder()
    }

    /**
     * Shows the pre-order label and an "opens at" time only when there is a restaurant for
     * collection now, FamilyUtils marks collection as pre-order and a minimal time is known. Any
     * other case hides the label.
     */
    private fun checkCollectionPreOrder() {
        if (familyUtils.possibleToCollectionNow.size > 0) {
            if (familyUtils.isCollectionPreOrder) {
                if (familyUtils.minimalCollectionTime.isNotEmpty()) {
                    view.findViewById<CustomTextView>(R.id.collectionPreOrderTv).visibility = View.VISIBLE
                    view.findViewById<CustomTextView>(R.id.collectionTimeTv).text =
                            getString(R.string.opens_at, familyUtils.minimalCollectionTime)
                    // The early return keeps the label visible; falling through would hide it.
                    return
                }
            }
        }
        view.findViewById<CustomTextView>(R.id.collectionPreOrderTv).visibility = View.GONE
    }

    /**
     * Same rule as checkCollectionPreOrder, using the delivery-now list, the delivery pre-order
     * flag and the minimal delivery time.
     */
    private fun checkDeliveryPreOrder() {
        if (familyUtils.possibleToDeliveryNow.size > 0) {
            if (familyUtils.isDeliveryPreOrder) {
                if (familyUtils.minimalDeliveryTime.isNotEmpty()) {
                    view.findViewById<CustomTextView>(R.id.deliveryPreOrderTv).visibility = View.VISIBLE
                    view.findViewById<CustomTextView>(R.id.deliveryTimeTv).text =
                            getString(R.string.opens_at, familyUtils.minimalDeliveryTime)
                    return
                }
            }
        }
        view.findViewById<CustomTextView>(R.id.deliveryPreOrderTv).visibility = View.GONE
    }

    /**
     * When all restaurants are on vacation, both buttons are blocked and the vacation text is
     * shown. Otherwise the check-times link is hidden and the time rows are shown.
     */
    private fun checkVacation() {
        if (familyUtils.isAllRestaurantOnVacation) {
            showVacationText()
        } else {
            view.findViewById<CustomTextView>(R.id.checkTimesTv).visibility = View.GONE
            showHideOpenAgainMessage(false)
        }
    }

    /**
     * Runs after checkVacation and can overwrite its weOpenAgainTv text. When no restaurant opens
     * today, both buttons are blocked and the next opening day is shown.
     */
    private fun checkCurrentlyClosed() {
        if (!familyUtils.checkThatSomeRestaurantOpenToday()) {
            showHideOpenAgainMessage(true)
            // -1 means FamilyUtils found no next opening day, and that case is shown with the
            // vacation text.
            if (familyUtils.nextOpenDayIndex != -1) {
                view.findViewById<CustomTextView>(R.id.weOpenAgainTv).text =
                        getString(R.string.we_open_again_on, familyUtils.nextOpenDayString)

                val nextOpenDayIndex = familyUtils.nextOpenDayIndex
                // When the next opening day is tomorrow, the message switches to a "visit us
                // tomorrow" text with the minimal time.
                if (nextOpenDayIndex == familyUtils.indexTomorrowDay()) {
                    view.findViewById<CustomTextView>(R.id.weOpenAgainTv).text =
                            getString(R.string.visit_us_tomorrow, familyUtils.minimalTimeString)
                }
            } else {
                showVacationText()
            }
        } else {
            showHideOpenAgainMessage(false)
        }
    }

    /**
     * Builds a "closed, visit us again" dialog whose positive button opens the menu of all
     * restaurants. It shows nothing when Util.isScreenGrab() is true.
     */
    private fun createCurrentlyClosedDialog() {
        if (!Util.isScreenGrab()) {
            val nextOpenDay = familyUtils.nextOpenDayString
            val title = getString(R.string.visit_us_again, nextOpenDay)
            val msg = getString(R.string.we_are_temporarily_closed, nextOpenDay)
            Util.createDeliveryCollectionInfoMessage(
                    title, msg, context,
                    DialogInterface.OnClickListener { _, _ -> seeMenuBtnClicked(familyUtils.allRestaurants) },
                    getString(R.string.see_menu_caps), null,
                    getString(R.string.credit_card_remove_cancel),
                    AppCustomizationUtils.getTopCustomizationColor(context, application.appCustomizationBean))
        }
    }

    /**
     * With block set to true, both buttons are disabled, the open-again message is shown and the
     * price row is hidden. With false, only the two time rows are made visible; buttons and the
     * message are left as they are.
     */
    private fun showHideOpenAgainMessage(block: Boolean) {
        if (block) {
            disableEnableButton(view.findViewById(R.id.deliveryIb), false, view.findViewById(R.id.deliveryTv))
            disableEnableButton(view.findViewById(R.id.collectionIb), false, view.findViewById(R.id.collectionTv))

            view.findViewById<CustomTextView>(R.id.weOpenAgainTv).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.deliveryPriceLl).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.deliveryTimeLl).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.collectionTimeLl).visibility = View.VISIBLE
        }
    }

    /**
     * Blocks the buttons and swaps the open-again text for the vacation text. It also shows an
     * underlined link that opens the menu of all restaurants.
     */
    private fun showVacationText() {
        showHideOpenAgainMessage(true)
        view.findViewById<CustomTextView>(R.id.weOpenAgainTv).text = getString(R.string.on_vacation)
        view.findViewById<CustomTextView>(R.id.checkTimesTv).visibility = View.VISIBLE
        // Starts from seeMenuTv's paint flags and adds the underline, so the link's other text
        // flags match that label.
        view.findViewById<CustomTextView>(R.id.checkTimesTv).paintFlags =
                view.findViewById<CustomTextView>(R.id.seeMenuTv).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<CustomTextView>(R.id.checkTimesTv).setOnClickListener {
            seeMenuBtnClicked(familyUtils.allRestaurants)
        }
    }

    /**
     * Requests the family's minimum delivery price. This is the second call started from
     * initDeliveryCollectionLogic that shows the progress bar.
     */
    private fun sendMinDeliveryPriceApiCall() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        subscriptions.add(NetworkService.getInstance(context).requestDeliveryStartPrice(resources.getString(R.string.family_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GetDeliveryStartPriceBean> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                            checkApiCallError(e.message)
                        }
                    }

                    override fun onNext(getDeliveryStartPriceBean: GetDeliveryStartPriceBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        // Runs even when the fragment is detached, and then writes to the view.
                        setupMinDeliveryAmount(getDeliveryStartPriceBean)
                    }
                }))
    }

    /**
     * Resets the reorder flag and hides both the reorder and see-menu rows before deciding.
     * Logged-in users who are not placing a guest order get a reorder request. Everyone else is
     * only logged as a new user.
     */
    private fun trySendReorderApiCallAndLogic() {
        application.isReorderBtnClicked = false
        val restaurantList: ArrayList<RestaurantBean> = ArrayList()

        view.findViewById<LinearLayout>(R.id.reorderLl).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.seeMenuLl).visibility = View.GONE

        // restaurantList starts empty and is handed to ReorderRestaurantsObserver along with this
        // fragment.
        if (!Util.isNeedLogin(context) && !application.isGuestWantsMakeOrder) {
            if (isAdded) {
                mainActivity.showProgressBar()
            }
            subscriptions.add(NetworkService.getInstance(context).getReorder(resources.getString(R.string.family_id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReorderRestaurantsObserver(this, restaurantList)))
        } else {
            sendNewUserAnalyticsEvents()
        }
    }

    internal fun sendNewUserAnalyticsEvents() {
        AnalyticsHelper.getInstance(context).logEvent("Home New Users", null)
        MixpanelHelper.getInstance(context).logEventWithoutProps("Home New Users")
    }

    internal fun sendExistingUserAnalyticsEvents() {
        AnalyticsHelper.getInstance(context).logEvent("Home Returning Users", null)
        MixpanelHelper.getInstance(context).logEventWithoutProps("Home Returning Users")
    }

    /**
     * Marks the flow as a reorder and stores the list. More than one restaurant opens restaurant
     * selection, and otherwise the first one opens its orders screen, so the list must not be
     * empty.
     */
    internal fun reorderBtnClicked(restaurantList: ArrayList<RestaurantBean>) {
        application.isReorderBtnClicked = true
        application.restaurantList = restaurantList

        AnalyticsHelper.getInstance(context).logEvent("Reorder", null)
        MixpanelHelper.getInstance(context).logEventWithoutProps("Reorder")

        if (restaurantList.size > 1) {
            mainActivity.selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT)
        } else {
            goToNextFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT, restaurantList[0])
        }
    }

    /**
     * Analytics are logged and the application list is replaced even for an empty list, but
     * navigation only happens when the list has entries.
     */
    private fun seeMenuBtnClicked(restaurantList: ArrayList<RestaurantBean>) {
        AnalyticsHelper.getInstance(context).logEvent("See menu", null)
        MixpanelHelper.getInstance(context).logEventWithoutProps("See menu")

        application.isReorderBtnClicked = false
        application.restaurantList = restaurantList

        // Restaurant selection is skipped when Util.isScreenGrab() is true, and the first
        // restaurant's dishes open instead.
        if (restaurantList.isNotEmpty()) {
            if (restaurantList.size > 1 && !Util.isScreenGrab()) {
                mainActivity.selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT)
            } else {
                goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurantList[0])
            }
        }
    }

    /**
     * With takeaway restaurants, shows a time range built from approxCollectionTime plus
     * bufferTime, so an approximate time of 20 gives 20 and 30.
     */
    private fun initCollectionInfoViews() {
        view.findViewById<CustomTextView>(R.id.collectionNotAvailableTv).visibility = View.GONE
        if (familyUtils.isHasTakeawayRestaurants) {
            val approxCollectionTime = familyUtils.approxCollectionTime
            val approxCollectionTimeTo = approxCollectionTime + bufferTime

            view.findViewById<CustomTextView>(R.id.collectionTimeTv).text =
                    getString(R.string.delivery_from_to_time_form,
                            approxCollectionTime.toString(), approxCollectionTimeTo.toString())
        } else {
            // Without takeaway restaurants, a false isTakeawayAvailable shows the closed text. A
            // true one hides the time row and clock and shows the not-available label.
            if (!familyUtils.isTakeawayAvailable) {
                view.findViewById<CustomTextView>(R.id.collectionTimeTv).text = getString(R.string.rest_info_closed)
            } else {
                view.findViewById<LinearLayout>(R.id.collectionTimeLl).visibility = View.GONE
                view.findViewById<ImageView>(R.id.clockCollectionIv).visibility = View.GONE
                view.findViewById<CustomTextView>(R.id.collectionNotAvailableTv).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Offers delivery instead of collection, with maxDeliveryToTime in the message. It needs a
     * restaurant that can deliver now and a non-empty time, and shows nothing when
     * Util.isScreenGrab() is true.
     */
    private fun createCollectionCloseDialog() {
        if (familyUtils.possibleToDeliveryNow.size > 0) {
            if (!Util.isScreenGrab()) {
                val deliveryMaxFrom = familyUtils.maxDeliveryToTime
                if (!deliveryMaxFrom.isEmpty()) {
                    val title = getString(R.string.get_delivery_instead)
                    val message = getString(R.string.takeaway_is_closed, deliveryMaxFrom)
                    Util.createDeliveryCollectionInfoMessage(title
                            , message, context, DialogInterface.OnClickListener { _, _ -> deliveryClicked(familyUtils.possibleToDeliveryNow) },
                            getString(R.string.delivery_caps), null, getString(R.string.credit_card_remove_cancel),
                            AppCustomizationUtils.getTopCustomizationColor(context, application.appCustomizationBean))
                }
            }
        }
    }

    /**
     * With delivery restaurants, shows approxDeliveryTime to approxDeliveryTime plus bufferTime,
     * so 30 gives 30 and 40.
     */
    private fun initDeliveryInfoViews() {
        view.findViewById<CustomTextView>(R.id.deliveryNotAvailableTv).visibility = View.GONE
        if (familyUtils.isHasDeliveryRestaurants) {
            val approxDeliveryTime = familyUtils.approxDeliveryTime
            val approxDeliveryTimeTo = approxDeliveryTime + bufferTime
            view.findViewById<CustomTextView>(R.id.deliveryTimeTv).text =
                    getString(R.string.delivery_from_to_time_form, approxDeliveryTime.toString(), approxDeliveryTimeTo.toString())
        } else {
            // Without delivery restaurants, a true isDeliveryAvailable keeps the time row with the
            // closed text. A false one hides the price, time and clock and shows the not-available
            // label.
            if (familyUtils.isDeliveryAvailable) {
                view.findViewById<LinearLayout>(R.id.deliveryPriceLl).visibility = View.GONE
                view.findViewById<CustomTextView>(R.id.deliveryTimeTv).text =
                        getString(R.string.rest_info_closed)
            } else {
                view.findViewById<LinearLayout>(R.id.deliveryPriceLl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.deliveryTimeLl).visibility = View.GONE
                view.findViewById<ImageView>(R.id.clockDeliveryIv).visibility = View.GONE
                view.findViewById<CustomTextView>(R.id.deliveryNotAvailableTv).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Used for takeaway-only families where delivery is not offered. It is shown only when some
     * restaurant can collect now, and its positive button starts collection with those
     * restaurants.
     */
    private fun createDeliveryNotAvailableDialog() {
        if (familyUtils.possibleToCollectionNow.size > 0) {
            if (!Util.isScreenGrab()) {
                val title = getString(R.string.collect_your_food_instead)
                val message = getString(R.string.we_do_not_deliver)
                Util.createDeliveryCollectionInfoMessage(title
                        , message, context, DialogInterface.OnClickListener { _, _ -> collectionClicked(familyUtils.possibleToCollectionNow) },
                        getString(R.string.collection_caps), null, getString(R.string.credit_card_remove_cancel),
                        AppCustomizationUtils.getTopCustomizationColor(context, application.appCustomizationBean))

            }
        }
    }

    /**
     * Same conditions and positive action as createDeliveryNotAvailableDialog, with a "delivery
     * closed today" message instead.
     */
    private fun createDeliveryClosedTodayDialog() {
        if (familyUtils.possibleToCollectionNow.size > 0) {
            if (!Util.isScreenGrab()) {
                val title = getString(R.string.collect_your_food_instead)
                val message = getString(R.string.our_delivery_closed_today)
                Util.createDeliveryCollectionInfoMessage(title
                        , message, context, DialogInterface.OnClickListener { _, _ -> collectionClicked(familyUtils.possibleToCollectionNow) },
                        getString(R.string.collection_caps), null, getString(R.string.credit_card_remove_cancel),
                        AppCustomizationUtils.getTopCustomizationColor(context, application.appCustomizationBean))

            }
        }
    }

    /**
     * The price is formatted with the family currency and the Danish-family flag from FamilyUtils.
     * When delivery is not available the price row is hidden and the response is ignored.
     */
    private fun setupMinDeliveryAmount(deliveryStartPriceBean: GetDeliveryStartPriceBean) {
        if (familyUtils.isDeliveryAvailable) {
            val minDeliveryPrice = deliveryStartPriceBean.price.toDouble()
            val minDeliveryPriceString = Util.getFormattedPrice(minDeliveryPrice, familyUtils.familyCurrency, familyUtils.isDanishFamily)
            view.findViewById<CustomTextView>(R.id.deliveryFromPriceTv).text = getString(R.string.delivery_from_price_form, minDeliveryPriceString)
        } else {
            view.findViewById<LinearLayout>(R.id.deliveryPriceLl).visibility = View.GONE
        }
    }

    /**
     * Stores the delivery restaurants and opens the delivery input screen. An empty list does
     * nothing.
     */
    private fun deliveryClicked(restaurantList: ArrayList<RestaurantBean>) {
        if (restaurantList.isNotEmpty()) {
            application.restaurantList = restaurantList
            // When Util.isScreenGrab() is true, delivery input is skipped and the first
            // restaurant's dishes open directly.
            if (Util.isScreenGrab()) {
                goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurantList[0])
            } else {
                mainActivity.selectFragment(FragmentOptions.ID_DELIVERY_INPUT_FRAGMENT)
            }
        }
    }

    /**
     * Marks the order as takeaway before navigating. An empty list changes nothing.
     */
    private fun collectionClicked(restaurantList: ArrayList<RestaurantBean>) {
        if (restaurantList.isNotEmpty()) {
            application.isWantDelivery = false
            application.isWantTakeaway = true
            // One restaurant, or Util.isScreenGrab() being true, opens the first restaurant's
            // dishes directly. Several restaurants go through restaurant selection.
            if (restaurantList.size == 1||Util.isScreenGrab()) {
                application.restaurantList = restaurantList
                goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurantList[0])
            } else if (restaurantList.size > 1) {
                application.restaurantList = restaurantList
                mainActivity.selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT)
            }

        }
    }

    /**
     * Enables or disables the button and sets its label to the disabled color or the customization
     * color. It does not change the button's drawable.
     */
    private fun disableEnableButton(imageButton: ImageButton, have: Boolean, textView: CustomTextView) {
        imageButton.isEnabled = have
        imageButton.isClickable = have
        if (!have) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.disable_color))
        } else {
            textView.setTextColor(AppCustomizationUtils.getTextColor(context, application.appCustomizationBean))
        }
    }

    /**
     * Returns the first restaurant whose id matches the delayed-restaurant extra. It returns null
     * when the arguments fail Util.isBundleExtrasValid or no restaurant matches.
     */
    private fun getRegularPushRestaurant(restaurantList: ArrayList<RestaurantBean>): RestaurantBean? {
        var restaurantBean: RestaurantBean? = null
        val bundle = arguments
        if (Util.isBundleExtrasValid(bundle)) {
            val delayedRestaurantId = bundle!!.getInt(Util.EXTRA_DELAYED_RESTAURANT_ID)
            for (rest in restaurantList) {
                // The extra is read as an Int and widened to Long before comparing it with the
                // restaurant id.
                if (delayedRestaurantId.toLong() == rest.id) {
                    restaurantBean = rest
                    break
                }
            }
        }
        return restaurantBean
    }

    /**
     * Stores the chosen restaurant and clears the stored menu before switching screens. It does
     * nothing when the fragment is detached.
     */
    private fun goToNextFragment(fragmentId: Int, restaurantBean: RestaurantBean) {
        if (isAdded) {
            application.restaurantBean = restaurantBean
            application.restaurantMenu = null
            mainActivity.selectFragment(fragmentId)
        }
    }

    /**
     * Returns the matching restaurant only when the ORDERS_AT list holds exactly one id. A missing
     * list, or one with zero or several ids, gives null.
     */
    private fun getPushCampaignRestaurant(restaurantList: ArrayList<RestaurantBean>): RestaurantBean? {
        var restaurantBean: RestaurantBean? = null
        val bundle = arguments
        if (Util.isBundleExtrasValid(bundle)) {
            val ordersAt = bundle!!.getIntegerArrayList(Util.ORDERS_AT)
            if (ordersAt?.size == 1) {
                val id = ordersAt[0]
                for (rest in restaurantList) {
                    if (id.toLong() == rest.id) {
                        restaurantBean = rest
                        break
                    }
                }
            }
        }
        return restaurantBean
    }

    /**
     * Sends the platform id, the family id from resources and the app version name to the
     * update-check endpoint.
     */
    private fun requestNeedUpdate() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        val params = LinkedHashMap<String, String>()
        val familyId = resources.getString(R.string.family_id)
        val version = BuildConfig.VERSION_NAME
        params["platformId"] = "1"
        params["familyId"] = familyId
        params["version"] = version

        subscriptions.add(NetworkService.getInstance(context).checkUpdate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NeedUpdateBean> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        // Unlike requestAllRestaurants, the error is passed on even when the
                        // fragment is detached.
                        checkApiCallError(e.message)
                    }

                    override fun onNext(needUpdateBean: NeedUpdateBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        checkNeedUpdate(needUpdateBean)
                    }
                }))
    }

    /**
     * Stores both update flags and clears isNeedMakeUpdateRequest, so the next sendApiCall goes
     * straight to the restaurant list. Either flag opens the update screen; a null response does
     * nothing more.
     */
    private fun checkNeedUpdate(response: NeedUpdateBean?) {
        if (response != null) {
            val needUpdate = response.needUpdate
            val needForceUpdate = response.needForceUpdate
            application.setNeedUpdate(needUpdate)
            application.isNeedForceUpdate = needForceUpdate
            application.isNeedMakeUpdateRequest = false

            if (!needUpdate && !needForceUpdate) {
                requestAllRestaurants()
            } else {
                mainActivity.selectFragment(FragmentOptions.ID_NEED_UPDATE)
            }
        }
    }

    /**
     * Startup path used when DemoUtils.isDemo() is true. It builds a fixed login request and
     * subscribes in the same way as the other calls.
     */
    private fun doScriptLogin() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        val md5 = Util.getMD5("SCRIPT_PASSWORD_PLACEHOLDER")
        val familyId = Integer.parseInt(resources.getString(R.string.family_id))
        val loginUserBean = LoginUserBean("script.user@login.example", md5,
                "SCRIPT_PASSWORD_PLACEHOLDER", "ruby_script", familyId)

        subscriptions.add(NetworkService.getInstance(context).loginUser(loginUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoBean> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        checkApiCallError(e.message)
                    }

                    override fun onNext(userInfoBean: UserInfoBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        onScriptLoginResponseReceived(userInfoBean)
                    }
                }))
    }

    private fun onScriptLoginResponseReceived(userInfoBean: UserInfoBean?) {
        // A null response or an empty token stops the flow here. Otherwise the user is saved
        // before the bundle id update is sent.
        if (userInfoBean != null && !userInfoBean.token.isEmpty()) {
            ProfileUtils.saveUserByUserLogin2Response(activity, userInfoBean, false, false)
            updateBundleId()
        }
    }

    /**
     * Sends the platform id, the family id and a fixed bundle id.
     */
    private fun updateBundleId() {
        val params = LinkedHashMap<String, String>()
        val familyId = resources.getString(R.string.family_id)
        val bundleId = "com.example.restaurant"
        params["platformId"] = "1"
        params["familyId"] = familyId
        params["bundleId"] = bundleId

        // This call uses enqueue and is not added to subscriptions, so onDestroyView's unsubscribe
        // does not cover it. Its result goes to UpdateBundleIdCallback with this fragment.
        NetworkService.getInstance(context).updateBundleId(params).enqueue(UpdateBundleIdCallback(this))
    }

    override fun onPause() {
        super.onPause()
        closeKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every pending Rx request of this view, so no callback from this set touches the
        // destroyed view. onCreateView builds a new set for the next view.
        subscriptions.unsubscribe()
        sendCrashliticLog("DeliveryCollectionFirst onDestroyView called")
    }
}
