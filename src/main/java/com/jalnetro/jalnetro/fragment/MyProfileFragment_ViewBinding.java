/*
 * Connects MyProfileFragment's view fields to the views of its inflated layout and disconnects
 * them again. The constructor looks up each id in the source view and assigns the result to the
 * matching field, failing with the field's description when a required view is missing or has the
 * wrong type. unbind sets every field and the stored target to null, so a second call throws.
 * MyProfileFragment keeps this object as its Unbinder and calls unbind in onDestroyView.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class MyProfileFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is set to null by unbind, and that null marks the
   * binding as already cleared.
   */
  private MyProfileFragment target;

  @UiThread
  public MyProfileFragment_ViewBinding(MyProfileFragment target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when the lookup fails.
    target.mMyProfileEmail = Utils.findRequiredViewAsType(source, R.id.my_profile_email, "field 'mMyProfileEmail'", CustomTextView.class);
    target.mMyProfileNameEt = Utils.findRequiredViewAsType(source, R.id.my_profile_name_et, "field 'mMyProfileNameEt'", EditText.class);
    target.mMyProfileAddressEt = Utils.findRequiredViewAsType(source, R.id.my_profile_address_et, "field 'mMyProfileAddressEt'", CustomTextView.class);
    target.mMyProfileAddressFloorEt = Utils.findRequiredViewAsType(source, R.id.my_profile_address_floor_et, "field 'mMyProfileAddressFloorEt'", EditText.class);
    target.mMyProfilePostcodeAutocomplete = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_autocomplete, "field 'mMyProfilePostcodeAutocomplete'", EditText.class);
    target.mMyProfilePostcodeLl = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_ll, "field 'mMyProfilePostcodeLl'", LinearLayout.class);
    // The separator is bound as a plain View, so no type check or cast is made.
    target.mPostcodeSeparator = Utils.findRequiredView(source, R.id.postcode_separator, "field 'mPostcodeSeparator'");
    target.mMyProfilePhoneEt = Utils.findRequiredViewAsType(source, R.id.my_profile_phone_et, "field 'mMyProfilePhoneEt'", EditText.class);
    target.mMyProfilePostcodeTv = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_tv, "field 'mMyProfilePostcodeTv'", CustomTextView.class);
    target.mDeleteProfileTv = Utils.findRequiredViewAsType(source, R.id.delete_profile_tv, "field 'mDeleteProfileTv'", CustomTextView.class);
    target.mChangePasswordTv = Utils.findRequiredViewAsType(source, R.id.change_password_tv, "field 'mChangePasswordTv'", CustomTextView.class);
    target.mMyProfileSaveBtn = Utils.findRequiredViewAsType(source, R.id.my_profile_save_btn, "field 'mMyProfileSaveBtn'", Button.class);
    target.mSmsSwitch = Utils.findRequiredViewAsType(source, R.id.sms_switch, "field 'mSmsSwitch'", SwitchCompat.class);
    target.mEmailSwitch = Utils.findRequiredViewAsType(source, R.id.email_switch, "field 'mEmailSwitch'", SwitchCompat.class);
    target.mPushSwitch = Utils.findRequiredViewAsType(source, R.id.push_switch, "field 'mPushSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileFragment target = this.target;
    // A repeated unbind fails fast instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the fragment's references to the destroyed view hierarchy.
    target.mMyProfileEmail = null;
    target.mMyProfileNameEt = null;
    target.mMyProfileAddressEt = null;
    target.mMyProfileAddressFloorEt = null;
    target.mMyProfilePostcodeAutocomplete = null;
    target.mMyProfilePostcodeLl = null;
    target.mPostcodeSeparator = null;
    target.mMyProfilePhoneEt = null;
    target.mMyProfilePostcodeTv = null;
    target.mDeleteProfileTv = null;
    target.mChangePasswordTv = null;
    target.mMyProfileSaveBtn = null;
    target.mSmsSwitch = null;
    target.mEmailSwitch = null;
    target.mPushSwitch = null;
  }
}
