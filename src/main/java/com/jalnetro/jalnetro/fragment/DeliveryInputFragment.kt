/*
 * Lets a customer ask for delivery by entering either an address (zone-based price mode) or a
 * postcode or town, then checks which of the family's restaurants can deliver there. onCreateView
 * sorts the restaurants into a FamilyUtils instance. onViewCreated then reads the price mode from
 * the first restaurant, shows the matching input row and optionally refreshes the user profile.
 * After that it autofills from application state or the saved profile and fires a
 * getDeliveryFamilyPrice request. Response beans are matched by restaurantId against
 * familyUtils.possibleToDeliveryNow; a match replaces application.restaurantList, saves the value
 * to the profile and enables Continue, while no match shows a red state and a collection shortcut.
 * Every request is added to subscriptions, which is created in onCreateView and unsubscribed in
 * onDestroyView.
 */
package com.jalnetro.jalnetro.fragment

import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.UserInfoBean
import com.jalnetro.jalnetro.beans.response.GeocodeBean
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean
import com.jalnetro.jalnetro.beans.response.UserAddressesBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.AppCustomizationUtils
import com.jalnetro.jalnetro.other.DeliveryUtils
import com.jalnetro.jalnetro.other.FamilyUtils
import com.jalnetro.jalnetro.other.FragmentOptions
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.views.CustomTextView
import kotlinx.android.synthetic.main.fragment_delivery_input.*
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Screen for entering a delivery destination; back presses arrive through onBackButtonPressed.
 */
class DeliveryInputFragment : BaseFragment() , OnBackButtonPressedListener {

    /**
     * Price mode id copied from the first restaurant in initDeliveryView, or left at 0 when the
     * list is empty. getPostcode, setupDeliveryModVisibility and setupUserDeliveryData all branch
     * on it through DeliveryUtils.isZoneBaseDeliveryMode, so they agree on address versus
     * postcode.
     */
    private var deliveryMode = 0

    /**
     * Assigned in sortRestaurants during onCreateView. The delivery checks and the collection
     * shortcut later read possibleToDeliveryNow and possibleToCollectionNow from this same
     * instance.
     */
    private lateinit var familyUtils : FamilyUtils

    /**
     * Only acts while attached, because it needs mainActivity; it hides the keyboard before
     * returning to the delivery/collection choice screen.
     */
    override fun onBackButtonPressed() {
        if (isAdded){
            closeKeyboard()
            mainActivity.selectFragment(FragmentOptions.ID_DELIVERY_COLLECTION_FRAGMENT)
        }
    }

    /**
     * With no restaurant list while attached, the activity is recreated and null is returned, so
     * no layout is inflated and no delivery check starts. Otherwise the screen is logged, the
     * toolbar hidden and the restaurants sorted before the layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return    if (application.restaurantList == null && isAdded) {
            mainActivity.recreate()
        sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL")
            null
       } else {
            AnalyticsHelper.getInstance(activity).sendScreenName("$TAG screen")
            // A new CompositeSubscription is made for each view, because in RxJava 1 one that was
            // already unsubscribed in onDestroyView would immediately cancel anything added to it
            // later.
            subscriptions = CompositeSubscription()
            sendCrashliticLog("$TAG onCreateView called")
            mainActivity.hideToolbar()
            sortRestaurants()
            inflater!!.inflate(R.layout.fragment_delivery_input, container, false)
        }
    }

    /**
     * Applies background, logo, icons and text colours from appCustomizationBean; guarded by
     * isAdded since every step needs a context.
     */
    private fun implementCustomization() {
        if (isAdded){
            AppCustomizationUtils.implementBackground(context, application.appCustomizationBean, containerConstraintLayout)
            AppCustomizationUtils.implementLogo(context, application.appCustomizationBean, familyLogoIv)
            implementIcons()
            implementFonts()
        }
    }

    private fun implementIcons(){
        collectionIb.setImageDrawable(AppCustomizationUtils.getCollectionButton(context, application.appCustomizationBean));
    }

    /**
     * Gives every label the customised text colour. It ends by disabling Continue, so the button
     * starts greyed out and is re-enabled only by a successful postcode or address check.
     */
    private fun implementFonts(){
        val textColor = AppCustomizationUtils.getTextColor(context, application.appCustomizationBean)
        deliveryModeTitle.setTextColor(textColor)
        collectionTv.setTextColor(textColor)
        chooseCollectionTv.setTextColor(textColor)
        postcodeWarningTv.setTextColor(textColor)
        postcodeWhereWeDeliver.setTextColor(textColor)
        addressFarAway.setTextColor(textColor)
        howFarDeliverTv.setTextColor(textColor)
        maxDistanceTextView.setTextColor(textColor)
        yourDistanceTextView.setTextColor(textColor)
        // The colour set here is immediately replaced by the disabled colour in
        // setEnableButton(false).
        continueBtn.background = AppCustomizationUtils.getContinueBackground(context, application.appCustomizationBean)
        continueBtn.setTextColor(AppCustomizationUtils.getTextColor(context, application.appCustomizationBean))
        setEnableButton(false)
    }

    /**
     * Sorts the whole family (allFamilyRestaurants must be non-null) against the current time,
     * using the instance the rest of the fragment reads from.
     */
    private fun sortRestaurants(){
        familyUtils = FamilyUtils()
        familyUtils.restaurantSorting(application.allFamilyRestaurants!!, context, familyUtils.currentTimeMillsNow)
    }

    /**
     * Tapping the address row opens address search, the postcode row opens the delivery areas
     * screen, and Continue proceeds.
     */
    private fun setupListeners(){
        deliveryAddressTv.setOnClickListener {
            goToSearchAddressesScreen()
        }

        deliveryPostcodeTv.setOnClickListener {
            goToDeliveryAreas()
        }

        continueBtn.setOnClickListener {
            continueBtnPressed()
        }
    }

    /**
     * Continue is only enabled after a check has narrowed restaurantList to restaurants that
     * deliver to the entered place. The order is flagged as delivery, not takeaway. One restaurant
     * (or screen-grab mode) goes straight to dishes with the first entry, several go to restaurant
     * selection, and an empty list does nothing.
     */
    private fun continueBtnPressed() {
        if (application.restaurantList.isNotEmpty()) {
            application.setWantDelivery(true)
            application.setWantTakeaway(false)
            if (application.restaurantList.size == 1 || Util.isScreenGrab()) {
                goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, application.restaurantList[0])
            } else if (application.restaurantList.size > 1) {
                mainActivity.selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT)
            }
        }
    }

    /**
     * Stores the current postcode in the application before leaving, so autoFillPostcode prefers
     * it when this screen is shown again.
     */
    private fun goToDeliveryAreas() {
        application.setDeliveryAreasPostCode(getPostcode())
        mainActivity.selectFragment(FragmentOptions.ID_DELIVERY_AREAS)
    }

    /**
     * In zone mode the postcode row is hidden, so the saved profile postcode is used; otherwise it
     * is whatever the postcode field shows.
     */
    private fun getPostcode(): String {
        return if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)){
            ProfileUtils.getProfilePostcode(activity)
        } else {
            deliveryPostcodeTv.text.toString()
        }
    }

    private fun goToSearchAddressesScreen() {
        if (isAdded){
            mainActivity.selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS)
        }
    }

    /**
     * Tints the local spinner with the customised text colour (multiply mode) before the delivery
     * views are set up and customised.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val drawable = progressBar.indeterminateDrawable
        drawable.setColorFilter(AppCustomizationUtils.getTextColor(context, application.appCustomizationBean), PorterDuff.Mode.MULTIPLY)

        initDeliveryView()
        implementCustomization()
    }

    /**
     * Cancels all pending requests so no callback updates views of a destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions?.unsubscribe()
    }

    /**
     * deliveryMode must be set first, because the row visibility and the autofill both branch on
     * it. An empty or null list leaves it at 0.
     */
    private fun initDeliveryView() {
        if (application.restaurantList != null) {
            if (application.restaurantList.isNotEmpty()) {
                deliveryMode = application.restaurantList[0].deliveryPriceModeId
            }
        }

        setupDeliveryModVisibility()
        tryToGetUserDetails()
        setupListeners()
        setupPostcodeWarning()
    }

    /**
     * Chooses between the address row (zone-based mode) and the postcode row; only one is visible
     * at a time.
     */
    private fun setupDeliveryModVisibility(){
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)){
            setupZoneBaseDeliveryViews()
        } else {
            setupPostcodeDeliveryView()
        }
    }

    /**
     * Address mode: shows the address row and titles the screen accordingly.
     */
    private fun setupZoneBaseDeliveryViews(){
        deliveryAddressLl.visibility = View.VISIBLE
        deliveryPostcodeLl.visibility = View.GONE
        deliveryModeTitle.text = getString(R.string.delivery_address)
    }

    /**
     * Postcode mode: shows the postcode row and picks its title.
     */
    private fun setupPostcodeDeliveryView(){
        deliveryAddressLl.visibility = View.GONE
        deliveryPostcodeLl.visibility = View.VISIBLE
        setupPostcodeTitle()
    }

    /**
     * Restaurants in Ireland ask for a town instead of a postcode, in both the title and the field
     * hint.
     */
    private fun setupPostcodeTitle(){
        if (isIrelandRest()){
            deliveryModeTitle.text = getText(R.string.delivery_town)
            deliveryPostcodeTv.hint = getText(R.string.delivery_town)
        } else {
            deliveryModeTitle.text = getString(R.string.delivery_postcode)
        }
    }

    /**
     * Reads the first restaurant, so restaurantList must be non-empty when this runs.
     */
    private fun isIrelandRest(): Boolean{
        return application.restaurantList[0].country.code == "IE"
    }

    /**
     * A logged-in user who is not ordering as a guest gets a fresh profile fetch before the
     * autofill. Anyone else is autofilled straight from the stored profile.
     */
    private fun tryToGetUserDetails() {
        if (!Util.isNeedLogin(context) && !application.isGuestWantsMakeOrder) {
            getUserInfoRequest()
        } else {
            setupUserDeliveryData()
        }
    }

    /**
     * Shows the activity progress bar while user info loads on the io scheduler. On error the bar
     * is hidden and the message goes to checkApiCallError, and no autofill happens.
     */
    private fun getUserInfoRequest() {
        if (isAdded) mainActivity.showProgressBar()
        subscriptions.add(NetworkService.getInstance(context).userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoBean> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        if (isAdded) mainActivity.hideProgressBar()
                        checkApiCallError(e!!.localizedMessage)
                    }

                    override fun onNext(userInfoBean: UserInfoBean) {
                        onUserInfoDataReceived(userInfoBean)
                    }
                })
        )
    }

    /**
     * The user is saved before setupUserDeliveryData so the ProfileUtils getters it calls read the
     * fresh values.
     */
    private fun onUserInfoDataReceived(userInfoBean: UserInfoBean) {
        if (isAdded)
            mainActivity.hideProgressBar()
        ProfileUtils.saveUser(activity, userInfoBean)
        setupUserDeliveryData()
    }

    /**
     * Zone mode autofills from the saved profile address, postcode mode from the saved profile
     * postcode.
     */
    private fun setupUserDeliveryData() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)){
            val profileAddress = ProfileUtils.getProfileAddress(activity)
            autoFillAddress(profileAddress)
        } else {
            val profilePostcode = ProfileUtils.getProfilePostcode(activity)
            autoFillPostcode(profilePostcode)
        }
    }

    /**
     * A postcode held in the application wins over the profile one. For example, an application
     * value "AB1" and a profile value "CD2" check "AB1". With neither, the field is cleared, no
     * request is made and Continue stays disabled.
     */
    private fun autoFillPostcode(postcodeUser: String) {
        val postcodeApp = application.deliveryAreasPostCode
        if (!TextUtils.isEmpty(postcodeApp)) {
            setPostcode(postcodeApp)
            checkZipCode(postcodeApp)
        } else if (!Util.isEmptyProfileString(postcodeUser)) {
            setPostcode(postcodeUser)
            checkZipCode(postcodeUser)
        } else {
            deliveryPostcodeTv.text = ""
        }
    }

    /**
     * The field text is what onZipCodeChecked later saves to the profile, so it is set before the
     * check starts.
     */
    private fun setPostcode(postcode: String){
        deliveryPostcodeTv.text = postcode
    }

    /**
     * Prices are requested for the family id from resources with "0","0" as coordinates and the
     * postcode as the only location. The local spinner shows until a result or an error arrives.
     */
    private fun checkZipCode(deliveryAreasPostCode: String) {
        progressBar.visibility = View.VISIBLE
        subscriptions.add(NetworkService.getInstance(context)
                .getDeliveryFamilyPrice(getString(R.string.family_id), "0", "0", deliveryAreasPostCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<GetDeliveryFamilyPriceBean>> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE

                        checkApiCallError(e!!.localizedMessage)
                    }

                    override fun onNext(getDeliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
                        progressBar.visibility = View.GONE

                        onZipCodeChecked(getDeliveryFamilyPriceBeanList)
                    }
                })
        )
    }

    /**
     * Keeps only beans whose zipCodeResponse is both existing in the DB and valid, so every bean
     * must carry a zipCodeResponse. Those are joined by restaurantId with the restaurants
     * deliverable now. For example, valid beans for ids 3 and 7 against deliverable restaurants 7
     * and 9 leave [7]. An empty response changes nothing on screen.
     */
    private fun onZipCodeChecked(deliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
        if (deliveryFamilyPriceBeanList.isNotEmpty()){
            val deliveryPriceBean = deliveryFamilyPriceBeanList.filter {
                it.deliveryPriceResponse.zipCodeResponse!!.isExistingInDB && it.deliveryPriceResponse.zipCodeResponse!!.isValid
            }

            val possibleDeliveryToUserPostcode = ArrayList<RestaurantBean>()

            if (deliveryPriceBean.isNotEmpty()){
                for (deliveryFamilyPriceBean in deliveryPriceBean) {
                    for (restaurantBean in familyUtils.possibleToDeliveryNow) {
                        if (deliveryFamilyPriceBean.restaurantId == restaurantBean.id) {
                            possibleDeliveryToUserPostcode.add(restaurantBean)
                        }
                    }
                }
            }

            if (possibleDeliveryToUserPostcode.isEmpty()) {
                showCollectionViews()
                setupPostcodeIsReadyForUse(false)
            } else {
                // On a match the postcode is remembered in the profile and restaurantList is
                // narrowed to the matching restaurants, which Continue then uses.
                ProfileUtils.saveProfilePostcode(context, deliveryPostcodeTv.text.toString())
                application.restaurantList = possibleDeliveryToUserPostcode
                setupPostcodeIsReadyForUse(true)
                setEnableButton(true)
            }
        }
    }

    /**
     * Underlines the "where we deliver" text and makes it open the list of delivered postcodes.
     */
    private fun setupPostcodeWarning(){
        postcodeWhereWeDeliver.paintFlags = postcodeWhereWeDeliver.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        postcodeWhereWeDeliver.setOnClickListener {
            showWhereDoWeDeliverDialog()
        }
    }

    /**
     * Loads the family's delivery postcodes, passing an empty first argument. An error only hides
     * the spinner, and an empty list shows no dialog.
     */
    private fun showWhereDoWeDeliverDialog() {
        progressBar.visibility = View.VISIBLE
        subscriptions.add(NetworkService.getInstance(context)
                .getFamilyDeliveryPostcodes("", getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<String>> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        progressBar.visibility = View.GONE
                    }

                    override fun onNext(deliveryPostcodesList: ArrayList<String>?) {
                        progressBar.visibility = View.GONE

                        if (deliveryPostcodesList!!.isNotEmpty()) {
                            createWhereDoWeDeliveryDialog(deliveryPostcodesList)
                        }
                    }
                })
        )
    }

    /**
     * Sorts the list in place, then shows it after the "did you type correctly" text in a dialog
     * with a single OK button that does nothing beyond closing.
     */
    private fun createWhereDoWeDeliveryDialog(deliveryPostcodesList: ArrayList<String>){
        deliveryPostcodesList.sort()

        val message = createDialogMessage(deliveryPostcodesList)
        Util.buildDialogWhereDoWeDeliver(
                getString(R.string.we_deliver),
                getString(R.string.did_you_type_correctly) + message,
                context,
                NoOpDialogClickListener,
                getString(R.string.dialog_btn_ok_cap),
                null, null
        )
    }

    /**
     * Joins with ", ": ["AB1","CD2","EF3"] gives "AB1, CD2, EF3" and an empty list gives "".
     * Because the check is on the builder, a leading empty string gets no separator: ["", "X"]
     * gives "X".
     */
    private fun createDialogMessage(strings: ArrayList<String>): String{
        val builder = StringBuilder()
        for (string in strings) {
            // separator only once something has been written
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(string)
        }
        return builder.toString()
    }

    /**
     * Success turns the field green with a check icon and hides the warning. Failure turns it red
     * with a block icon and shows the postcode warning. The icon is visible in both cases.
     */
    private fun setupPostcodeIsReadyForUse(isReady: Boolean){
        if (isReady){
            deliveryPostcodeCheckedIcon.visibility = View.VISIBLE
            deliveryPostcodeCheckedIcon.setImageResource(R.drawable.ic_check_address)
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_green, isReady)
            postcodeWarningLl.visibility = View.GONE
        } else {
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_red, isReady)
            deliveryPostcodeCheckedIcon.visibility = View.VISIBLE
            deliveryPostcodeCheckedIcon.setImageResource(R.drawable.ic_block_address)
            postcodeWarningLl.visibility = View.VISIBLE
        }
    }

    /**
     * A stored address with a non-empty description is shown and checked directly, so it must
     * already carry geocode data. Otherwise a saved profile address is searched, and with neither
     * the field is cleared. The spinner is shown here and hidden by whichever callback ends the
     * chain.
     */
    private fun autoFillAddress(address: String) {
        if (application.userAddressesBean != null && !TextUtils.isEmpty(application.userAddressesBean.description)) {
            deliveryAddressTv.text = application.userAddressesBean.description
            progressBar.visibility = View.VISIBLE
            checkDeliveryZone(application.userAddressesBean)
        } else {
            if (!Util.isEmptyProfileString(address)) {
                progressBar.visibility = View.VISIBLE
                checkExistingAddress(address)
            } else {
                deliveryAddressTv.text = ""
            }
        }
    }

    /**
     * Searches the family's addresses for the saved text. On success the spinner stays visible
     * because the lookup continues in onCheckingAddressResponseReceived.
     */
    private fun checkExistingAddress(address: String) {
        subscriptions.add(NetworkService.getInstance(context)
                .getAddressesSearchObservable(getString(R.string.family_id), address)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<UserAddressesBean>> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE
                        checkApiCallError(e!!.message)
                    }

                    override fun onNext(userAddressesBeen: ArrayList<UserAddressesBean>) {
                        onCheckingAddressResponseReceived(userAddressesBeen)
                    }

                })
        )
    }

    /**
     * Only an unambiguous result continues: exactly one match is geocoded. Zero or several matches
     * clear the field and stop the spinner.
     */
    private fun onCheckingAddressResponseReceived(userAddressesBeen: ArrayList<UserAddressesBean>) {
        if (userAddressesBeen.size == 1) {
            getDetailedAddress(userAddressesBeen[0])
        } else {
            progressBar.visibility = View.GONE
            deliveryAddressTv.text = ""
        }
    }

    /**
     * Fetches geocode data for the match's placeId. On success the bean is stored in the
     * application, so the next autofill can skip the search and go straight to checkDeliveryZone.
     * A null result only stops the spinner and leaves the field unchanged.
     */
    private fun getDetailedAddress(addressesBean: UserAddressesBean) {
        subscriptions.add(NetworkService.getInstance(context)
                .getGeocodeDataByPlaceId(addressesBean.placeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeocodeBean?>{
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        mainActivity.hideProgressBar()
                        progressBar.visibility = View.GONE
                        checkApiCallError(e!!.message)
                    }

                    override fun onNext(geocodeBean: GeocodeBean?) {
                        if (geocodeBean != null){
                            addressesBean.setGeocodeBean(geocodeBean)
                            application.setUserAddressesBean(addressesBean)

                            deliveryAddressTv.text = addressesBean.description
                            checkDeliveryZone(addressesBean)
                        } else {
                            progressBar.visibility = View.GONE
                        }
                    }

                })
        )
    }

    /**
     * Prices are requested by the address's coordinates with no postcode. geocodeBean and its
     * geometry must be present on the bean.
     */
    private fun checkDeliveryZone(userAddressesBean: UserAddressesBean) {
        val lat = userAddressesBean.geocodeBean.geometry.location.lat
        val lng = userAddressesBean.geocodeBean.geometry.location.lng

        subscriptions.add(NetworkService.getInstance(context)
                .getDeliveryFamilyPrice(getString(R.string.family_id), lat.toString(), lng.toString(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<GetDeliveryFamilyPriceBean>> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE

                        checkApiCallError(e!!.localizedMessage)
                    }

                    override fun onNext(getDeliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
                        progressBar.visibility = View.GONE

                        onDeliveryZonesDataReceived(getDeliveryFamilyPriceBeanList)
                    }
                })
        )
    }

    /**
     * A bean whose error is null or empty counts as deliverable. Those are joined by restaurantId
     * with the restaurants deliverable now. For example, bean 3 with an error and bean 5 without
     * one, against deliverable restaurants 5 and 8, leave [5]. No match or an empty response shows
     * collection and a red field, but only the no-match case can add the distance warning.
     */
    private fun onDeliveryZonesDataReceived(getDeliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
        Log.d(TAG, "onDeliveryZonesDataReceived()")
        if (getDeliveryFamilyPriceBeanList.isNotEmpty()) {
            val possibleDeliveryRestaurants = getDeliveryFamilyPriceBeanList.filter {
                it.deliveryPriceResponse.error == null || it.deliveryPriceResponse.error!!.isEmpty()
            }

            val possibleDeliveryToUserAddress = ArrayList<RestaurantBean>()
            for (deliveryFamilyPriceBean in possibleDeliveryRestaurants) {
                for (restaurantBean in familyUtils.possibleToDeliveryNow) {
                    if (deliveryFamilyPriceBean.restaurantId == restaurantBean.id) {
                        possibleDeliveryToUserAddress.add(restaurantBean)
                    }
                }
            }

            if (possibleDeliveryToUserAddress.isEmpty()) {
                showCollectionViews()
                setupWarningMinDeliveryDistance(getDeliveryFamilyPriceBeanList)
                setupAddressIsReadyForUse(false)
            } else {
                // The displayed address is saved to the profile and restaurantList narrowed before
                // Continue is enabled.
                ProfileUtils.saveProfileAddress(context, deliveryAddressTv.text.toString())
                application.restaurantList = possibleDeliveryToUserAddress
                setupAddressIsReadyForUse(true)
                setEnableButton(true)
            }
        } else {
            showCollectionViews()
            setupAddressIsReadyForUse(false)
        }
    }

    /**
     * Runs only if some bean has an error. The maximum and actual distances both come from the
     * first such bean, whose addressResponse must be non-null. The link underneath toggles the
     * distance details.
     */
    private fun setupWarningMinDeliveryDistance(deliveryRestaurants: List<GetDeliveryFamilyPriceBean>) {
        if (deliveryRestaurants.any { !it.deliveryPriceResponse.error.isNullOrEmpty() }){
            warningLl.visibility = View.VISIBLE
            deliveryRestaurants.let {
                val maxDistance =  it.firstOrNull {
                    !it.deliveryPriceResponse.error.isNullOrEmpty()
                }!!.deliveryPriceResponse.addressResponse!!.maximumDistance
                val yourDistance = it.firstOrNull {
                    !it.deliveryPriceResponse.error.isNullOrEmpty()
                }!!.deliveryPriceResponse.addressResponse!!.displayDistance

                maxDistanceTextView.text = getString(R.string.delivery_address_maximum_distance_message, maxDistance)
                yourDistanceTextView.text = getString(R.string.delivery_address_your_distance_message, yourDistance)
            }

            howFarDeliverTv.paintFlags = howFarDeliverTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            howFarDeliverTv.setOnClickListener{
                openCloseDistanceInfo()
            }
        }
    }

    /**
     * Anything other than GONE, including INVISIBLE, becomes GONE; GONE becomes VISIBLE.
     */
    private fun openCloseDistanceInfo(){
        if (distanceInfoLL.visibility == View.GONE){
            distanceInfoLL.visibility = View.VISIBLE
        } else {
            distanceInfoLL.visibility = View.GONE
        }
    }

    /**
     * Same green/red styling as the postcode field, except this one has no warning row to toggle.
     */
    private fun setupAddressIsReadyForUse(isReady: Boolean){
        if (isReady){
            checkedAddressIcon.visibility = View.VISIBLE
            checkedAddressIcon.setImageResource(R.drawable.ic_check_address)
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_green, isReady)
        } else {
            checkedAddressIcon.visibility = View.VISIBLE
            checkedAddressIcon.setImageResource(R.drawable.ic_block_address)
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_red, isReady)

        }
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
     * padding is saved first and restored after the swap. The text is then coloured green when
     * usable and red when not.
     */
    private fun setNewViewBackground(v: CustomTextView, newBackground: Int, isReadyForUse: Boolean){
        //Save the padding
        val paddingBottom = v.getPaddingBottom();
        val paddingLeft = v.getPaddingLeft();
        val paddingRight = v.getPaddingRight();
        val paddingTop = v.getPaddingTop();

        v.setBackgroundResource(newBackground);

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (isReadyForUse) {
            v.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_green))
        }else {
            v.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_closed_red))
        }
    }

    /**
     * Disabled Continue uses 40% black text; enabled uses the customised text colour.
     */
    private fun setEnableButton(isEnable: Boolean){
        continueBtn.isEnabled = isEnable
        if (isEnable){
            continueBtn.setTextColor(AppCustomizationUtils.getTextColor(context, application.appCustomizationBean))
        } else {
            continueBtn.setTextColor(ContextCompat.getColor(context, R.color.black_40_opacity))
        }
    }

    /**
     * Reveals the collection option. Its tap uses the restaurants available for collection now,
     * not the delivery list.
     */
    private fun showCollectionViews(){
        collectionGroup.visibility = View.VISIBLE
        collectionIb.setOnClickListener {
            collectionClicked(familyUtils.possibleToCollectionNow)
        }
    }

    /**
     * Replaces restaurantList with the collection restaurants and branches like
     * continueBtnPressed: one restaurant or screen-grab mode opens dishes with the first, more
     * than one opens restaurant selection, and an empty list does nothing. It does not change the
     * delivery or takeaway flags.
     */
    private fun collectionClicked(restaurants: ArrayList<RestaurantBean>) {
        if (restaurants.isNotEmpty()) {
            application.restaurantList = restaurants
            if (restaurants.size != 1 && !Util.isScreenGrab()) {
                if (restaurants.size > 1) {
                    mainActivity.selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT)
                }
            } else {
                goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurants[0])
            }
        }
    }

    /**
     * The chosen restaurant is stored in the application before switching so the next fragment can
     * read it.
     */
    private fun goToNextFragment(fragmentId: Int, restaurantBean: RestaurantBean) {
        application.setRestaurantBean(restaurantBean)
        mainActivity.selectFragment(fragmentId)
    }

    companion object {
        /**
         * Used as a log prefix and in the analytics screen name, "DeliveryInputFragment screen".
         */
        const val TAG = "DeliveryInputFragment"
        fun newInstance(): DeliveryInputFragment {
            return DeliveryInputFragment()
        }
    }

}
