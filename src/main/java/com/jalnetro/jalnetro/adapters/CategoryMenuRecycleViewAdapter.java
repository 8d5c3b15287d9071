/*
 * Displays menu categories as collapsible rows. Each row holds a nested RecyclerView of the
 * category's dishes, a discount badge and a badge with the total selected quantity. Whether a row
 * is open is stored on the MenuCategoryBean, so recycled holders always show each category's own
 * state. Tapping the header flips that flag and redraws the row. If the adapter holds the original
 * list rather than a filtered one, the change is also passed to the fragment, and afterwards any
 * OnCategoryMenuPressed listener is told. swapData replaces the contents in place and records
 * which kind of list it is, and selectScreenGrabDishes opens the first category and adds one of
 * its first dish.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.listeners.OnCategoryMenuPressed;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.CustomLinearLayoutManager;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryMenuRecycleViewAdapter extends RecyclerView.Adapter<CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder>
        implements Serializable {

    private static final String TAG = "CategoryMenuRecycleViewAdapter";
    private ArrayList<MenuCategoryBean> menuCategoryList;
    private Context context;
    private SelectDishesFragment selectDishesFragment;
    /**
     * True until swapData says otherwise. While false, header taps change only the shown beans and
     * are not forwarded to setupVisibilityForOriginalList.
     */
    private boolean isRealList = true;
    private OnCategoryMenuPressed mOnCategoryMenuPressed;

    public CategoryMenuRecycleViewAdapter(Context context, SelectDishesFragment selectDishesFragment,
                                          ArrayList<MenuCategoryBean> menuCategoryList,
                                          OnCategoryMenuPressed onCategoryMenuPressed) {
        this.context = context;
        this.selectDishesFragment = selectDishesFragment;
        this.menuCategoryList = menuCategoryList;
        this.mOnCategoryMenuPressed = onCategoryMenuPressed;
    }

    @Override
    public CategoryMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_menu, parent, false);
        return new CategoryMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryMenuViewHolder holder, final int position) {

        final MenuCategoryBean menuCategoryBean = menuCategoryList.get(position);

        holder.categoryName.setText(menuCategoryBean.getTitle());

        // Every bind creates a new layout manager and a new MenuItemRecycleViewAdapter for the
        // category, so the nested list is rebuilt from the bean each time.
        initItemsRecycleView(holder, menuCategoryBean);

        setupItemsListVisibility(holder, menuCategoryBean);

        setupDiscount(holder, menuCategoryBean);

        setupItemsCount(holder, menuCategoryBean);

        holder.mCategoryNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only if the list and all of its ancestors are visible, so it
                // reflects what the user sees and not just the list's own visibility flag.
                boolean isVisible = holder.menuItemsRecycleView.isShown();
                if (isVisible) {
                    menuCategoryBean.setVisibleMenuItems(false);
                    if (isRealList) {
                        selectDishesFragment.setupVisibilityForOriginalList(menuCategoryBean);
                    }

                    setupItemsListVisibility(holder, menuCategoryBean);
                } else {
                    menuCategoryBean.setVisibleMenuItems(true);
                    if (isRealList) {
                        selectDishesFragment.setupVisibilityForOriginalList(menuCategoryBean);
                    }

                    setupItemsListVisibility(holder, menuCategoryBean);
                }
                // The listener is optional and is called after the row has been redrawn.
                if (mOnCategoryMenuPressed != null) {
                    mOnCategoryMenuPressed.onCategoryPressed();
                }
            }
        });
    }

    /**
     * Only positive quantities are summed. For quantities 2, 0 and 3 the badge reads "5"; if every
     * quantity is zero or less, the badge is hidden.
     */
    private void setupItemsCount(CategoryMenuViewHolder holder, MenuCategoryBean menuCategoryBean) {
        int total = 0;
        for (int i = 0; i < menuCategoryBean.getMenuItems().size(); i++) {
            int count = menuCategoryBean.getMenuItems().get(i).getQuantity();
            if (count > 0) {
                total += count;
            }
        }

        if (total > 0) {
            holder.mItemsCountTv.setText(String.valueOf(total));
            holder.mItemsCountTv.setVisibility(View.VISIBLE);
        } else {
            holder.mItemsCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * Colors are applied before the visibility check, so the badge is styled even when it is
     * hidden.
     */
    private void setupDiscount(CategoryMenuViewHolder holder, MenuCategoryBean menuCategoryBean) {
        int discount = menuCategoryBean.getDiscount();

        implementDiscountCustomization(holder);

        if (discount > 0) {
            holder.mCategoryDiscount.setVisibility(View.VISIBLE);
            // A discount of 15 is shown as "15%"; zero or a negative value hides the badge.
            holder.mDiscountTv.setText(discount + "%");
        } else {
            holder.mCategoryDiscount.setVisibility(View.GONE);
        }
    }

    private void implementDiscountCustomization(CategoryMenuViewHolder holder) {
        AppCustomizationBean appCustomizationBean = IWaiterApplication.getInstance().getAppCustomizationBean();
        // The background drawable is tinted with the banner color from the app customization using
        // MULTIPLY, and the text takes the customized text color.
        holder.mCategoryDiscount.getBackground().setColorFilter(AppCustomizationUtils.getBannerColor(context, appCustomizationBean), PorterDuff.Mode.MULTIPLY);
        holder.mDiscountTv.setTextColor(AppCustomizationUtils.getTextColor(context, appCustomizationBean));
    }

    /**
     * The arrow points up when the list is open and down when it is closed, so it always follows
     * the bean's flag.
     */
    private void setupItemsListVisibility(CategoryMenuViewHolder holder, @NotNull MenuCategoryBean menuCategoryBean) {
        if (menuCategoryBean.isVisibleMenuItems()) {
            holder.menuItemsRecycleView.setVisibility(View.VISIBLE);
            holder.dropdownState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
        } else {
            holder.menuItemsRecycleView.setVisibility(View.GONE);
            holder.dropdownState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
        }
    }

    private void initItemsRecycleView(CategoryMenuViewHolder holder, MenuCategoryBean category) {
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(context);
        holder.menuItemsRecycleView.setLayoutManager(customLinearLayoutManager);

        MenuItemRecycleViewAdapter menuItemRecycleViewAdapter = new MenuItemRecycleViewAdapter(context, category, selectDishesFragment);
        holder.menuItemsRecycleView.setAdapter(menuItemRecycleViewAdapter);
    }

    @Override
    public int getItemCount() {
        return menuCategoryList.size();
    }

    /**
     * A null argument is ignored completely. Otherwise the new items are copied into the existing
     * list, so references returned by getMenuCategoryList stay valid, and the flag is stored
     * before the notify.
     */
    public void swapData(final ArrayList<MenuCategoryBean> menuItems, final boolean isOriginalList) {
        if (menuItems != null) {
            if (menuCategoryList != null) {
                menuCategoryList.clear();
                menuCategoryList.addAll(menuItems);
            }

            this.isRealList = isOriginalList;
            notifyDataSetChanged();
        }
    }

    public ArrayList<MenuCategoryBean> getMenuCategoryList() {
        return menuCategoryList;
    }

    /**
     * The first category must hold at least one dish, or get(0) throws. For the addon group, the
     * dish's own first group is tried first, then the category's first group, and otherwise null
     * is passed. In each case the dish gets one unit and the demo counter goes up once. The list
     * is redrawn even when it is empty.
     */
    public void selectScreenGrabDishes() {
        if (menuCategoryList != null && !menuCategoryList.isEmpty()) {
            MenuCategoryBean menuCategoryBean = menuCategoryList.get(0);
            menuCategoryBean.setVisibleMenuItems(true);
            MenuItemBean mMenuItem = menuCategoryBean.getMenuItems().get(0);
            List<MenuAddonBean> addonsItem = mMenuItem.getAddons();
            List<MenuAddonBean> addonsCategory = menuCategoryBean.getMenuAddonBeans();

            if (addonsItem != null && !addonsItem.isEmpty()) {
                mMenuItem.addItemWithAddon(1, addonsItem.get(0).getMenuAddonItems());
                DemoUtils.SELECTED_DISHES_NUMBER++;
            } else if (addonsCategory != null && !addonsCategory.isEmpty()) {
                mMenuItem.addItemWithAddon(1, addonsCategory.get(0).getMenuAddonItems());
                DemoUtils.SELECTED_DISHES_NUMBER++;
            } else {
                mMenuItem.addItemWithAddon(1, null);
                DemoUtils.SELECTED_DISHES_NUMBER++;
            }
        }

        notifyDataSetChanged();
    }

    public boolean isRealList() {
        return isRealList;
    }

    /**
     * The fields are filled by ButterKnife.bind from the ids in the annotations, which must exist
     * in item_category_menu.
     */
    class CategoryMenuViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.category_name_title)
        CustomTextView categoryName;
        @BindView(R.id.state_dropdown_icon)
        ImageView dropdownState;
        @BindView(R.id.menu_item_rv)
        RecyclerView menuItemsRecycleView;
        @BindView(R.id.discount_tv)
        CustomTextView mDiscountTv;
        @BindView(R.id.category_discount)
        LinearLayout mCategoryDiscount;
        @BindView(R.id.items_count_tv)
        CustomTextView mItemsCountTv;
        @BindView(R.id.category_name_ll)
        LinearLayout mCategoryNameLl;

        CategoryMenuViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
