/*
 * Shows the payment options for the current order and carries out the one the user taps. On
 * creation it asks NetworkService for the fee-adjusted method list, drops entries whose paid-by
 * value is 4, resizes the container to fit the rest and reports to the PaymentMethodsListener. A
 * tap stores the chosen PaymentMethod on the application object, and the cash, card and MobilePay
 * paths read it back from there. Cash creates the order at once. Card fetches the saved card to
 * choose the CVV or add-card screen. MobilePay creates an order, hands off to the MobilePay app
 * and creates the order again from its result in onActivityResult. Every request is added to the
 * CompositeSubscription made in onCreateView, and the activity progress bar is touched only while
 * the fragment is still added.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.PaymentMethodsListAdapter;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.listeners.RecyclerTouchListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    private final static String TAG = "SelectPaymentFragment";

    /**
     * Bundle key under which newInstance(NewOrderInfo) stores the order and onCreateView reads it
     * back.
     */
    private final static String ORDER_TAG = "OrderTag";

    /**
     * Set once a Braintree client token arrives, and cleared again in removeBraintreeListeners so
     * that startBillingAgreement's null check skips the PayPal request.
     */
    private BraintreeFragment braintreeFragment;

    private RecyclerView recyclerView;

    private LinearLayout paymentMethodView;

    private ProgressBar paymentMethodProgressBar;

    private TextView tvCancelAction;

    private TextView mTotalTv;

    private TextView mTotalSum;

    private String clientToken;

    /**
     * Request code passed to startActivityForResult for the MobilePay intent; onActivityResult
     * reacts only to this value.
     */
    private static final int MOBILE_PAY_PAYMENT_REQUEST_CODE = 111;

    /**
     * Optional receiver for the cancel event; calculatePaymentFees also calls onDataLoaded on it,
     * so it should be set before that response arrives.
     */
    private PaymentMethodsListener mlistener;

    private PaymentMethodsListAdapter mAdapter;

    private NewOrderInfo mNewOrderInfo;

    /**
     * Starts empty and is then replaced by the list from the server; the adapter is given the new
     * list through updateReceiptsList.
     */
    private ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<>();

    /**
     * Static, so all instances share it; it maps a subtype such as "visa" to its localized label
     * for analytics and is refilled on every onCreateView.
     */
    private static final HashMap<String, String> paymentMethodNames = new HashMap<>();


    public SelectPaymentMethodFragment() {
    }

    /**
     * Stores an empty argument bundle, so onCreateView reads a null NewOrderInfo from it.
     */
    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the order into the arguments as a Serializable, so it survives fragment recreation and
     * is read back in onCreateView.
     */
    public static SelectPaymentMethodFragment newInstance(NewOrderInfo newOrderInfo) {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putSerializable(ORDER_TAG, newOrderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPaymentMethodsListener(PaymentMethodsListener listener) {
        mlistener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        // Read before calculatePaymentFees, because the fee request is built from this order.
        mNewOrderInfo = (NewOrderInfo) getArguments().getSerializable(ORDER_TAG);

        sendCrashliticLog("SelectPaymentFragment onCreateView called");

        // Must exist before calculatePaymentFees and the payment methods below add their requests
        // to it.
        subscriptions = new CompositeSubscription();
        View v = inflater.inflate(R.layout.fragment_select_payment_method, container, false);
        paymentMethodView = v.findViewById(R.id.payment_methods_view);
        paymentMethodProgressBar = v.findViewById(R.id.payment_method_progressBar);
        tvCancelAction = v.findViewById(R.id.tv_cancel_action);

        // Filled before the click listener is attached, because each click looks up its analytics
        // label in this map.
        initPaymentMethodNames();

        recyclerView = (RecyclerView) v.findViewById(R.id.payment_methods_rc);

        mAdapter = new PaymentMethodsListAdapter(mPaymentMethodList, getActivity());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {
                // Recycler Click implementation
                PaymentMethod paymentMethod = mPaymentMethodList.get(position);
                // Saved first because payByCash, payByMobilePay and onCreditCardResponseReceived
                // all read the selected method back from the application object and not from this
                // local variable.
                getApplication().setMethod(paymentMethod);
                // An unknown paid-by value starts no payment, but the analytics event below is
                // still logged; a subtype missing from the map is logged as a null label.
                switch (paymentMethod.getPaidBy()) {
                    case Util.CARD_PAYMENT_METHOD_TYPE:
                        payByCard();
                        break;
                    case Util.CASH_PAYMENT_METHOD_TYPE:
                        payByCash();
                        break;
                    case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                        payByMobilePay();
                        break;
                    default:
                        break;
                }
                // send analytic event
                AnalyticsHelper.getInstance(getMainActivity())
                        .logEvent("Payment Screen", "Payment Type", paymentMethodNames.get(paymentMethod.getSubtype()));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The fee request and the opening animation run together, and the container is later
        // resized again from the fee response.
        calculatePaymentFees();
        animateContainerView();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Payment options");

        tvCancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        return v;
    }

    /**
     * Shrinks the methods panel from its measured height to 0 over 300 ms by rewriting its layout
     * height on each frame, and only then leaves the screen. The isAdded check is there because
     * the animation can finish after the fragment has been detached, when getMainActivity would no
     * longer be usable.
     */
    private void onCancelClicked() {
        ValueAnimator anim = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                layoutParams.height = val;
                paymentMethodView.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()) {
                    getMainActivity().setCurrentFragmentIndex(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                    if (mlistener != null) {
                        mlistener.onCancelClicked();
                    }
                }
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    private void initPaymentMethodNames() {
        paymentMethodNames.put("cash", getActivity().getString(R.string.payment_method_cash));
        paymentMethodNames.put("visa", getActivity().getString(R.string.payment_method_visa));
        paymentMethodNames.put("master-card", getActivity().getString(R.string.payment_method_master_card));
        paymentMethodNames.put("mobile-pay", getActivity().getString(R.string.payment_method_mobile_pay));
        paymentMethodNames.put("paypal", getActivity().getString(R.string.payment_method_paypal));
    }

    /**
     * Grows the panel from its current measured height to 400 pixels over 300 ms; layout params
     * are in pixels, so the final size depends on screen density.
     */
    private void animateContainerView() {
        ValueAnimator anim = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(), 400);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                layoutParams.height = val;
                paymentMethodView.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    private void showPayPalInfoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getMainActivity().getLayoutInflater().inflate(R.layout.paypal_layout_dialog, null);
        dialogBuilder.setView(dialogView);

        TextView paypalInfo = (TextView) dialogView.findViewById(R.id.paypal_dialog_info_tv);
        TextView takeawayPartner = (TextView) dialogView.findViewById(R.id.takeaway_partner_tv);
        final TextView redirecting = (TextView) dialogView.findViewById(R.id.redirected_in_tv);

        Typeface robotoMediumTypeface = IWaiterFonts.get(getMainActivity()).getRobotoMedium();
        paypalInfo.setTypeface(robotoMediumTypeface);
        takeawayPartner.setTypeface(robotoMediumTypeface);
        redirecting.setTypeface(robotoMediumTypeface);

        final AlertDialog alert = dialogBuilder.create();
        alert.show();

        new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
                String count = getString(R.string.redirecting_in, String.valueOf(millisUntilFinished / 1000));
                redirecting.setText(count);
            }

            public void onFinish() {
                alert.dismiss();
                payByPayPal();
            }

        }.start();
    }

    private void setTotalSum(TextView totalTv, double value) {
        // String.format uses the default locale, so 12.5 becomes "12.50", or "12,50" in locales
        // with a decimal comma, after the currency and a space.
        String text = getApplication().getRestaurantBean().getCurrency() + " " + String.format("%.2f", value);
        totalTv.setText(text);
    }

    private void payByMobilePay() {
        // Checked first: with the app missing, no order is created and the user is sent to the
        // MobilePay download intent instead.
        boolean isMobilePayInstalled = MobilePay.getInstance().isMobilePayInstalled(getApplication());
        MobilePay.getInstance().setReturnSeconds(1);
        if (isMobilePayInstalled) {
            // Create a new payment object and set its details
            Payment payment = new Payment();
            payment.setProductPrice(new BigDecimal(getApplication().getTotalOrderSumWithFees()));
            payment.setProductName(getString(R.string.payment_mobilepay_product_name));
            payment.setReceiptMessage(getString(R.string.payment_mobilepay_receipt_message));
            // A fresh random id per attempt, so calling this again from the interruption dialog
            // sends a different order id.
            String orderId = UUID.randomUUID().toString();
            payment.setOrderId(orderId);
            // Built only to feed OrderUtils.createNewOrderBean with the generated order id and a
            // zero amount, so the order is created on the server before MobilePay runs.
            SuccessResult result = new SuccessResult("", orderId, "", new BigDecimal(0));
            final NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), result);

            if (isAdded()) {
                getMainActivity().showProgressBar();
            }
            // This request runs at the same time as the MobilePay hand-off below; its success only
            // hides the progress bar and does not navigate, while navigation happens after the
            // result in onActivityResult.
            subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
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
                            }
                            checkApiCallError(e.getMessage());
                        }

                        @Override
                        public void onNext(CreateOrderBean createOrderBean) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                        }
                    }));


            // Start the payment
            Intent paymentIntent = MobilePay.getInstance().createPaymentIntent(payment);
            startActivityForResult(paymentIntent, MOBILE_PAY_PAYMENT_REQUEST_CODE);
        } else {
            // MobilePay is not installed on device
            Intent intent = MobilePay.getInstance().createDownloadMobilePayIntent(getActivity().getApplicationContext());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass call above.
        if (requestCode == MOBILE_PAY_PAYMENT_REQUEST_CODE) {
            // Handle the response to a Payment request
            MobilePay.getInstance().handleResult(resultCode, data, new ResultCallback() {
                @Override
                public void onSuccess(SuccessResult result) {
                    // Unlike payByMobilePay, this passes the SuccessResult returned by MobilePay,
                    // so the order is created from the real payment result.
                    final NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), result);
                    if (isAdded()) {
                        getMainActivity().showProgressBar();
                    }
                    subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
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
                                    }
                                    checkApiCallError(e.getMessage());
                                }

                                @Override
                                public void onNext(CreateOrderBean createOrderBean) {
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                    }
                                    // Navigation to the thank-you screen, or the error toast,
                                    // happens only here, after the server reply.
                                    onOrderWasCreated(createOrderBean);
                                }
                            }));
                }

                @Override
                public void onFailure(FailureResult result) {
                    // A failure only shows a toast with MobilePay's message; the user stays on the
                    // method list.
                    Toast.makeText(getActivity(), getString(R.string.payment_method_payment_failed) + " " + result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {
                    showInterruptionDialog();
                }
            });
        }
    }

    /**
     * Not cancelable, so the user has to choose. Yes runs payByMobilePay again, which checks the
     * install again and creates a new order id. No hides the progress bar and runs the same
     * closing animation as the cancel button.
     */
    private void showInterruptionDialog() {
        new AlertDialog.Builder(getMainActivity())
                .setCancelable(false)
                .setMessage(R.string.mobile_pay_interruption_dialog_message)
                .setPositiveButton(R.string.mobile_pay_interruption_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payByMobilePay();
                    }
                })
                .setNegativeButton(R.string.mobile_pay_interruption_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onCancelClicked();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the server for the user's saved card; both outcomes hide the progress bar, and success
     * goes on to onCreditCardResponseReceived to choose the next screen.
     */
    private void payByCard() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext()).getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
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
                    public void onNext(CreditCardBean creditCardBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onCreditCardResponseReceived(creditCardBean);
                    }
                }));
    }

    private void payByCash() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // The last argument is null because no external payment result exists for cash; the
        // selected method comes from the application object set on click.
        final NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), null);
        subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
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
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreateOrderBean createOrderBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onOrderWasCreated(createOrderBean);
                    }
                }));
    }

    private void payByPayPal() {
        getBraintreeClientToken();
    }

    /**
     * Shows the progress bar and fetches a client token for the current restaurant id. The bar is
     * not hidden on success here, so it stays up through the Braintree steps until onError,
     * onCancel or a setup failure hides it.
     */
    private void getBraintreeClientToken() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getApplication()).getBraintreeClientToken(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                }));
    }

    private void onClientTokenReceived(String clientToken) {
        this.clientToken = clientToken;
        setBraintreeFragment(clientToken);
    }

    /**
     * BraintreeFragment.newInstance throws InvalidArgumentException when it rejects the token; in
     * that case the progress bar is hidden and the message goes to checkApiCallError. Adding this
     * fragment as a listener routes Braintree errors and cancels to onError and onCancel below.
     */
    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
            PayPal.authorizeAccount(braintreeFragment);
            startBillingAgreement();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (isAdded()) {
                getMainActivity().hideProgressBar();
                checkApiCallError(e.getMessage());
            }
        }
    }

    private void startBillingAgreement() {
        // The total including fees is sent as its decimal string with the restaurant's currency
        // code.
        String amount = String.valueOf(getApplication().getTotalOrderSumWithFees());
        PayPalRequest request = new PayPalRequest(amount)
                .currencyCode(getApplication().getRestaurantBean().getCurrency());

        if (braintreeFragment != null) {
            PayPal.requestOneTimePayment(braintreeFragment, request);
        }
    }

    /**
     * Falls back to 0 when either the application or its restaurant bean is null; the id is
     * narrowed to int by the cast.
     */
    private int getRestaurantId() {
        return getApplication() != null && getApplication().getRestaurantBean() != null
                ? (int) getApplication().getRestaurantBean().getId()
                : 0;
    }

    /**
     * getResult true means the server accepted the order. Analytics is sent before
     * OrderUtils.orderWasCreatedClearData, because the event reads the ordered menu size and total
     * that the clearing step clears. On false, a toast shows the prefix string followed by ": "
     * and the server's error text.
     */
    private void onOrderWasCreated(CreateOrderBean createOrderBean) {
        if (createOrderBean.getResult()) {
            MixpanelHelper.getInstance(getActivity()).trackConfirmOrderEvent(getApplication().getOrderedMenu().size(),
                    getApplication().getTotalOrderSum(),
                    getApplication().isMyOrdersDishesSelected(),
                    getApplication().isWantDelivery() ? "Delivery" : "Takeaway",
                    getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled",
                    "Cash",
                    getApplication().getRestaurantBean());
            OrderUtils.orderWasCreatedClearData(getApplication());

            getMainActivity().setCountDownEnabled(true);
            getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        } else {
            Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + createOrderBean.getError(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * A card counts as saved only if all of these hold: the masked number is non-empty, the card
     * type equals the subtype of the selected method, and the token is non-empty. The masked
     * number is stored after the first check alone, so a saved "visa" card while the user picked
     * "master-card" is still stored, but the flow goes to the add-card screen.
     */
    private void onCreditCardResponseReceived(CreditCardBean creditCardBean) {
        boolean wasCardSaved = false;
        String maskedNumber = creditCardBean.getMaskedNumber();
        if (maskedNumber != null && !maskedNumber.isEmpty()) {
            ProfileUtils.saveCreditCardToPreferences(getActivity(), maskedNumber);
            String cardType = creditCardBean.getCardType();
            if (cardType != null && cardType.equals(getApplication().getMethod().getSubtype())) {
                String token = creditCardBean.getToken();
                if (token != null && !token.isEmpty()) {
                    wasCardSaved = true;
                    getApplication().setPaymentMethodToken(token);
                }
            }
        }

        goToTheNextFragment(wasCardSaved);
    }

    /**
     * true opens the CVV screen, where the stored token is used; false opens the add-card screen.
     * Each branch logs its own analytics label.
     */
    private void goToTheNextFragment(boolean wasCardSaved) {
        if (wasCardSaved) {
            getMainActivity().selectFragment(FragmentOptions.ID_CVV);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Credit Card Payment", "Type", "CVV");

        } else {
            getMainActivity().selectFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Credit Card Payment", "Type", "No card");
        }
    }

    /**
     * Braintree error callback, registered in setBraintreeFragment; it hides the progress bar
     * still shown from getBraintreeClientToken.
     */
    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(error.getMessage());
        }
    }

    /**
     * Called when the user leaves the Braintree flow; it only hides the progress bar and keeps the
     * method list on screen.
     */
    @Override
    public void onCancel(int requestCode) {
        Log.d(TAG, "onCancel: ");
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
    }

    /**
     * Detaches this fragment from Braintree so that callbacks stop reaching it once its view is
     * gone.
     */
    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Done after super.onDestroyView so later Braintree events do not touch views that have
        // already been destroyed.
        removeBraintreeListeners();

        sendCrashliticLog("SelectPaymentFragment onDestroyView called");
    }

    /**
     * An empty list toggles the application's isBackNeed flag. On the first pass (flag false) the
     * flag is set and the card flow starts straight away. On the next pass (flag true) the flag is
     * cleared and the user is sent back to the new-order screen. A non-empty list just refreshes
     * the adapter.
     */
    private void showPaymentMethods() {
        if (mPaymentMethodList == null || mPaymentMethodList.size() == 0) {
            if (!getApplication().isBackNeed()) {
                getApplication().setIsBackNeed(true);
                payByCard();
            } else {
                getApplication().setIsBackNeed(false);
                onBackButtonPressed();
            }
        } else {
            mAdapter.updateReceiptsList(mPaymentMethodList);
        }
    }

    /**
     * Only the result is moved to the main thread, because the handlers touch views. On failure,
     * the panel's own spinner is hidden before the error is reported.
     */
    private void calculatePaymentFees() {
        subscriptions.add(NetworkService.getInstance(getApplication()).calculatePaymentFees(mNewOrderInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<PaymentMethod>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        paymentMethodProgressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<PaymentMethod> paymentMethods) {
                        handleCalculatePaymentFeesResponse(paymentMethods);
                        // Called after the list has been filtered, shown and stored on the
                        // application object.
                        mlistener.onDataLoaded();
                    }
                }));
    }

    private void handleCalculatePaymentFeesResponse(ArrayList<PaymentMethod> paymentMethods) {
        paymentMethodProgressBar.setVisibility(View.GONE);
        // The response list itself is kept and filtered in place, so paymentMethods and
        // mPaymentMethodList are the same object, and the loop bound shrinks as items are removed.
        mPaymentMethodList = paymentMethods;
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (mPaymentMethodList.get(i).getPaidBy() == 4) {
                mPaymentMethodList.remove(i);
                // Steps back so the item that moved into slot i is checked too; with paid-by
                // values [1, 4, 4, 2], both 4s are removed and [1, 2] remains.
                i--;
            }
        }
        showPaymentMethods();
        getApplication().setPaymentMethods(mPaymentMethodList);

        // Animates from the current height to a height that fits the filtered list; for 3 methods
        // the target is 3 * 40 + 42 = 162 dp converted to pixels.
        ValueAnimator anim = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(),
                getNewPaymentViewSize(mPaymentMethodList.size()));

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                layoutParams.height = val;
                paymentMethodView.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Each method row takes 40 dp, plus a fixed 42 dp for the rest of the panel; an empty list
     * still gets 42 dp.
     */
    private int getNewPaymentViewSize(int paymentCount) {
        return (int) Util.convertDpToPixel(paymentCount * 40 + 42, getActivity());
    }

}
