/*
 * Runs one screen that both registers new accounts and signs in existing ones, either with email
 * and password or through Facebook. The flags isHaveAccountWasClicked and needToCheckExistingEmail
 * switch the screen between a register state and a sign-in state. In the register state the main
 * button validates input, asks the server whether the email exists, shows the terms popup, and
 * only then creates the user. In the sign-in state it calls loginV2 directly. A Facebook login
 * fetches the profile, sets mFacebookSignUp and reuses the same email check to choose external
 * login or external registration. Each request is an RxJava subscription run on the io scheduler
 * and observed on the main thread, and every successful response passes through
 * onUserLoginResponseReceived, which saves the profile and moves to the application's next
 * fragment.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.LoginUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment responsible for user login and registration,
 * by email and password or through Facebook.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener,FacebookCallback<LoginResult> {

    private static final String TAG = "UserLoginFragment";

    /**
     * Provider name sent in ExternalLoginRequestBean, for both external login and external
     * registration.
     */
    private static final String FACEBOOK_PROVIDER = "Facebook";

    /**
     * True in the register state, so the main button first asks the server whether the email is
     * taken. initHaveAccountViewState clears it. initRegisterViewState, onCreateView and a
     * successful login set it back to true.
     */
    private boolean needToCheckExistingEmail;
    /**
     * True means the sign-in state. Because it is a field of the fragment instance it outlives the
     * view, so onCreateView rebuilds the sign-in layout when it is set. It also hides the strength
     * panel and skips the strength check during validation.
     */
    private boolean isHaveAccountWasClicked;
    /**
     * Token string saved by onSuccess and reused by loginExternalUser and registerNewExternalUser;
     * it keeps its value until the next Facebook success overwrites it.
     */
    private String facebookToken;
    /**
     * Marks the current attempt as a Facebook one. checkExistingEmail uses it to pick external
     * login over the existing-email dialog, userAcceptedTermsPolicy uses it to pick the
     * registration call, and onUserLoginResponseReceived uses it to decide whether the email comes
     * from the field. The main button, onCreateView and a successful login clear it.
     */
    private boolean mFacebookSignUp = false;

    /**
     * Steps back one level at a time. An open terms popup is closed first. Otherwise, if the user
     * had switched to sign-in, the register state returns. Otherwise the fields are cleared and
     * the app goes back to the previous fragment with the overview screen requested.
     */
    @Override
    public void onBackButtonPressed() {
        // The opaque background is visible only while the terms popup is shown, so its visibility
        // serves as the popup-open flag.
        if (mViewOpacBackround.getVisibility() == View.VISIBLE) {
            hideTermsPolicyView();
        } else if (isUserPressedSignUp){
            isUserPressedSignUp = false;
            initRegisterViewState();
        } else {
            mEmailEt.setText("");
            mPasswordEt.setText("");
            // Shows the name field again, because the sign-in state hides it.
            mNameEt.setVisibility(View.VISIBLE);
            mNameEt.setText("");
            getApplication().setNeedShowOverviewScreen(true);
            getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
        }
    }

    /**
     * ButterKnife binds these views in onCreateView; they are only valid until onDestroyView
     * unbinds them.
     */
    @BindView(R.id.user_login_fragment_by_creating_account)
    CustomTextView byCreatingAccountTextView;

    /**
     * Its checked state is sent as optIn with either registration request, and it is unchecked
     * after a successful registration.
     */
    @BindView(R.id.optIn_cbx)
    CheckBox mOptInCbx;

    @BindView(R.id.user_login_fragment_guest_user_tv)
    CustomTextView mGuestUserTv;

    @BindView(R.id.user_login_fragment_create_acc_tv)
    CustomTextView mIHaveAccBtn;

    @BindView(R.id.user_login_fragment_email_et)
    EditText mEmailEt;

    @BindView(R.id.user_login_fragment_name_et)
    EditText mNameEt;

    @BindView(R.id.user_login_fragment_password_et)
    EditText mPasswordEt;

    @BindView(R.id.forgot_password_tv)
    CustomTextView forgotPasswordTv;

    @BindView(R.id.user_login_button)
    CustomButton mUserLoginBtn;

    @BindView(R.id.old_fashioned_way_space)
    LinearLayout mOldWaySpace;

    @BindView(R.id.scrollViewLogin)
    ScrollView loginPageSv;

    @BindView(R.id.authButton)
    LoginButton mAuthButton;

    /**
     * Strength checker: it drives the green tint while typing and blocks registration until
     * isPasswordReadyForUse returns true.
     */
    @BindView(R.id.custom_password_checking_view)
    CustomPasswordCheckingView customPasswordCheckingView;

    @BindView(R.id.password_til)
    TextInputLayout mPasswordTil;

    /**
     * Dims the screen behind the terms popup; onBackButtonPressed reads its visibility.
     */
    @BindView(R.id.view_opac_backround)
    View mViewOpacBackround;

    @BindView(R.id.accept_rl)
    RelativeLayout mAcceptRl;

    @BindView(R.id.terms_policy_bottom_view)
    LinearLayout mTermPolicyBotomView;

    @BindView(R.id.terms_policy_tv)
    CustomTextView mTermsPolicyTv;

    @BindView(R.id.would_like_be_notified_tv)
    CustomTextView mWouldLikeBeNotifiedTv;

    /**
     * Handle returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Copies of the entered or Facebook-supplied email and name, taken once input passes
     * validation or the profile arrives; only doUserLogin sends mName.
     */
    private String mEmail;
    private String mName;
    /**
     * Set when the user switches to sign-in through the link. It lets back return to the register
     * state and suppresses the green password tint.
     */
    private boolean isUserPressedSignUp;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments in the code here.
     */
    public static UserLoginFragment newInstance() {
        UserLoginFragment f = new UserLoginFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Order matters here: views must be bound before any of them is touched, and subscriptions
     * must exist before a state init or listener can start a request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        IWLogs.d(TAG, "onCreateView called");

        sendCrashliticLog("UserLoginFragment onCreateView called");

        // Each new view starts out expecting a registration with an email check. The sign-in
        // branch below clears this again when isHaveAccountWasClicked is still set.
        needToCheckExistingEmail = true;

        mFacebookSignUp = false;

        View rootView = inflater.inflate(R.layout.user_login_fragment_layout, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // A fresh container for every request subscription made while this view exists.
        subscriptions = new CompositeSubscription();

        // Setup view state depending on conditions
        if (isHaveAccountWasClicked) {
            initHaveAccountViewState();
        } else {
            initRegisterViewState();
        }

        // Stops Android from saving and restoring the name field's text with the view state, so
        // the state init methods alone decide its visibility and content.
        mNameEt.setSaveEnabled(false);

        mIHaveAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                haveAccountClicked();
            }
        });
        mUserLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before validation, which may focus a field and set an
                // error.
                closeKeyboard();
                loginButtonClicked();
            }
        });

        initPasswordCheckingLogic();

        initGuestUserOption();

        initForgotPassword();

        initByCreatingAccountTextView();

        initTermsPolicyViews();

        setupFonts();

        initFacebookButton();

        implementCustomizations();

        return rootView;
    }


    /**
     * Tints the main button with the background and text colors that AppCustomizationUtils derives
     * from the application's customization bean.
     */
    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();

        mUserLoginBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mUserLoginBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));

    }

    /**
     * Focus shows the strength panel only in the register state, and scrolls to the bottom so the
     * panel is in view. The text watcher re-checks strength and updates the tint after every edit.
     */
    private void initPasswordCheckingLogic() {

        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus callbacks can arrive while the fragment is not attached; nothing is
                // changed then.
                if(isAdded()) {
                    if (hasFocus && !isHaveAccountWasClicked) {
                        loginPageSv.smoothScrollTo(0, loginPageSv.getBottom());
                        customPasswordCheckingView.setVisibility(View.VISIBLE);
                    } else {
                        customPasswordCheckingView.setVisibility(View.GONE);
                    }
                }

            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove old errors
                mPasswordEt.getBackground().clearColorFilter();

                if (customPasswordCheckingView != null) {
                    // Re-evaluates strength on every edit, passing false where the submit path in
                    // isUserInputAllData passes true.
                    customPasswordCheckingView.checkPassword(s.toString(), false);

                    // User can press on sign in button only if password is strong , but if user press on signup button without password, green line should not be displayed
                    if (customPasswordCheckingView.isPasswordReadyForUse() && !isUserPressedSignUp) {
                        // The green tint appears only for a strong password when the user has not
                        // switched to sign-in.
                        mPasswordEt.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.iwaiter_green), PorterDuff.Mode.SRC_IN);
                    } else {
                        mPasswordEt.getBackground().clearColorFilter();
                    }
                }
            }
        });
    }

    /**
     * The Accept button records the opt-in choice for analytics and then runs the registration the
     * popup was guarding.
     */
    private void initTermsPolicyViews() {
        mAcceptRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixpanelHelper.getInstance(getContext()).trackGDPRPopUpEvent(mOptInCbx.isChecked());
                userAcceptedTermsPolicy();
            }
        });
        // init Terms of use and Privacy policy textview
        initTermsPolicyLinks();

        initWouldLikeText();
    }

    /**
     * Bolds the unsubscribe sentence wherever it appears inside the notification prompt.
     */
    private void initWouldLikeText() {
        mWouldLikeBeNotifiedTv.setText(
                makeSectionOfTextBold(
                        getString(R.string.would_like_to_be_notified),
                        getString(R.string.you_can_unsubscribe)
                )
        );
    }

    /**
     * Fills the popup text with both link labels, then uses each label, compiled as a regex, to
     * turn its occurrences into a link.
     */
    private void initTermsPolicyLinks() {

        String termsOfUse = getString(R.string.terms_of_use);
        String privacyPolicy = getString(R.string.privacy_policy);

        mTermsPolicyTv.setText(getString(R.string.user_login_read_terms_policy, termsOfUse, privacyPolicy));
        Linkify.addLinks(mTermsPolicyTv, Pattern.compile(termsOfUse), "https://vendor.example/terms-and-conditions/#terms-and-conditions");
        Linkify.addLinks(mTermsPolicyTv, Pattern.compile(privacyPolicy), "https://vendor.example/terms-and-conditions/#privacy-policy");

    }

    /**
     * Searches case-insensitively and bolds only the first match of each item. For example, text
     * "Get news. You can unsubscribe" and item "you can" give start 10 and end 17, so characters
     * 10 to 16 become bold. Items that are empty or whitespace-only are skipped.
     */
    private SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (String textItem : textToBold) {
            if(textItem.length() <= 0 || textItem.trim().equals("")) {
                continue;
            }
            String testText = text.toLowerCase(Locale.US);
            String testTextToBold = textItem.toLowerCase(Locale.US);

            int startingIndex = testText.indexOf(testTextToBold);
            int endingIndex = startingIndex + testTextToBold.length();

            // indexOf returns -1 when the item is not found; those items are skipped instead of
            // passing a negative range to setSpan.
            if (startingIndex < 0 || endingIndex < 0) {
                continue;
            }

            builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
        }
        return builder;
    }

    /**
     * Closes the popup, then registers through Facebook or through email. The email path reads the
     * current field values, not mEmail or mName.
     */
    private void userAcceptedTermsPolicy() {
        hideTermsPolicyView();
        if (mFacebookSignUp) {
            registerNewExternalUser();
        } else {
            registerNewUser(mNameEt.getText().toString(), mEmailEt.getText().toString(), mPasswordEt.getText().toString());
        }
    }

    /**
     * Slides the popup away and removes the dim layer, which also clears the back button's
     * popup-open signal.
     */
    private void hideTermsPolicyView() {
        slideDown(mTermPolicyBotomView);
        mViewOpacBackround.setVisibility(View.GONE);
    }

    private void showTermsPolicyView() {
        slideUp(mTermPolicyBotomView);
        mViewOpacBackround.setVisibility(View.VISIBLE);
    }

    private void slideUp(View view) {
        // The view has to be visible before the animation starts, or nothing would be drawn.
        view.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        view.startAnimation(slideUp);
    }

    private void slideDown(View view) {
        // Here the view is marked GONE immediately after the slide-down animation starts.
        Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_500);
        view.startAnimation(slideDown);
        view.setVisibility(View.GONE);
    }

    // depending on which state was active, execute either log in or register logic
    private void loginButtonClicked() {
        // Nothing happens until validation passes. Then the email check comes first, sign-in
        // second and the popup last.
        if (isUserInputAllData()) {
            mEmail = mEmailEt.getText().toString();
            mName = mNameEt.getText().toString();
            // The link is visible only in the register state, so visible means "New user".
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type",
                    mIHaveAccBtn.getVisibility() == View.VISIBLE ? "New user" : "Existing user");

            // Clears any earlier Facebook attempt, so checkExistingEmail treats a taken email as
            // an email signup and shows the dialog instead of logging in externally.
            mFacebookSignUp = false;

            if (needToCheckExistingEmail ) {
                checkExistingEmail(mEmail);
            } else if (isHaveAccountWasClicked) {
                doUserLoginV2(mEmail, mPasswordEt.getText().toString());
            } else {
                showTermsPolicyView();
            }
        }
    }

    /**
     * Stops at the first failing check: name (only while it is shown), then email format, then
     * strength in the register state, then a non-empty password. For example, in the sign-in state
     * with the name hidden, a valid email and an empty password, the last branch tints the field
     * red and the method returns false.
     */
    private boolean isUserInputAllData() {

        boolean isInputedAllData = false;

        if (mNameEt.getText().length() < 1 && mNameEt.getVisibility() != View.GONE) {
            mNameEt.setError(getString(R.string.new_order_fragment_enter_name));
            mNameEt.requestFocus();

        } else if(!Util.isValidEmail(mEmailEt.getText())) {
            mEmailEt.setError(getString(R.string.delivery_address_missing_email));
            mEmailEt.requestFocus();

        } else if (!isHaveAccountWasClicked && !customPasswordCheckingView.isPasswordReadyForUse()) {
            // If user is trying to register and password is weak(this will also trigger when pass. field is EMPTY)
            customPasswordCheckingView.checkPassword(mPasswordEt.getText().toString(), true);
            passwordFieldError();

        } else {
            // In the sign-in state strength is not checked; the password only has to be non-empty.
            if (mPasswordEt.getText().length() < 1) {
                passwordFieldError();
            } else {
                isInputedAllData = true;
            }
        }

        return isInputedAllData;
    }

    /**
     * Tints the password field red and focuses it; the text watcher clears the tint on the next
     * edit.
     */
    private void passwordFieldError() {
        mPasswordEt.requestFocus();
        mPasswordEt.getBackground().setColorFilter(getContext().getResources().getColor(R.color.iwaiter_closed_red), PorterDuff.Mode.SRC_IN);
    }

    private void initFacebookButton() {
        // Asks Facebook for the profile and email permissions; the email is required later by
        // onFacebookProfileObtained.
        mAuthButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Routing the login through this fragment delivers the result to onActivityResult here,
        // which passes it on to the activity's callback manager.
        mAuthButton.setFragment(this);

        // This fragment receives onSuccess, onCancel and onError through the activity's shared
        // callback manager.
        mAuthButton.registerCallback(getMainActivity().getCallbackManager(), this);
    }


    /**
     * The guest link is shown only when the next destination is the new order or contact
     * information screen, and it opens contact information as a guest.
     */
    private void initGuestUserOption() {
        if (getApplication().getNextFragmentId() == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT ||
                getApplication().getNextFragmentId() == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT) {
            mGuestUserTv.setVisibility(View.VISIBLE);
        } else{
            mGuestUserTv.setVisibility(View.GONE);
        }
        mGuestUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactInfoFragment();
            }
        });
    }

    /**
     * Switches to the sign-in state. It is also called from the existing-email dialog, so the
     * typed email stays in place.
     */
    private void haveAccountClicked() {
        isHaveAccountWasClicked = true;
        isUserPressedSignUp = true;
        initHaveAccountViewState();

        // Posted to the email field's queue so the keyboard and focus are handled after the state
        // change above has been applied.
        mEmailEt.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInputFromWindow(mEmailEt.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
                mEmailEt.requestFocus();
            }
        });
    }

    private void initHaveAccountViewState() {
        // Sign-in goes straight to loginV2, so the email-existence check is turned off.
        needToCheckExistingEmail = false;
        isHaveAccountWasClicked = true;

        // Hiding and clearing the name is posted, so it runs once the scroll view is attached and
        // after this method's other changes; clearing it keeps a hidden name out of any later
        // request.
        loginPageSv.post(new Runnable() {
            @Override
            public void run() {
                mNameEt.setVisibility(View.GONE);
                mNameEt.setText("");
            }
        });
        forgotPasswordTv.setVisibility(View.VISIBLE);
        mUserLoginBtn.setText(getString(R.string.user_login_sign_in));
        mIHaveAccBtn.setVisibility(View.GONE);
        mOldWaySpace.setVisibility(View.VISIBLE);
    }

    /**
     * Setup view for registering a new user
     */
    private void initRegisterViewState() {
        // Turns the email-existence check back on, so the main button registers instead of signing
        // in.
        needToCheckExistingEmail = true;
        isHaveAccountWasClicked = false;

        loginPageSv.post(new Runnable() {
            @Override
            public void run() {
                mNameEt.setVisibility(View.VISIBLE);
                mNameEt.setText("");
            }
        });
        forgotPasswordTv.setVisibility(View.GONE);
        mUserLoginBtn.setText(getString(R.string.user_login_create_new_user_button));
        mIHaveAccBtn.setVisibility(View.VISIBLE);
        mOldWaySpace.setVisibility(View.GONE);

    }

    /**
     * Shared by the email and Facebook flows. If the email is not registered, the terms popup
     * opens and mFacebookSignUp later picks the registration call. If it is registered, a Facebook
     * attempt logs in externally and an email attempt gets a dialog offering sign-in.
     */
    private void checkExistingEmail(String email) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // The family_id string resource is sent together with the email.
        Subscription mLoginSubscription = NetworkService.getInstance(getContext())
                .isEmailExist(getString(R.string.family_id), email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlreadyRegisteredBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The response can arrive after the fragment is detached, so the activity
                        // is touched only while the fragment is added.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Passes the exception message to the inherited error handler.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(AlreadyRegisteredBean alreadyRegisteredBean) {
                        // The progress bar is hidden inside each branch. The external login branch
                        // shows it again for its own request.
                        if(!alreadyRegisteredBean.getAlreadyRegistered()) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                                showTermsPolicyView();
                            }
                        } else if(mFacebookSignUp){
                            loginExternalUser();
                        } else {
                            showExistingEmailDialog();
                        }

                    }


                });

        subscriptions.add(mLoginSubscription);
    }

    /**
     * Logs in with the saved Facebook token. family_id must parse as a long, or Long.parseLong
     * throws NumberFormatException before any request is made.
     */
    private void loginExternalUser() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        ExternalLoginRequestBean externalLoginRequestBean = new ExternalLoginRequestBean(facebookToken, FACEBOOK_PROVIDER, Long.parseLong(getString(R.string.family_id)));

        Subscription mLoginSubscription = NetworkService.getInstance(getContext())
                .externalLogin(externalLoginRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                        // A failed server login also ends the Facebook SDK session, so the next
                        // tap starts a fresh Facebook login.
                        callFacebookLogout();
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        MixpanelHelper.getInstance(getContext()).logLoginEvent(true);
                        onUserLoginResponseReceived(userInfoBean);
                    }


                });

        subscriptions.add(mLoginSubscription);
    }

    /**
     * Builds the same request as loginExternalUser but adds the opt-in choice and calls the create
     * endpoint. It is reached only after the user accepts the terms popup.
     */
    private void registerNewExternalUser() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        ExternalLoginRequestBean externalLoginRequestBean = new ExternalLoginRequestBean(facebookToken, FACEBOOK_PROVIDER, Long.parseLong(getString(R.string.family_id)));
        externalLoginRequestBean.setOptIn(mOptInCbx.isChecked());

        Subscription mLoginSubscription = NetworkService.getInstance(getContext())
                .externalCreateUser(externalLoginRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                        callFacebookLogout();
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }

                        // Unchecks opt-in after a successful registration so the choice does not
                        // carry over into a later one.
                        mOptInCbx.setChecked(false);

                        MixpanelHelper.getInstance(getContext()).logCreateProfileEvent(true);
                        onUserLoginResponseReceived(userInfoBean);
                    }

                });

        subscriptions.add(mLoginSubscription);
    }

    /**
     * Registers with the field values read in userAcceptedTermsPolicy, adding the name and the
     * opt-in flag to the request.
     */
    private void registerNewUser(String name, String email, String pass) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        LoginV2RequestBean loginV2RequestBean = new LoginV2RequestBean(email, pass, Long.parseLong(getString(R.string.family_id)));
        loginV2RequestBean.setName(name);
        loginV2RequestBean.setOptIn(mOptInCbx.isChecked());

        Subscription mRegisterSubscription = NetworkService.getInstance(getContext())
                .createUser(loginV2RequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }

                        mOptInCbx.setChecked(false);

                        MixpanelHelper.getInstance(getContext()).logCreateProfileEvent(false);
                        onUserLoginResponseReceived(userInfoBean);
                    }


                });
        subscriptions.add(mRegisterSubscription);
    }


    /**
     * Signs in an existing account. Any failure shows the fixed sign-in error text instead of the
     * server's message.
     */
    private void doUserLoginV2(String email, String pass){
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        Subscription mLoginSubscription = NetworkService.getInstance(getContext())
                .loginV2(email, pass, Long.parseLong(getString(R.string.family_id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(getString(R.string.user_login_sign_in_error_dialog_content));
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        MixpanelHelper.getInstance(getContext()).logLoginEvent(false);
                        onUserLoginResponseReceived(userInfoBean);
                    }

                });
        subscriptions.add(mLoginSubscription);
    }

    /**
     * The sign-in button switches to the sign-in state with the email still filled in; the cancel
     * button only closes the dialog.
     */
    private void showExistingEmailDialog() {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        Util.showWarningDialog(getString(R.string.exist_email_title), getString(R.string.exist_email_body), getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        haveAccountClicked();
                    }
                }, getString(R.string.user_login_sign_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.credit_card_remove_cancel),
                AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean()));
    }

    private void initForgotPassword() {
        // Adds the underline flag to the existing paint flags without removing the others.
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(getContext()).logEvent("Recover password", null);

                MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password");

                // Logs the recovery event to both analytics helpers before leaving for the
                // password recovery screen.
                getMainActivity().selectFragment(FragmentOptions.ID_RECOVERY_PASSWORD);

            }
        });
    }

    private void showContactInfoFragment(){
        // Marks the order as a guest order; goToTheNextFragment clears this flag after a real
        // login.
        getApplication().setGuestWantsMakeOrder(true);

        getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
    }

    private void setupFonts() {
        // Applies one regular typeface to all three input fields.
        Typeface robotoRegularTypeface = IWaiterFonts.get(getContext()).getRobotoRegular();
        mNameEt.setTypeface(robotoRegularTypeface);
        mEmailEt.setTypeface(robotoRegularTypeface);
        mPasswordEt.setTypeface(robotoRegularTypeface);
    }
    @Override
    public void onSuccess(LoginResult loginResult) {
        IWLogs.i(TAG, "Facebook login success");

        // Saved before the profile request, because both external calls read the token later.
        facebookToken = loginResult.getAccessToken().getToken();

        // request the user profile fields from the Graph API
        getFacebookUser(loginResult.getAccessToken());
    }

    private void getFacebookUser(AccessToken access_token) {

        // Requests the listed profile fields asynchronously. The callback hands the JSON to
        // onFacebookProfileObtained and then logs a Facebook login event whatever the outcome.
        GraphRequest request = GraphRequest.newMeRequest(
                access_token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        onFacebookProfileObtained(object);
                        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type",
                                "Facebook login");
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * An email is required. The name comes from the activity preferences key "name", or from the
     * profile when that key is missing, because the default "null" string is treated as missing.
     * For example, with no stored name and the profile Ann and Lee, mName becomes "Ann Lee". Any
     * JSON failure, such as a missing name field, logs out of Facebook.
     */
    private void onFacebookProfileObtained(JSONObject object) {
        try {
            if (object != null) {

                if (object.has("email") && !TextUtils.isEmpty(object.getString("email"))) {
                    String email = object.getString("email");

                    mEmail = email;

                    String fbFirstName = object.getString("first_name");
                    String fbLastName = object.getString("last_name");

                    mEmail = email;
                    String preferncesName = getActivity().getPreferences(Context.MODE_PRIVATE).getString("name", "null");
                    if (preferncesName.equals("null")) {
                        mName = fbFirstName + " " + fbLastName;
                    } else {
                        mName = preferncesName;
                    }
                    // Set before the shared email check, which then branches into external login
                    // or external registration.
                    mFacebookSignUp = true;
                    checkExistingEmail(email);
                } else {
                    // Without an email the account cannot be matched, so the Facebook session is
                    // ended and a dialog explains this.
                    callFacebookLogout();
                    Util.showDialog(getString(R.string.user_login_sign_in_error_dialog_title), getString(R.string.user_login_facebook_no_email),
                            getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                }

            } else {
                callFacebookLogout();
                IWLogs.e(TAG, "Could not obtain facebook user profile");
            }
        } catch (Exception e) {
            callFacebookLogout();
            IWLogs.e(TAG, "Could not obtain facebook user profile");
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        // A canceled Facebook login only logs; the screen stays as it was.
        IWLogs.w(TAG, "Facebook login canceled");
    }

    @Override
    public void onError(FacebookException e) {
        IWLogs.w(TAG, "Facebook login failed");
        e.printStackTrace();
    }

    /**
     * Same label-to-link Linkify approach as the terms popup. Setting LinkMovementMethod makes the
     * links respond to taps.
     */
    private void initByCreatingAccountTextView() {
        String termsAndConditions = getString(R.string.user_login_terms_and_conditions);
        String privacyPolicy = getString(R.string.user_login_privacy_policy);

        byCreatingAccountTextView.setText(getString(R.string.user_login_by_creating_account, termsAndConditions, privacyPolicy));
        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(termsAndConditions), "https://vendor.example/terms-and-conditions/#terms-and-conditions");
        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(privacyPolicy), "https://vendor.example/terms-and-conditions/#privacy-policy");
        byCreatingAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a LoginUserBean from the email, the password and its MD5 hex, and mName, and adds the
     * Facebook names only when they are non-null. Any error shows the generic login error dialog.
     */
    private void doUserLogin(String email, String password, String fbFirstName, String fbLastName) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        LoginUserBean loginUserBean = new LoginUserBean(email, getMD5(password), password, mName, Integer.parseInt(getString(R.string.family_id)));

        if(fbFirstName != null) {
            loginUserBean.setFbFirstName(fbFirstName);
        }

        if(fbLastName != null) {
            loginUserBean.setFbLastName(fbLastName);
        }

        Subscription mLoginSubscription = NetworkService.getInstance(getContext())
                .loginUser(loginUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        showLoginErrorDialog();
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onUserLoginResponseReceived(userInfoBean);
                    }


                });
        subscriptions.add(mLoginSubscription);
    }

    /**
     * Hex-encodes the MD5 digest. Each byte is masked with 0xFF to drop sign extension and padded
     * to two digits: byte -1 gives "ff", byte 10 gives "a", which becomes "0a". A 16-byte digest
     * gives 32 characters. If MD5 is unavailable the result is an empty string.
     */
    private static String getMD5(String s) {
        String digest = "";
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    // Handle user information and go to the next screen
    private void onUserLoginResponseReceived(UserInfoBean userInfoBean) {


        // A response counts as success only when the bean is non-null and carries a non-empty
        // token; anything else shows the error dialog.
        if(userInfoBean != null && !userInfoBean.getToken().isEmpty()) {

            // Email flows store the typed email in the profile; Facebook flows keep the email from
            // the response.
            if (!mFacebookSignUp) {
                userInfoBean.setEmail(mEmailEt.getText().toString());
            }
            ProfileUtils.saveUserByUserLogin2Response(getActivity(), userInfoBean, mFacebookSignUp, true);

            // go to the next screen
            needToCheckExistingEmail = true;
            // Resetting the flags makes the next showing start in the register state with a new
            // email check and no Facebook attempt.
            isHaveAccountWasClicked = false;
            mFacebookSignUp = false;

            goToTheNextFragment();
        } else {

            showLoginErrorDialog();
        }
    }

    /**
     * Generic failure dialog with a single OK button.
     */
    private void showLoginErrorDialog() {
        // Login unsuccessful, show ok dialog
        Util.showDialog(getString(R.string.user_login_sign_in_error_dialog_title), getString(R.string.user_login_sign_in_error_dialog_content),
                getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    // go to the next screen
    private void goToTheNextFragment() {
        // Reset login fields
        mEmailEt.setText("");
        // Clears the credentials and the guest flag, then opens whichever fragment the application
        // has recorded as next.
        mPasswordEt.setText("");

        getApplication().setGuestWantsMakeOrder(false);

        getMainActivity().selectFragment(getApplication().getNextFragmentId());
    }

    /**
     * Ends the Facebook SDK session after any failed or incomplete Facebook flow.
     */
    public void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        IWLogs.e(TAG, "onResume() was called!");

        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses.
        closeKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to the shared callback manager, which turns a Facebook login
        // result into onSuccess, onCancel or onError.
        getMainActivity().getCallbackManager().onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("UserLoginFragment onDestroyView called");
        // Releases the ButterKnife bindings made in onCreateView, once per view.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
