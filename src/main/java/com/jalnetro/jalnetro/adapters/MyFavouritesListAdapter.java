/*
 * Shows the favourite dishes from the first favourites category as RecyclerView rows. Each
 * favourite is matched by id to a dish in the application's restaurant menu, so quantities ordered
 * from this screen are stored on those menu dishes. The constructor rebuilds each favourite's
 * addons from the matching menu addons and gives it one ordered unit. Plus and minus clicks change
 * the matched menu dish, redraw every row and call checkOrderedItems. That method scans mMenu and
 * tells the listener whether anything is ordered.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter for MyFavourites, for MyFavourites is just one category which is refreshes after call.
 */
public class MyFavouritesListAdapter extends RecyclerView.Adapter<MyFavouritesListAdapter.ViewHolder> {
    private static final String TAG = "MyFavouritesListAdapter";

    /**
     * Used to find categories by id and to decide whether anything is ordered. Dishes themselves
     * are looked up in the application's menu instead.
     */
    private final ArrayList<MenuCategoryBean> mMenu; //Menu from Restaurant

    /**
     * Handed to AdapterTools.showMinusAndQuantity, which fills it; this class never reads it.
     */
    private HashSet<Long> mOrderedIds = new HashSet<Long>(); //used to calculate which of items are in MyOrder
    private Context mContext;
    /**
     * Only the category at index 0 is ever displayed or counted by getItemCount.
     */
    private ArrayList<MenuCategoryBean> mFavDishes; //List of Favourites to show
    private int mResource; //Resource for ListItem
    private OnDishOrderedListener listener; //Used for OrderButton in MyFavouritesActivity

    public MyFavouritesListAdapter(Context context, int resource, ArrayList<MenuCategoryBean> favourites,
                                   ArrayList<MenuCategoryBean> menu) {
        mContext = context;
        mResource = resource;

        mFavDishes = favourites;

        mMenu = menu;

        // Must run after mMenu and mContext are set, because the category lookup reads mMenu and
        // the dish lookup goes through the Activity in mContext.
        fixFavouritesAddons();
    }

    /**
     * Method used to get Category to which this item belongs from favourite item, which knows only his category ID
     * @param favItemBean Favourite Item
     * @return the matching menu category, or null if none is found
     */
    private MenuCategoryBean getOriginCategory(MenuItemBean favItemBean) {
        // Searches by equals against a new bean that holds only the category id, so the result
        // depends on MenuCategoryBean's equals accepting that bean.
        int originIdx = mMenu.indexOf(new MenuCategoryBean(favItemBean.getRestaurantMenuCategoryId()));
        MenuCategoryBean bean;
        if (originIdx < 0) {
            IWLogs.e(TAG, "Could not find category with id: " + favItemBean.getRestaurantMenuCategoryId());
            bean = null;
        } else {
            bean = mMenu.get(originIdx);
        }
        return bean;
    }

    /**
     * Method which replaces addons, but also makes order mMenuItem, so when user initially clicks on item, it adds 1 to my order
     */
    private void fixFavouritesAddons() {
        // Favourites whose category or dish is not found are left unchanged. Only a missing dish
        // is logged here; a missing category is logged by getOriginCategory.
        for (MenuCategoryBean categoryBean : mFavDishes) {
            for (MenuItemBean itemBean : categoryBean.getMenuItems()) {
                MenuCategoryBean originCategory = getOriginCategory(itemBean);
                if (originCategory != null) {
                    MenuItemBean originItem = getOriginItem(itemBean);
                    if (originItem != null) {
                        // Addon prices are set on the menu dish's addons first, so the addon
                        // objects copied below already carry price and price position.
                        updatePriceByMenuItem(getMenuAddonBeans(originItem, originCategory), originItem);
                        List<MenuAddonItem> originAddonsFromCategory = originCategory.getAllAddonItems();
                        List<MenuAddonItem> originAddonsFromItem = originItem.getAllAddonItems();
                        // Category addons are searched before the dish's own addons, and both
                        // lists are searched.
                        List<MenuAddonItem> allOriginAddonsForItem = new ArrayList<>();
                        allOriginAddonsForItem.addAll(originAddonsFromCategory);
                        allOriginAddonsForItem.addAll(originAddonsFromItem);

                        List<MenuAddonItem> addonsIds = itemBean.getFirstAddons();
                        List<MenuAddonItem> newAddons = new ArrayList<>();
                        // Each favourite addon is replaced by the menu addon with the same id. The
                        // inner loop does not stop at a match, so an id found twice is added
                        // twice. If there are no menu addons at all, every favourite addon is
                        // dropped without a log.
                        for (MenuAddonItem addonID : addonsIds) {
                            boolean itemFound = false;
                            if (!allOriginAddonsForItem.isEmpty()) {
                                for (int i = 0; i < allOriginAddonsForItem.size(); i++) {
                                    if (addonID.getRestaurantMenuAddonItemId().equals(allOriginAddonsForItem.get(i).getRestaurantMenuAddonItemId())) {
                                        MenuAddonItem addonItemNew = allOriginAddonsForItem.get(i);
                                        newAddons.add(addonItemNew);
                                        itemFound = true;
                                    }
                                }
                                if (!itemFound) {
                                    IWLogs.e(TAG, "Could not find addon with id: " + addonID.getRestaurantMenuAddonItemId());
                                }
                            }
                        }
                        // Clearing first leaves the favourite with exactly one unit of the rebuilt
                        // addons, even if the constructor runs again on the same beans.
                        itemBean.clearOrdered();
                        //Make sure in OrderButton after first call, there are already one item
                        itemBean.addItemWithAddon(1, newAddons);
                    } else {
                        IWLogs.e(TAG, "Could not find origin item: " + itemBean.toString());
                    }
                }
            }
        }
    }

    /**
     * Method used to get Item from favourite item, which knows only Item ID
     * @param orderItem Favourite Item
     * @return the matching restaurant menu item, or null if none is found
     */
    private MenuItemBean getOriginItem(MenuItemBean orderItem) {
        // Uses the application's menu, not mMenu. The first dish with a matching id is returned.
        for (MenuCategoryBean cat : getRestaurantMenu()) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (orderItem.getRestaurantMenuItemId() == item.getRestaurantMenuItemId()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Method which gets the restaurant menu from the application
     * @return the restaurant menu
     */
    private ArrayList<MenuCategoryBean> getRestaurantMenu() {
        // Throws ClassCastException unless mContext is an Activity whose Application is an
        // IWaiterApplication.
        return ((IWaiterApplication) ((Activity) mContext).getApplication()).getRestaurantMenu();
    }

    /**
     * Sets addon prices from the item's price levels when the addon bean is price level one;
     * other addons get price position -1.
     * @param addons addons of the item or its category, may be null
     * @param mMenuItem item whose prices are used
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean mMenuItem) {
        // A null list, which getMenuAddonBeans returns when nothing is found, leaves every price
        // unchanged.
        if (addons != null) {
            for (MenuAddonBean bean : addons) {
                List<MenuAddonItem> list = bean.getMenuAddonItems();
                for (int i = 0; i < list.size(); i++) {
                    if (bean.isPriceLevelOne()) {
                        MenuAddonItem addonItem = list.get(i);
                        // The addon's orderBy is one-based and the dish price index is zero-based.
                        // For example, orderBy 2 gives position 1, so the addon gets the dish's
                        // second price. The dish is also marked price-level, which
                        // getOriginItemPrice checks later.
                        int pricePosition = addonItem.getOrderBy().intValue() - 1;
                        mMenuItem.setPriceLvl(true);
                        list.get(i).setPrice((float) mMenuItem.getPrice(pricePosition));
                        list.get(i).setPricePosition(pricePosition);
                    } else {
                        // Addons that are not price-level get position -1.
                        list.get(i).setPricePosition(-1);
                    }
                }
            }
        }
    }

    /**
     * Called on every bind, so it replaces the listeners a recycled row had for an earlier dish.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean favMenuItem, final MenuItemBean originItem,
                                               final ImageView plusBtn, final ImageView minusBtn, final TextView quantityTv) {
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Plus", String.valueOf(favMenuItem.getTitle()));
                // The unit is added to the menu dish with the favourite's addon selection, not to
                // the favourite bean. That menu dish belongs to the application's shared menu.
                originItem.addItemWithAddon(1, favMenuItem.getFirstAddons());
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn,
                        quantityTv, mOrderedIds, favMenuItem.getFirstAddons(), false);
                // The plus button is hidden only while the minus button and quantity are
                // refreshed.
                plusBtn.setVisibility(View.VISIBLE);
                // Every row is rebound, because another favourite may map to the same menu dish.
                notifyDataSetChanged();
                checkOrderedItems();
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Minus", String.valueOf(favMenuItem.getTitle()));
                originItem.decreaseItemQuantity(favMenuItem.getFirstAddons());
                // The minus button stays hidden unless showMinusAndQuantity makes it visible
                // again.
                minusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn, quantityTv,
                        mOrderedIds, favMenuItem.getFirstAddons(), false);
                notifyDataSetChanged();
                checkOrderedItems();
            }
        });
    }

    /**
     * To enable order button, at least one item should be ordered
     */
    public void checkOrderedItems() {
        // The labeled break leaves both loops at the first dish with a positive quantity. An empty
        // mMenu therefore counts as nothing ordered.
        boolean isEmpty = true;
        done:
        for (MenuCategoryBean cat : mMenu) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (item.getQuantity() > 0) {
                    isEmpty = false;
                    break done;
                }
            }
        }
        // With no listener set, the result of the scan is discarded.
        if (listener != null) {
            if (!isEmpty) {
                listener.onIfAtLeastOneDishOrdered(mFavDishes);
            } else {
                listener.onNothingOrdered();
            }
        }
    }

    /**
     * Method used by parent activity, to observe when order button in MyFavouritesActivity should appear
     * @param listener listener notified about the ordered state
     */
    public void setListener(OnDishOrderedListener listener) {
        this.listener = listener;
        // Reports the current state at once, so the order button is right before any click.
        checkOrderedItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the Activity's inflater, so mContext must be an Activity here as well.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row;
        row = inflater.inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(row);
        holder.itemQuantity = (TextView) row.findViewById(R.id.menu_item_quantity_tv);
        holder.itemName = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.itemDescr = (CustomTextView) row.findViewById(R.id.menu_item_description_tv);
        holder.itemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.itemPlus = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        holder.itemMinus = (ImageView) row.findViewById(R.id.menu_item_minus_btn);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index only the first favourites category, matching getItemCount.
        final MenuItemBean item = mFavDishes.get(0).getMenuItems().get(position);
        // The dish price comes first, then one line for each favourite addon with that addon's
        // price for position -1.
        StringBuilder priceStr = new StringBuilder(Util.getFormattedPrice(getOriginItemPrice(item)));
        for (MenuAddonItem addon : item.getFirstAddons()) {
            priceStr.append("\n").append(" ");
            priceStr.append(addon.getPrice(-1));
        }

        holder.itemMinus.setVisibility(View.VISIBLE);
        holder.itemPrice.setText(priceStr.toString());
        holder.itemPlus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.itemMinus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));

        String itemTitle = item.getTitle();
        holder.itemName.setText(itemTitle);
        // getDescription must not return null, or this throws.
        if (!item.getDescription().isEmpty()) {
            holder.itemDescr.setVisibility(View.VISIBLE);
            String itemDescr = item.getDescription();
            holder.itemDescr.setText(itemDescr);
        } else {
            holder.itemDescr.setVisibility(View.GONE);
        }
        final MenuItemBean originItem = getOriginItem(item);
        if (originItem != null) {
            // Shows how many units the menu dish holds for this addon selection, for example "2x".
            holder.itemQuantity.setText(String.valueOf(originItem.getQuantityForOrderedAddons(item.getFirstAddons())) + "x");
            addPlusMinusBtnClickListeners(item, originItem, holder.itemPlus, holder.itemMinus, holder.itemQuantity);
            AdapterTools.showMinusAndQuantity(originItem, holder.itemMinus,
                    holder.itemQuantity, mOrderedIds, item.getFirstAddons(), false);
            // Runs on every bind, so the listener may be called many times during a single
            // refresh.
            checkOrderedItems();
        } else {
            // A recycled row may still show an earlier dish's quantity and listeners, so they are
            // cleared here.
            holder.itemQuantity.setText("");
            holder.itemMinus.setVisibility(View.INVISIBLE);
            holder.itemPlus.setOnClickListener(null);
            holder.itemMinus.setOnClickListener(null);
            IWLogs.e(TAG, "Could not find origin item for favorite's item: " + item.getRestaurantMenuItemId());
        }
    }

    private double getOriginItemPrice(MenuItemBean item) {
        // -1 is passed to getPrice when the dish is not price-level or the favourite has no
        // addons.
        int orderBy = -1;
        MenuItemBean originItem = getOriginItem(item);
        MenuCategoryBean originCategory = getOriginCategory(item);
        // Recomputes addon prices on every bind. When no dish is found, getMenuAddonBeans returns
        // null and nothing changes.
        updatePriceByMenuItem(getMenuAddonBeans(originItem, originCategory), originItem);
        if (originItem != null && originItem.isPriceLvl() && item.getFirstAddons().size() > 0) {
            // The price follows the first addon only. For example, an addon with orderBy 3 selects
            // price index 2.
            orderBy = item.getFirstAddons().get(0).getOrderBy().intValue() - 1;
        }
        // A favourite with no matching dish shows a price of 0.
        return originItem != null ? originItem.getPrice(orderBy) : 0;
    }

    @Nullable
    private List<MenuAddonBean> getMenuAddonBeans(MenuItemBean originItem, MenuCategoryBean originCategory) {
        // The dish's own addon groups take priority. The category's groups are used only when the
        // dish has none, and null is returned when the dish is missing, or it has none and the
        // category is missing.
        List<MenuAddonBean> addonBeen = null;
        if (originItem != null) {
            if (!originItem.getAddons().isEmpty()) {
                addonBeen = originItem.getAddons();
            } else if (originCategory != null) {
                addonBeen = originCategory.getMenuAddonBeans();
            }
        }
        return addonBeen;
    }

    @Override
    public int getItemCount() {
        // With no favourites categories, no rows are shown.
        return mFavDishes.size() > 0 ? mFavDishes.get(0).getMenuItems().size() : 0;
    }

    /**
     * Fields are filled by findViewById in onCreateViewHolder. The views are not looked up in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName;
        private TextView itemPrice;
        private CustomTextView itemDescr;
        private ImageView itemPlus;
        private ImageView itemMinus;
        private TextView itemQuantity;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host screen; checkOrderedItems calls exactly one of these methods per
     * check.
     */
    public interface OnDishOrderedListener {
        void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> favDishes);

        void onNothingOrdered();
    }
}
