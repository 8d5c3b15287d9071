/*
 * Resets a forgotten password in two steps. requestPasswordReset validates the e-mail, stores it
 * in mEmail and asks the server for a code, then reveals the verify section. verifyPasswordReset
 * checks the code and passwords locally and sends them with that stored e-mail. A returned token
 * is saved and the user is fetched and stored, while an empty token's error code picks the message
 * or a dialog offering a new code. All requests run on the io scheduler, report on the main thread
 * and are kept in the subscriptions created in onCreateView.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

import okhttp3.ResponseBody;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PasswordRecoveryFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "Password Recovery";
    // VerifyPasswordReset error codes, as in ChangePasswordFragment
    private static final int PASSWORD_DONT_MATCH = 1000;
    private static final int NO_TOKEN = 1001;
    private static final int TOKEN_DOESNT_MATCH = 1002;
    private static final int TOKEN_EXPIRED = 1003;
    /**
     * The codes arrive in VerifyPasswordResetResponseBean when its token is empty; any other code
     * is ignored by showError.
     */
    private static final int TRIED_MORE_THEN_3_TIMES = 1004;

    private EditText mEmailEt;
    private CustomTextView mCodeSentTv;
    private View mVerifyLl;
    private EditText mCodeEt;
    private EditText mPasswordEt;
    private EditText mConfirmPasswordEt;
    private CustomPasswordCheckingView mPasswordCheckingView;
    /**
     * Written by requestPasswordReset before the e-mail is validated, and read by
     * verifyPasswordReset and the code-sent message.
     */
    private String mEmail;

    public static PasswordRecoveryFragment newInstance() {
        PasswordRecoveryFragment f = new PasswordRecoveryFragment();
        Bundle bdl = new Bundle();
        // An empty Bundle: the fragment needs no arguments.
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onBackButtonPressed() {
        // Guarded because it is also called from a network callback, when the fragment may already
        // be detached.
        if (isAdded()) {
            getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog(TAG + " onCreateView called");
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Recover password");
        // Recreated for each view so the requests of this view are collected together.
        subscriptions = new CompositeSubscription();
        View v = inflater.inflate(R.layout.password_recovery_fragment_layout, container, false);
        mEmailEt = (EditText) v.findViewById(R.id.password_recovery_email_et);
        mCodeSentTv = (CustomTextView) v.findViewById(R.id.recoveryCodeSent);
        mVerifyLl = v.findViewById(R.id.password_recovery_verify_ll);
        mCodeEt = (EditText) v.findViewById(R.id.confirmationCode);
        mPasswordEt = (EditText) v.findViewById(R.id.passwordEt);
        mConfirmPasswordEt = (EditText) v.findViewById(R.id.confirmPasswordEt);
        mPasswordCheckingView = (CustomPasswordCheckingView) v.findViewById(R.id.customPasswordCheckingView);

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live feedback while typing; the continue button runs the same check with true
                // before deciding.
                mPasswordCheckingView.checkPassword(s.toString(), false);
            }
        });
        v.findViewById(R.id.password_recovery_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPasswordReset();
            }
        });
        v.findViewById(R.id.continueChangeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPasswordReset();
            }
        });
        return v;
    }

    private void requestPasswordReset() {
        // Trimmed so leading or trailing spaces don't fail validation or reach the server.
        mEmail = mEmailEt.getText().toString().trim();
        if (!Util.isValidEmail(mEmail)) {
            mEmailEt.setError(getString(R.string.delivery_address_missing_email));
            return;
        }
        getMainActivity().showProgressBar();
        closeKeyboard();
        // The two zeros and the family_id string are sent as given; the same values go with the
        // verification request.
        subscriptions.add(NetworkService.getInstance(getContext())
                .requestPasswordReset(new RequestPasswordResetBean(mEmail, 0, 0, getString(R.string.family_id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the progress bar depends on the fragment being attached; the error
                        // text goes to checkApiCallError either way.
                        if (isAdded()) getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        // Showing the verify section is what opens the second step, and it happens
                        // only after a successful send.
                        mCodeSentTv.setText(getString(R.string.recovery_code_message, mEmail));
                        mVerifyLl.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void verifyPasswordReset() {
        String password = mPasswordEt.getText().toString();
        // Run first so the strength view is updated even when an earlier check below stops the
        // submission.
        mPasswordCheckingView.checkPassword(password, true);
        // Checks go in order of code present, passwords equal, password strong; only the first
        // failing one acts, e.g. an empty code focuses the code field even if the passwords
        // differ.
        if (mCodeEt.getText().length() == 0) {
            mCodeEt.requestFocus();
        } else if (!password.equals(mConfirmPasswordEt.getText().toString())) {
            showPasswordsDoNotMatch();
        } else if (!mPasswordCheckingView.isPasswordReadyForUse()) {
            mPasswordEt.requestFocus();
        } else {
            getMainActivity().showProgressBar();
            closeKeyboard();
            // All whitespace is stripped, so a code typed as "12 34" is sent as "1234".
            String token = mCodeEt.getText().toString().replaceAll("\\s+", "");
            subscriptions.add(NetworkService.getInstance(getContext())
                    .verifyPasswordReset(new VerifyPasswordResetRequestBean(mEmail, 0, 0,
                            getString(R.string.family_id), token, password, password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VerifyPasswordResetResponseBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) getMainActivity().hideProgressBar();
                            checkApiCallError(e.getMessage());
                        }

                        @Override
                        public void onNext(VerifyPasswordResetResponseBean response) {
                            if (isAdded()) getMainActivity().hideProgressBar();
                            // An empty token marks a refused verification, and the error code then
                            // says why.
                            if (Util.isEmptyProfileString(response.getToken())) {
                                showError(response.getErrorCode());
                            } else {
                                AnalyticsHelper.getInstance(getContext()).logEvent("Recover password successful", null);
                                MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password successful");
                                // Saved before requestUserInfo so the user-info call runs once the
                                // new token is stored.
                                ProfileUtils.saveProfileToken(getContext(), response.getToken());
                                // Shown for 5000 milliseconds.
                                showSnackBarMessage(getString(R.string.password_successfully_changed), 5000);
                                requestUserInfo();
                            }
                        }
                    }));
        }
    }

    // stores the user, as ChangePasswordFragment does, then goes where a sign-in from the login screen goes
    private void requestUserInfo() {
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfo) {
                        // When detached, it returns before hiding the progress bar, storing the
                        // user or navigating.
                        if (!isAdded()) {
                            return;
                        }
                        getMainActivity().hideProgressBar();
                        ProfileUtils.saveUser(getContext(), userInfo);
                        // Coming from the login screen clears the guest order flag and opens the
                        // screen the application recorded as next; otherwise it goes back as the
                        // back button does.
                        if (getMainActivity().getRealPreviousFragmentId() == FragmentOptions.ID_USER_LOGIN_FRAGMENT) {
                            getApplication().setGuestWantsMakeOrder(false);
                            getMainActivity().selectFragment(getApplication().getNextFragmentId());
                        } else {
                            onBackButtonPressed();
                        }
                    }
                }));
    }

    private void showError(int errorCode) {
        if (errorCode == PASSWORD_DONT_MATCH) {
            showPasswordsDoNotMatch();
        } else if (errorCode == NO_TOKEN) {
            mCodeEt.requestFocus();
        } else if (errorCode == TOKEN_DOESNT_MATCH) {
            mCodeEt.setError(getString(R.string.wrong_temporary_code));
            mCodeEt.requestFocus();
        } else if (errorCode == TOKEN_EXPIRED) {
            showSendNewCodeDialog(R.string.expired_recovery_code, R.string.request_new_code);
        } else if (errorCode == TRIED_MORE_THEN_3_TIMES) {
            showSendNewCodeDialog(R.string.having_trouble_with_code, R.string.lets_send_new);
        }
    }

    private void showPasswordsDoNotMatch() {
        // Shown long and followed by focus on the confirmation field, the one to retype.
        showSnackBarMessage(getString(R.string.pass_not_match), Snackbar.LENGTH_LONG);
        mConfirmPasswordEt.requestFocus();
    }

    /**
     * The positive button clears the old code and sends a new one for whatever is now in the
     * e-mail field, which requestPasswordReset reads again.
     */
    private void showSendNewCodeDialog(int titleId, int messageId) {
        Util.showWarningDialog(getString(titleId), getString(messageId), getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCodeEt.setText("");
                        requestPasswordReset();
                    }
                }, getString(R.string.send_new), null, getString(R.string.credit_card_remove_cancel),
                AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean()));
    }
}
