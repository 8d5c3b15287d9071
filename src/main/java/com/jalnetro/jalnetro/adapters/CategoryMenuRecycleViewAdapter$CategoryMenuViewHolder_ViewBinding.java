/*
 * Copies seven views from a menu category row into the matching fields of a CategoryMenuViewHolder
 * by resource id, checking each one's type, and nulls them again in unbind.
 */
package com.jalnetro.jalnetro.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class CategoryMenuRecycleViewAdapter$CategoryMenuViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. It is non-null until the first unbind, which uses null here to detect
   * a repeated call.
   */
  private CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target;

  @UiThread
  public CategoryMenuRecycleViewAdapter$CategoryMenuViewHolder_ViewBinding(
      CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws, with the quoted field description in its message, if the id is
    // absent under source or the view is not of the given class.
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name_title, "field 'categoryName'", CustomTextView.class);
    target.dropdownState = Utils.findRequiredViewAsType(source, R.id.state_dropdown_icon, "field 'dropdownState'", ImageView.class);
    target.menuItemsRecycleView = Utils.findRequiredViewAsType(source, R.id.menu_item_rv, "field 'menuItemsRecycleView'", RecyclerView.class);
    target.mDiscountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'mDiscountTv'", CustomTextView.class);
    target.mCategoryDiscount = Utils.findRequiredViewAsType(source, R.id.category_discount, "field 'mCategoryDiscount'", LinearLayout.class);
    target.mItemsCountTv = Utils.findRequiredViewAsType(source, R.id.items_count_tv, "field 'mItemsCountTv'", CustomTextView.class);
    target.mCategoryNameLl = Utils.findRequiredViewAsType(source, R.id.category_name_ll, "field 'mCategoryNameLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this field before nulling the views makes any later unbind throw instead of running
    // twice.
    CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling the fields lets the holder drop its references to the row's views after unbinding.
    target.categoryName = null;
    target.dropdownState = null;
    target.menuItemsRecycleView = null;
    target.mDiscountTv = null;
    target.mCategoryDiscount = null;
    target.mItemsCountTv = null;
    target.mCategoryNameLl = null;
  }
}
