/*
 * Lists a user's past orders and lets any of them be put back into the basket. The constructor
 * converts each Order to an OrderBean once, and onBindViewHolder fills a row with its date, type,
 * total and items, colouring the date of the order whose id matches mDelayedOrderID. The reorder
 * button calls reorder, which matches the old items and add-ons against the application's current
 * restaurant menu by equality. Matches are added to the menu's own item objects, unmatched ones go
 * to the application's missing lists, and then the new-order screen is selected.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Past orders of the current restaurant; "reorder" fills the basket from an order against the current menu.
 */
public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.ViewHolder> {
    private static final String TAG = "OrdersListAdapter";

    private final Activity mActivity;
    private final MainActivity mMainActivity;
    private final int mResource;
    /**
     * Filled only in the constructor, so later changes to the caller's list of Order objects never
     * reach the adapter.
     */
    private final ArrayList<OrderBean> mOrders = new ArrayList<>();
    /**
     * -1 means no row is highlighted; the int passed to setDelayedOrderID is widened to long and
     * compared with each order's id.
     */
    private long mDelayedOrderID = -1;

    public OrdersListAdapter(Activity activity, MainActivity mainActivity, int resource, ArrayList<Order> orders) {
        mActivity = activity;
        mMainActivity = mainActivity;
        mResource = resource;
        for (Order order : orders) {
            mOrders.add(OrderUtils.getOldOrderModel(order));
        }
    }

    public void setDelayedOrderID(int delayedOrderID) {
        mDelayedOrderID = delayedOrderID;
        // Rebinds every row so the previously highlighted date goes back to black as well.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = mActivity.getLayoutInflater().inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(row);
        holder.dateTv = (CustomTextView) row.findViewById(R.id.my_orders_row_date_tv);
        holder.typeTv = (CustomTextView) row.findViewById(R.id.my_orders_row_type_tv);
        holder.itemsTv = (CustomTextView) row.findViewById(R.id.my_orders_row_items_tv);
        holder.totalTv = (CustomTextView) row.findViewById(R.id.my_orders_row_total_tv);
        holder.reorderBtn = row.findViewById(R.id.my_orders_row_reorder_btn);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderBean order = mOrders.get(position);

        // A timestamp with a 'T' between date and time is shown with a space there instead.
        holder.dateTv.setText(order.getCreationDate().replace('T', ' '));
        // Both colours are set explicitly because holders are recycled and would otherwise keep a
        // previous row's highlight.
        holder.dateTv.setTextColor(order.getOrderId() == mDelayedOrderID
                ? AppCustomizationUtils.getBannerColor(mActivity, IWaiterApplication.getInstance().getAppCustomizationBean())
                : mActivity.getResources().getColor(R.color.iwaiter_black));
        holder.typeTv.setText(order.isDelivery() ? R.string.my_orders_row_delivery : R.string.delivery_takeaway_collection);
        holder.totalTv.setText(Util.getFormattedPrice(order.getOrderTotal()));

        // Builds one line per item as quantity, "x " and title, each first add-on on its own
        // indented "+" line; e.g. quantity 2 of "Soup" with add-on "Bread" gives "2x Soup" then "
        // + Bread", and trim drops the final newline.
        StringBuilder items = new StringBuilder();
        for (MenuCategoryBean category : order.getCategories()) {
            for (MenuItemBean item : category.getMenuItems()) {
                items.append(item.getQuantity()).append("x ").append(item.getTitle()).append("\n");
                for (MenuAddonBean.MenuAddonItem addon : item.getFirstAddons()) {
                    items.append("    + ").append(addon.getTitle()).append("\n");
                }
            }
        }
        holder.itemsTv.setText(items.toString().trim());

        // Set on every bind because the holder may have shown another order; the listener captures
        // this row's final order.
        holder.reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reorder(order);
            }
        });
    }

    /**
     * Puts the order's items with their add-ons into the basket (the restaurant menu); the ones no longer
     * on the menu are listed for NewOrderFragment's missing item/add-on dialogs.
     */
    private void reorder(OrderBean order) {
        IWaiterApplication application = (IWaiterApplication) mActivity.getApplication();
        IWLogs.d(TAG, "reorder " + order.getOrderId());
        for (MenuCategoryBean category : order.getCategories()) {
            for (MenuItemBean oldItem : category.getMenuItems()) {
                MenuCategoryBean menuCategory = null;
                MenuItemBean menuItem = null;
                // indexOf relies on MenuItemBean equality, and the first menu category containing
                // an equal item wins.
                for (MenuCategoryBean cat : application.getRestaurantMenu()) {
                    int index = cat.getMenuItems().indexOf(oldItem);
                    if (index >= 0) {
                        menuCategory = cat;
                        // The menu's instance, not the old one, receives the quantity, so the
                        // basket lives in the menu objects.
                        menuItem = cat.getMenuItems().get(index);
                        break;
                    }
                }
                if (menuItem == null) {
                    // The continue skips the add-on matching, so add-ons of a missing item are not
                    // added to the missing add-on list.
                    application.getMissingOrderedItem().add(oldItem);
                    continue;
                }

                // Category add-ons come first, then the item's own, so an add-on equal in both
                // lists resolves to the category one.
                List<MenuAddonBean.MenuAddonItem> menuAddons = menuCategory.getAllAddonItems();
                menuAddons.addAll(menuItem.getAllAddonItems());
                List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();
                // Stays -1 unless a price-level add-on is matched; with several, the last one
                // decides.
                int level = -1;
                for (MenuAddonBean.MenuAddonItem oldAddon : oldItem.getFirstAddons()) {
                    int index = menuAddons.indexOf(oldAddon);
                    if (index < 0) {
                        application.getMissingOrderedAddons().add(oldAddon);
                    } else {
                        MenuAddonBean.MenuAddonItem addon = menuAddons.get(index);
                        // price level add-on: the item's price for that level, as SelectDishesFragment.updatePriceByMenuItem sets it
                        if (addon.getPricePosition() != -1) {
                            // orderBy is one-based: an add-on with orderBy 2 gives level 1 and the
                            // price menuItem.getPrice(1).
                            level = addon.getOrderBy() - 1;
                            addon.setPricePosition(level);
                            addon.setPrice((float) menuItem.getPrice(level));
                        }
                        addons.add(addon);
                    }
                }
                // the other add-ons at that level's price, as AddonsRecycleViewAdapter.getSelectedAddons sets them
                for (MenuAddonBean.MenuAddonItem addon : addons) {
                    // Done in a second pass because a price-level add-on may come after the
                    // others, and level is known only once the first loop ends.
                    if (level != -1 && addon.getPricePosition() == -1) {
                        addon.setPrice(addon.getPrice(level));
                    }
                }
                menuItem.addItemWithAddon(oldItem.getQuantity(), addons);
                application.getOrderedIds().add(menuItem.getRestaurantMenuItemId());
            }
        }
        // Set whether or not anything was missing; the missing lists filled above are what is
        // reported.
        application.setNeedShowDialogMissingItem(true);
        application.setNeedShowDialogMissingAddon(true);
        application.setMyOrdersDishesSelected(true);
        // Selected last, after the menu items, ordered ids and flags are all in place.
        mMainActivity.selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView dateTv;
        private CustomTextView typeTv;
        private CustomTextView itemsTv;
        private CustomTextView totalTv;
        private View reorderBtn;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
