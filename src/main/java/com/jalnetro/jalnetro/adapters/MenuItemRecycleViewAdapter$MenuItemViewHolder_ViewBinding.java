/*
 * Looks up each view field of a menu item row holder by resource id in the inflated row and
 * assigns it, then clears those fields again on unbind. The constructor does all the binding at
 * once, and unbind can succeed only once, because it drops the stored target before clearing the
 * fields.
 */
package com.jalnetro.jalnetro.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class MenuItemRecycleViewAdapter$MenuItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind, where it becomes null to mark the bindings as cleared.
   */
  private MenuItemRecycleViewAdapter.MenuItemViewHolder target;

  @UiThread
  public MenuItemRecycleViewAdapter$MenuItemViewHolder_ViewBinding(
      MenuItemRecycleViewAdapter.MenuItemViewHolder target, View source) {
    this.target = target;
    // Throws if the id is absent from the source view or the found view is not of the given class,
    // and puts the quoted field name in the error message.
    target.mSwipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipe'", SwipeRevealLayout.class);
    target.addItemFl = Utils.findRequiredViewAsType(source, R.id.add_item_fl, "field 'addItemFl'", FrameLayout.class);
    target.mMenuItemName = Utils.findRequiredViewAsType(source, R.id.menu_item_name, "field 'mMenuItemName'", CustomTextView.class);
    target.mMenuItemPrice = Utils.findRequiredViewAsType(source, R.id.menu_item_price, "field 'mMenuItemPrice'", CustomTextView.class);
    target.mMenuItemDescription = Utils.findRequiredViewAsType(source, R.id.menu_item_description, "field 'mMenuItemDescription'", CustomTextView.class);
    target.mMenuItemLayout = Utils.findRequiredViewAsType(source, R.id.menu_item_layout, "field 'mMenuItemLayout'", LinearLayout.class);
    // Typed as plain View, so only its presence is required and no cast is checked.
    target.mMenuItemSelectedView = Utils.findRequiredView(source, R.id.menu_item_selected_view, "field 'mMenuItemSelectedView'");
    target.mItemPriceWithDiscount = Utils.findRequiredViewAsType(source, R.id.item_price_with_discount, "field 'mItemPriceWithDiscount'", CustomTextView.class);
    target.mItemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'mItemQuantity'", CustomTextView.class);
    target.mAddItemTv = Utils.findRequiredViewAsType(source, R.id.add_item_tv, "field 'mAddItemTv'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuItemRecycleViewAdapter.MenuItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so a second unbind call fails at the null check above
    // instead of running again.
    this.target = null;

    // Nulls every bound field so the holder keeps no references to the row's views.
    target.mSwipe = null;
    target.addItemFl = null;
    target.mMenuItemName = null;
    target.mMenuItemPrice = null;
    target.mMenuItemDescription = null;
    target.mMenuItemLayout = null;
    target.mMenuItemSelectedView = null;
    target.mItemPriceWithDiscount = null;
    target.mItemQuantity = null;
    target.mAddItemTv = null;
  }
}
