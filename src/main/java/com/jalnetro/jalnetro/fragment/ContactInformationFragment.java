/*
 * Collects the customer's name, phone and address before an order, and for guests also surname,
 * e-mail and a marketing opt-in; it then checks the address and moves on to the order screen.
 * onCreateView binds the views and picks zone-based or postcode fields from the restaurant's
 * delivery price mode. It pre-fills fields from application state, the saved profile and a local
 * history of addresses and phones. The validate button runs onValidate, which flags empty fields
 * and checks delivery addresses either against delivery zones by coordinates or through a postcode
 * request. It then creates a guest user or updates the profile before switching fragments. The
 * flag isAddressReadyForUse is set only by the zone response and links that asynchronous check to
 * later validation, and every request is added to the subscriptions container created in
 * onCreateView.
 */
package com.jalnetro.jalnetro.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment for the contact and address step. It also takes back presses through
 * OnBackButtonPressedListener; onBackButtonPressed drops guest data and returns to the new-order
 * screen.
 */
public class ContactInformationFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "ContactInfoFragment";
    /**
     * Address field used in postcode mode. setupAutoFill gives it an auto-complete adapter over
     * the addresses stored in the history file.
     */
    @BindView(R.id.delivery_address_address_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressPostcodeModeEt;
    private View mInflaterView;
    /**
     * Local history of entered addresses and phones. It is loaded from a file in onCreateView, its
     * lists back the auto-complete drop-downs, and saveUserData adds to it and writes it back.
     */
    private DeliveryAddressesHistory mHistoryHelper;
    @BindView(R.id.delivery_address_name_tv)
    TextView mDeliveryAddressNameTv;
    @BindView(R.id.delivery_address_name_et)
    EditText mDeliveryAddressNameEt;
    @BindView(R.id.delivery_address_surname_tv)
    TextView mDeliveryAddressSurnameTv;
    @BindView(R.id.delivery_address_surname_et)
    EditText mDeliveryAddressSurnameEt;
    @BindView(R.id.phone_tv)
    TextView mPhoneTv;
    @BindView(R.id.phone_et)
    EditText mPhoneEt;
    @BindView(R.id.email_tv)
    TextView mEmailTv;
    @BindView(R.id.email_et)
    EditText mEmailEt;
    @BindView(R.id.delivery_address_address_postcode_mode_tv)
    TextView mDeliveryAddressAddressPostcodeModeTv;
    @BindView(R.id.delivery_address_postcode_tv)
    TextView mDeliveryAddressPostcodeTv;
    @BindView(R.id.delivery_address_postcode_et)
    EditText mDeliveryAddressPostcodeEt;
    @BindView(R.id.delivery_address_floor_tv)
    TextView mDeliveryAddressFloorLabelTv;
    @BindView(R.id.delivery_address_floor_et)
    EditText mDeliveryAddressFloorEt;
    @BindView(R.id.delivery_address_telephone_postcode_mode_tv)
    TextView mDeliveryAddressTelephonePostcodeModeTv;
    /**
     * Phone field for zone-based mode. It gets the phone-history adapter, a focus listener that
     * opens that list when empty, and the special-character filter from addCharFilters.
     */
    @BindView(R.id.delivery_address_telephone_et)
    AutoCompleteTextView mDeliveryAddressTelephoneEt;
    @BindView(R.id.delivery_address_telephone_tv)
    TextView mDeliveryAddressTelephoneLabelTv;
    @BindView(R.id.delivery_address_validate_tv)
    Button mDeliveryAddressValidateTv;
    @BindView(R.id.zoneBaseLl)
    LinearLayout mZoneBaseLl;
    @BindView(R.id.postcodeBaseLl)
    LinearLayout mPostcodeBaseLl;
    @BindView(R.id.emailLl)
    LinearLayout mEmailLl;
    @BindView(R.id.phoneLl)
    LinearLayout mPhoneLl;
    @BindView(R.id.surnameLl)
    LinearLayout mSurnameLl;
    @BindView(R.id.addressPostcodeModeLl)
    LinearLayout mAddressPostcodeModeLl;
    @BindView(R.id.telephone_warning_tv)
    TextView mTelephoneWarningTv;
    @BindView(R.id.delivery_address_maximum_distance)
    TextView mDeliveryAddressMaximumDistance;
    @BindView(R.id.delivery_address_checked_icon)
    ImageView mDeliveryAddressCheckedIcon;
    @BindView(R.id.warning_message_open_close)
    ImageView mWarningMessageOpenClose;
    @BindView(com.jalnetro.phovietnamvejle.R.id.distanceInfoLL)
    LinearLayout mDistanceInfoLL;
    /**
     * Zone-mode address, shown in a TextView that opens the address search screen when tapped. Its
     * background turns green or red after the zone check, or red from checkInvalidFields.
     */
    @BindView(R.id.delivery_address_address_et)
    TextView mDeliveryZoneAddressEt;
    @BindView(R.id.delivery_address_your_distance)
    TextView mDeliveryAddressYourDistance;
    @BindView(R.id.address_warning_tv)
    TextView mAddressWarningTv;
    @BindView(R.id.delivery_address_address_tv)
    TextView mDeliveryAddressAddressTv;
    @BindView(R.id.surname_warning_tv)
    TextView mSurnameWarningTv;
    @BindView(R.id.name_warning_tv)
    TextView mNameWarningTv;
    @BindView(R.id.delivery_address_progress_bar)
    ProgressBar mDeliveryAddressProgressBar;
    @BindView(R.id.delivery_address_title_tv)
    TextView mDeliveryAddressTitleTv;
    /**
     * Phone field for postcode mode. It shares the phone history adapter and the focus listener
     * with the zone-mode phone field.
     */
    @BindView(R.id.delivery_address_telephone_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressTelephonePostcodeModeEt;
    @BindView(R.id.address_far_away_warning)
    TextView mAddressFarAwayWarning;
    @BindView(com.jalnetro.phovietnamvejle.R.id.warningLl)
    LinearLayout mWarningLl;
    @BindView(R.id.wish_hear_news_ll)
    LinearLayout mWishHearNewsLl;
    @BindView(R.id.phone_warning_tv)
    TextView mPhoneWarningTv;
    @BindView(R.id.email_warning_tv)
    TextView mEmailWarningTv;

    @BindView(R.id.yes_rg)
    RadioButton mYesRg;
    @BindView(R.id.no_rg)
    RadioButton mNoRg;
    @BindView(R.id.yes_no_rg)
    RadioGroup mYesNoRg;
    @BindView(R.id.placing_order_accept_tv)
    CustomTextView mPlacingOrderAcceptTv;
    @BindView(R.id.radio_group_warning_tv)
    CustomTextView radioGroupWarningTv;
    @BindView(R.id.got_it_rl)
    RelativeLayout mGotItRl;
    @BindView(R.id.you_can_unsubscribe_tv)
    CustomTextView mYouCanUnsubscribeTv;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; bound views must not
     * be used after the unbind.
     */
    Unbinder unbinder;
    /**
     * One flag for both triggers of openCloseViewWithAnim. The arrow icon and the underlined
     * far-away warning therefore open and close the same distance panel in step.
     */
    private boolean isWarningMessageOpen;
    /**
     * Stays false until onDeliveryZonesDataReceived accepts an address. fieldsValidated and
     * checkAddresses read it, so in zone mode validation cannot pass until an in-zone address has
     * been confirmed.
     */
    private boolean isAddressReadyForUse;
    /**
     * Delivery price mode id taken from the restaurant bean, or 0 if none is loaded. Every
     * DeliveryUtils.isZoneBaseDeliveryMode call here uses it to choose between the zone fields and
     * the postcode fields.
     */
    private int deliveryMode;
    @BindView(R.id.unsubscribe_info_view)
    LinearLayout unsubscribeInfoView;


    /**
     * Attaches an empty argument bundle. All input comes from application and profile state, not
     * from arguments.
     */
    public static ContactInformationFragment newInstance() {
        ContactInformationFragment fragment = new ContactInformationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * The order of steps matters. Views must be bound before any setup touches them. The history
     * helper must be loaded before setupAutoFill builds adapters from it. deliveryMode must be set
     * before hideShowZoneBaseViews and autofill read it. subscriptions must exist before
     * setupAutoFill, because autoFillAddress can start network checks right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        mInflaterView = inflater.inflate(R.layout.contact_info_fragment_layout, container, false);
        // Injects every @BindView field from the inflated layout; each later setup call depends on
        // those fields being non-null.
        unbinder = ButterKnife.bind(this, mInflaterView);
        mHistoryHelper = DeliveryAddressesHistory.loadFromFile(getActivity());
        if (getApplication().getRestaurantBean() != null) {
            // Without a restaurant bean deliveryMode keeps its default 0, and the zone or postcode
            // choice below depends on how DeliveryUtils treats that value.
            deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        }

        // A fresh container for this view's requests; every network call below adds its
        // subscription here.
        subscriptions = new CompositeSubscription();
        initZoneBaseViews();
        // Chooses zone or postcode layout first, so that initGuestViews can still hide both
        // address blocks for a takeaway guest.
        hideShowZoneBaseViews();
        mDeliveryAddressValidateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the opt-in info panel and the keyboard before validating, so any dialogs
                // or warnings that follow are not covered.
                hideUnsubscribeView();
                closeKeyboard();
                onValidate();
            }
        });
        addCharFilters();
        // Surname is hidden for signed-in users and shown again by initGuestViews only when a
        // guest is ordering.
        mSurnameLl.setVisibility(View.GONE);
        if (isGuestWantsMakeOrder()) {
            initGuestViews();
        } else {
            mWishHearNewsLl.setVisibility(View.GONE);
        }
        setupFonts(mInflaterView);
        setupAutoFill();
        setupCheckBoxes();
        setupTermsPolicyView();
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Address");

        return mInflaterView;
    }

    /**
     * Colors the validate button with the app customization's top color and text color, and styles
     * both opt-in radio buttons to match.
     */
    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        mDeliveryAddressValidateTv.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mDeliveryAddressValidateTv.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
        setupRadioButtonsCustomization(appCustomizationBean);
    }

    private void setupRadioButtonsCustomization(AppCustomizationBean appCustomizationBean) {
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), mYesRg, appCustomizationBean);
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), mNoRg, appCustomizationBean);
    }

    private void hideUnsubscribeView() {
        if (unsubscribeInfoView != null) {
            unsubscribeInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the acceptance sentence with the localized terms and privacy phrases, then makes each
     * phrase a link to its section of the terms page.
     */
    private void setupTermsPolicyView() {
        String termsAndConditions = getString(R.string.user_login_terms_and_conditions);
        String privacyPolicy = getString(R.string.user_login_privacy_policy);
        mPlacingOrderAcceptTv.setText(getString(R.string.placing_order_you_accept,
                termsAndConditions,
                privacyPolicy));
        // Linkify compiles the phrase as a regular expression and links each match, using the
        // given scheme as the whole link target.
        Linkify.addLinks(mPlacingOrderAcceptTv, Pattern.compile(termsAndConditions),
                "https://ordering.example/terms-and-conditions/#terms-and-conditions");
        Linkify.addLinks(mPlacingOrderAcceptTv, Pattern.compile(privacyPolicy),
                "https://ordering.example/terms-and-conditions/#privacy-policy");

        // The "got it" button only closes the unsubscribe info panel; it does not change the
        // opt-in choice.
        mGotItRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUnsubscribeView();
            }
        });

        setupUnsubscribeClickableText();
    }

    /**
     * Shows the unsubscribe hint with the localized settings word in bold, styled by
     * Util.makeSectionOfTextBold.
     */
    private void setupUnsubscribeClickableText() {
        String completeString = getString(R.string.you_can_unsubscribe_from);
        String partToBold = getString(R.string.settings);
        SpannableStringBuilder spannableText = Util.makeSectionOfTextBold(completeString, partToBold);
        mYouCanUnsubscribeTv.setText(spannableText);
    }

    private void setupCheckBoxes() {
        Typeface robotoRegularTypeface = IWaiterFonts.get(getContext()).getRobotoRegular();
        mYesRg.setTypeface(robotoRegularTypeface);
        mNoRg.setTypeface(robotoRegularTypeface);
        // Any change closes the keyboard and clears the "choose yes or no" error. The isChecked
        // guards make the handlers run only for the button that has just become checked.
        mYesNoRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                closeKeyboard();
                hideRadioGroupError();
                switch (checkedId) {
                    case R.id.yes_rg:
                        if (mYesRg.isChecked()) {
                            userPressedYes();
                        }
                        break;
                    case R.id.no_rg:
                        if (mNoRg.isChecked()) {
                            userPressedNo();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Choosing no unchecks yes and hides the unsubscribe info panel. createGuestUser and
     * sendAnalyticEvent read mYesRg.isChecked() as the opt-in value.
     */
    private void userPressedNo() {
        mYesRg.setChecked(false);
        hideUnsubscribeView();
    }

    /**
     * Choosing yes unchecks no and slides in the panel that explains how to unsubscribe later.
     */
    private void userPressedYes() {
        mNoRg.setChecked(false);
        slideUp(unsubscribeInfoView);
    }

    /**
     * The view is made visible before the animation starts, so the slide-up is actually drawn.
     */
    private void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        view.startAnimation(slideUp);
    }

    /**
     * Guest mode shows surname, e-mail and the opt-in block, with the unsubscribe panel closed at
     * first. A takeaway guest also gets the separate phone field, and both address blocks are
     * hidden because no address is collected.
     */
    private void initGuestViews() {
        mSurnameLl.setVisibility(View.VISIBLE);
        mEmailLl.setVisibility(View.VISIBLE);
        mWishHearNewsLl.setVisibility(View.VISIBLE);
        unsubscribeInfoView.setVisibility(View.GONE);
        if (isWantTakeaway()) {
            mPhoneLl.setVisibility(View.VISIBLE);
            mZoneBaseLl.setVisibility(View.GONE);
            mPostcodeBaseLl.setVisibility(View.GONE);
        }
    }

    /**
     * Neither address entry is typed here. Tapping the postcode opens the delivery areas screen,
     * and tapping the zone address opens address search.
     */
    private void initZoneBaseViews() {
        mDeliveryAddressPostcodeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeliveryAreas();
            }
        });
        mDeliveryZoneAddressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearchAddressesScreen();
            }
        });
        setupWarningView();
    }

    /**
     * Exactly one of the zone-based and postcode-based blocks is visible, chosen by deliveryMode.
     */
    private void hideShowZoneBaseViews() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            mZoneBaseLl.setVisibility(View.VISIBLE);
            mPostcodeBaseLl.setVisibility(View.GONE);
        } else {
            mZoneBaseLl.setVisibility(View.GONE);
            mPostcodeBaseLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The far-away warning starts hidden. onDeliveryZonesDataReceived shows it for an out-of-zone
     * address, and both of its clickable parts toggle the distance details.
     */
    private void setupWarningView() {
        mWarningLl.setVisibility(View.GONE);
        mWarningMessageOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseViewWithAnim(mDistanceInfoLL);
            }
        });
        mAddressFarAwayWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistancesMessage();
            }
        });
    }

    private void showDistancesMessage() {
        openCloseViewWithAnim(mDistanceInfoLL);
    }

    /**
     * Toggles the panel using the shared isWarningMessageOpen flag: slide down and hide when open,
     * show and slide up when closed.
     */
    private void openCloseViewWithAnim(LinearLayout view) {
        if (isWarningMessageOpen) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
            view.setVisibility(View.GONE);
            isWarningMessageOpen = false;
        } else {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            isWarningMessageOpen = true;
        }
    }

    /**
     * Saves the typed name in the application before leaving, so that autoFillName puts it back
     * when this screen is rebuilt.
     */
    private void goToSearchAddressesScreen() {
        getApplication().setDeliveryName(getName());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    /**
     * Runs after the framework restores view state and hides the address, name and telephone
     * warning labels.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        removeErrorsFields();
    }

    private void removeErrorsFields() {
        mAddressWarningTv.setVisibility(View.GONE);
        mNameWarningTv.setVisibility(View.GONE);
        mTelephoneWarningTv.setVisibility(View.GONE);
    }

    /**
     * Saves the name and the current postcode before opening the delivery areas screen.
     * autoFillName and autoFillPostcode use them first when this screen comes back.
     */
    private void goToDeliveryAreas() {
        getApplication().setDeliveryName(getName());
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
    }

    /**
     * Besides fonts, sets up the postcode field's hint and title, underlines the far-away warning,
     * and attaches the history drop-down focus listeners to both phone fields.
     */
    private void setupFonts(View rootView) {
        Typeface robotoRegularTypeface = IWaiterFonts.get(getActivity()).getRobotoRegular();
        mDeliveryAddressTelephoneEt.setTypeface(robotoRegularTypeface);
        mDeliveryAddressTelephonePostcodeModeEt.setTypeface(robotoRegularTypeface);
        mDeliveryZoneAddressEt.setTypeface(robotoRegularTypeface);
        mDeliveryAddressPostcodeModeEt.setTypeface(robotoRegularTypeface);
        mDeliveryAddressPostcodeEt.setTypeface(robotoRegularTypeface);
        // With state saving off, the framework does not restore the postcode text on its own, so
        // the value chosen by autoFillPostcode stays in place.
        mDeliveryAddressPostcodeEt.setSaveEnabled(false);
        mDeliveryAddressPostcodeEt.setHint(DeliveryUtils.getHint(getApplication().getRestaurantBean()));

        mDeliveryAddressFloorEt.setTypeface(robotoRegularTypeface);
        // ORs the underline flag into the existing paint flags, so flags already set on the view
        // are kept.
        mAddressFarAwayWarning.setPaintFlags(mAddressFarAwayWarning.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each phone field gets its own listener instance. The listener casts to
        // AutoCompleteTextView, so it must only be attached to those fields.
        mDeliveryAddressTelephoneEt.setOnFocusChangeListener(new OnEditTextFocused());
        mDeliveryAddressTelephonePostcodeModeEt.setOnFocusChangeListener(new OnEditTextFocused());
        mDeliveryAddressNameEt.setTypeface(robotoRegularTypeface);
        mDeliveryAddressSurnameEt.setTypeface(robotoRegularTypeface);
        mPhoneEt.setTypeface(robotoRegularTypeface);
        mEmailEt.setTypeface(robotoRegularTypeface);
        setupPostcodeTitle(rootView);

    }

    /**
     * Irish restaurants get the town label instead of the postcode label on the same field.
     */
    private void setupPostcodeTitle(View v) {
        if (isIrelandRest()) {
            mDeliveryAddressPostcodeTv.setText(getText(R.string.delivery_town));
        } else {
            mDeliveryAddressPostcodeTv.setText(getText(R.string.delivery_address_postcode));
        }
    }

    /**
     * Assumes the restaurant bean and its country are loaded; a null at any step throws
     * NullPointerException.
     */
    private boolean isIrelandRest() {
        return getApplication().getRestaurantBean().getCountry().getCode().equals("IE");
    }

    private void setPostcode(String postcode) {
        mDeliveryAddressPostcodeEt.setText(postcode);
    }


    /**
     * Always empty in zone mode, so any postcode emptiness check fails there; fieldsValidated
     * relies on this in its last branch.
     */
    private String getPostcode() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ? "" : mDeliveryAddressPostcodeEt.getText().toString().trim();
    }

    /**
     * A takeaway guest types the phone in mPhoneEt. Everyone else uses the phone field of the
     * active layout, zone or postcode.
     */
    private String getTelephone() {
        if (isGuestWantsMakeOrder() && isWantTakeaway()) {
            return mPhoneEt.getText().toString();
        } else {
            return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ?
                    mDeliveryAddressTelephoneEt.getText().toString() : mDeliveryAddressTelephonePostcodeModeEt.getText().toString();
        }
    }

    private boolean isGuestWantsMakeOrder() {
        return getApplication().isGuestWantsMakeOrder();
    }

    private boolean isWantTakeaway() {
        return getApplication().isWantTakeaway();
    }

    private boolean isWantDelivery() {
        return getApplication().isWantDelivery();
    }

    /**
     * Reads the address from the active layout: the zone address text or the postcode-mode
     * auto-complete field.
     */
    private String getAddress() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ?
                mDeliveryZoneAddressEt.getText().toString() : mDeliveryAddressPostcodeModeEt.getText().toString();
    }

    private String getName() {
        return mDeliveryAddressNameEt.getText().toString();
    }

    private String getSurname() {
        return mDeliveryAddressSurnameEt.getText().toString();
    }

    private String getGuestPhone() {
        return mPhoneEt.getText().toString();
    }

    private String getEmail() {
        return mEmailEt.getText().toString();
    }

    private String getFloor() {
        return mDeliveryAddressFloorEt.getText().toString();
    }


    /**
     * The entry point for the validate button. With valid fields, a delivery order checks its
     * address first: zone mode checks the confirmed address and the minimum amount, postcode mode
     * asks the server about the postcode. Any order that is not a delivery goes straight to
     * createGuestUser. With invalid fields, zone mode marks each bad field, while postcode mode
     * only shows one general error dialog.
     */
    private void onValidate() {
        if (fieldsValidated()) {
            if (isWantDelivery()) {
                if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                    checkAddresses();
                } else {
                    checkZipCode();
                }

            } else {
                createGuestUser();
            }
        } else {
            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                checkInvalidFields();
            } else {
                // The OK button has an empty handler, so it just closes the dialog; the user stays
                // on the form.
                Util.showDialog(getString(R.string.dilog_error_title),
                        getString(R.string.delivery_address_verify_error_msg),
                        getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }, getString(R.string.dialog_btn_ok_cap), null, null);
            }
        }
    }

    /**
     * Builds the guest request from the form and posts it. On success the guest is saved locally
     * and the order screen opens. On failure the error goes to handleGuestRequestError.
     */
    private void createGuestUser() {
        if (isAdded()) {
            // isAdded guards the call because getMainActivity needs the fragment to be attached.
            getMainActivity().showProgressBar();
        }
        String postcode = "";
        String address = "";
        String floor = "";
        // Address fields are sent only for delivery. For takeaway they stay as empty strings, and
        // the hidden address fields are ignored even if they hold text.
        if (isWantDelivery()) {
            postcode = getPostcode();
            address = getAddress();
            floor = getFloor();
        }
        // The opt-in flag is whether "yes" is checked. fieldsValidated has already made sure that
        // one of the two buttons is chosen for guests.
        GuestUserBean guestUserBean = new GuestUserBean(getEmail(), getName(), getSurname(), getTelephone(),
                postcode, address, floor, mYesRg.isChecked(), getString(R.string.family_id));
        subscriptions.add(NetworkService.
                getInstance(getApplication()).
                createGuestUserBean(guestUserBean).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        handleGuestRequestError(e);
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        sendAnalyticEvent();
                        ProfileUtils.saveGuestUser(getContext(), userInfoBean);
                        // The fragment moves on only when the returned token is non-empty by
                        // Util.isEmptyProfileString. Otherwise the guest is saved but the user
                        // stays here with no message.
                        if (!Util.isEmptyProfileString(userInfoBean.getToken())) {
                            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                        }
                    }
                }));

    }

    /**
     * Logs the guest event to both analytics helpers and sends the contact-info event with the
     * chosen opt-in value.
     */
    private void sendAnalyticEvent() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Guest", null);
        MixpanelHelper.getInstance(getContext()).trackGuestEvent();
        MixpanelHelper.getInstance(getContext()).trackContactInfoEvent(mYesRg.isChecked());
    }

    /**
     * All other HTTP codes, and errors that are not HTTP errors, go to checkApiCallError with the
     * exception message.
     */
    private void handleGuestRequestError(Throwable e) {
        if (e instanceof HttpException) {
            // 409: the e-mail is already registered
            if (((HttpException) e).code() == 409) {
                showExistedEmailDialog();
            } else {
                checkApiCallError(e.getMessage());
            }
        } else {
            checkApiCallError(e.getMessage());
        }
    }

    /**
     * Uses getContext, unlike the other dialogs here, which use getActivity. OK only closes the
     * dialog.
     */
    private void showExistedEmailDialog() {

        Util.showDialog(getString(R.string.dilog_error_title),
                getString(R.string.contact_info_existed_email),
                getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null);
    }


    /**
     * Zone-mode warning pass. Guest-only fields are checked first, then name, address and the
     * zone-mode phone field. Each is painted red with its label shown, or reset to gray with the
     * label hidden.
     */
    private void checkInvalidFields() {
        checkGuestsInvalidFields();
        if (mDeliveryAddressNameEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryAddressNameEt, mNameWarningTv, true);
        } else {
            showHideWarning(mDeliveryAddressNameEt, mNameWarningTv, false);
        }
        // A filled address that has not passed the zone check gets a red background but no
        // "required" label, since the field is not empty. An empty address gets both.
        if (!isAddressReadyForUse && !mDeliveryZoneAddressEt.getText().toString().isEmpty()) {
            mAddressWarningTv.setVisibility(View.GONE);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_red);
        } else if (mDeliveryZoneAddressEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryZoneAddressEt, mAddressWarningTv, true);

        } else {
            mAddressWarningTv.setVisibility(View.GONE);
        }

        // Always checks the zone-mode phone field, even for takeaway guests, whose phone is typed
        // in mPhoneEt.
        if (mDeliveryAddressTelephoneEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryAddressTelephoneEt, mTelephoneWarningTv, true);
        } else {
            showHideWarning(mDeliveryAddressTelephoneEt, mTelephoneWarningTv, false);
        }
    }

    /**
     * Only guests have surname and e-mail fields to check. The separate phone field is checked
     * only for takeaway, because delivery guests use the layout's phone field.
     */
    private void checkGuestsInvalidFields() {
        if (isGuestWantsMakeOrder()) {
            if (getSurname().isEmpty()) {
                showHideWarning(mDeliveryAddressSurnameEt, mSurnameWarningTv, true);
            } else {
                showHideWarning(mDeliveryAddressSurnameEt, mSurnameWarningTv, false);
            }

            if (getEmail().isEmpty()) {
                showHideWarning(mEmailEt, mEmailWarningTv, true);
            } else {
                showHideWarning(mEmailEt, mEmailWarningTv, false);
            }
            if (isWantTakeaway()) {
                if (getGuestPhone().isEmpty()) {
                    showHideWarning(mPhoneEt, mPhoneWarningTv, true);
                } else {
                    showHideWarning(mPhoneEt, mPhoneWarningTv, false);
                }
            }
        }
    }

    /**
     * Sets the field's red or gray background through setNewViewBackground so the padding is kept,
     * and shows or hides the matching label.
     */
    private void showHideWarning(View field, TextView warningTv, boolean isNeedShow) {
        if (isNeedShow) {
            setNewViewBackground(field, R.drawable.delivery_zone_base_background_red);
            warningTv.setVisibility(View.VISIBLE);
        } else {
            setNewViewBackground(field, R.drawable.delivery_zone_base_background_gray);
            warningTv.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a confirmed in-zone address. If the basket total is still below the zone's minimum, a
     * dialog offers collection or going back to the menu. Otherwise the order is marked as
     * delivery and goes to guest creation or the profile update.
     */
    private void checkAddresses() {
        if (isAddressReadyForUse) {
            if (isTotalLessMinDeliveryAmount()) {
                showNewAddressDialog();
            } else {
                getApplication().setWantDelivery(true);
                if (isGuestWantsMakeOrder()) {
                    createGuestUser();
                } else {
                    updateUserProfileAndMakeRequest();
                }
            }

        } else {
            checkInvalidFields();
        }

    }

    /**
     * Positive button: switch the order to takeaway and open the new-order screen. Negative
     * button: go back to the dish list to add more.
     */
    private void showNewAddressDialog() {
        String dialogTitle = getString(R.string.delivery_address_dialog_title);
        String dialogMessage = getString(R.string.delivery_address_new_address);
        Util.showDialog(dialogTitle, dialogMessage, getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setWantTakeaway(true);
                        getApplication().setWantDelivery(false);
                        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                    }
                },
                getString(R.string.delivery_takeaway_collection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                    }
                },
                getString(R.string.new_order_back_to_menu));
    }

    /**
     * Called right after a zone response has replaced the restaurant's delivery minimum with the
     * zone's own. The check only runs when the zone minimum is positive and lower than the
     * delivery minimum read at that point.
     */
    private void checkThatUserChangeAddress() {
        boolean isNeedCheck = false;
        double zoneMinAmount = getApplication().getRestaurantBean().getDeliveryZoneMinAmount();
        double deliveryMinAmount = getApplication().getRestaurantBean().getDeliveryMinAmount();
        // Example: zone minimum 50 and delivery minimum 100 make isNeedCheck true. Zone minimum 0,
        // or one equal to or above the delivery minimum, skips the dialog.
        if (zoneMinAmount > 0 && zoneMinAmount < deliveryMinAmount) {
            isNeedCheck = true;
        }
        if (isNeedCheck) {
            if (isTotalLessMinDeliveryAmount()) {
                showNewAddressDialog();
            }
        }
    }

    /**
     * Rebuilds the ordered menu from the application's restaurant menu, totals it in cents, and
     * compares that with the delivery minimum converted to cents. Example: a total of 8000 cents
     * against a minimum that converts to 10000 gives true.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        float total = NewOrderFragment.calculateTotalSumCents(
                NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()));
        return total < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
    }

    /**
     * Looks up the saved profile address with the family id from resources. The progress spinner
     * that autoFillAddress showed stays until a response or an error arrives.
     */
    private void checkExistingAddress(String address) {
        subscriptions.add(NetworkService.getInstance(getApplication()).
                getAddressesSearchObservable(getString(R.string.family_id), address).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ArrayList<UserAddressesBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeliveryAddressProgressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                        onCheckingAddressResponseReceived(userAddressesBeen);
                    }
                }));
    }

    /**
     * Only a single unambiguous match is geocoded and checked. Zero or several matches clear the
     * address field, so the user has to pick one through the search screen.
     */
    private void onCheckingAddressResponseReceived(ArrayList<UserAddressesBean> userAddressesBeen) {
        if (userAddressesBeen.size() == 1) {
            getDetailedAddress(userAddressesBeen.get(0));
        } else {
            mDeliveryAddressProgressBar.setVisibility(View.GONE);
            mDeliveryZoneAddressEt.setText("");
        }
    }

    /**
     * Turns the match's place id into geocode data, attaches it to the bean, and stores the bean
     * in the application so autoFillAddress can reuse it. It then shows the description and starts
     * the zone check.
     */
    private void getDetailedAddress(final UserAddressesBean addressesBean) {
        subscriptions.add(NetworkService.getInstance(getContext()).
                getGeocodeDataByPlaceId(addressesBean.getPlaceId()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<GeocodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error this hides the main activity's progress bar, not the inline
                        // address spinner.
                        getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(GeocodeBean geocodeBean) {
                        if (geocodeBean != null) {
                            addressesBean.setGeocodeBean(geocodeBean);
                            getApplication().setUserAddressesBean(addressesBean);
                            mDeliveryZoneAddressEt.setText(addressesBean.getDescription());
                            checkDeliveryZone(addressesBean);
                        }
                    }
                }));
    }


    /**
     * Sends the trimmed postcode and the restaurant id to the server. The activity progress bar is
     * shown only while the fragment is attached, and it is hidden again in both callbacks.
     */
    private void checkZipCode() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.
                getInstance(getContext()).
                checkZipCode(getPostcode(), getApplication().getRestaurantBean().getId()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<CheckZipCodeBean>() {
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
                    public void onNext(CheckZipCodeBean checkZipCodeBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onZipCodeChecked(checkZipCodeBean);

                    }
                }));
    }


    /**
     * Clears the remembered delivery name before leaving, so the next visit fills the name from
     * the profile again.
     */
    private void gotoNextScreen(int screenNumber) {
        getApplication().setDeliveryName(null);
        getMainActivity().selectFragment(screenNumber);
    }

    /**
     * Reads the saved profile values, attaches the history adapters to the address and both phone
     * fields, and then fills each field. Some fill steps take application state in preference to
     * the profile.
     */
    private void setupAutoFill() {
        String name = ProfileUtils.getProfileName(getActivity());
        String address = ProfileUtils.getProfileAddress(getActivity());
        String floor = ProfileUtils.getProfileFloor(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        String postcode = ProfileUtils.getProfilePostcode(getActivity());

        // The adapters are built from the history lists as they are now, so later history changes
        // do not appear until the view is recreated.
        mDeliveryAddressPostcodeModeEt.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                mHistoryHelper.getAddresses()));
        mDeliveryAddressTelephoneEt.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                mHistoryHelper.getPhones()));
        mDeliveryAddressTelephonePostcodeModeEt.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                mHistoryHelper.getPhones()));
        autoFillName(name);
        autoFillPhone(phone);
        autoFillAddress(address);
        autoFillFloor(floor);
        autoFillPostcode(postcode);

    }

    /**
     * The literal string "null" counts as no saved name. If the application holds a name kept from
     * a trip to the search or areas screen, that name wins over the profile name.
     */
    private void autoFillName(String name) {
        if (!name.equals("null")) {
            mDeliveryAddressNameEt.setText(name);
            if (getApplication().getDeliveryName() != null && !getApplication().getDeliveryName().isEmpty()) {
                mDeliveryAddressNameEt.setText(getApplication().getDeliveryName());
            } else if (!name.isEmpty()) {
                mDeliveryAddressNameEt.setText(name);
            } else {
                mDeliveryAddressNameEt.setText("");
            }
        } else {
            mDeliveryAddressNameEt.setText("");
        }

    }

    /**
     * Fills both phone fields, zone and postcode, so the value is there whichever layout is
     * showing.
     */
    private void autoFillPhone(String phone) {
        if (!Util.isEmptyProfileString(phone)) {
            mDeliveryAddressTelephoneEt.setText(phone);
            mDeliveryAddressTelephonePostcodeModeEt.setText(phone);
        }

    }

    /**
     * Zone mode prefers an address bean already geocoded in this session and checks its zone at
     * once. Failing that it searches the profile address and geocodes it. With neither, the field
     * stays empty.
     */
    private void autoFillAddress(String address) {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null && !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                mDeliveryZoneAddressEt.setText(getApplication().getUserAddressesBean().getDescription());
                // The inline spinner stays on until the zone response or an error hides it.
                mDeliveryAddressProgressBar.setVisibility(View.VISIBLE);
                checkDeliveryZone(getApplication().getUserAddressesBean());
            } else if (!Util.isEmptyProfileString(address)) {
                mDeliveryAddressProgressBar.setVisibility(View.VISIBLE);
                checkExistingAddress(address);
            }
        } else {
            // Postcode mode needs no lookup: the profile address goes into both address fields, or
            // both are cleared.
            if (!Util.isEmptyProfileString(address)) {
                mDeliveryZoneAddressEt.setText(address);
                mDeliveryAddressPostcodeModeEt.setText(address);
            } else {
                mDeliveryZoneAddressEt.setText("");
                mDeliveryAddressPostcodeModeEt.setText("");
            }
        }
    }

    /**
     * As with the name, the literal "null" string means no floor was saved.
     */
    private void autoFillFloor(String floor) {
        if (!floor.equals("null")) {
            mDeliveryAddressFloorEt.setText(floor);
        } else {
            mDeliveryAddressFloorEt.setText("");
        }
    }

    /**
     * Expects the bean to carry geocode data with a location. Its latitude and longitude are sent
     * with the restaurant id, and the last parameter is passed as null.
     */
    private void checkDeliveryZone(UserAddressesBean userAddressesBean) {
        final double lat = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLat();
        final double lng = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLng();

        subscriptions.add(NetworkService.
                getInstance(getApplication()).
                getDeliveryZones(String.valueOf(getApplication().getRestaurantBean().getId()), lat, lng, null).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DeliveryZoneRadiusBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeliveryAddressProgressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
                        mDeliveryAddressProgressBar.setVisibility(View.GONE);
                        onDeliveryZonesDataReceived(deliveryZoneRadiusBean);
                    }
                }));
    }

    /**
     * Updates the address icon, background, distance warning and isAddressReadyForUse from the
     * zone response, and logs a correct or incorrect address event.
     */
    private void onDeliveryZonesDataReceived(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        // error codes 1000 and 2000 mean the address is outside the delivery zone
        if (deliveryZoneRadiusBean.getErrorCode() == 1000 ||
                deliveryZoneRadiusBean.getErrorCode() == 2000) {
            isAddressReadyForUse = false;
            // Logs the distance returned for a rejected address.
            Log.d(TAG, "onDeliveryZonesDataReceived: " + deliveryZoneRadiusBean.getAddressResponse().getDistance());
            mDeliveryAddressCheckedIcon.setVisibility(View.VISIBLE);
            mDeliveryAddressCheckedIcon.setImageResource(R.drawable.ic_block_address);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_red);
            setupWarningMessageData(deliveryZoneRadiusBean);
            mWarningLl.setVisibility(View.VISIBLE);
            AnalyticsHelper.getInstance(getContext()).logEvent("Address incorrect", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Address incorrect");
        } else {
            // For an accepted address, the delivery fee and the restaurant's minimum delivery
            // amount are overwritten with the zone's values. The minimum must be set before
            // checkThatUserChangeAddress and isTotalLessMinDeliveryAmount read it.
            isAddressReadyForUse = true;
            getApplication().setDeliveryFee(deliveryZoneRadiusBean.getAddressResponse().getPrice());
            getApplication().getRestaurantBean().setDeliveryMinAmount(deliveryZoneRadiusBean.getAddressResponse().getDeliveryMinAmount());
            checkThatUserChangeAddress();
            mDeliveryAddressCheckedIcon.setVisibility(View.VISIBLE);
            mDeliveryAddressCheckedIcon.setImageResource(R.drawable.ic_check_address);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_green);
            mWarningLl.setVisibility(View.GONE);
            AnalyticsHelper.getInstance(getContext()).logEvent("Address correct", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Address correct");

        }
    }

    /**
     * Fills the two distance lines from the response: the zone's maximum distance and the
     * customer's display distance, each put into its localized template.
     */
    private void setupWarningMessageData(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        mDeliveryAddressMaximumDistance.setText(getString(
                R.string.delivery_address_maximum_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getMaximumDistance()));
        mDeliveryAddressYourDistance.setText(getString(
                R.string.delivery_address_your_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getDisplayDistance()));

    }

    // setBackgroundResource resets padding, so it is restored afterwards
    private void setNewViewBackground(View v, int newBackground) {
        int bottom = v.getPaddingBottom();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();
        int top = v.getPaddingTop();
        v.setBackgroundResource(newBackground);
        v.setPadding(left, top, right, bottom);

    }

    /**
     * Chooses the postcode by priority: the delivery areas screen's value first, then the postcode
     * saved by saveUserData, then the profile. With none of them, the field keeps whatever it
     * holds.
     */
    private void autoFillPostcode(String postcode) {
        if (!TextUtils.isEmpty(getApplication().getDeliveryAreasPostCode())) {
            setPostcode(getApplication().getDeliveryAreasPostCode());
        } else if (!TextUtils.isEmpty(getApplication().getDeliveryPostcode())) {
            setPostcode(getApplication().getDeliveryPostcode());
        } else if (!Util.isEmptyProfileString(postcode)) {
            setPostcode(postcode);
        }
    }


    /**
     * Only checks that required fields are non-empty; it shows no warnings itself apart from the
     * opt-in error inside isUserSelectedYesNo.
     */
    private boolean fieldsValidated() {
        boolean areFieldsValidated = true;
        // A guest must pick yes or no before any field is checked. Delivery and takeaway guests
        // then have different required fields.
        if (isGuestWantsMakeOrder()) {
            if (!isUserSelectedYesNo()) {
                areFieldsValidated = false;
            } else if (getApplication().isWantDelivery()) {
                areFieldsValidated = checkGuestDeliveryFields();
            } else {
                areFieldsValidated = checkGuestBaseFields();
            }

        } else if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && isAddressReadyForUse) {
            // A zone-mode user whose address is confirmed needs name, phone and address. A
            // zone-mode user whose address is not confirmed falls into the next branch, where the
            // empty zone postcode always fails.
            if (getName().trim().isEmpty() ||
                    getTelephone().trim().isEmpty() ||
                    getAddress().trim().isEmpty()) {
                areFieldsValidated = false;
            }
        } else if (getName().trim().isEmpty() ||
                getTelephone().trim().isEmpty() ||
                getAddress().trim().isEmpty() ||
                getPostcode().trim().isEmpty()) {
            areFieldsValidated = false;
        }

        return areFieldsValidated;

    }

    /**
     * An id of -1 means no button in the group is checked. The empty error string on both buttons
     * marks them with the error state next to the warning text.
     */
    @SuppressLint("ResourceType")
    private boolean isUserSelectedYesNo() {
        boolean isYesOrNoSelected = false;
        if (mYesNoRg.getCheckedRadioButtonId() == -1) {
            radioGroupWarningTv.setVisibility(View.VISIBLE);
            mYesRg.setError("");
            mNoRg.setError("");
        } else {
            hideRadioGroupError();
        }

        if (mYesNoRg.getCheckedRadioButtonId() != -1) {
            isYesOrNoSelected = true;
        }
        return isYesOrNoSelected;
    }

    /**
     * Passing null clears the error marker that isUserSelectedYesNo set with an empty string.
     */
    private void hideRadioGroupError() {
        radioGroupWarningTv.setVisibility(View.GONE);
        mYesRg.setError(null);
        mNoRg.setError(null);
    }

    /**
     * Checks that name, surname, e-mail and phone are each non-empty after trimming. The phone
     * comes from getTelephone, so its source depends on takeaway versus delivery.
     */
    private boolean checkGuestBaseFields() {
        return !getName().trim().isEmpty() &&
                !getSurname().trim().isEmpty() &&
                !getEmail().trim().isEmpty() &&
                !getTelephone().trim().isEmpty();
    }

    /**
     * A delivery guest needs the base fields and an address. A postcode is also required unless
     * zone mode has already confirmed the address, and in zone mode the postcode is always empty.
     */
    private boolean checkGuestDeliveryFields() {
        boolean isAllFieldsNotEmpty = true;
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && isAddressReadyForUse) {
            if (!checkGuestBaseFields() || getAddress().trim().isEmpty()) {
                isAllFieldsNotEmpty = false;
            }
        } else {
            if (!checkGuestBaseFields() ||
                    getAddress().trim().isEmpty() ||
                    getPostcode().trim().isEmpty()) {
                isAllFieldsNotEmpty = false;
            }
        }

        return isAllFieldsNotEmpty;
    }


    /**
     * Flags the overview screen to be shown. For a guest it also deletes stored user data and
     * clears the guest flag before going back to the new-order screen.
     */
    @Override
    public void onBackButtonPressed() {
        getApplication().setNeedShowOverviewScreen(true);
        if (isGuestWantsMakeOrder()) {
            ProfileUtils.deleteUserData(getContext());
            getApplication().setGuestWantsMakeOrder(false);
        }
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * Unbinds after the parent's teardown. The null check covers a view that was never bound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Moves on only when the server reports success; any other result shows the connection error
     * dialog.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
        } else {
            showErrorUpdateUserDialog();
        }
    }

    /**
     * Same error dialog pattern as elsewhere, plus the customization's top color as an extra
     * argument.
     */
    private void showErrorUpdateUserDialog() {
        Util.showDialog(getString(R.string.dilog_error_title),
                getString(R.string.dilog_connection_error_msg),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null,
                AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean()));
    }

    /**
     * A valid postcode clears the delivery areas postcode, so autoFillPostcode will not reuse it,
     * and then sends the guest or profile request. An invalid postcode leads to the no-match
     * screen.
     */
    private void onZipCodeChecked(CheckZipCodeBean checkZipCodeBean) {
        if (checkZipCodeBean.isValid()) {
            AnalyticsHelper.getInstance(getContext()).logEvent("Address correct", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Address correct");
            getApplication().setDeliveryAreasPostCode(null);
            if (isGuestWantsMakeOrder()) {
                createGuestUser();
            } else {
                updateUserProfileAndMakeRequest();
            }
            // The fee and the delivery flag are set after the request has started. Both request
            // paths run asynchronously, except when no profile update is needed, in which case
            // navigation has already happened.
            getApplication().setDeliveryFee(checkZipCodeBean.getPrice());
            getApplication().setWantDelivery(true);
        } else {
            AnalyticsHelper.getInstance(getContext()).logEvent("Address incorrect", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Address incorrect");
            gotoNextScreen(FragmentOptions.ID_ZIP_CODE_NO_MATCH);
        }
    }

    /**
     * Always stores the entered values in the application and the history first. The profile
     * update is sent only when ProfileUtils.needUpdateData reports a change; otherwise the order
     * screen opens at once.
     */
    private void updateUserProfileAndMakeRequest() {
        String userName = getName();
        String postcode = getPostcode();
        String address = getAddress();
        String phone = getTelephone();
        String floor = getFloor();
        OptInOptionBean optInData = ProfileUtils.getOptInData(getContext());
        saveUserData(phone, address, postcode);
        if (ProfileUtils.needUpdateData(getApplication(), phone, address, postcode, floor)) {
            // Sends the saved opt-in data with the new contact details; this path has no yes/no
            // choice of its own.
            UserBean userBean = new UserBean(userName, postcode, address, floor, phone, optInData);
            subscriptions.add(NetworkService.getInstance(getContext()).
                    updateUserInfo(userBean).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<UpdateUserInfoResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorUpdateUserDialog();
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    }));
        } else {
            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
        }
    }

    /**
     * Keeps the untrimmed values in application state but trims address and phone for the history
     * file, which is saved right away.
     */
    private void saveUserData(String phone, String address, String code) {
        getApplication().setDeliveryPostcode(code);
        getApplication().setDeliveryAddress(address);
        getApplication().setDeliveryTelephone(phone);
        mHistoryHelper.addToHistory(address.trim(), phone.trim());
        mHistoryHelper.saveToFile(getActivity());
    }

    /**
     * Both opt-in buttons are cleared when the fragment stops, so a guest has to answer the
     * question again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        mYesRg.setChecked(false);
        mNoRg.setChecked(false);
    }


    /**
     * Only the zone-mode phone field and the zone address view get the character filter; the other
     * fields accept any input.
     */
    private void addCharFilters() {
        mDeliveryAddressTelephoneEt.setFilters(new InputFilter[]{filter});
        mDeliveryZoneAddressEt.setFilters(new InputFilter[]{filter});
    }

    // Drops input that is exactly one of the blocked special characters
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String blockCharacterSet = "\"~#^|$%*!@':;?{}=!$^'×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪";

            // The typed text is turned into a String and looked up as a substring of the blocked
            // set. A single typed blocked character is replaced by nothing, and null keeps the
            // input as typed.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    /**
     * Static, so it holds no reference to the fragment. Only the focus callback does any work.
     */
    private static class OnEditTextFocused implements View.OnFocusChangeListener, TextWatcher {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The drop-down opens whenever the field is empty, whether focus was gained or lost,
            // so an empty phone field lists the saved phones.
            AutoCompleteTextView tv = (AutoCompleteTextView) v;
            if (tv.getText().length() == 0) {
                tv.showDropDown();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
