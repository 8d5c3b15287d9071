/*
 * Binds the three views of a SelectManyAddonsViewHolder for ButterKnife. The constructor looks up
 * the title, the price and the switch by id in the row view and assigns them to the holder's
 * fields, and unbind clears them again. Each Utils.findRequiredViewAsType call fails if the id is
 * missing or the view has another type. Its error message names the field.
 */
package com.jalnetro.jalnetro.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class SelectManyAddonsAdapter$SelectManyAddonsViewHolder_ViewBinding implements Unbinder {
  private SelectManyAddonsAdapter.SelectManyAddonsViewHolder target;

  @UiThread
  public SelectManyAddonsAdapter$SelectManyAddonsViewHolder_ViewBinding(SelectManyAddonsAdapter.SelectManyAddonsViewHolder target,
      View source) {
    this.target = target;

    target.addonSelectManyTitle = Utils.findRequiredViewAsType(source, R.id.addon_name_title_tv, "field 'addonSelectManyTitle'", CustomTextView.class);
    target.addonSelectManyPrice = Utils.findRequiredViewAsType(source, R.id.addon_name_price_tv, "field 'addonSelectManyPrice'", CustomTextView.class);
    target.addonSelectManySwitch = Utils.findRequiredViewAsType(source, R.id.addon_name_switch, "field 'addonSelectManySwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectManyAddonsAdapter.SelectManyAddonsViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addonSelectManyTitle = null;
    target.addonSelectManyPrice = null;
    target.addonSelectManySwitch = null;
  }
}
