/*
 * Lists the visitor's past orders for the current restaurant, newest first, and can highlight and
 * scroll to one order named in the launching intent. Creating the view empties the application's
 * missing-item and missing-addon lists, sets the overview-screen flag and shows the toolbar. It
 * then starts a chain: the restaurant menu is fetched and stored reformatted on the application,
 * and only after that are the user's orders fetched. Both requests run on the io scheduler,
 * deliver on the main thread and are kept in the subscriptions set. The progress bar is shown at
 * the start and hidden when the orders request ends or the menu request fails.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "MyOrdersFragment";
    private RecyclerView mOrdersListView;

    public MyOrdersFragment() {

    }

    @Override
    public void onBackButtonPressed() {
        // Does nothing when the fragment is not added. Otherwise the application's reorder flag
        // picks the target: the delivery/collection screen when it is set, dish selection when it
        // is not.
        if (isAdded()) {
            if (getApplication().isReorderBtnClicked()) {
                getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_COLLECTION_FRAGMENT);
            } else {
                getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        }
    }

    public static MyOrdersFragment newInstance() {
        MyOrdersFragment f = new MyOrdersFragment();

        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog("MyOrdersFragment onCreateView called");
        subscriptions = new CompositeSubscription();
        // Both lists are emptied each time the view is created, before any order data is loaded.
        getApplication().getMissingOrderedItem().clear();
        getApplication().getMissingOrderedAddons().clear();
        IWaiterApplication. getInstance().setNeedShowOverviewScreen(true);
        View v = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
        mOrdersListView = (RecyclerView) v.findViewById(R.id.orders_list_view);
        mOrdersListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getMainActivity().showToolbar();
        updateMenu();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Orders");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOrdersListView != null) {
            // Resets the list to the top on each resume; the null check covers a resume with no
            // view created yet.
            mOrdersListView.scrollToPosition(0);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_my_orders);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_ORDERS;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    /**
     * Sorts by descending order id. For ids 3 and 7, compare(3, 7) checks 7 < 3 (false), then 7 ==
     * 3 (false), and returns 1, so 7 sorts before 3.
     */
    private static class OrdersComparator implements Comparator<Order> {
        @Override
        public int compare(Order orderOne, Order orderTwo) {
            return orderTwo.getOrderId() < orderOne.getOrderId() ? -1 : (orderTwo.getOrderId() == orderOne.getOrderId() ? 0 : 1);
        }
    }

    private void buildVisitorOrdersList(ArrayList<Order> orders) {
        // Sorts the passed list in place, so the adapter and the scroll index below both see the
        // newest-first order.
        Collections.sort(orders, new OrdersComparator());
        OrdersListAdapter ordersListAdapter = new OrdersListAdapter(getActivity(), getMainActivity(), R.layout.my_orders_row_layout, orders);
        mOrdersListView.setAdapter(ordersListAdapter);
        Bundle extras = getActivity().getIntent().getExtras();
        // A delayed order id is read and handed to the adapter only when the launching activity's
        // intent carries valid extras.
        if (Util.isBundleExtrasValid(extras)) {
            int orderID = extras.getInt(Util.EXTRA_DELAYED_ORDER_ID);
            ordersListAdapter.setDelayedOrderID(orderID);
            // The loop does not stop at a match, so with duplicate ids the last matching position
            // wins; when nothing matches, the scroll position is left as it is.
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getOrderId() == orderID) {
                    mOrdersListView.scrollToPosition(i);
                }
            }
        }
    }

    /**
     * Second request of the chain, started from onMenuReceived after the menu has been stored.
     */
    private void getMyOrders() {
        subscriptions.add(
                NetworkService.getInstance(getContext()).getUserOrders(getApplication().getRestaurantBean().getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<Order>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) getMainActivity().hideProgressBar();
                                // The throwable's localized message is passed on as the error
                                // text.
                                checkApiCallError(e.getLocalizedMessage());
                            }

                            @Override
                            public void onNext(ArrayList<Order> userOrders) {
                                if (isAdded()) getMainActivity().hideProgressBar();
                                // A null response leaves the list without an adapter and reports
                                // no error.
                                if (userOrders != null) {
                                    buildVisitorOrdersList(userOrders);
                                }
                            }
                        }));
    }

    /**
     * No request is made when the application holds no restaurant bean. When the menu request
     * fails, the user is sent back through onBackButtonPressed, whose target depends on the
     * reorder flag.
     */
    private void updateMenu() {
        if (isAdded()) getMainActivity().showProgressBar();
        if (getApplication().getRestaurantBean() != null) {
            subscriptions.add(
                    NetworkService.getInstance(getContext()).getRestaurantMenu(getApplication().getRestaurantBean().getId())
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
                                    onMenuReceived(menuCategoryBeanArrayList);
                                }
                            })
            );
        }
    }

    /**
     * Stores the reformatted menu on the application before the orders are requested, so the menu
     * is in place by the time the orders list is built.
     */
    private void onMenuReceived(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList) {
        getApplication().setRestaurantMenu(OrderUtils.reformatMenu(menuCategoryBeanArrayList));
        getMyOrders();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MyOrdersFragment onDestroyView called");
    }

}
