/*
 * Lets the user delete their account after confirming with a password. The continue button first
 * checks that the password field is not empty, then sends the password to the account-deletion
 * call. On success it logs analytics events, shows a snackbar with the profile email, clears local
 * profile, Facebook login, settings and application data, and opens the login screen. Tapping the
 * underlined logged-in-with-Facebook text instead requests a deletion password and then shows a
 * notice that it was sent to the profile email. Each request shows the progress bar and hides it
 * on any response. Failures and error results go to checkApiCallError.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.RequestAccountDeletionPassResponseBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeleteProfileFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "Delete Profile";

    public static DeleteProfileFragment newInstance() {
        DeleteProfileFragment fragment = new DeleteProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bound views are set by ButterKnife in onCreateView and released in onDestroyView, so
     * they are valid only between those calls.
     */
    @BindView(R.id.logged_in_facebook_tv)
    CustomTextView mLoggedInFacebookTv;
    @BindView(R.id.forgot_password_tv)
    CustomTextView mForgotPasswordTv;
    @BindView(R.id.delete_continue)
    CustomButton mDeleteContinueBtn;
    @BindView(R.id.delete_profile_til)
    TextInputLayout mDeleteProfileTil;
    @BindView(R.id.delete_password_et)
    EditText mDeletePasswordEt;
    @BindView(R.id.please_enter_tv)
    CustomTextView mPleaseEnterTv;
    @BindView(R.id.delete_password_sent)
    CustomTextView mDeletePasswordSent;
    @BindView(R.id.delete_account_info_tv)
    CustomTextView mDeleteAccountInfoTv;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Delete profile");
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");

        // Created before any click handler can run, because both network requests add their
        // subscriptions to it.
        subscriptions = new CompositeSubscription();
        View rootView = inflater.inflate(R.layout.fragment_delete_profile, container, false);
        // Binding must come before initViews, because every init step uses the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        initLoggedInFacebook();
        initForgetPassword();
        initContinueButton();
        implementCustomizations();
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN tints the existing background drawable with the customization color and keeps its
        // shape, rather than replacing the drawable.
        mDeleteContinueBtn.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean), PorterDuff.Mode.SRC_IN);
        mDeleteContinueBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    private void initContinueButton() {
        mDeleteContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops here with an inline error, and no request is sent.
                if (checkPasswordField()) {
                    if (isAdded()) {
                        getMainActivity().showProgressBar();
                    }
                    closeKeyboard();

                    String password = mDeletePasswordEt.getText().toString();
                    subscriptions.add(NetworkService.getInstance(getContext())
                            .deleteAccount(password)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<RequestAccountDeletionPassResponseBean>() {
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
                                public void onNext(RequestAccountDeletionPassResponseBean responseBody) {
                                    // The progress bar is hidden before the result is checked, so
                                    // both outcomes leave it hidden.
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                    }

                                    if (responseBody.getResult()) {
                                        profileWasDeleted();
                                    } else {
                                        // A false result is a server-side refusal, so the error
                                        // string from the body goes to checkApiCallError.
                                        checkApiCallError(responseBody.getError());
                                    }
                                }
                            }));
                }
            }
        });
    }

    private void profileWasDeleted() {
        // The sent notice and password field are cleared, and the email is read for the snackbar
        // before deleteUserData runs ProfileUtils.deleteUserData. Navigation to login comes last.
        sendDeleteProfileEvent();
        mDeletePasswordSent.setVisibility(View.GONE);
        mDeletePasswordEt.setText("");

        String userEmail = ProfileUtils.getProfileEmail(getContext());
        final String infoMessage = getString(R.string.profile_was_deleted, userEmail);
        showSnackBarMessage(infoMessage, 5000);

        deleteUserData();
        goToLoginScreen();
    }

    private void sendDeleteProfileEvent() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Delete profile", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Delete profile");
    }

    /**
     * Used only by the back button. It does nothing when the fragment is detached.
     */
    private void goToMyProfileScreen() {
        if (isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_MY_PROFILE);
        }
    }

    private void goToLoginScreen() {
        if (isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_USER_LOGIN_FRAGMENT);
        }
    }

    /**
     * TextUtils.isEmpty is true for null or zero-length text, so a password made only of spaces
     * passes. A valid entry also clears any earlier error shown on the layout.
     */
    private boolean checkPasswordField() {
        boolean result = true;
        if(TextUtils.isEmpty(mDeletePasswordEt.getText())){
            mDeleteProfileTil.setError(getString(R.string.please_enter_password_error));
            mDeletePasswordEt.requestFocus();
            result = false;
        } else {
            mDeleteProfileTil.setError(null);
        }
        return result;
    }

    private void initForgetPassword() {
        // The OR adds the underline flag while keeping the view's existing paint flags. The same
        // applies to the Facebook link below.
        mForgotPasswordTv.setPaintFlags(mForgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mForgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    AnalyticsHelper.getInstance(getContext()).logEvent("Recover password", null);
                    MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password");
                    getMainActivity().selectFragment(FragmentOptions.ID_RECOVERY_PASSWORD);
                }
            }
        });
    }

    private void initLoggedInFacebook() {
        mLoggedInFacebookTv.setPaintFlags(mLoggedInFacebookTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mLoggedInFacebookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeletionPassword();
            }
        });
    }

    /**
     * Needs no password input. A true result shows the temporary-password notice, and a false one
     * reports the server error.
     */
    private void requestDeletionPassword() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        closeKeyboard();
        subscriptions.add(NetworkService.getInstance(getContext())
                .requestDeletionPassword()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestAccountDeletionPassResponseBean>() {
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
                    public void onNext(RequestAccountDeletionPassResponseBean response) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        if (response.getResult()) {
                            initInfoMessage();
                        } else {
                            checkApiCallError(response.getError());
                        }
                    }
                }));
    }

    /**
     * The message is formatted with the stored profile email. profileWasDeleted hides it again.
     */
    private void initInfoMessage() {
        String userEmail = ProfileUtils.getProfileEmail(getContext());
        final String infoMessage = getString(R.string.temporary_password_was_sent, userEmail);
        mDeletePasswordSent.setVisibility(View.VISIBLE);
        mDeletePasswordSent.setText(infoMessage);
    }

    @Override
    public void onBackButtonPressed() {
        goToMyProfileScreen();
    }

    private void deleteUserData() {
        // The Settings object is created before the user data is removed. The registration flag is
        // reset and then all settings are cleared. Application data is cleared last, and only when
        // the main activity is available.
        Settings settings = new Settings(getActivity());
        ProfileUtils.deleteUserData(getActivity());
        logoutFromFacebook();
        settings.setGCMRegistrationIDSended(false);
        settings.clear();
        if (getMainActivity() != null) {
            getMainActivity().clearAllDataFromApplication();
        }
    }

    private void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroyView() {
        // Unbinding releases the bound view references once the view is gone. The null check
        // covers the case where onCreateView never bound them.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
