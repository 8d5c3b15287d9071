/*
 * Lists the addons of a "select many" group, each row with a title, a possibly discounted price
 * and a switch. Toggling a switch writes the choice back into the bound MenuAddonItem, logs an
 * analytics event when it is checked, and reports to OnSelectManyAddonClickListener. The report
 * says whether the flow may continue at once. The switch thumb is tinted with the app's
 * customization colour while checked.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.listeners.OnSelectManyAddonClickListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import org.jetbrains.annotations.Contract;

public class SelectManyAddonsAdapter extends RecyclerView.Adapter<SelectManyAddonsAdapter.SelectManyAddonsViewHolder> {

    private final Context mContext;
    private final ArrayList<MenuAddonBean.MenuAddonItem> mSelectManyAddons;
    private OnSelectManyAddonClickListener mOnSelectManyAddonClickListener;
    private int mPriceLvlPosition;
    private int discount;
    /**
     * An adapter-wide flag passed to the listener on every switch change. It becomes true only
     * when the list holds exactly one addon and that addon is checked, and it is cleared on any
     * uncheck.
     */
    private boolean mNeedToCallNextIteration = false;

    public SelectManyAddonsAdapter(Context context, ArrayList<MenuAddonBean.MenuAddonItem> selectManyAddons,
                                   int priceLvlPosition, int discount) {
        this.mContext = context;
        this.mSelectManyAddons = selectManyAddons;
        this.mPriceLvlPosition = priceLvlPosition;
        this.discount = discount;
    }

    @Override
    public SelectManyAddonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_name, parent, false);
        return new SelectManyAddonsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SelectManyAddonsViewHolder holder, int position) {

        final MenuAddonBean.MenuAddonItem addon = mSelectManyAddons.get(position);

        holder.addonSelectManyTitle.setText(addon.getTitle());

        initAddonPrice(holder, addon);

        // Detach the previous listener before restoring the saved state. Otherwise setChecked on a
        // recycled holder would fire the old row's listener and change that addon's choice.
        holder.addonSelectManySwitch.setOnCheckedChangeListener(null);
        if (addon.isChoosed()) {
            holder.addonSelectManySwitch.setChecked(true);
        } else {
            holder.addonSelectManySwitch.setChecked(false);
        }
        setupSwitchCustomizations(holder);
        // The listener captures this bind's addon, so each toggle writes to the right item.
        // mOnSelectManyAddonClickListener must be set before the user toggles, or the callback
        // throws a NullPointerException.
        holder.addonSelectManySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addon.setChoosed(isChecked);
                setupSwitchCustomizations(holder);
                if (isChecked) {
                    // With several addons, checking one leaves the flag as it was, so it reports
                    // false unless a one-item list set it earlier.
                    if (mSelectManyAddons.size() == 1) {
                        mNeedToCallNextIteration = true;
                    }
                    AnalyticsHelper.getInstance(mContext).logEvent("Addons Screen", "Select Many", addon.getTitle());
                } else {
                    mNeedToCallNextIteration = false;
                }
                mOnSelectManyAddonClickListener.onClick(mNeedToCallNextIteration);
            }
        });
    }

    private void setupSwitchCustomizations(SelectManyAddonsViewHolder holder) {
        // The filter is removed when the switch is unchecked, so a recycled switch does not keep a
        // tint left from its earlier row.
        if (holder.addonSelectManySwitch.isChecked()) {
            int colorTint = AppCustomizationUtils.getTopCustomizationColor(mContext,
                    IWaiterApplication.getInstance().getAppCustomizationBean());
            holder.addonSelectManySwitch.getThumbDrawable().setColorFilter(colorTint, PorterDuff.Mode.SRC_IN);
        } else {
            holder.addonSelectManySwitch.getThumbDrawable().setColorFilter(null);
        }
    }

    private void initAddonPrice(SelectManyAddonsViewHolder holder, MenuAddonBean.MenuAddonItem addon) {
        // The price comes from the price level chosen when the adapter was built. Any discount
        // greater than zero also switches the text to the banner colour.
        float price = addon.getPrice(mPriceLvlPosition);
        if (discount > 0) {
            int colorTint = AppCustomizationUtils.getBannerColor(mContext,
                    IWaiterApplication.getInstance().getAppCustomizationBean());
            holder.addonSelectManyPrice.setTextColor(colorTint);
            price = getPriceWithDiscount(price, discount);
        } else {
            holder.addonSelectManyPrice.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));
        }
        // The result is shown as "(+ price)", because the amount is added on top of the item's
        // price.
        String priceString = Util.getFormattedPrice(price);
        holder.addonSelectManyPrice.setText("(+ " + priceString + ")");
    }

    @Contract(pure = true)
    private float getPriceWithDiscount(float price, int discount) {
        // Percentage discount: price 20 with discount 25 gives 20 - 25*20/100 = 15. discount *
        // price is computed as a float, so nothing is truncated to an integer.
        return price - discount * price / 100;
    }

    @Override
    public int getItemCount() {
        return mSelectManyAddons.size();
    }

    public class SelectManyAddonsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.addon_name_title_tv)
        CustomTextView addonSelectManyTitle;
        @BindView(R.id.addon_name_price_tv)
        CustomTextView addonSelectManyPrice;
        @BindView(R.id.addon_name_switch)
        SwitchCompat addonSelectManySwitch;

        public SelectManyAddonsViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields from itemView, which must contain all
            // three ids.
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnSelectManyAddonClickListener(OnSelectManyAddonClickListener onSelectManyAddonClickListener) {
        this.mOnSelectManyAddonClickListener = onSelectManyAddonClickListener;
    }
}
