/*
 * Shows a product's addon groups as rows, each either a single-choice or multi-choice group, and
 * hosts a nested adapter per row that holds that group's items. The constructor copies the
 * caller's groups into mAddons and sorts them, and onBindViewHolder picks the single or multi
 * layout for each group. Clicks in the nested adapters come back here: a single-choice click
 * updates the shared price level position and rebinds every row, and both kinds of click report
 * freshly priced copies of the chosen items through the price listener. The listeners are set
 * through setters after construction, and the price and next-iteration listeners are called
 * without null checks on some paths, so they must be set before the user can click.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnNextIterationShouldBeCalled;
import com.jalnetro.jalnetro.listeners.OnPriceShouldChangeListener;
import com.jalnetro.jalnetro.listeners.OnSelectManyAddonClickListener;
import com.jalnetro.jalnetro.listeners.OnSelectOneAddonClickListener;
import com.jalnetro.jalnetro.listeners.OnSmoothScrollToPositionShouldBeCalled;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.CustomLinearLayoutManager;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

public class AddonsRecycleViewAdapter extends RecyclerView.Adapter<AddonsRecycleViewAdapter.AddonsViewHolder> {
    /**
     * Held by reference, not copied, so the clear and refill in updateAddonList also changes the
     * list the caller passed in.
     */
    private final ArrayList<MenuAddonBean> originalAddons;
    /**
     * Holds copies made with the MenuAddonBean copy constructor, sorted by sortAddons. Every row,
     * count and selection query reads this list, not originalAddons.
     */
    private final ArrayList<MenuAddonBean> mAddons;
    /**
     * Index passed to getPrice(int) when pricing items of price-level-one groups. A constructor
     * value of -1 means derive it in sortAddons, and each single-choice click overwrites it.
     */
    private int mPriceLevelPosition;
    /**
     * Next-iteration callbacks are only made when this is greater than 1.
     */
    private int mNumberOfIteration;
    /**
     * mToast and mCountDownTimer are created together in showCustomToast, so forceCloseToast can
     * check both and cancel both.
     */
    private Toast mToast;
    private CountDownTimer mCountDownTimer;
    /**
     * Becomes true once any copied group is price level one, and nothing in this class sets it
     * back to false, even when updateAddonList re-sorts.
     */
    private boolean mIsPriceLevelOne = false;
    private final Context mContext;
    private OnPriceShouldChangeListener mOnPriceShouldChangeListener;
    private OnNextIterationShouldBeCalled mOnNextIterationShouldBeCalled;
    private OnSmoothScrollToPositionShouldBeCalled mOnSmoothScrollToPositionShouldBeCalled;
    /**
     * Highest adapter position already animated. Starting at -1 lets position 0 animate on its
     * first appearance.
     */
    private int lastPosition = -1;
    /**
     * Passed unchanged to every nested adapter.
     */
    private int discount;
    private static final String TAG = "AddonsAdapter";

    /**
     * Every row inflates both the single-choice and the multi-choice widgets. setupUiVisibility
     * and the bind branches hide whichever set the group does not use.
     */
    class AddonsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.addon_header_tv)
        CustomTextView selectManyTitle;
        @BindView(R.id.sm_number_of_items_count)
        CustomTextView smNumberOfSelectedItems;
        @BindView(R.id.select_one_name)
        CustomTextView selectOneHeaderName;
        @BindView(R.id.select_one_choosed_addon_name)
        CustomTextView selectOneChoosedAddon;
        @BindView(R.id.select_manny_addons_rv)
        RecyclerView selectManyAddonsRV;
        @BindView(R.id.select_one_addons_rv)
        RecyclerView selectOneAddonsRV;
        @BindView(R.id.select_one_title_cv)
        CardView addonSelectOneTitleCv;
        @BindView(R.id.select_one_title_ll)
        ConstraintLayout addonSelectOneTitleLl;
        @BindView(R.id.select_many_ll)
        ConstraintLayout addonSelectManyTitleCv;
        @BindView(R.id.state_dropdown_icon)
        ImageView dropdownStateImage;
        @BindView(R.id.state_sm_dropdown_icon)
        ImageView dropdownSelectManyStateImage;

        AddonsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Derives mPriceLevelPosition from the data when pricePosition is -1. See sortAddons.
     */
    public AddonsRecycleViewAdapter(Context context, ArrayList<MenuAddonBean> modifiers, int pricePosition, int numberOfIteration, int discount) {
        mContext = context;
        mAddons = new ArrayList<>();
        originalAddons = modifiers;
        mPriceLevelPosition = pricePosition;
        mNumberOfIteration = numberOfIteration;
        this.discount = discount;

        sortAddons(modifiers, pricePosition);
    }

    /**
     * Copies the input modifiers, detects price level one modifiers and sorts the copies
     */
    private void sortAddons(ArrayList<MenuAddonBean> modifiers, int pricePosition) {
        // Each group is copied before its flag is checked. While pricePosition is -1, every
        // price-level-one group overwrites the position, so the last one in input order wins. For
        // example, if its first item has orderBy 3, the position becomes 2. Such a group must have
        // at least one item, because get(0) is called.
        for (int i = 0; i < modifiers.size(); i++) {
            MenuAddonBean newAddon = new MenuAddonBean(modifiers.get(i));
            mAddons.add(newAddon);
            if (newAddon.isPriceLevelOne()) {
                mIsPriceLevelOne = true;
                if (pricePosition == -1) {
                    mPriceLevelPosition = newAddon.getMenuAddonItems().get(0).getOrderBy() - 1;
                }
            }
        }

        // Relies on MenuAddonBean being Comparable. The display order is whatever its compareTo
        // defines.
        Collections.sort(mAddons);
    }

    @Override
    public AddonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addons_new_ui, parent, false);
        return new AddonsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddonsViewHolder holder, final int position) {
        // Rows map one to one onto the sorted mAddons, so position indexes the sorted copies, not
        // the caller's original order.
        final MenuAddonBean menuAddonBean = mAddons.get(position);
        final ArrayList<MenuAddonBean.MenuAddonItem> addonItems = menuAddonBean.getMenuAddonItems();
        // A single-choice group with no items hides both headers and both lists, so the row takes
        // up no visible content. A multi-choice group with no items still falls to the else branch
        // and gets an empty list.
        if (menuAddonBean.getIsSelectOne() && addonItems.size() == 0) {
            holder.selectManyTitle.setVisibility(View.GONE);
            holder.addonSelectManyTitleCv.setVisibility(View.GONE); // hide select many header
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.addonSelectOneTitleCv.setVisibility(View.GONE); // hide select one header
        } else {
            setupUiVisibility(holder, menuAddonBean);
            // Single-choice groups with items get the single-choice list. Everything else,
            // including empty multi-choice groups, goes to the multi-choice setup.
            if (menuAddonBean.getIsSelectOne() && addonItems.size() > 0) {
                initSelectOneRecycleView(holder, addonItems, menuAddonBean.isPriceLevelOne(), discount);
            } else {
                initSelectManyRecycleView(holder, addonItems, discount);
            }
        }
    }

    /**
     * Slides a row up only the first time the user scrolls down to a new, higher position.
     * Scrolling back to earlier positions does not replay the animation.
     */
    private void animateLastItem(AddonsViewHolder holder) {
        if (holder.getAdapterPosition() > lastPosition) {
            Animation animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
            holder.itemView.startAnimation(animation);
            lastPosition = holder.getAdapterPosition();
        }
    }

    /**
     * Sets which header and list are shown based on getIsSelectOne, and puts the group title into
     * the header that is shown.
     */
    private void setupUiVisibility(AddonsViewHolder holder, MenuAddonBean menuAddonBean) {
        if (menuAddonBean.getIsSelectOne()) {
            holder.addonSelectManyTitleCv.setVisibility(View.GONE); // hide select many header
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.selectOneAddonsRV.setVisibility(View.VISIBLE);
            holder.addonSelectOneTitleCv.setVisibility(View.VISIBLE); // show select one header
            holder.selectOneHeaderName.setText(menuAddonBean.getTitle());
        } else {
            holder.selectManyTitle.setVisibility(View.VISIBLE);
            holder.addonSelectManyTitleCv.setVisibility(View.VISIBLE);
            holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.addonSelectOneTitleCv.setVisibility(View.GONE); // hide select one header
            holder.selectManyTitle.setText(menuAddonBean.getTitle());
        }
    }

    /**
     * Builds a new layout manager and nested adapter on every bind. The nested adapter receives
     * mPriceLevelPosition as it is at bind time, which is why selectOneAddonSelected rebinds all
     * rows after changing it.
     */
    private void initSelectOneRecycleView(final AddonsViewHolder holder, final ArrayList<MenuAddonBean.MenuAddonItem> addonItems, Boolean isPriceLevelOne, final int discount) {
        final CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(mContext);
        holder.selectOneAddonsRV.setLayoutManager(customLinearLayoutManager);

        final SelectOneAddonsAdapter selectOneAddonsAdapter = new SelectOneAddonsAdapter(mContext, addonItems, isPriceLevelOne, mPriceLevelPosition, discount);
        holder.selectOneAddonsRV.setAdapter(selectOneAddonsAdapter);
        // Any warning toast still on screen is dismissed before the choice is applied.
        selectOneAddonsAdapter.setClickListener(new OnSelectOneAddonClickListener() {
            @Override
            public void onClick(int pricePosition, boolean needToCallNextIteration) {
                Log.d(TAG, "onClick: ");
                forceCloseToast();
                selectOneAddonSelected(pricePosition, needToCallNextIteration);
            }
        });

        // A group that already has a chosen item starts collapsed and shows the chosen item's
        // title in the header. Otherwise it starts expanded in the customised open colours.
        if (checkThatAddonAlreadyChoosed(addonItems)) {
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.selectOneChoosedAddon.setVisibility(View.VISIBLE);
            holder.selectOneChoosedAddon.setText(getSelectedAddonName(addonItems));
            closedState(holder);
        } else {
            holder.selectOneAddonsRV.setVisibility(View.VISIBLE);
            holder.selectOneChoosedAddon.setVisibility(View.GONE);
            openState(holder);
        }

        // Tapping the header toggles the group. If the list is shown and an item is chosen, it
        // collapses. If the list is shown and nothing is chosen, it stays open and shows the
        // warning toast. If the list is hidden, it opens.
        holder.addonSelectOneTitleCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only when the view and all its ancestors are visible, not just
                // when the list's own visibility is VISIBLE.
                boolean isSelectOneAddonRVVisible = holder.selectOneAddonsRV.isShown();
                if (isSelectOneAddonRVVisible) {
                    if (checkThatAddonAlreadyChoosed(addonItems)) {
                        holder.selectOneAddonsRV.setVisibility(View.GONE);
                        closedState(holder);
                    } else {
                        needShowSelectionMissedDialog();
                    }
                } else {
                    holder.selectOneAddonsRV.setVisibility(View.VISIBLE);
                    if (checkThatAddonAlreadyChoosed(addonItems)) {
                        openState(holder);
                    } else {
                        // An open group with nothing chosen keeps the plain title background but
                        // shows the down arrow. openState would instead apply the customised
                        // colours.
                        holder.addonSelectOneTitleLl.setBackgroundColor(mContext.getResources().getColor(R.color.select_one_addon_title));
                        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                    }
                }
            }
        });
    }

    /**
     * The position is stored before notifyDataSetChanged and getSelectedAddons run, so the rebuilt
     * nested adapters and the reported prices both use the new level. The next-iteration listener
     * is called without a null check, so it must be set when needToCallNextIteration can be true
     * and mNumberOfIteration is above 1.
     */
    private void selectOneAddonSelected(int pricePosition, boolean needToCallNextIteration) {
        mPriceLevelPosition = pricePosition;
        notifyDataSetChanged();
        if (mOnSmoothScrollToPositionShouldBeCalled != null) {
            mOnSmoothScrollToPositionShouldBeCalled.scrollToLastItem();
        }
        if (mOnPriceShouldChangeListener != null) {
            mOnPriceShouldChangeListener.onPriceChanged(getSelectedAddons());
        }
        if (needToCallNextIteration && mNumberOfIteration > 1) {
            mOnNextIterationShouldBeCalled.callNextIteration();
        }
    }

    /**
     * Expanded look for a single-choice header. Background and text colours come from the
     * application-wide customization bean, and the arrow points down.
     */
    private void openState(AddonsViewHolder holder) {
        holder.addonSelectOneTitleLl.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(mContext, getAppCustomizationBean()));
        holder.selectOneHeaderName.setTextColor(AppCustomizationUtils.getTextColor(mContext, getAppCustomizationBean()));
        holder.selectOneChoosedAddon.setTextColor(AppCustomizationUtils.getTextColor(mContext, getAppCustomizationBean()));
        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return IWaiterApplication.getInstance().getAppCustomizationBean();
    }

    /**
     * Collapsed look for a single-choice header. It uses the plain title colour, black text and a
     * right-pointing arrow.
     */
    private void closedState(AddonsViewHolder holder) {
        holder.addonSelectOneTitleLl.setBackgroundColor(mContext.getResources().getColor(R.color.select_one_addon_title));
        holder.selectOneChoosedAddon.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black)); // Black
        holder.selectOneHeaderName.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black)); // Black
        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
    }

    /**
     * Cancelling the timer as well stops onTick from showing the toast again after it has been
     * cancelled.
     */
    public void forceCloseToast() {
        if (mToast != null && mCountDownTimer != null) {
            mToast.cancel();
            mCountDownTimer.cancel();
        }
    }

    /**
     * Returns the title of the last chosen item, or "" if none is chosen. For example, with A
     * chosen, B not chosen and C chosen, it returns C's title.
     */
    private String getSelectedAddonName(ArrayList<MenuAddonBean.MenuAddonItem> choosedAddonItems) {
        String res = "";
        for (int i = 0; i < choosedAddonItems.size(); i++) {
            MenuAddonBean.MenuAddonItem item = choosedAddonItems.get(i);
            if (item.isChoosed()) {
                res = item.getTitle();
            }
        }
        return res;
    }

    /**
     * Stops at the first chosen item. An empty list returns false.
     */
    private static boolean checkThatAddonAlreadyChoosed(ArrayList<MenuAddonBean.MenuAddonItem> choosedAddonItems) {
        for (MenuAddonBean.MenuAddonItem item : choosedAddonItems) {
            if (item.isChoosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like the single-choice setup, this creates a new nested adapter on every bind and passes it
     * the current mPriceLevelPosition.
     */
    private void initSelectManyRecycleView(final AddonsViewHolder holder, final ArrayList<MenuAddonBean.MenuAddonItem> addonItem, final int discount) {
        final CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(mContext);
        holder.selectManyAddonsRV.setLayoutManager(customLinearLayoutManager);

        final SelectManyAddonsAdapter selectManyAddonsAdapter = new SelectManyAddonsAdapter(mContext, addonItem, mPriceLevelPosition, discount);
        holder.selectManyAddonsRV.setAdapter(selectManyAddonsAdapter);
        selectManyAddonsAdapter.setOnSelectManyAddonClickListener(new OnSelectManyAddonClickListener() {
            @Override
            public void onClick(boolean needToCallNextIteration) {
                // Unlike the single-choice path, this calls the price listener without a null
                // check, so it must be set before any multi-choice item can be clicked.
                mOnPriceShouldChangeListener.onPriceChanged(getSelectedAddons()); // notify about price changes
                setupSelectedAddonsCount(holder, addonItem);
                // alreadyShowed limits the next-iteration call to groups that were not marked as
                // shown by an earlier updateAddonList.
                if (needToCallNextIteration && mNumberOfIteration > 1 && !alreadyShowed(addonItem)) {
                    mOnNextIterationShouldBeCalled.callNextIteration();
                }
            }
        });

        // Whether the group is collapsed is stored on its items, not on the view, so a rebind
        // caused by notifyDataSetChanged brings back the state the user chose. If any item is
        // flagged, the whole group starts collapsed.
        if (needToBeHide(addonItem)) {
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
        } else {
            holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
            holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
        }

        // Each toggle writes the same flag to every item in the group, which keeps needToBeHide
        // consistent across the group.
        holder.addonSelectManyTitleCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelectManyAddonRVVisible = holder.selectManyAddonsRV.isShown();
                if (isSelectManyAddonRVVisible) {
                    setupNeedToBeHide(true, addonItem);
                    holder.selectManyAddonsRV.setVisibility(View.GONE);
                    holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                } else {
                    setupNeedToBeHide(false, addonItem);
                    holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
                    holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                }
            }
        });

        // Sets the badge at bind time. The click listener refreshes it after each selection
        // change.
        setupSelectedAddonsCount(holder, addonItem);
    }

    /**
     * The badge shows the number of chosen items and is hidden when none are chosen.
     */
    private void setupSelectedAddonsCount(AddonsViewHolder holder, ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        holder.smNumberOfSelectedItems.setVisibility(View.GONE);
        String selectedAddonsCount = calculateSelectedSMAddons(addonItem);

        if (!TextUtils.isEmpty(selectedAddonsCount)) {
            holder.smNumberOfSelectedItems.setText(selectedAddonsCount);
            holder.smNumberOfSelectedItems.setVisibility(View.VISIBLE);
        } else {
            holder.smNumberOfSelectedItems.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the count as text, or "" when it is zero, which hides the badge. For example, 2
     * chosen out of 5 gives "2".
     */
    private String calculateSelectedSMAddons(ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        int checkedAddons = 0;
        for (int i = 0; i < addonItem.size(); i++) {
            if (addonItem.get(i).isChoosed()) {
                checkedAddons++;
            }
        }
        if (checkedAddons > 0) {
            return String.valueOf(checkedAddons);
        }

        return "";
    }

    private void setupNeedToBeHide(boolean needToBeHide, ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        for (int i = 0; i < addonItem.size(); i++) {
            addonItem.get(i).setNeedToBeHide(needToBeHide);
        }
    }

    private boolean needToBeHide(ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        for (int i = 0; i < addonItem.size(); i++) {
            if (addonItem.get(i).getNeedToBeHide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the first item, whose flag updateAddonList sets for every existing item at
     * once. A null or empty list gives false.
     */
    private boolean alreadyShowed(ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        return addonItem != null && !addonItem.isEmpty() && addonItem.get(0).isAlreadyShowed();
    }

    @Override
    public int getItemCount() {
        return mAddons.size();
    }

    /**
     * Unlike getSelectedAddons, this writes the level price directly into the chosen items held in
     * mAddons and returns the internal list itself, not a copy. Prices change only when some group
     * is price level one.
     */
    public ArrayList<MenuAddonBean> getAddons() {
        // Put in selected items real price only
        for (MenuAddonBean addon : mAddons) {
            for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                if (item.isChoosed() && mIsPriceLevelOne) {
                    item.setPrice(item.getPrice(mPriceLevelPosition));
                }
            }
        }
        return mAddons;
    }

    /**
     * Every item already present is marked collapsed and already shown, so existing groups close
     * up and no longer request the next iteration. The caller's list is then rebuilt from the
     * current copies plus the new group, and copied and sorted again, so the new group takes its
     * sorted place. Passing mPriceLevelPosition means the level is derived again only if it is
     * still -1.
     */
    public void updateAddonList(MenuAddonBean addonBean) {
        for (int i = 0; i < mAddons.size(); i++) {
            for (int j = 0; j < mAddons.get(i).getMenuAddonItems().size(); j++) {
                mAddons.get(i).getMenuAddonItems().get(j).setNeedToBeHide(true);
                mAddons.get(i).getMenuAddonItems().get(j).setAlreadyShowed(true);
            }
        }
        originalAddons.clear();
        originalAddons.addAll(mAddons);
        originalAddons.add(addonBean); // Update addons list
        mAddons.clear();
        sortAddons(originalAddons, mPriceLevelPosition);
        notifyDataSetChanged();
    }

    /**
     * Collects copies of every chosen item, in sorted group order and then item order. When any
     * group is price level one, each copy gets the price for mPriceLevelPosition, and the items in
     * mAddons keep their prices.
     */
    public ArrayList<MenuAddonBean.MenuAddonItem> getSelectedAddons() {
        final ArrayList<MenuAddonBean.MenuAddonItem> res = new ArrayList<>();
        for (MenuAddonBean addon : mAddons) {
            for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                if (item.isChoosed()) {
                    final MenuAddonBean.MenuAddonItem newItem = item.copy(); // copy so the price change does not touch the original item
                    res.add(newItem);
                    if (mIsPriceLevelOne) {
                        newItem.setPrice(newItem.getPrice(mPriceLevelPosition));
                    }
                }
            }
        }
        return res;
    }

    /**
     * Called from both the single-choice and the multi-choice click paths. Only the single-choice
     * path checks it for null first.
     */
    public void setOnPriceShouldChangeListener(OnPriceShouldChangeListener onPriceShouldChangeListener) {
        mOnPriceShouldChangeListener = onPriceShouldChangeListener;
    }

    /**
     * Called without a null check whenever a next iteration is due, and the iteration count is
     * above 1.
     */
    public void setOnNextIterationShouldBeCalled(OnNextIterationShouldBeCalled onNextIterationShouldBeCalled) {
        mOnNextIterationShouldBeCalled = onNextIterationShouldBeCalled;
    }

    /**
     * Optional. The single-choice path skips it when it is null.
     */
    public void setOnSmoothScrollToPositionShouldBeCalled(OnSmoothScrollToPositionShouldBeCalled onSmoothScrollToPositionShouldBeCalled) {
        mOnSmoothScrollToPositionShouldBeCalled = onSmoothScrollToPositionShouldBeCalled;
    }

    /**
     * Cancels any earlier toast, then styles the message text when the toast exposes a view. It
     * shows the toast and replaces any running timer, so only one re-show loop is active at a
     * time.
     */
    private void showCustomToast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        View view = mToast.getView();

        if (view != null) {
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextSize(14.f);
            text.setGravity(Gravity.CENTER);
            Typeface typeface = IWaiterFonts.get(mContext).getRobotoRegular();
            text.setTypeface(typeface);
        }

        mToast.show();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // keeps re-showing the toast so it stays visible longer than LENGTH_LONG
        mCountDownTimer = new CountDownTimer(8000, 1000) {
            // Called about once a second for the 8000 ms window, showing the same toast again each
            // time.
            public void onTick(long millisUntilFinished) {
                mToast.show();
            }

            // Dismisses the toast once the 8000 ms window ends.
            public void onFinish() {
                mToast.cancel();
            }
        }.start();
    }

    /**
     * Called when the user tries to collapse a single-choice group before choosing an item. It
     * shows the warning text as a toast that lasts longer than usual, not as a dialog.
     */
    public void needShowSelectionMissedDialog() {
        showCustomToast(mContext.getResources().getString(R.string.select_addons_need_to_select_warning));
    }
}
