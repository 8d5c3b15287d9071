package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Shows one row per menu item of a single category. Tapping the row or its add button adds the
 * item, going through the addons dialog when addons apply.
 */
public class MenuItemRecycleViewAdapter extends RecyclerView.Adapter<MenuItemRecycleViewAdapter.MenuItemViewHolder> implements Serializable {
    private static final String TAG = "MenuItemRecycleViewAdapter";
    private static final int MAX_LINES_DESCRIPTION = 2;

    private MenuCategoryBean menuCategory;
    private Context context;
    private SelectDishesFragment selectDishesFragment;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public MenuItemRecycleViewAdapter(Context context, MenuCategoryBean menuCategory,
                                      SelectDishesFragment selectDishesFragment) {
        this.context = context;
        this.menuCategory = menuCategory;
        this.selectDishesFragment = selectDishesFragment;
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context must be an Activity; any other Context fails this cast.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the row gets its layout params.
        View convertView = inflater.inflate(R.layout.menu_item_layout, parent, false);
        return new MenuItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final MenuItemViewHolder holder, final int position) {
        final MenuItemBean menuItemBean = menuCategory.getMenuItems().get(position);
        ArrayList<MenuAddonBean> addonsCategory = menuCategory != null ? menuCategory.getMenuAddonBeans() : null;
        final ArrayList<MenuAddonBean> addonsItem = menuItemBean.getAddons();
        // -1 means no price level was found. It is passed to getPrice as is.
        int orderBy = -1;
        // The item's own addons are used only when hasOwnAddons is set; otherwise the category's
        // addons apply. addItemClicked follows the same rule.
        if(menuItemBean.isHasOwnAddons() && addonsItem != null && !addonsItem.isEmpty()){
            for(int i = 0; i < addonsItem.size(); i++){
                MenuAddonBean addonBean = addonsItem.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if(addonBean.isPriceLevelOne() && items != null && !items.isEmpty()){
                    // The first price-level-one addon that has items wins. Its first item's
                    // orderBy is shifted down by one, e.g. orderBy 1 gives price level 0.
                    orderBy = items.get(0).getOrderBy() - 1;
                    break;
                }
            }
        }
        else if(!menuItemBean.isHasOwnAddons() && addonsCategory != null && !addonsCategory.isEmpty()){
            for(int i = 0; i < addonsCategory.size(); i++){
                MenuAddonBean addonBean = addonsCategory.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if(addonBean.isPriceLevelOne() && items != null && !items.isEmpty()){
                    orderBy = items.get(0).getOrderBy() - 1;
                    break;
                }
            }
        }
        // Each setup step sets both of its states (visible or gone, strike-through on or off).
        // Holders are recycled, so a state left from the previous item would otherwise stay on the
        // row.
        setupTitle(holder, menuItemBean);
        setupDescription(holder, menuItemBean);
        setupCustomisations(holder);
        setupPrices(holder, menuItemBean, orderBy);
        setupQuantity(holder, menuItemBean);

        holder.mMenuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discount is read when the click happens, not when the row was bound.
                addItemClicked(menuItemBean, addonsItem, holder, addonsCategory, menuCategory.getDiscount());
            }
        });
        holder.addItemFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemClicked(menuItemBean, addonsItem, holder, addonsCategory, menuCategory.getDiscount());
            }
        });
    }

    /**
     * Apply the app customization colors to the row views.
     *
     * @param holder MenuItemViewHolder for getting views.
     */
    private void setupCustomisations(MenuItemViewHolder holder) {
        int colorPrimary = AppCustomizationUtils.getTopCustomizationColor(context, getAppCustomizationBean());
        holder.mMenuItemSelectedView.setBackgroundColor(colorPrimary);
        holder.addItemFl.setBackgroundColor(colorPrimary);
        int foregroundColor = AppCustomizationUtils.getTextColor(context, getAppCustomizationBean());
        holder.mAddItemTv.setTextColor(foregroundColor);
        holder.mItemPriceWithDiscount.setTextColor(AppCustomizationUtils.getBannerColor(context, getAppCustomizationBean()));
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return IWaiterApplication.getInstance().getAppCustomizationBean();
    }

    /**
     * Setup item prices. If the category has a discount, the discounted price is shown
     * and the original price is struck through; otherwise the discounted price is hidden.
     *
     * @param holder MenuItemViewHolder for getting views.
     * @param menuItemBean Item of menu.
     * @param orderBy Price level index taken from the first price-level addon item, otherwise -1.
     */
    private void setupPrices(MenuItemViewHolder holder, MenuItemBean menuItemBean, int orderBy) {
        double itemPrice = menuItemBean.getPrice(orderBy);
        holder.mMenuItemPrice.setText(Util.getFormattedPrice(itemPrice));

        if (menuCategory.getDiscount() > 0) {
            holder.mItemPriceWithDiscount.setText(getPriceWithDiscount(itemPrice, menuCategory.getDiscount()));
            holder.mItemPriceWithDiscount.setVisibility(View.VISIBLE);
            // OR-ing with the current flags keeps the other paint flags. The else branch clears
            // only strike-through, which a recycled row may still carry.
            holder.mMenuItemPrice.setPaintFlags(holder.mMenuItemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mItemPriceWithDiscount.setVisibility(View.GONE);
            holder.mMenuItemPrice.setPaintFlags(holder.mMenuItemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Calculate percentage discount for value.
     *
     * @param price    The price, from which need find percent.
     * @param discount Percent value discount from 100%.
     * @return The formatted value of discount and price
     */
    @NonNull
    private String getPriceWithDiscount(double price, int discount) {
        // Example: price 20.0 with discount 15 gives 20.0 - 3.0 = 17.0. A discount of 0 leaves the
        // price unchanged.
        double priceWithDiscount = price - (discount * price / 100);
        return Util.getFormattedPrice(priceWithDiscount);
    }

    /**
     * Show quantity if addded items equal or more than 1.
     *
     * @param holder MenuItemViewHolder for getting views.
     * @param menuItemBean Item of menu.
     */
    private void setupQuantity(MenuItemViewHolder holder, MenuItemBean menuItemBean) {
        if (menuItemBean.getQuantity() > 0) {
            holder.mMenuItemSelectedView.setVisibility(View.VISIBLE);
            // Example: quantity 3 shows "3x ".
            holder.mItemQuantity.setText(menuItemBean.getQuantity() + "x ");
            holder.mItemQuantity.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the row, while the quantity text is removed
            // with GONE.
            holder.mMenuItemSelectedView.setVisibility(View.INVISIBLE);
            holder.mItemQuantity.setVisibility(View.GONE);
        }
    }

    /**
     * Add title and also bind the row's swipe state by the item's id.
     *
     * @param holder MenuItemViewHolder for getting views.
     * @param menuItemBean Item of menu.
     */
    private void setupTitle(MenuItemViewHolder holder, MenuItemBean menuItemBean) {
        String itemTitle = menuItemBean.getTitle();
        holder.mMenuItemName.setText(itemTitle);

        // ViewBinderHelper for swipe Left\Right
        binderHelper.bind(holder.mSwipe, String.valueOf(menuItemBean.getRestaurantMenuItemId()));
    }

    /**
     * Add description of item.
     *
     * @param holder MenuItemViewHolder for getting views.
     * @param menuItemBean Item of menu.
     */
    private void setupDescription(MenuItemViewHolder holder, MenuItemBean menuItemBean) {
        // The description must not be null. An empty string hides the view.
        if (!menuItemBean.getDescription().isEmpty()) {
            holder.mMenuItemDescription.setVisibility(View.VISIBLE);
            String itemDescr = menuItemBean.getDescription();
            holder.mMenuItemDescription.setText(itemDescr);
        } else {
            holder.mMenuItemDescription.setVisibility(View.GONE);
        }
    }

    /**
     * For start add items process:
     * 1) hide search keyboard and log the click;
     * 2) if the item (or its category) has addons, show the addons selection dialog;
     * 3) otherwise add the item to order directly.
     *
     * @param menuItemBean Item of menu.
     * @param addonsItem Current addons for item, or null.
     * @param holder MenuItemViewHolder for getting views.
     * @param addonsCategory Available addons for all items of category (could be null).
     * @param discount Common discount for category.
     */
    private void addItemClicked(MenuItemBean menuItemBean, final ArrayList<MenuAddonBean> addonsItem,
                                final MenuItemViewHolder holder, final ArrayList<MenuAddonBean> addonsCategory,
                                int discount) {
        selectDishesFragment.hideSearchKeyboard();
        AnalyticsHelper.getInstance(context).logEvent(
                "Menu Screen",
                "Item",
                menuItemBean.getTitle());
        IWLogs.d("MenuItemRecycleViewAdapter.mPlus", String.valueOf(menuItemBean.getTitle()));

        if (menuItemBean.isHasOwnAddons() && isAddonsListNotEmpty(addonsItem)) {
            selectDishesFragment.showAddonsSelectionDialog(this, menuItemBean, holder, addonsItem, discount);
        } else if (!menuItemBean.isHasOwnAddons() && isAddonsListNotEmpty(addonsCategory)) {
            selectDishesFragment.showAddonsSelectionDialog(this, menuItemBean, holder, addonsCategory, discount);
        } else {
            // A missing category addon list is only logged. The item is still added, without
            // addons.
            if(addonsCategory == null)
                IWLogs.e(TAG, "could not find category for item" + menuItemBean.toString());
            addMenuItemToOrder(menuItemBean, holder, null);
        }
    }

    /**
     * Add current menu item to order with available selected addons.
     *
     * @param mMenuItem Current MenuItem, which need add to order.
     * @param holder MenuItemViewHolder for getting views.
     * @param addons List of addons, which is selected for order.
     */
    public void addMenuItemToOrder(final MenuItemBean mMenuItem,
                                   final MenuItemViewHolder holder,
                                   final List<MenuAddonBean.MenuAddonItem> addons) {
        // Adds one unit with the given addons; null means no addons.
        mMenuItem.addItemWithAddon(1, addons);

        // The ordered id list is updated only when the fragment has one. The id is added while the
        // quantity is positive and removed otherwise.
        if (selectDishesFragment.getOrderedIds() != null) {
            if (mMenuItem.getQuantity() > 0) {
                selectDishesFragment.getOrderedIds().add(mMenuItem.getRestaurantMenuItemId());
            } else {
                selectDishesFragment.getOrderedIds().remove(mMenuItem.getRestaurantMenuItemId());
            }
        }
        setBtnVisibility();
        // Rows are rebound after the quantity and id list change, so they show the new quantity.
        // The special offer is refreshed last.
        selectDishesFragment.notifyAdapter();

        selectDishesFragment.setupSpecialOffer();
    }

    /**
     * Setup visibility for shopping basket button, clear promocode if the order is empty.
     */
    private void setBtnVisibility() {
        // The promocode is cleared only when the list exists and is empty. A null list leaves the
        // promocode alone.
        if (selectDishesFragment.getOrderedIds() != null && selectDishesFragment.getOrderedIds().isEmpty()) {
            selectDishesFragment.clearPromocode();
        }

        selectDishesFragment.showShoppingBasketButton();
        selectDishesFragment.showFullEmptyBasket();
    }

    /**
     * Check whether the list contains at least one addon with items.
     *
     * @param addons List of MenuAddonBean.
     * @return true if some addon has items, false if the list is null, empty or all addons are empty.
     */
    @Contract("null -> false")
    private boolean isAddonsListNotEmpty(List<MenuAddonBean> addons) {
        // Returns true as soon as one addon has items. Null, empty, or all-empty lists give false,
        // which sends the click straight to addMenuItemToOrder with no addons.
        if (addons != null && !addons.isEmpty()) {
            for (MenuAddonBean addon : addons) {
                if (!addon.isRestaurantMenuAddonItemsEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return menuCategory.getMenuItems().size();
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.swipe)
        SwipeRevealLayout mSwipe;
        @BindView(R.id.add_item_fl)
        FrameLayout addItemFl;
        @BindView(R.id.menu_item_name)
        CustomTextView mMenuItemName;
        @BindView(R.id.menu_item_price)
        CustomTextView mMenuItemPrice;
        @BindView(R.id.menu_item_description)
        CustomTextView mMenuItemDescription;
        @BindView(R.id.menu_item_layout)
        LinearLayout mMenuItemLayout;
        @BindView(R.id.menu_item_selected_view)
        View mMenuItemSelectedView;
        @BindView(R.id.item_price_with_discount)
        CustomTextView mItemPriceWithDiscount;
        @BindView(R.id.item_quantity)
        CustomTextView mItemQuantity;
        @BindView(R.id.add_item_tv)
        CustomTextView mAddItemTv;

        MenuItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
