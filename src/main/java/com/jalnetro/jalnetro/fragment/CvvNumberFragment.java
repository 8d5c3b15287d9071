/*
 * Takes a three-digit card security code and uses it to place a credit-card order through
 * Braintree. Tapping continue, or the keyboard's done action, checks the code and the selected
 * payment method, then fetches a Braintree client token for the restaurant. That token creates a
 * BraintreeFragment, which tokenizes a card holding only the CVV. The nonce comes back to
 * onPaymentMethodNonceCreated, which collects device data and sends the order to the server. If
 * the server answers with error code 4010, a second BraintreeFragment runs 3D Secure verification
 * on the nonce the server returned, and the order is resent with the verified nonce and the 3DS
 * flag set. The clientToken and braintreeFragment fields carry state between these asynchronous
 * steps.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CvvNumberFragment extends BaseFragment implements OnBackButtonPressedListener, PaymentMethodNonceCreatedListener, BraintreeErrorListener {

    private static final String TAG = "CvvNumberFragment";
    /**
     * Server error code that onOrderWasCreated treats as a demand for 3D Secure verification
     * before the order is accepted.
     */
    private static final int OYPayment3DSRequired = 4010;

    private TextView mContinueBtn;
    private EditText mCvvNumEt;
    /**
     * Kept from the token response so the 3D Secure path can build another BraintreeFragment with
     * the same token.
     */
    private String clientToken;
    /**
     * Set in setBraintreeFragment with this fragment registered as its nonce and error listener.
     * sendNewOrderRequest also uses it for device data, including on the 3D Secure path. It is
     * detached and nulled in onDestroy.
     */
    private BraintreeFragment braintreeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        subscriptions = new CompositeSubscription();

        View rootView = inflater.inflate(R.layout.cvv_code_fragment_layout, container, false);
        TextView cardNumber = (TextView) rootView.findViewById(R.id.cvv_card_number);

        // Only the last four characters of the stored number are shown, after fixed masked groups,
        // so the stored value needs at least four characters. For example, "1234567890123456" is
        // shown as "**** **** **** 3456".
        final String cardNumberFromPrefs = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (!Util.isEmptyProfileString(cardNumberFromPrefs)) {
            cardNumber.setText("**** **** **** " + cardNumberFromPrefs.substring(cardNumberFromPrefs.length() - 4, cardNumberFromPrefs.length()));
        } else {
            cardNumber.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }

        mContinueBtn = (Button) rootView.findViewById(R.id.cvv_num_continue_btn);
        mCvvNumEt = (EditText) rootView.findViewById(R.id.cvv_num_et1);

        // The done action behaves like the continue button. Any other action returns false, so the
        // system still handles it.
        mCvvNumEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onContinueClicked();
                    handled = true;
                }
                return handled;
            }
        });

        mCvvNumEt.setTypeface(Typeface.MONOSPACE);

        seTypeFace();

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });

        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Card payment");

        return rootView;
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        mContinueBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mContinueBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    @Override
    public void onResume() {
        // The code is cleared and the soft keyboard forced open on every resume, so an earlier
        // code is never shown again. onPause clears the field and hides the keyboard once more.
        mCvvNumEt.setText("");
        mCvvNumEt.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCvvNumEt.getText().clear();
        Util.hideKeyboard(getActivity(), mCvvNumEt);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    private void onContinueClicked() {
        Util.hideKeyboard(getActivity(), mCvvNumEt);
        PaymentMethod paymentMethod = getApplication().getMethod();

        // The branches are checked in order. A three-character code with a payment method starts
        // the token request. Any other length shows the enter-CVV message, whatever the method is.
        // Only a correct length with no method reaches the card-type error. For example, "12"
        // gives the CVV toast, while "123" with a null method gives the card-type toast.
        if (getCvv().length() == 3 && paymentMethod != null) {
            getBraintreeClientToken();
        } else if (getCvv().length() != 3) {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_screen_cc_type_error_message), Toast.LENGTH_LONG).show();
        }
    }

    private void tokenize() {
        // The card carries only the CVV, with client-side validation turned off. The result
        // arrives through the nonce and error listeners added in setBraintreeFragment, not as a
        // return value.
        Card.tokenize(braintreeFragment, new CardBuilder()
                .cvv(getCvv())
                .validate(false));
    }

    public static CvvNumberFragment newInstance() {
        CvvNumberFragment f = new CvvNumberFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    private void seTypeFace() {
        mContinueBtn.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the Braintree fragment, so nonce or error callbacks are no
        // longer delivered to it after destruction.
        removeBraintreeListeners();
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.e(TAG, "onBackButtonPressed()");
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    private void onOrderWasCreated(CreateOrderBean createOrderBean) {
        // Success work runs only while the fragment is attached. If it is detached, the progress
        // bar, tracking, order clearing and navigation are all skipped.
        if (createOrderBean.getResult()) {
            if (isAdded()) {
                getMainActivity().hideProgressBar();
                // The event is built from the application's order state, so it is sent before
                // OrderUtils.orderWasCreatedClearData is called with that application.
                MixpanelHelper.getInstance(getActivity()).trackConfirmOrderEvent(getApplication().getOrderedMenu().size(),
                        getApplication().getTotalOrderSum(),
                        getApplication().isMyOrdersDishesSelected(),
                        getApplication().isWantDelivery() ? "Delivery" : "Takeaway",
                        getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled",
                        "Credit card",
                        getApplication().getRestaurantBean());
                OrderUtils.orderWasCreatedClearData(getApplication());
                getMainActivity().setCountDownEnabled(true);
                getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
            }
        } else if (createOrderBean.getErrorCode() != null && createOrderBean.getErrorCode() == OYPayment3DSRequired) {
            // The server requires 3D Secure: verify the card and resend the order with the new nonce
            try {
                BraintreeFragment fragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);

                // This anonymous listener sends the verified nonce with is3ds true, which marks
                // the resent order as 3D Secure.
                fragment.addListener(new PaymentMethodNonceCreatedListener() {
                    @Override
                    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                        sendNewOrderRequest(paymentMethodNonce.getNonce(), true);
                    }
                });

                // Verifies the nonce the server returned in its response, for the order total
                // including fees as formatted by Util.priceToString.
                ThreeDSecure.performVerification(fragment, createOrderBean.getNonceFor3Ds(), Util.priceToString(getApplication().getTotalOrderSumWithFees()));
            } catch (InvalidArgumentException e) {
                if (isAdded()) {
                    getMainActivity().hideProgressBar();
                }
                checkApiCallError(e.getMessage());
            }
        } else {
            // Any other failed result hides the progress bar and shows the server's error text
            // after a prefix, but only while the fragment is attached.
            if (isAdded()) {
                getMainActivity().hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + createOrderBean.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // A nonce from tokenize starts the first order attempt, so is3ds is false here.
        sendNewOrderRequest(paymentMethodNonce.getNonce(), false);
    }

    /**
     * Device data is collected first, and the order is built and posted only inside that callback.
     * The CreditCardOrder takes the CVV read from the field at callback time, the application's
     * payment method token, the nonce, the 3DS flag and the device data. The request runs on the
     * io scheduler and reports on the main thread, and its subscription is added to subscriptions.
     */
    private void sendNewOrderRequest(final String paymentMethodNonce, final boolean is3ds) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener<String>() {
            @Override
            public void onResponse(String deviceData) {
                NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(),
                        new CreditCardOrder(getCvv(), getApplication().getPaymentMethodToken(), paymentMethodNonce, is3ds, deviceData),
                        getApplication(),
                        getApplication().getMethod(),
                        null);

                subscriptions.add(NetworkService.getInstance(getContext())
                        .createOrder(newOrderBean)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CreateOrderBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) {
                                    getMainActivity().hideProgressBar();
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(CreateOrderBean createOrderBean) {
                                onOrderWasCreated(createOrderBean);
                            }
                        }));
            }
        });
    }

    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(error.getMessage());
        }
    }

    private String getCvv() {
        return mCvvNumEt.getText().toString();
    }

    private int getRestaurantId() {
        // Uses the restaurant bean's id, cast to int, when an application is available. Otherwise
        // it falls back to the family_id string resource parsed as an int.
        return getApplication() != null ? (int) getApplication().getRestaurantBean().getId() : Integer.parseInt(getString(R.string.family_id));
    }

    private void getBraintreeClientToken() {
        // The progress bar stays visible through tokenization and the order request. It is hidden
        // by an error path or by onOrderWasCreated.
        getMainActivity().showProgressBar();
        NetworkService.getInstance(getApplication())
                .getBraintreeClientToken(getRestaurantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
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
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                });
    }


    private void onClientTokenReceived(String clientToken) {
        // The token is stored before tokenizing because the 3D Secure path needs it later.
        // Tokenizing runs only when braintreeFragment is non-null after setBraintreeFragment.
        this.clientToken = clientToken;
        setBraintreeFragment(clientToken);
        if (braintreeFragment != null) {
            tokenize();
        }
    }

    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (isAdded()) {
                getMainActivity().hideProgressBar();
            }
            checkApiCallError(e.getMessage());
        }
    }

    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }
}
