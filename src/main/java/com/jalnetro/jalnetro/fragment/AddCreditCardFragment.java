/*
 * Screen for viewing, adding, scanning and removing the user's stored payment card. On start it
 * fetches the card on file from the backend, keeps its masked number in profile preferences, and
 * shows the last four digits with a remove button. Adding runs as a chain: local validation, then
 * a Braintree client token, then a BraintreeFragment with this class as listener, then
 * tokenization, and finally a backend request carrying only the last four digits, the expiry and
 * the returned nonce. On success it adjusts the selected payment method and navigates onward.
 * Scanning launches card.io and fills the number and expiry fields from its result, and all four
 * network calls share one CompositeSubscription and deliver results on the main thread.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.beans.response.RemoveCreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the Braintree listener for both the nonce and the error callback, so it must be
 * registered on each new BraintreeFragment before tokenizing.
 */
public class AddCreditCardFragment extends BaseFragment implements OnBackButtonPressedListener, PaymentMethodNonceCreatedListener, BraintreeErrorListener {
    private static final String TAG = "AddCreditCardFragment";
    /**
     * Tags the card.io launch so handleScanResult can ignore results from other activities started
     * by this fragment.
     */
    private static final int MY_SCAN_REQUEST_CODE = 100;

    private CardEditText currentCreditCardEditText;
    private CardEditText addCreditCardEditText;
    private TextView currentCreditCardTextView;
    private TextView addCreditCardTextView;
    private TextView creditCardNumberTextView;
    private TextView expirationDateTextView;
    private TextView doItEasyWayTextView;
    private Button removeCard;
    private Button addCard;
    private Button scanMyCreditCard;
    private FrameLayout scanMyCardLayout;
    private ExpirationDateEditText expirationEditText;

    /**
     * Maps card.io type display names to the subtype strings that switchPaymentMethod compares
     * with PaymentMethod.getSubtype(). Maestro passes checkSupportedCreditCardType but has no
     * entry here, so its lookup yields null.
     */
    private static final HashMap<String, String> cardTypes;
    static {
        cardTypes = new HashMap<>();
        cardTypes.put(CardType.VISA.name, "visa");
        cardTypes.put(CardType.MASTERCARD.name, "master-card");
    }

    /**
     * A new instance is created for each add attempt once a client token arrives, and it is
     * dropped in onStop after this listener is removed, so an add after onStop fetches a new token
     * and a new instance.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Set after a scan fills the fields, and cleared by the next typed insertion into the number
     * field.
     */
    private boolean mCreditCardScanned = false;

    /**
     * The arguments bundle is empty; nothing in this class reads from it.
     */
    public static AddCreditCardFragment newInstance() {
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Card Settings");
        checkRestaurantBean("AddCreditCardFragment");
        // Created here, before init() runs in onActivityCreated, because getCreditCard adds to it
        // straight away.
        subscriptions = new CompositeSubscription();
        sendCrashliticLog("AddCreditCardFragment onCreateView called");
        return inflater.inflate(R.layout.fragment_add_credit_card, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init() relies on getView(), which is available because onCreateView has already returned
        // the inflated layout.
        init();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results arrive here before the fragment resumes, so the fields cleared in onPause
        // while card.io was open are refilled afterwards rather than wiped.
        handleScanResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // Clearing on every pause means a half-typed card number or expiry never survives leaving
        // the screen, including while card.io is open.
        clearEditText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from Braintree so callbacks from a tokenization still in flight no longer
        // reach this fragment, and forces a new BraintreeFragment on the next add.
        removeBraintreeListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("AddCreditCardFragment onDestroyView called");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_credit_card);
    }

    @Override
    protected boolean isDrawerEnabled() {
        // The drawer is enabled only when the user arrived from the settings screen; the order-now
        // button below uses the same condition.
        return getApplication().getPreviousFragmentId() == FragmentOptions.ID_MY_SETTINGS;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return getApplication().getPreviousFragmentId() == FragmentOptions.ID_MY_SETTINGS;
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Final Braintree step: the nonce for the card just tokenized is forwarded to the backend
        // together with the last four digits and the expiry.
        sendAddCreditCardRequest(paymentMethodNonce.getNonce());
    }

    @Override
    public void onBackButtonPressed() {
        // When the screen was entered from payment method selection, back goes to the new order
        // screen instead of the selector; otherwise it returns to whichever fragment was recorded
        // as previous.
        if (getApplication().getPreviousFragmentId() == FragmentOptions.ID_SELECT_PAYMENT_METHOD) {
            getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
        } else {
            getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
        }
        AnalyticsHelper.getInstance(getActivity()).logEvent("Credit Card Payment", "Navigation", "Go back");
    }


    /**
     * Order matters: views must be bound before adjustViews, setTypeFace and setListeners touch
     * them, and the card fetch starts only after that, so checkIfCardAlreadyAdded can update the
     * bound views.
     */
    private void init() {
        initViews();
        adjustViews();
        setTypeFace();
        setListeners();
        checkCanReadCardWithCamera();
        getCreditCard();
        implementCustomizations();
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN replaces the drawable's colour with the customization colour while keeping its
        // shape and transparency.
        addCard.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(),
                appCustomizationBean), PorterDuff.Mode.SRC_IN);
        addCard.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
        scanMyCardLayout.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(),
                appCustomizationBean), PorterDuff.Mode.SRC_IN);

    }

    private void initViews() {
        View rootView = getView();
        // Every later setup step uses these fields, which is why binding runs first in init().
        if (rootView != null) {
            currentCreditCardTextView = (TextView) rootView.findViewById(R.id.fragment_add_credit_card_current_cc_text_view);
            addCreditCardTextView = (TextView) rootView.findViewById(R.id.add_credit_card_add_credit_card_text_view);

            creditCardNumberTextView = (TextView) rootView.findViewById(R.id.fragment_add_cc_add_cc_text_view);
            expirationDateTextView = (TextView) rootView.findViewById(R.id.add_cc_fragment_expiration_date_text_view);
            doItEasyWayTextView = (TextView) rootView.findViewById(R.id.add_credit_card_fragment_do_it_easy_way_text_view);

            currentCreditCardEditText = (CardEditText) rootView.findViewById(R.id.fragment_add_cc_current_cc_edit_text);
            addCreditCardEditText = (CardEditText) rootView.findViewById(R.id.fragment_add_cc_add_cc_edit_text);
            expirationEditText = (ExpirationDateEditText) rootView.findViewById(R.id.add_credit_card_expiration_date_edit_text);

            removeCard = (Button) rootView.findViewById(R.id.add_credit_card_remove_card);
            addCard = (Button) rootView.findViewById(R.id.add_credit_card_fragment_add_cc_button);
            scanMyCreditCard = (Button) rootView.findViewById(R.id.add_cc_fragment_scan_my_credit_card_button);
            scanMyCardLayout = (FrameLayout) rootView.findViewById(R.id.add_cc_fragment_scan_my_credit_card_layout);
        }
    }

    private void adjustViews() {
        if (isAdded()) {
            if (currentCreditCardEditText != null) {
                // The current-card field only displays a masked number, so its card-type icon is
                // turned off.
                currentCreditCardEditText.displayCardTypeIcon(false);
            }

            // Expiry is typed on the keyboard instead of in a picker dialog, and forward focus
            // from the expiry field moves to the add button.
            expirationEditText.useDialogForExpirationDateEntry(getActivity(), false);
            expirationEditText.setNextFocusForwardId(R.id.add_credit_card_fragment_add_cc_button);
        }
    }

    private void checkCanReadCardWithCamera() {
        // On devices where card.io cannot use the camera, both the scan button area and its
        // caption are hidden.
        if(!CardIOActivity.canReadCardWithCamera()) {
            setScanMyCardLayoutVisibility(View.GONE);
        } else {
            setScanMyCardLayoutVisibility(View.VISIBLE);
        }
    }

    private void checkIfCardAlreadyAdded() {
        // The stored value is either the masked number saved from the server response or only the
        // last four digits saved after adding; both end in the digits shown here.
        String cardNumber = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (Util.isEmptyProfileString(cardNumber)) {
            setCurrentCreditCardVisibility(View.GONE);
        } else {
            setCurrentCreditCardVisibility(View.VISIBLE);
            // Shows the last four characters after a fixed mask; for a stored value ending in 1234
            // the field reads "**** **** ****1234".
            currentCreditCardEditText.setText("**** **** ****" + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
        }
    }

    /**
     * The caption and the scan area are always shown or hidden together.
     */
    private void setScanMyCardLayoutVisibility(int visibility) {
        scanMyCardLayout.setVisibility(visibility);
        doItEasyWayTextView.setVisibility(visibility);
    }

    /**
     * Label, masked number and remove button toggle together, so remove can only be reached while
     * a card is shown.
     */
    private void setCurrentCreditCardVisibility(int visibility) {
        currentCreditCardTextView.setVisibility(visibility);
        currentCreditCardEditText.setVisibility(visibility);

        removeCard.setVisibility(visibility);
    }

    private void setListeners() {
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });

        removeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCardDialog();
            }
        });

        scanMyCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCard();
            }
        });

        // Returning false leaves the editor action unconsumed, so the platform's default handling
        // for it still runs.
        expirationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Tracks whether the number field still holds scanned text: any change that inserts
        // characters clears mCreditCardScanned, while deletions (count 0) leave it unchanged.
        addCreditCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a single character means the user is typing
                if (count == 1) {
                    mCreditCardScanned = false;
                    // a multi-character change after a scan
                } else if (count > 1 && mCreditCardScanned) {
                    mCreditCardScanned = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setTypeFace() {
        currentCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        addCreditCardTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        doItEasyWayTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        creditCardNumberTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoBold());
        expirationDateTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoBold());

        // This is applied after the regular face set above, so the current-card field ends up with
        // the medium face.
        currentCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        addCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        expirationEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        addCard.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        removeCard.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
    }

    private void onRemoveCreditCardResponseReceived(RemoveCreditCardBean removeCreditCardBean) {
        // On success the stored number is cleared and checkIfCardAlreadyAdded rereads it to
        // refresh the current-card section; otherwise the server's error text is shown.
        if (removeCreditCardBean.getResult()) {
            Toast.makeText(getActivity(), getString(R.string.credit_card_remove_successfully_removed), Toast.LENGTH_LONG).show();
            ProfileUtils.saveCreditCardToPreferences(getActivity(), "");
            checkIfCardAlreadyAdded();
        } else {
            removeCreditCardErrorDialog(removeCreditCardBean);
        }
    }

    private void removeCreditCardErrorDialog(RemoveCreditCardBean removeCreditCardBean) {
        // The OK button only dismisses the dialog; no retry is offered.
        Util.showDialog("Remove credit card error", removeCreditCardBean.getError(), getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    private void onUpdateCreditCardResponseReceived(CreditCardBean creditCardBean) {
        // A non-null token is the only success signal; any other response is shown as a save error
        // with the server's message.
        if (creditCardBean.getToken() != null) {
            // saveCreditCard and switchPaymentMethod both reread the number field, so it must
            // still hold the submitted card at this point.
            saveCreditCard();
            getApplication().setPaymentMethodToken(creditCardBean.getToken());
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_success), Toast.LENGTH_LONG).show();

            // If a payment method is already selected, match it to the added card type
            PaymentMethod paymentMethod = getApplication().getMethod();
            if (paymentMethod != null) {
                switchPaymentMethod(paymentMethod);
            }

            // Navigation goes to the fragment the application recorded as next, not back to the
            // previous one.
            getMainActivity().selectFragment(getApplication().getNextFragmentId());
        } else {
            showSaveErrorDialog(creditCardBean);
        }
    }

    private void showSaveErrorDialog(CreditCardBean creditCardBean) {
        // With a null bean, which is the network-failure case, the generic error string is both
        // the title and the message; otherwise the server's error text replaces the message.
        String errorMessage = getString(R.string.add_credit_card_error);
        if (creditCardBean != null) {
            errorMessage = creditCardBean.getError();
        }

        Util.showDialog(getString(R.string.add_credit_card_error), errorMessage, getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    private void onCreditCardResponseReceived(CreditCardBean creditCardBean) {
        // A null or empty masked number leaves whatever was stored before untouched; the view
        // refresh below runs in both cases.
        String maskedNumber = creditCardBean.getMaskedNumber();
        if (maskedNumber != null && !maskedNumber.isEmpty()) {
            ProfileUtils.saveCreditCardToPreferences(getActivity(), maskedNumber);
        } else {
            IWLogs.d(TAG, "Credit card is not added");
        }

        checkIfCardAlreadyAdded();
    }

    private void getCreditCard() {
        if(isAdded()) {
            getMainActivity().showProgressBar();
        }
        // Network work runs on the io scheduler and results come back on the main thread, where
        // views are touched. The isAdded checks guard the MainActivity calls in case the response
        // arrives after the fragment is detached.
        subscriptions.add(NetworkService.getInstance(getContext()).getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreditCardBean creditCardBean) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onCreditCardResponseReceived(creditCardBean);
                    }
                })
        );
    }

    private void saveCreditCard() {
        String card = getNewCreditCard();
        // Only the last four characters of the entered number are kept in preferences; for
        // example, "4111 1111 1111 1234" stores "1234".
        ProfileUtils.saveCreditCardToPreferences(getActivity(), card.substring(card.length() - 4, card.length()));
    }

    /**
     * Keeps the selected method when its subtype already matches the new card; otherwise it picks
     * the first method whose subtype matches, or clears the selection if none does. Example: a
     * Visa card entered while a "master-card" method is selected switches to the first "visa"
     * method in the list.
     */
    private void switchPaymentMethod(PaymentMethod selectedPaymentMethod) {
        CardType cardType = CardType.fromCardNumber(getNewCreditCard());
        // Maestro has no map entry, so addedCardName is null here, no subtype string equals it,
        // and the selection ends up cleared.
        String addedCardName = cardTypes.get(cardType.name);

        if (!selectedPaymentMethod.getSubtype().equals(addedCardName)) {
            for(PaymentMethod method : getApplication().getPaymentMethods()) {
                if (method.getSubtype().equals(addedCardName)) {
                    getApplication().setMethod(method);
                    return;
                }
            }

            //If still no such type of payment method then just set null
            getApplication().setMethod(null);
        }
    }

    private void showRemoveCardDialog() {
        String cardNumber = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        // The dialog is shown only when a card number is stored; otherwise the click does nothing.
        if (!Util.isEmptyProfileString(cardNumber)) {
            // card.io detects the type name from the stored string, which may hold only the last
            // four digits.
            String cardType = CardType.fromCardNumber(cardNumber).name;

            // The message reads, in order: two intro strings, the type with the masked last four
            // digits, a blank line, then a closing string.
            String message = getResources().
                    getString(R.string.credit_card_massage1) + "\n" +
                    getApplication().getString(R.string.credit_card_massage2) + "\n"
                    + cardType + " **** **** **** "
                    + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) + "\n\n" +
                    getApplication().getString(R.string.credit_card_massage3);

            Util.showDialogForRemoveCard(getResources().getString(R.string.credit_card_remove_card_dialog_title),
                    message,
                    getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button triggers the network removal; cancel just
                            // closes the dialog.
                            removeCreditCard();
                        }
                    }, getResources().getString(R.string.credit_card_remove_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, getResources().getString(R.string.credit_card_remove_cancel));
        }
    }

    private void removeCreditCard() {
        if(isAdded()) {
            getMainActivity().showProgressBar();
        }
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("My credit card screen", "Action", "Remove Card");
        subscriptions.add(NetworkService.getInstance(getContext()).removeCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RemoveCreditCardBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(RemoveCreditCardBean removeCreditCardBean) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onRemoveCreditCardResponseReceived(removeCreditCardBean);
                    }
                })
        );
    }

    private void addCard() {
        // Validation failures show their own dialog and stop here; only valid input reaches the
        // token request.
        if (validateData()) {
            hideKeyboard();
            getBraintreeClientToken();
        }
    }

    private int getRestaurantId() {
        // When there is no application object, the id falls back to the family_id string resource
        // parsed as an int.
        return getApplication() != null
                ? (int) getApplication().getRestaurantBean().getId()
                : Integer.parseInt(getString(R.string.family_id));
    }

    private void getBraintreeClientToken() {
        // The progress bar shown here stays up through the token fetch and tokenization. It is
        // hidden by the backend response handlers, by Braintree's onError, or by the token and
        // setup failure paths.
        getMainActivity().showProgressBar();

        // Unlike the other calls there is no subscribeOn here; only delivery is moved to the main
        // thread.
        subscriptions.add(NetworkService.getInstance(getApplication()).getBraintreeClientToken(getRestaurantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        // Progress is not hidden here because the flow continues into
                        // tokenization.
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                }));
    }

    private void onClientTokenReceived(String clientToken) {
        setBraintreeFragment(clientToken);

        // setBraintreeFragment assigns nothing when the token is rejected, and tokenize is skipped
        // when no instance exists.
        if (braintreeFragment != null) {
            tokenize();
        }
    }

    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            // Registering this fragment routes both the nonce callback and the error callback back
            // here.
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            // There was an issue with the authorization string.
            e.printStackTrace();
            // A rejected authorization string ends the flow here, so progress is hidden and the
            // exception message is shown.
            getMainActivity().hideProgressBar();
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    private void tokenize() {
        String cardNumber = getNewCreditCard();
        String expirationMonth = expirationEditText.getMonth();
        String expirationYear = expirationEditText.getYear();

        // The card number and expiry go to Braintree as entered, with validate(false) set on the
        // builder; local checks have already passed in validateData.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .expirationMonth(expirationMonth)
                .expirationYear(expirationYear)
                .validate(false);

        // The result arrives asynchronously, through either onPaymentMethodNonceCreated or onError
        // on this listener.
        Card.tokenize(braintreeFragment, cardBuilder);
    }

    private boolean validateData() {
        // Short-circuits: when the card is invalid only its own dialog is shown and the expiry is
        // not checked.
        return validateCard() && validateExpirationDate();
    }

    private boolean validateExpirationDate() {
        boolean valid;
        // An invalid expiry shows a dialog and blocks adding.
        if (expirationEditText.isValid()) {
            valid = true;
        } else {
            valid = false;
            Util.showDialog(getString(R.string.add_credit_card_invalid_date_title),
                    getString(R.string.add_credit_card_invalid_date_msg),
                    getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
        }

        return valid;
    }

    private boolean validateCard() {
        boolean valid;
        // The card must pass both the field's own validity check and the supported-type check.
        if (addCreditCardEditText.isValid() &&
                checkSupportedCreditCardType(addCreditCardEditText.getText().toString())) {
            valid = true;
        } else { // Card w/ error
            valid = false;
            // 19 characters is a full 16-digit number with separators
            if (addCreditCardEditText.length() < 19) {
                Util.showDialog(getActivity().getString(R.string.add_credit_card_invalid_card),
                        getActivity().getString(R.string.add_credit_card_invalid_card_message), getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, getString(R.string.dialog_btn_ok_cap), null, null);
            } else {
                // Any failure at 19 or more characters is reported, without a title, as an
                // unsupported card type.
                Util.showDialog(null,
                        getActivity().getString(R.string.add_credit_card_screen_cc_type_error_message),
                        getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, getString(R.string.dialog_btn_ok_cap), null, null);
            }
        }
        return valid;
    }

    private boolean checkSupportedCreditCardType(String cardNumber) {
        // Accepts Mastercard, Maestro and Visa as card.io detects them from the entered text;
        // every other type, including an unrecognised one, is rejected.
        CardType cardType = CardType.fromCardNumber(cardNumber);

        return cardType.equals(CardType.MASTERCARD) ||
                cardType.equals(CardType.MAESTRO) ||
                cardType.equals(CardType.VISA);
    }

    private void sendAddCreditCardRequest(String paymentMethodNonce) {
        if(isAdded()) {
            getMainActivity().showProgressBar();
        }

        String card = getNewCreditCard();
        // LinkedHashMap keeps the parameters in insertion order: number, expDate,
        // paymentMethodNonce.
        Map<String, String> params = new LinkedHashMap<>();
        // Only the last four digits are sent in this request; the full number went only to
        // Braintree during tokenization.
        params.put("number", card.substring(card.length() - 4, card.length()));
        params.put("expDate", getExpirationDate());
        params.put("paymentMethodNonce", paymentMethodNonce);

        subscriptions.add(NetworkService.getInstance(getContext()).updateCreditCard(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Network errors show the generic save error rather than any server text.
                        showSaveErrorDialog(null);
                    }

                    @Override
                    public void onNext(CreditCardBean creditCardBean) {
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onUpdateCreditCardResponseReceived(creditCardBean);
                    }
                })
        );
    }

    private String getExpirationDate() {
        // Joins month and year as the expiry field reports them, separated by a slash.
        return  expirationEditText.getMonth() + "/" + expirationEditText.getYear();
    }

    private String getNewCreditCard() {
        // Returns the field's raw text; callers use its last four characters or pass it whole to
        // card type detection and tokenization.
        return addCreditCardEditText.getText().toString();
    }

    private void hideKeyboard() {
        // Both editable fields are handled because either one may hold focus.
        Util.hideKeyboard(getActivity(), addCreditCardEditText);
        Util.hideKeyboard(getActivity(), expirationEditText);
    }

    private void clearEditText() {
        addCreditCardEditText.setText("");
        expirationEditText.setText("");
    }

    private void scanCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // Expiry is required from the scan because validateExpirationDate blocks adding without
        // it; CVV and postal code are not collected anywhere on this screen.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);


        // The result comes back through onActivityResult with this request code.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("My credit card screen", "Action", "Scan Card");
    }

    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, with no data, or with no scan result are ignored;
        // resultCode is not checked.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // A scan with an invalid expiry fills in nothing, not even the card number.
            if (scanResult.isExpiryValid()) {
                // The year becomes two digits and the month is zero-padded: an expiry of 3/2027
                // gives month "03" and year "27", so the expiry field receives "0327".
                String year = Integer.toString(scanResult.expiryYear).substring(2);
                String month = String.format("%02d", scanResult.expiryMonth);
                onCreditCardScanned(scanResult.cardNumber, month, year);
            }
        }
    }

    private void onCreditCardScanned(String creditCardNumber, String month, String year) {
        addCreditCardEditText.setText(creditCardNumber);
        expirationEditText.setText(month + year);
        // Set after both setText calls, whose text-change callbacks would otherwise reset it.
        mCreditCardScanned = true;
    }

    @Override
    public void onError(Exception error) {
        // A Braintree failure during tokenization ends the flow, so the progress bar shown for the
        // token request is hidden here.
        getMainActivity().hideProgressBar();

        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
