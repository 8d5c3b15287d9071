/*
 * Attaches the fragment's six view fields to views in an inflated layout and later detaches them.
 * The constructor looks up each id in source, cast to the field's type, and ButterKnife throws if
 * a view is missing or has the wrong type. unbind sets the fields to null.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

public class PickUpTimeFragment_ViewBinding implements Unbinder {
  private PickUpTimeFragment target;

  @UiThread
  public PickUpTimeFragment_ViewBinding(PickUpTimeFragment target, View source) {
    this.target = target;

    target.chooseTimeTv = Utils.findRequiredViewAsType(source, R.id.choose_time_tv, "field 'chooseTimeTv'", TextView.class);
    target.chooseTimeLl = Utils.findRequiredViewAsType(source, R.id.choose_asap_time_ll, "field 'chooseTimeLl'", LinearLayout.class);
    target.chooseAsapCv = Utils.findRequiredViewAsType(source, R.id.choose_asap_cv, "field 'chooseAsapCv'", CardView.class);
    target.pickUpTimeTitle = Utils.findRequiredViewAsType(source, R.id.pick_up_time_title, "field 'pickUpTimeTitle'", TextView.class);
    target.pickUpTimePicker = Utils.findRequiredViewAsType(source, R.id.pick_up_time_picker, "field 'pickUpTimePicker'", TimePicker.class);
    target.pickUpTimeSelectTv = Utils.findRequiredViewAsType(source, R.id.pick_up_time_select_tv, "field 'pickUpTimeSelectTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpTimeFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseTimeTv = null;
    target.chooseTimeLl = null;
    target.chooseAsapCv = null;
    target.pickUpTimeTitle = null;
    target.pickUpTimePicker = null;
    target.pickUpTimeSelectTv = null;
  }
}
