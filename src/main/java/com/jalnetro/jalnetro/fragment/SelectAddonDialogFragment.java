/*
 * Shows the add-on groups of one menu item in a dialog and reports the user's choice. onCreateView
 * reads the item, its groups and a category discount from the arguments, then sorts a copy of the
 * groups. It gives AddonsRecycleViewAdapter the first batch, and later batches come from
 * getNextAddons when the adapter calls back. The price line follows the adapter's selected items
 * less the discount. The add button passes the selection on and dismisses only once each shown
 * select-one group has a choice.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddonsRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnAddAddonToBasketListener;
import com.jalnetro.jalnetro.listeners.OnNextIterationShouldBeCalled;
import com.jalnetro.jalnetro.listeners.OnPriceShouldChangeListener;
import com.jalnetro.jalnetro.listeners.OnSmoothScrollToPositionShouldBeCalled;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Add-on choice for a menu item: the groups are revealed up to the next "select one" group, which must be chosen.
 */
public class SelectAddonDialogFragment extends DialogFragment {
    private MenuItemBean mMenuItem;
    private ArrayList<MenuAddonBean> mAddons;
    /**
     * Position in the sorted mAddons of the next group not yet given to the adapter; it only
     * grows, so each group is shown once.
     */
    private int mShownAddonsCount;
    /**
     * A percentage, since showPrice divides it by 100.
     */
    private int mDiscount;
    private AddonsRecycleViewAdapter mAdapter;
    private RecyclerView mAddonsRv;
    private CustomTextView mPriceTv;
    private OnAddAddonToBasketListener mOnAddAddonToBasketListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_addon_dialog_fragment_layout, container, false);
        mMenuItem = (MenuItemBean) getArguments().getSerializable(SelectDishesFragment.ITEM_BEAN);
        // Copied before sorting, so the list read from the arguments keeps its order.
        mAddons = new ArrayList<>((ArrayList<MenuAddonBean>) getArguments().getSerializable(SelectDishesFragment.ADDONS_LIST));
        Collections.sort(mAddons);
        mDiscount = getArguments().getInt(SelectDishesFragment.CATEGORY_DISCOUNT);
        mShownAddonsCount = 0;

        ((CustomTextView) v.findViewById(R.id.select_addon_title_tv)).setText(mMenuItem.getTitle());
        mPriceTv = (CustomTextView) v.findViewById(R.id.select_addon_price_tv);
        mAddonsRv = (RecyclerView) v.findViewById(R.id.select_addon_rv);
        mAddonsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AddonsRecycleViewAdapter(getContext(), getNextAddons(), -1, mAddons.size(), mDiscount);
        mAdapter.setOnPriceShouldChangeListener(new OnPriceShouldChangeListener() {
            @Override
            public void onPriceChanged(ArrayList<MenuAddonBean.MenuAddonItem> requiredAddons) {
                showPrice(requiredAddons);
            }
        });
        mAdapter.setOnSmoothScrollToPositionShouldBeCalled(new OnSmoothScrollToPositionShouldBeCalled() {
            @Override
            public void scrollToLastItem() {
                mAddonsRv.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
        mAdapter.setOnNextIterationShouldBeCalled(new OnNextIterationShouldBeCalled() {
            @Override
            public void callNextIteration() {
                // Appends the next batch one group at a time; once every group is shown,
                // getNextAddons returns an empty list and only the scroll runs.
                for (MenuAddonBean addon : getNextAddons()) {
                    mAdapter.updateAddonList(addon);
                }
                mAddonsRv.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
        mAddonsRv.setAdapter(mAdapter);
        showPrice(mAdapter.getSelectedAddons());

        v.findViewById(R.id.select_addon_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the add while any shown select-one group has no chosen item; the adapter
                // shows the warning.
                if (isSelectOneMissed()) {
                    mAdapter.needShowSelectionMissedDialog();
                } else {
                    if (mOnAddAddonToBasketListener != null) {
                        mOnAddAddonToBasketListener.onAddItemAndAddonsToBasket(mAdapter.getSelectedAddons());
                    }
                    dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Each batch ends at the next select-one group. Example with sorted groups A, B (select one),
     * C, D (select one): the first call returns A and B and leaves the count at 2, the next
     * returns C and D, and every later call returns an empty list. Without select-one groups, the
     * first call returns all groups.
     */
    private ArrayList<MenuAddonBean> getNextAddons() {
        ArrayList<MenuAddonBean> res = new ArrayList<>();
        while (mShownAddonsCount < mAddons.size()) {
            MenuAddonBean addon = mAddons.get(mShownAddonsCount++);
            res.add(addon);
            if (addon.getIsSelectOne()) {
                break;
            }
        }
        return res;
    }

    /**
     * Only groups already in the adapter are checked, and a select-one group with no items counts
     * as missed, since choosed stays false.
     */
    private boolean isSelectOneMissed() {
        for (MenuAddonBean addon : mAdapter.getAddons()) {
            if (addon.getIsSelectOne()) {
                boolean choosed = false;
                for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                    choosed |= item.isChoosed();
                }
                if (!choosed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rounds the discount to whole cents before subtracting. Example: 999 cents at 15 percent is a
     * 149.85 discount, rounded to 150, so 849 cents go to Util for display.
     */
    private void showPrice(ArrayList<MenuAddonBean.MenuAddonItem> addons) {
        double priceCents = mMenuItem.getPriceWithAddonWithoutDiscountCents(addons);
        mPriceTv.setText(Util.getFormattedPrice(Util.centsToDouble(priceCents - Math.round(mDiscount * priceCents / 100))));
    }

    public void setOnAddAddonToBasketListener(OnAddAddonToBasketListener onAddAddonToBasketListener) {
        mOnAddAddonToBasketListener = onAddAddonToBasketListener;
    }
}
