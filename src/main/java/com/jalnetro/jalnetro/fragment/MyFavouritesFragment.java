/*
 * Shows the visitor's favourite dishes for the current restaurant and lets them go on to place an
 * order from them. On view creation it first fetches the restaurant menu and stores a reformatted
 * copy on the application. Only then does it fetch the favourites, because the favourites adapter
 * is built against that stored menu. Both requests run on the io scheduler, deliver on the main
 * thread and are added to the subscriptions set created in onCreateView. The progress bar is shown
 * before the menu request and hidden when a request fails, when the favourites arrive, or when the
 * menu comes back null.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.MyFavouritesListAdapter;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.OrderUtils;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyFavouritesFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MyFavouritesFragment";
    private RecyclerView mMyFavouritesListView;
    /**
     * Shown or hidden by the adapter's ordered-dish callbacks; clicking it marks the order as
     * coming from favourites before switching screens.
     */
    private Button mPlaceOrderButton;

    public MyFavouritesFragment() {

    }

    /**
     * Returns to the dish selection screen; the menu request also calls this as its failure path.
     */
    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog("MyFavouritesFragment onCreateView called");
        // A fresh set is made for each created view, and it must exist before updateMenu below
        // adds its request to it.
        subscriptions = new CompositeSubscription();
        View v = inflater.inflate(R.layout.my_favourites_fragment_layout, container, false);
        mMyFavouritesListView = (RecyclerView) v.findViewById(R.id.my_favourites_list_view);
        mMyFavouritesListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mPlaceOrderButton = (Button) v.findViewById(R.id.my_favourites_place_order);
        mPlaceOrderButton.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        TextView backToMenuBtn = (TextView) v.findViewById(R.id.my_favourites_back_tv);

        mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application flag is set before the screen switch, so the new-order screen is
                // reached with favourites already marked as the source.
                getApplication().setMyFavouritesDishesSelected(true);
                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });

        backToMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        });

        // Starts the menu-then-favourites chain; the list has no adapter until both responses have
        // arrived.
        updateMenu();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Favourites");

        return v;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_favourites);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_FAVOURITES;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    /**
     * The arguments bundle is empty; the restaurant is read from the application instead.
     */
    public static MyFavouritesFragment newInstance() {
        MyFavouritesFragment f = new MyFavouritesFragment();

        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        return f;
    }

    /**
     * A null list is handled like a failed call and reported with the favourites error text,
     * rather than shown as an empty list.
     */
    private void onFavouritesReceived(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
        if (menuCategoryBeanArrayList != null) {
            initFavoritesList(menuCategoryBeanArrayList);
        } else {
            checkApiCallError(getString(R.string.restaurant_main_menu_menu_error_favourite_dishes));
        }
    }

    /**
     * Builds the adapter from the favourites and the menu saved by onMenuReceived, so this must
     * run after the menu has been stored.
     */
    private void initFavoritesList(ArrayList<MenuCategoryBean> favourites) {
        MyFavouritesListAdapter favouritesListAdapter = new MyFavouritesListAdapter(getActivity(), R.layout.menu_category_item_layout, favourites, getApplication().getRestaurantMenu());
        favouritesListAdapter.setListener(new MyFavouritesListAdapter.OnDishOrderedListener() {
            @Override
            public void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> orderedList) {
                mPlaceOrderButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingOrdered() {
                mPlaceOrderButton.setVisibility(View.GONE);
            }
        });
        mMyFavouritesListView.setAdapter(favouritesListAdapter);
        // Runs after setListener, so any callback made during this check reaches the place-order
        // button handlers above.
        favouritesListAdapter.checkOrderedItems();
    }

    /**
     * Second request of the chain, started only from onMenuReceived once a non-null menu has been
     * stored.
     */
    private void getFavourites() {
        subscriptions.add(
                NetworkService.getInstance(getContext()).getFavoritesItems(getRestaurantId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<MenuCategoryBean>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // isAdded guards the call to getMainActivity, since the response
                                // can arrive after the fragment is detached; the error text is
                                // requested either way.
                                if (isAdded()) getMainActivity().hideProgressBar();
                                checkApiCallError(getString(R.string.restaurant_main_menu_menu_error_favourite_dishes));
                            }

                            @Override
                            public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
                                if (isAdded()) getMainActivity().hideProgressBar();
                                onFavouritesReceived(menuCategoryBeanArrayList);
                            }
                        })
        );
    }

    /**
     * First request of the chain; if it fails, the progress bar is hidden and the user is sent
     * back to dish selection instead of seeing an error.
     */
    private void updateMenu() {
        if (isAdded()) getMainActivity().showProgressBar();
        subscriptions.add(
                NetworkService.getInstance(getContext()).getRestaurantMenu(getRestaurantId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<MenuCategoryBean>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) getMainActivity().hideProgressBar();
                                onBackButtonPressed();
                            }

                            @Override
                            public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
                                // The progress bar stays shown here; the favourites request hides
                                // it later, or onMenuReceived hides it when the menu is null.
                                onMenuReceived(menuCategoryBeanArrayList);
                            }
                        })
        );
    }


    /**
     * Reads the id from the restaurant bean stored on the application; both requests use it.
     */
    private long getRestaurantId() {
        return getApplication().getRestaurantBean().getId();
    }

    private void onMenuReceived(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
        if (menuCategoryBeanArrayList != null) {
            getApplication().setRestaurantMenu(OrderUtils.reformatMenu(menuCategoryBeanArrayList));
            // The favourites are requested only now, because initFavoritesList needs the menu that
            // was just stored.
            getFavourites();
        } else {
            // With no menu the favourites are never requested, so the loading state ends here
            // instead.
            if (isAdded()) getMainActivity().hideProgressBar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MyFavouritesFragment onDestroyView called");
    }

}
