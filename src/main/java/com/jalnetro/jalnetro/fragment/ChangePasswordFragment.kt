/*
 * Runs a password reset for the stored profile email: when the view is created it requests a
 * recovery code, then the user enters that code and a new password twice, and the fragment submits
 * them for verification. The continue button checks, in order, that a code is present, that the
 * passwords match and that the password passes the strength check; only then does it make a
 * network call. A verify response with a token counts as success: the token is saved, user info is
 * fetched and stored, and the app returns to the profile screen. A response without a token
 * carries an error code that is mapped to field focus, a snackbar or a dialog offering a new code.
 * Every request is added to the shared subscriptions set created in onCreateView, and every
 * progress bar call runs only while the fragment is added.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.UserInfoBean
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.AppCustomizationUtils
import com.jalnetro.jalnetro.other.FragmentOptions
import com.jalnetro.jalnetro.other.IWLogs
import com.jalnetro.jalnetro.other.IWaiterFonts
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.views.CustomButton
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView
import com.jalnetro.jalnetro.views.CustomTextView

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ChangePasswordFragment : BaseFragment(), OnBackButtonPressedListener {

    /**
     * The view fields are nullable and assigned in initViews, but most methods dereference them
     * with !!, so those methods must only run after onCreateView has inflated the layout.
     */
    private var confirmationCodeEt: EditText? = null
    private var passwordEt: EditText? = null
    private var passwordConfirmEt: EditText? = null
    private var customPasswordCheckingView: CustomPasswordCheckingView? = null
    private var continueBtn: CustomButton? = null
    private var confirmationCodeSent: CustomTextView? = null
    private var sendNewCodeBtn: CustomTextView? = null
    private val TAG = "Password Recovery"

    /**
     * These codes are compared with errorCode in showErrorToUser, which is consulted only when a
     * verify response comes back with an empty token.
     */
    private val PASSWORD_DONT_MATCH = 1000
    private val NO_TOKEN = 1001
    private val TOKEN_DOESNT_MATCH = 1002
    private val TOKEN_EXPIRED = 1003
    private val TRIED_MORE_THEN_3_TIMES = 1004
    /**
     * Stays empty when the profile has no email, and initViews then skips the automatic code
     * request; it is used by every later request and by the info message.
     */
    private var userEmail: String = ""

    /**
     * Back navigation does the same as a finished reset: it selects the profile screen and clears
     * the three input fields.
     */
    override fun onBackButtonPressed() {
        goToPreviousScreen()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The inflater is forced non-null, so a null inflater throws here.
        val view = inflater!!.inflate(R.layout.fragment_change_password, container, false)
        AnalyticsHelper.getInstance(activity).sendScreenName("Change password")
        IWLogs.d(TAG, "onCreateView() called")
        checkRestaurantBean(TAG)
        sendCrashliticLog(TAG + " onCreateView called");
        // Must be created before initViews, because initViews may start sendRecoveryApiCall, which
        // adds its subscription to this set.
        subscriptions = CompositeSubscription()
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        confirmationCodeSent = view.findViewById(R.id.recoveryCodeSent) as CustomTextView
        confirmationCodeEt = view.findViewById(R.id.confirmationCode) as EditText
        passwordEt = view.findViewById(R.id.passwordEt) as EditText
        passwordConfirmEt = view.findViewById(R.id.confirmPasswordEt) as EditText
        customPasswordCheckingView = view.findViewById(R.id.customPasswordCheckingView)
                as CustomPasswordCheckingView
        continueBtn = view.findViewById(R.id.continueChangeBtn) as CustomButton
        sendNewCodeBtn = view.findViewById(R.id.sendNewCodeTv) as CustomTextView
        // ORing in the underline flag keeps the paint flags the view already has.
        sendNewCodeBtn!!.setPaintFlags(sendNewCodeBtn!!.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
        sendNewCodeBtn!!.setOnClickListener { sendRecoveryApiCall(userEmail) }
        setupTypefaces()

        // A code is requested automatically only when a profile email exists; userEmail is set
        // first, so the request and the later info message both use it.
        if (!Util.isEmptyProfileString(ProfileUtils.getProfileEmail(context))) {
            userEmail = ProfileUtils.getProfileEmail(context)
            sendRecoveryApiCall(userEmail)
        }

        initPasswordCheckingLogic()
        // The && chain short-circuits. An empty code stops before the passwords are compared, and
        // a mismatch stops before the strength check, so the red strength tint only appears on
        // matching passwords.
        continueBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (checkToken() && passwordsMatch() && checkPasswordLength()) {
                    sendVerifyPasswordResetCall()
                }
            }
        })
        implementCustomizations()
    }

    /**
     * Tints the continue button background with the top customization color; SRC_IN keeps the
     * drawable's shape but replaces its colors.
     */
    private fun implementCustomizations() {
        val appCustomizationBean = application.appCustomizationBean
        val background = continueBtn!!.background
        background.setColorFilter(AppCustomizationUtils.getTopCustomizationColor(context, appCustomizationBean),
                PorterDuff.Mode.SRC_IN)

        continueBtn!!.setTextColor(AppCustomizationUtils.getTextColor(context, appCustomizationBean))
    }


    /**
     * Sends the email, the family id string resource, the stripped code and both passwords to the
     * verify endpoint, then handles the result on the main thread.
     */
    private fun sendVerifyPasswordResetCall() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }

        val password = passwordEt!!.text.toString()
        val confirmPassword = passwordConfirmEt!!.text.toString()
        // The code may be typed with spaces; the server expects it without
        val token = confirmationCodeEt!!.text.toString().replace("\\s+".toRegex(), "")
        val verifyPasswordResetRequestBean = VerifyPasswordResetRequestBean(userEmail, 0, 0,
                getString(R.string.family_id), token, password, confirmPassword)

        subscriptions.add(NetworkService.getInstance(context).
                verifyPasswordReset(verifyPasswordResetRequestBean).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<VerifyPasswordResetResponseBean> {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        // Errors at the transport level go to checkApiCallError with the exception
                        // message, which may be null.
                        checkApiCallError(e.message)
                    }

                    override fun onNext(verifyPasswordResetResponseBean: VerifyPasswordResetResponseBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }

                        // Success is decided by a non-empty token rather than by the error code.
                        // An error code outside the five known values only hides the progress bar
                        // and shows nothing else.
                        val userToken = verifyPasswordResetResponseBean.token
                        if (Util.isEmptyProfileString(userToken)) {
                            showErrorToUser(verifyPasswordResetResponseBean.errorCode)
                        } else {
                            AnalyticsHelper.getInstance(context).logEvent(
                                    "Recover password successful", null)
                            MixpanelHelper.getInstance(context).logEventWithoutProps("Recover password successful");
                            // The token is saved before the user info request starts, so it stays
                            // stored even if that request fails.
                            ProfileUtils.saveProfileToken(context, userToken)
                            gettingUserInfoRequest()
                        }
                    }

                }))
    }

    /**
     * This second request follows a successful verify; it shows the progress bar again, and
     * onUserInfoDataReceived hides it.
     */
    private fun gettingUserInfoRequest() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        val networkService = NetworkService.getInstance(context)

        subscriptions.add(networkService!!.userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoBean> {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        checkApiCallError(e.message)
                    }

                    override fun onNext(userInfo: UserInfoBean) {
                        onUserInfoDataReceived(userInfo)
                    }
                })
        )
    }

    /**
     * Saves the received user, which may be null, and then navigates away with a success message.
     */
    private fun onUserInfoDataReceived(userInfo: UserInfoBean?) {
        if (isAdded) {
            mainActivity.hideProgressBar()
        }
        ProfileUtils.saveUser(activity, userInfo)
        goNextScreen()
    }


    private fun goNextScreen() {
        // Passes an explicit duration of 5000, where passNoMatchLogic passes Snackbar.LENGTH_LONG.
        showSnackBarMessage(getString(R.string.password_successfully_changed), 5000)
        goToPreviousScreen()
    }

    /**
     * The profile screen is selected only while the fragment is added, but clearInputData runs
     * either way and needs the views to be initialized.
     */
    private fun goToPreviousScreen() {
        if (isAdded) {
            mainActivity.selectFragment(FragmentOptions.ID_MY_PROFILE)
        }
        clearInputData()
    }

    private fun clearInputData() {
        confirmationCodeEt!!.setText("")
        passwordEt!!.setText("")
        passwordConfirmEt!!.setText("")
    }

    /**
     * Maps server codes to feedback. For example, 1002 puts an error on the code field and 1003
     * opens the expired-code dialog. Codes not listed here fall through silently.
     */
    private fun showErrorToUser(errorCode: Int) {
        if (errorCode == PASSWORD_DONT_MATCH) {
            passNoMatchLogic()
        } else if (errorCode == NO_TOKEN) {
            noTokenLogic()
        } else if (errorCode == TOKEN_DOESNT_MATCH) {
            showWrongCodeLogic()
        } else if (errorCode == TOKEN_EXPIRED) {
            showTokenExpiredDialog()
        } else if (errorCode == TRIED_MORE_THEN_3_TIMES) {
            showHavingTroubleDialog()
        }
    }

    private fun showHavingTroubleDialog() {
        val title = getString(R.string.having_trouble_with_code)
        val message = getString(R.string.lets_send_new)
        showWarningDialog(title, message)
    }

    private fun showTokenExpiredDialog() {
        val title = getString(R.string.expired_recovery_code)
        val message = getString(R.string.request_new_code)
        showWarningDialog(title, message)
    }

    /**
     * The positive button clears the code field and requests a new code only when userEmail passes
     * isValidEmail; otherwise the dialog closes and nothing happens. The color given to the dialog
     * is the top customization color.
     */
    private fun showWarningDialog(title: String, message: String) {
        val onClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (Util.isValidEmail(userEmail)) {
                    confirmationCodeEt!!.setText("")
                    sendRecoveryApiCall(userEmail)
                }
            }
        }
        val positiveText = getString(R.string.send_new)
        val negativeText = getString(R.string.credit_card_remove_cancel)
        val bottomCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(context,
                application.appCustomizationBean)

        Util.showWarningDialog(title, message, context, onClickListener, positiveText,
                null, negativeText, bottomCustomizationColor)
    }

    private fun showWrongCodeLogic() {
        confirmationCodeEt!!.setError(getString(R.string.wrong_temporary_code))
        confirmationCodeEt!!.requestFocus()
    }

    /**
     * Runs the strength check on the current password with flag true (the live watcher passes
     * false). If the password is not ready, it focuses the field, tints it red and returns false.
     */
    private fun checkPasswordLength(): Boolean {
        customPasswordCheckingView!!.checkPassword(passwordEt!!.text.toString(), true)
        if (!customPasswordCheckingView!!.isPasswordReadyForUse) {
            passwordEt!!.requestFocus()
            passwordEt!!.getBackground().setColorFilter(ContextCompat.getColor(context,
                    R.color.iwaiter_closed_red), PorterDuff.Mode.SRC_IN)
        }
        return customPasswordCheckingView!!.isPasswordReadyForUse
    }

    /**
     * Exact string equality, so case and surrounding spaces count; unlike the code, the passwords
     * are not stripped of whitespace.
     */
    private fun passwordsMatch(): Boolean {
        if (passwordEt!!.text.toString() == passwordConfirmEt!!.text.toString()) {
            return true
        } else {
            passNoMatchLogic()
            return false
        }
    }

    private fun passNoMatchLogic() {
        showSnackBarMessage(getString(R.string.pass_not_match), Snackbar.LENGTH_LONG)
        passwordConfirmEt!!.requestFocus()
    }

    /**
     * Only rejects an empty field. A code made only of spaces passes this check but becomes empty
     * after whitespace is stripped in sendVerifyPasswordResetCall.
     */
    private fun checkToken(): Boolean {
        if (confirmationCodeEt!!.text.toString().length == 0) {
            noTokenLogic()
            return false
        } else {
            return true
        }
    }

    private fun noTokenLogic() {
        confirmationCodeEt!!.requestFocus()
    }

    /**
     * The checking view is shown only while the password field has focus, and it is hidden again
     * when focus leaves.
     */
    private fun initPasswordCheckingLogic() {
        passwordEt!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (isAdded) {
                    if (hasFocus)
                        customPasswordCheckingView!!.setVisibility(View.VISIBLE)
                    else
                        customPasswordCheckingView!!.setVisibility(View.GONE)
                }
            }
        })

        passwordEt!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Every edit clears the tint, so a red tint from checkPasswordLength goes away once
            // the user types. The field turns green as soon as the checking view reports the
            // password ready.
            override fun afterTextChanged(s: Editable) {
                passwordEt!!.getBackground().clearColorFilter()
                if (customPasswordCheckingView != null) {
                    customPasswordCheckingView!!.checkPassword(s.toString(), false)
                    if (customPasswordCheckingView!!.isPasswordReadyForUse) {
                        passwordEt!!.getBackground().setColorFilter(ContextCompat.getColor(context,
                                R.color.iwaiter_green), PorterDuff.Mode.SRC_IN)
                    }
                }
            }
        })
    }

    /**
     * Used for the automatic first request, the send-new-code link and the dialog's positive
     * button. It closes the keyboard first, and on success it reveals the info message and the
     * link.
     */
    private fun sendRecoveryApiCall(profileEmail: String) {
        if (isAdded) {
            mainActivity.showProgressBar()
        }
        closeKeyboard()
        val requestPasswordResetBean = RequestPasswordResetBean(profileEmail, 0, 0,
                getString(R.string.family_id))

        subscriptions.add(NetworkService.getInstance(context).
                requestPasswordReset(requestPasswordResetBean).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        checkApiCallError(e.message)
                    }

                    override fun onNext(response: ResponseBody) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }
                        setupInfoViewVisibility()
                    }
                }))
    }

    /**
     * The message is formatted with userEmail, so it names whichever address the last request
     * used.
     */
    private fun setupInfoViewVisibility() {
        val infoMessage = getString(R.string.recovery_code_message, userEmail)
        confirmationCodeSent!!.setVisibility(View.VISIBLE)
        confirmationCodeSent!!.setText(infoMessage)
        sendNewCodeBtn!!.setVisibility(View.VISIBLE)
    }

    /**
     * Applies the Roboto regular typeface to the three input fields only.
     */
    private fun setupTypefaces() {
        val iWaiterFonts = IWaiterFonts.get(context)
        val robotoTypeface = iWaiterFonts.getRobotoRegular()
        confirmationCodeEt!!.setTypeface(robotoTypeface)
        passwordEt!!.setTypeface(robotoTypeface)
        passwordConfirmEt!!.setTypeface(robotoTypeface)
    }

    companion object {

        /**
         * Attaches an empty argument bundle; the fragment reads its email from the profile, not
         * from arguments.
         */
        fun newInstance(): ChangePasswordFragment {
            val f = ChangePasswordFragment()
            val bdl = Bundle()
            f.setArguments(bdl)
            return f
        }
    }

}
