/*
 * Shows a single-choice list of addon items as radio rows, each with a price beside it. Selection
 * is kept in two places that must stay in step: the isChoosed flag on each item and
 * lastCheckedPosition, which every bind compares against so that at most one radio is checked. A
 * click on either the radio or the price clears all flags, marks the tapped item, may move the
 * price level, and rebinds the whole list so checks and prices refresh. It then reports the price
 * level and a first-selection flag to the registered listener.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.listeners.OnSelectOneAddonClickListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import org.jetbrains.annotations.Contract;

public class SelectOneAddonsAdapter extends RecyclerView.Adapter<SelectOneAddonsAdapter.SelectOneAddonsViewHolder> {
    /**
     * Held by reference, so the isChoosed flags changed here are seen by whoever passed this list
     * in.
     */
    private final ArrayList<MenuAddonBean.MenuAddonItem> mSelectOneAddons;
    private final Context mContext;

    /**
     * Adapter position of the checked row, where -1 means none is checked. It is updated during
     * binding from an item's isChoosed flag and on every click.
     */
    private int lastCheckedPosition = -1;
    /**
     * Index handed to MenuAddonItem.getPrice: 0 to 4 pick price levels one to five, and any other
     * value picks the base price.
     */
    private int mPriceLvlPosition;
    /**
     * Percentage taken off every shown price, but only when it is above zero.
     */
    private int discount;
    private boolean isPriceLvlOne;

    /**
     * Starts true and turns false the first time a click finds some addon already chosen; nothing
     * in this class sets it back to true.
     */
    private boolean mNeedToCallNextIteration = true;
    private OnSelectOneAddonClickListener mOnSelectOneAddonClickListener;

    public SelectOneAddonsAdapter(Context context, ArrayList<MenuAddonBean.MenuAddonItem> selectOneAddons
            , boolean isPriceLvlOne, int priceLvlPosition, int totalDiscount) {
        mContext = context;
        mSelectOneAddons = selectOneAddons;
        this.isPriceLvlOne = isPriceLvlOne;
        mPriceLvlPosition = priceLvlPosition;
        discount = totalDiscount;
    }

    @Override
    public SelectOneAddonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addon_select_one, parent, false);
        final SelectOneAddonsViewHolder holder = new SelectOneAddonsViewHolder(v);

        holder.soAddonNameRb = (RadioButton) v.findViewById(R.id.addon_name_rb);

        holder.soAddonPrice = (CustomTextView) v.findViewById(R.id.addon_price);

        return holder;
    }

    @Override
    public void onBindViewHolder(final SelectOneAddonsViewHolder holder, int position) {
        final MenuAddonBean.MenuAddonItem addon = mSelectOneAddons.get(position);

        holder.soAddonNameRb.setTypeface(IWaiterFonts.get(mContext).getRobotoRegular());
        holder.soAddonNameRb.setText(addon.getTitle());
        initAddonPrice(holder, addon);

        // Binding, not only clicking, moves the checked position: an item flagged as chosen from
        // outside claims the check when its row is bound.
        if (addon.isChoosed()) {
            lastCheckedPosition = holder.getAdapterPosition();
        }

        // Runs for every row, so recycled views that were checked before are cleared too.
        holder.soAddonNameRb.setChecked(position == lastCheckedPosition);

        holder.soAddonNameRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(holder, addon);
            }
        });

        // The price text is clickable as well and goes through the same selection path as the
        // radio.
        holder.soAddonPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(holder, addon);
            }
        });


    }

    private void setupRadioButtonCustomization(SelectOneAddonsViewHolder holder) {
        // On Lollipop and newer, tints the radio white when disabled and the app's top
        // customization color when enabled; older versions keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.soAddonNameRb.setButtonTintList(new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            Color.WHITE,
                            AppCustomizationUtils.getTopCustomizationColor(mContext,
                                    IWaiterApplication.getInstance().getAppCustomizationBean())
                    }
            ));
            holder.soAddonNameRb.invalidate();
        }
    }

    private void itemSelected(SelectOneAddonsViewHolder holder, MenuAddonBean.MenuAddonItem addon) {
        // Runs before any flag changes so it sees only earlier choices; after setChoosed(true) it
        // would always find one, and the first-selection flag could never stay true.
        checkThatAddonWasSelectedPrev();
        // Tapping the row that is already checked skips the reset and the analytics event, but the
        // listener below is still notified.
        if (lastCheckedPosition != holder.getAdapterPosition()) {
            unSelectOtherAddons();
            addon.setChoosed(true);
            AnalyticsHelper.getInstance(mContext)
                    .logEvent("Addons Screen", "Select One", addon.getTitle());
        }
        lastCheckedPosition = holder.getAdapterPosition();
        // For price-level-one groups the tapped item's orderBy picks the level: orderBy 3 gives
        // position 2, which getPrice maps to priceLevel3.
        if (isPriceLvlOne) {
            mPriceLvlPosition = addon.getOrderBy() - 1;
        }
        // Rebinds every row so the old check clears and all prices are recomputed with the level
        // that may have just changed.
        notifyDataSetChanged();
        if (mOnSelectOneAddonClickListener != null) {
            mOnSelectOneAddonClickListener.onClick(mPriceLvlPosition, mNeedToCallNextIteration);
        }
    }

    private void initAddonPrice(SelectOneAddonsViewHolder holder, MenuAddonBean.MenuAddonItem addon) {
        float price = addon.getPrice(mPriceLvlPosition);

        // Example: a price of 10.0 with discount 15 shows 8.5 in the banner color, while discount
        // 0 shows 10.0 in black.
        if (discount > 0) {
            holder.soAddonPrice.setTextColor(AppCustomizationUtils.
                    getBannerColor(mContext, IWaiterApplication.getInstance().getAppCustomizationBean()));
            price = getPriceWithDiscount(price, discount);
        } else {
            holder.soAddonPrice.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));

        }
        holder.soAddonPrice.setText(Util.getFormattedPrice(price));
    }

    @Contract(pure = true)
    private float getPriceWithDiscount(float price, int discount) {
        // The math is done in float because price is a float: 20 at 25 percent gives 20 - 500/100
        // = 15, and 100 percent gives zero.
        return price - (discount * price / 100);
    }

    private void checkThatAddonWasSelectedPrev() {
        // Scans the whole list and clears the flag if any item is chosen; an empty list leaves the
        // flag as it is.
        for (int i = 0; i < mSelectOneAddons.size(); i++) {
            if (mSelectOneAddons.get(i).isChoosed()) {
                mNeedToCallNextIteration = false;
            }
        }
    }

    private void unSelectOtherAddons() {
        // Clears every item, including the one about to be chosen, so only the caller's next
        // setChoosed call leaves a flag set.
        for (int i = 0; i < mSelectOneAddons.size(); i++) {
            mSelectOneAddons.get(i).setChoosed(false);
        }
    }

    @Override
    public int getItemCount() {
        return mSelectOneAddons.size();
    }

    /**
     * Optional: with no listener, a click still updates the selection and the list but reports
     * nothing.
     */
    public void setClickListener(OnSelectOneAddonClickListener onSelectOneAddonClickListener) {
        mOnSelectOneAddonClickListener = onSelectOneAddonClickListener;
    }

    /**
     * Its views are looked up once in onCreateViewHolder and stored in these public fields, not in
     * the constructor.
     */
    public class SelectOneAddonsViewHolder extends RecyclerView.ViewHolder {
        public RadioButton soAddonNameRb;
        public CustomTextView soAddonPrice;

        public SelectOneAddonsViewHolder(View itemView) {
            super(itemView);
        }
    }


}
