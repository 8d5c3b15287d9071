/*
 * Copies eleven views from an addons row into the matching fields of an AddonsViewHolder by
 * resource id, checking each one's type, and nulls those same fields again in unbind.
 */
package com.jalnetro.jalnetro.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class AddonsRecycleViewAdapter$AddonsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. It stays non-null from construction until the first unbind, and unbind
   * uses null here to detect a second call.
   */
  private AddonsRecycleViewAdapter.AddonsViewHolder target;

  @UiThread
  public AddonsRecycleViewAdapter$AddonsViewHolder_ViewBinding(
      AddonsRecycleViewAdapter.AddonsViewHolder target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts it to the given class. The quoted field
    // description is what ButterKnife puts in its exception when the view is missing or has the
    // wrong type, so a layout change that drops an id fails here at bind time.
    target.selectManyTitle = Utils.findRequiredViewAsType(source, R.id.addon_header_tv, "field 'selectManyTitle'", CustomTextView.class);
    target.selectOneAddonsRV = Utils.findRequiredViewAsType(source, R.id.select_one_addons_rv, "field 'selectOneAddonsRV'", RecyclerView.class);
    target.selectManyAddonsRV = Utils.findRequiredViewAsType(source, R.id.select_manny_addons_rv, "field 'selectManyAddonsRV'", RecyclerView.class);
    target.addonSelectOneTitleCv = Utils.findRequiredViewAsType(source, R.id.select_one_title_cv, "field 'addonSelectOneTitleCv'", CardView.class);
    // The id and class must match the layout; this field is filled with a ConstraintLayout.
    target.addonSelectManyTitleCv = Utils.findRequiredViewAsType(source, R.id.select_many_ll, "field 'addonSelectManyTitleCv'", ConstraintLayout.class);
    target.addonSelectOneTitleLl = Utils.findRequiredViewAsType(source, R.id.select_one_title_ll, "field 'addonSelectOneTitleLl'", ConstraintLayout.class);
    target.selectOneHeaderName = Utils.findRequiredViewAsType(source, R.id.select_one_name, "field 'selectOneHeaderName'", CustomTextView.class);
    target.selectOneChoosedAddon = Utils.findRequiredViewAsType(source, R.id.select_one_choosed_addon_name, "field 'selectOneChoosedAddon'", CustomTextView.class);
    target.dropdownStateImage = Utils.findRequiredViewAsType(source, R.id.state_dropdown_icon, "field 'dropdownStateImage'", ImageView.class);
    target.dropdownSelectManyStateImage = Utils.findRequiredViewAsType(source, R.id.state_sm_dropdown_icon, "field 'dropdownSelectManyStateImage'", ImageView.class);
    target.smNumberOfSelectedItems = Utils.findRequiredViewAsType(source, R.id.sm_number_of_items_count, "field 'smNumberOfSelectedItems'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and clearing the field before nulling the views means a second unbind
    // hits the exception rather than silently running again.
    AddonsRecycleViewAdapter.AddonsViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling every field lets the holder drop its references to the row's views once it is
    // unbound.
    target.selectManyTitle = null;
    target.selectOneAddonsRV = null;
    target.selectManyAddonsRV = null;
    target.addonSelectOneTitleCv = null;
    target.addonSelectManyTitleCv = null;
    target.addonSelectOneTitleLl = null;
    target.selectOneHeaderName = null;
    target.selectOneChoosedAddon = null;
    target.dropdownStateImage = null;
    target.dropdownSelectManyStateImage = null;
    target.smNumberOfSelectedItems = null;
  }
}
