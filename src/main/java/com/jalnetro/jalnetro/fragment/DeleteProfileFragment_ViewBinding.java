/*
 * Copies eight views from an inflated layout into fields of a DeleteProfileFragment, and clears
 * them again on unbind. The constructor must run before the fragment reads those fields. unbind
 * must be called at most once after the constructor, and afterwards the fields are null.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

public class DeleteProfileFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind. A null value marks the bindings as already cleared.
   */
  private DeleteProfileFragment target;

  @UiThread
  public DeleteProfileFragment_ViewBinding(DeleteProfileFragment target, View source) {
    this.target = target;

    // Each lookup passes a description naming the target field, which appears in the exception
    // raised when the id is missing from the layout or the view has an unexpected type.
    target.mDeletePasswordSent = Utils.findRequiredViewAsType(source, R.id.delete_password_sent, "field 'mDeletePasswordSent'", CustomTextView.class);
    target.mPleaseEnterTv = Utils.findRequiredViewAsType(source, R.id.please_enter_tv, "field 'mPleaseEnterTv'", CustomTextView.class);
    target.mDeletePasswordEt = Utils.findRequiredViewAsType(source, R.id.delete_password_et, "field 'mDeletePasswordEt'", EditText.class);
    target.mForgotPasswordTv = Utils.findRequiredViewAsType(source, R.id.forgot_password_tv, "field 'mForgotPasswordTv'", CustomTextView.class);
    target.mDeleteAccountInfoTv = Utils.findRequiredViewAsType(source, R.id.delete_account_info_tv, "field 'mDeleteAccountInfoTv'", CustomTextView.class);
    target.mDeleteContinueBtn = Utils.findRequiredViewAsType(source, R.id.delete_continue, "field 'mDeleteContinueBtn'", CustomButton.class);
    target.mLoggedInFacebookTv = Utils.findRequiredViewAsType(source, R.id.logged_in_facebook_tv, "field 'mLoggedInFacebookTv'", CustomTextView.class);
    target.mDeleteProfileTil = Utils.findRequiredViewAsType(source, R.id.delete_profile_til, "field 'mDeleteProfileTil'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteProfileFragment target = this.target;
    // A second unbind call fails here instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so that even this call leaves the
    // binding in its cleared state.
    this.target = null;

    target.mDeletePasswordSent = null;
    target.mPleaseEnterTv = null;
    target.mDeletePasswordEt = null;
    target.mForgotPasswordTv = null;
    target.mDeleteAccountInfoTv = null;
    target.mDeleteContinueBtn = null;
    target.mLoggedInFacebookTv = null;
    target.mDeleteProfileTil = null;
  }
}
