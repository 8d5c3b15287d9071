/*
 * Connects the login fragment's view fields to views in the given layout by id, and disconnects
 * them in unbind. The constructor must run after the layout is inflated, because every lookup is
 * required. unbind must run at most once per instance.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

public class UserLoginFragment_ViewBinding implements Unbinder {
  private UserLoginFragment target;

  @UiThread
  public UserLoginFragment_ViewBinding(UserLoginFragment target, View source) {
    this.target = target;

    target.mAuthButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'mAuthButton'", LoginButton.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_name_et, "field 'mNameEt'", EditText.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_email_et, "field 'mEmailEt'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_password_et, "field 'mPasswordEt'", EditText.class);
    target.mUserLoginBtn = Utils.findRequiredViewAsType(source, R.id.user_login_button, "field 'mUserLoginBtn'", CustomButton.class);
    target.mIHaveAccBtn = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_create_acc_tv, "field 'mIHaveAccBtn'", CustomTextView.class);
    target.byCreatingAccountTextView = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_by_creating_account, "field 'byCreatingAccountTextView'", CustomTextView.class);
    target.mOldWaySpace = Utils.findRequiredViewAsType(source, R.id.old_fashioned_way_space, "field 'mOldWaySpace'", LinearLayout.class);
    target.loginPageSv = Utils.findRequiredViewAsType(source, R.id.scrollViewLogin, "field 'loginPageSv'", ScrollView.class);
    target.mGuestUserTv = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_guest_user_tv, "field 'mGuestUserTv'", CustomTextView.class);
    target.forgotPasswordTv = Utils.findRequiredViewAsType(source, R.id.forgot_password_tv, "field 'forgotPasswordTv'", CustomTextView.class);
    target.customPasswordCheckingView = Utils.findRequiredViewAsType(source, R.id.custom_password_checking_view, "field 'customPasswordCheckingView'", CustomPasswordCheckingView.class);
    target.mTermPolicyBotomView = Utils.findRequiredViewAsType(source, R.id.terms_policy_bottom_view, "field 'mTermPolicyBotomView'", LinearLayout.class);
    // This view is fetched with findRequiredView and no class, so any view type is accepted, but
    // it must still be present.
    target.mViewOpacBackround = Utils.findRequiredView(source, R.id.view_opac_backround, "field 'mViewOpacBackround'");
    target.mTermsPolicyTv = Utils.findRequiredViewAsType(source, R.id.terms_policy_tv, "field 'mTermsPolicyTv'", CustomTextView.class);
    target.mAcceptRl = Utils.findRequiredViewAsType(source, R.id.accept_rl, "field 'mAcceptRl'", RelativeLayout.class);
    target.mWouldLikeBeNotifiedTv = Utils.findRequiredViewAsType(source, R.id.would_like_be_notified_tv, "field 'mWouldLikeBeNotifiedTv'", CustomTextView.class);
    target.mOptInCbx = Utils.findRequiredViewAsType(source, R.id.optIn_cbx, "field 'mOptInCbx'", CheckBox.class);
    target.mPasswordTil = Utils.findRequiredViewAsType(source, R.id.password_til, "field 'mPasswordTil'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAuthButton = null;
    target.mNameEt = null;
    target.mEmailEt = null;
    target.mPasswordEt = null;
    target.mUserLoginBtn = null;
    target.mIHaveAccBtn = null;
    target.byCreatingAccountTextView = null;
    target.mOldWaySpace = null;
    target.loginPageSv = null;
    target.mGuestUserTv = null;
    target.forgotPasswordTv = null;
    target.customPasswordCheckingView = null;
    target.mTermPolicyBotomView = null;
    target.mViewOpacBackround = null;
    target.mTermsPolicyTv = null;
    target.mAcceptRl = null;
    target.mWouldLikeBeNotifiedTv = null;
    target.mOptInCbx = null;
    target.mPasswordTil = null;
  }
}
