/*
 * Shows the family's restaurants in a list and routes the user to the menu, their orders, or the
 * delivery/collection screen. onCreateView clears the selected restaurant and the stored menu in
 * the application. It then builds the list from the application's cached restaurants, or falls
 * back to requestAllRestaurants, whose response either opens the menu directly or builds the list.
 * Building the list asks for the last known device location and requests the fine-location
 * permission if it is missing. The asynchronous fix re-sorts the list by distance through the
 * adapter and may ask whether the user is at the first restaurant, when it lies under 500 away.
 * mRestaurants is static and so is shared across instances, while isNearstRestaurantDialogShown
 * limits that question to one per fragment instance.
 */
package com.jalnetro.jalnetro.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.RestaurantsListAdapter;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Restaurant list fragment.
 * Has listview for showing all restaurants, which are included in family object.
 */

public class SelectRestaurantFragment extends BaseFragment implements OnBackButtonPressedListener,
        RestaurantsListAdapter.OnRestaurantSelectedListener {

    private static final String TAG = "SelectRestaurant";

    private RecyclerView mIWaiterRestaurantsRecycleView;
    private RestaurantsListAdapter mRestaurantsListAdapter;
    /**
     * Set to true just before the nearest-restaurant dialog opens. Every path that could open it
     * checks this flag first.
     */
    private boolean isNearstRestaurantDialogShown;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last known device location. It stays null until the first non-null fix; the success listener
     * only acts while it is still null, so a location-driven re-sort happens at most once.
     */
    private Location mLocation = null;
    /**
     * Static, so it outlives this fragment and is shared by all its instances. The location
     * callbacks read this list rather than the list passed to buildRestaurantsList.
     */
    private static ArrayList<RestaurantBean> mRestaurants = null;
    private RelativeLayout conteinerRl;
    private CustomTextView selectRestaurantLebel;
    private ImageView familyLogo;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's location
     * permission request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 101;
    /**
     * Result of the latest nearest-restaurant check; null when the first restaurant is not within
     * range.
     */
    private RestaurantBean mNearestRestaurant;


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);
        sendCrashliticLog("SelectRestaurant onCreateView called");

        conteinerRl = (RelativeLayout)v.findViewById(R.id.containerRl);
        familyLogo = (ImageView)v.findViewById(R.id.familyLogoIv);
        selectRestaurantLebel = (CustomTextView)v.findViewById(R.id.select_restaurant_list_title_tv);
        mIWaiterRestaurantsRecycleView = (RecyclerView) v.findViewById(R.id.restaurantsListView);
        mIWaiterRestaurantsRecycleView.setLayoutManager(new LinearLayoutManager(getMainActivity()));

        // The location client is created before the list is built below, because building the list
        // queries location. If creation fails, isLocationAccepted tries again.
        initFusedLocationProvider();

        // Resets the chosen restaurant and its menu, so each visit to this screen starts a fresh
        // choice.
        getApplication().setNeedShowPopUp(true);
        getApplication().setRestaurantBean(null);
        getMainActivity().hideToolbar();
        clearMenu();

        // Cached list from the application. If it is null or empty, the branch below loads it from
        // the network instead.
        mRestaurants = getApplication().getRestaurantList();

        implementCustomization();
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            // restaurant list is not empty
            // show dialog if user is near to any restaurant
            buildRestaurantsList(mRestaurants);
        } else {
            // restaurant list is empty, request it from the API
            requestAllRestaurants();
        }

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Select restaurant");
        AnalyticsHelper.getInstance(getContext()).logEvent("Restaurants list", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Restaurants list");

        return v;
    }

    /**
     * Applies the application's customization bean to the background container, the logo image and
     * the title text colour.
     */
    private void implementCustomization() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        AppCustomizationUtils.implementBackground(getContext(), appCustomizationBean, conteinerRl);
        AppCustomizationUtils.implementLogo(getContext(), appCustomizationBean, familyLogo);
        selectRestaurantLebel.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    /**
     * Creates new instance of {@link SelectRestaurantFragment}
     * @return new instance of {@link SelectRestaurantFragment}
     */
    public static SelectRestaurantFragment newInstance() {

        // The arguments bundle is empty because this fragment takes no parameters.
        SelectRestaurantFragment f = new SelectRestaurantFragment();
        Bundle bdl = new Bundle();

        f.setArguments(bdl);

        return f;
    }

    /**
     * Requests restaurant list from API.
     */
    private void requestAllRestaurants() {
        // The progress bar is only touched while the fragment is attached. Both callbacks repeat
        // this check because the response can arrive after the fragment has been detached.
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // Request all information about family
        NetworkService.getInstance(getApplication())
                .getRestaurantsById(getResources().getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FamilyBean>() {
                    // Nothing to do on completion; all handling happens in onNext and onError.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress bar is hidden and checkApiCallError receives the
                        // list-loading error text.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error));
                        }
                    }

                    @Override
                    public void onNext(FamilyBean familyBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onRestaurantReceived(familyBean);
                        }
                    }
                });
    }

    /**
     * Is called when {@link #requestAllRestaurants()} returns response
     * @param familyBean restaurant list
     */
    private void onRestaurantReceived(final FamilyBean familyBean) {
        // Copies the family-level delivery price mode onto each restaurant, so every
        // RestaurantBean carries it.
        ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();

        for (int i = 0; i < restaurants.size(); i++) {
            restaurants.get(i).setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
        }

        // The list and the family name are stored in the application before any navigation or list
        // building happens.
        getApplication().setRestaurantList(restaurants);
        getApplication().setFamilyName(familyBean.getName());

        // if server responds with only one restaurant we go to menu screen immediately
        // otherwise we show restaurant list screen
        if ((restaurants.size() == 1 && restaurants.get(0) != null) || (Util.isScreenGrab() && !restaurants.isEmpty())) {
            // Reached for exactly one non-null restaurant, or in screen-grab mode for the first
            // entry of any non-empty list. For example, 1 restaurant opens the menu, 3 restaurants
            // build the list, and 0 restaurants matches neither branch, leaving the screen empty.
            goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurants.get(0));
        } else if (restaurants.size() > 1) {
            // Replaces the shared static list, so the later location callbacks sort and display
            // this response.
            mRestaurants = restaurants;
            buildRestaurantsList(mRestaurants);
        }
    }

    /**
     * Stores the restaurant in the application before switching fragments.
     */
    private void goToNextFragment(int fragmentId, RestaurantBean restaurantBean) {
        getApplication().setRestaurantBean(restaurantBean);
        getMainActivity().selectFragment(fragmentId);
    }

    /**
     * Clears the stored restaurant menu.
     * The menu is valid only for the restaurant it belongs to.
     * If client wants to change restaurant it must be cleaned
     */
    private void clearMenu() {
        getApplication().setRestaurantMenu(null);
    }

    /**
     * Moves to restaurant menu screen
     * @param restaurant Retaurant, selected bu client
     */
    private void goToMenu(RestaurantBean restaurant) {
        // Does nothing while detached or when no restaurant is given. Otherwise it records the
        // Mixpanel selection event, stores the restaurant and opens the menu screen.
        if (isAdded() && restaurant != null) {
            MixpanelHelper.getInstance(getActivity()).trackRestaurantSelectedEvent(restaurant);
            getApplication().setRestaurantBean(restaurant);

            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
        }
    }

    /**
     * Returns restaurant which is set as nearest
     * @return @{@link RestaurantBean}
     */
    private RestaurantBean getNearestRestaurant(ArrayList<RestaurantBean> restaurantsList, int metersRange) {
        // If first retaurant in sorted list is closer than metersRange
        // it is our nearest restaurant
        if (restaurantsList.size() > 0 && restaurantsList.get(0).getDistanceToUser() >= 0.0
                && restaurantsList.get(0).getDistanceToUser() < metersRange) {
            // return nearest restaurant
            return restaurantsList.get(0);
        }
        // Returns null for an empty list, a negative distance on the first entry, or a distance of
        // metersRange or more. With a range of 500, a first distance of 320 returns that
        // restaurant and 500 returns null. The list must already be sorted, since only index 0 is
        // checked.
        return null;
    }

    /**
     * Reports whether a location is already stored. getLocation only starts a request whose result
     * arrives later through a listener, so a fix requested here is not reflected in this return
     * value.
     */
    private boolean isLocationAccepted() {
        if (mFusedLocationClient == null) {
            initFusedLocationProvider();
        }
        getLocation();

        return mLocation != null;
    }

    private void initFusedLocationProvider() {
        // Any exception is printed and swallowed, which leaves the client null.
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLocation() {
        // Without the permission, the permission is requested and the answer goes to
        // onRequestPermissionsResult, which calls this method again. With the permission, the last
        // known location is requested, tied to the activity's lifecycle.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null && mLocation == null) { // App inform user once
                                // The first non-null fix is stored, the shared static list is
                                // re-sorted and pushed to the adapter, and the nearest-restaurant
                                // check runs only while the fragment is attached.
                                mLocation = location;
                                updateRestaurantList(mRestaurants, location);
                                if (isAdded()) {
                                    showNearestRestaurantMessage(mRestaurants);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure no location is kept, so isLocationAccepted keeps
                            // returning false.
                            mLocation = null;
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {

            // Only a single granted result counts as acceptance. An empty array from a cancelled
            // request falls through to the else branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getLocation();

                // mLocation is passed as it currently stands, and updateRestaurantList ignores a
                // null location. The fix requested just above is applied later by its success
                // listener.
                updateRestaurantList(mRestaurants, mLocation);
            } else {
                // With no permission the list keeps its current order.
                mLocation = null;
            }
        }
    }

    /**
     * Creates list of restaurants
     *
     * @param restaurantList list of restaurants
     */
    private void buildRestaurantsList(final ArrayList<RestaurantBean> restaurantList) {
        // An empty list leaves the RecyclerView without an adapter and skips every step below.
        if (!restaurantList.isEmpty()) {

            // With a stored location, distances are computed and the list sorted before the
            // adapter is created. Otherwise the order is left unchanged until a later fix re-sorts
            // it.
            if (isLocationAccepted()) {
                RestaurantBean.setDistanceToRestaurantList(restaurantList, mLocation);
                RestaurantBean.sortRestaurantsByDistance(restaurantList);
            }

            mRestaurantsListAdapter = new RestaurantsListAdapter(getMainActivity(),
                    R.layout.select_restaurants_list_row_layout, restaurantList, this);

            mIWaiterRestaurantsRecycleView.setAdapter(mRestaurantsListAdapter);
            mIWaiterRestaurantsRecycleView.setEnabled(true);

            // When distances were set just above, the nearest-restaurant check can open the dialog
            // right away.
            if (!isNearstRestaurantDialogShown) {
                showNearestRestaurantMessage(restaurantList);
            }

            // Writes the possibly re-sorted list back to the application cache.
            getApplication().setRestaurantList(restaurantList);
        }
    }

    /**
     * Update distance from user to each restaurant according location.
     * Sort restaurant by distance and update adapter
     * @param restaurantList list of restaurants
     */
    private void updateRestaurantList(ArrayList<RestaurantBean> restaurantList, Location location) {
        // A null location leaves the list and the adapter unchanged. Otherwise distances are
        // recomputed, the list is sorted, and the new order is handed to the existing adapter.
        if (location != null) {

            RestaurantBean.setDistanceToRestaurantList(restaurantList, location);
            RestaurantBean.sortRestaurantsByDistance(restaurantList);

            mRestaurantsListAdapter.updateList(restaurantList);
        }
    }

    /**
     * Check is any restaurant set as nearest restaurant
     * If so, a message asking whether the user is at that restaurant will be shown
     */
    private void showNearestRestaurantMessage(ArrayList<RestaurantBean> restaurantList) {
        IWLogs.e(TAG, "mRestaurantsListAdapter built");

        // Check is nearest restaurant is found
        mNearestRestaurant = getNearestRestaurant(restaurantList, 500);

        // Check is dialog not shown yet
        // show dialog only if two or more restaurants are available
        // and "Reorder" button not pressed

        if (mNearestRestaurant != null && !isNearstRestaurantDialogShown
                && restaurantList.size() > 1 && !getApplication().isReorderBtnClicked()) {
            // Opens only when a restaurant is within range, no dialog has been shown yet, more
            // than one restaurant exists, and the reorder flow is not active.
            showRestaurantConfirmMessage(mNearestRestaurant);
        }

    }

    private void showRestaurantConfirmMessage(final RestaurantBean nearestRestaurant) {
        // The prompt text, the restaurant name and " ?" are joined into the dialog message.
        String message = getString(R.string.select_restaurant_are_you_located) + nearestRestaurant.getName() + " ?";

        // The flag is set before the dialog opens, so a later location callback cannot open a
        // second one.
        isNearstRestaurantDialogShown = true;
        Util.showDialog(null, message, getMainActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // "Yes" selects the nearest restaurant through goToMenu. "No" only closes the
                // dialog.
                goToMenu(nearestRestaurant);
            }
        }, getString(R.string.dialog_btn_yes_cap), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        }, getString(R.string.dialog_btn_no_cap));
    }

    /*
    * OnBackButtonPressedListener callback method
     */
    @Override
    public void onBackButtonPressed() {
        // Back returns to the delivery/collection screen, but only while the fragment is attached.
        if (isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_COLLECTION_FRAGMENT);
        }
    }

    /*
    * OnRestaurantSelectedListener callback method
     */
    @Override
    public void onRestaurantSelectedListener(RestaurantBean restaurant) {
        // A null selection is ignored. The reorder flag decides between the orders screen and the
        // menu, and only the menu path logs the "Enter menu" event.
        if (restaurant != null) {
            if (getApplication().isReorderBtnClicked()) {
                goToMyOrdersScreen(restaurant);
            } else {
                goToMenu(restaurant);
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Enter menu", null);
            }
        }
    }

    /**
     * Unlike goToMenu, this method neither checks attachment nor sends a tracking event before
     * storing the restaurant and switching screens.
     */
    private void goToMyOrdersScreen(final RestaurantBean restaurant) {
        getApplication().setRestaurantBean(restaurant);
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves a crash-report breadcrumb that matches the one written in onCreateView.
        sendCrashliticLog("SelectRestaurant onDestroyView called");
    }

}
