/*
 * Shows and edits the signed-in user's profile. On view creation it binds the layout, requests
 * user info from the network, saves the response through ProfileUtils and fills the fields from
 * there. Values the application object holds from the address and delivery-area screens take
 * priority over the saved profile. Save checks the phone length, then sends the fields and the
 * three opt-in switches; on a successful response it writes the current field values back to local
 * storage. Clicks on the address, postcode, change-password and delete-profile views navigate
 * through MainActivity.selectFragment, after first stashing the typed name (and postcode) in the
 * application so they survive the round trip.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment containing user profile info.
 */
public class MyProfileFragment extends BaseFragment implements OnBackButtonPressedListener {

    /**
     * Tag used in the IWLogs calls and the crash log messages.
     */
    private static final String TAG = "MyProfileFragment";

    /**
     * The view fields below are assigned by ButterKnife.bind in onCreateView and set to null again
     * by unbind in onDestroyView, so they may only be used while the view exists.
     */
    @BindView(R.id.my_profile_email)
    CustomTextView mMyProfileEmail;
    @BindView(R.id.my_profile_name_et)
    EditText mMyProfileNameEt;
    /**
     * Despite its suffix this is a CustomTextView: the user does not type the address here, a
     * click opens the address screen, and fillProfile sets its text.
     */
    @BindView(R.id.my_profile_address_et)
    CustomTextView mMyProfileAddressEt;
    @BindView(R.id.my_profile_address_floor_et)
    EditText mMyProfileAddressFloorEt;
    /**
     * Clicking this field opens the delivery-area screen when initPostcodes shows the postcode
     * row.
     */
    @BindView(R.id.my_profile_postcode_autocomplete)
    EditText mMyProfilePostcodeAutocomplete;
    @BindView(R.id.my_profile_postcode_ll)
    LinearLayout mMyProfilePostcodeLl;
    @BindView(R.id.postcode_separator)
    View mPostcodeSeparator;
    @BindView(R.id.my_profile_phone_et)
    EditText mMyProfilePhoneEt;
    @BindView(R.id.my_profile_postcode_tv)
    CustomTextView mMyProfilePostcodeTv;
    @BindView(R.id.delete_profile_tv)
    CustomTextView mDeleteProfileTv;
    @BindView(R.id.change_password_tv)
    CustomTextView mChangePasswordTv;
    @BindView(R.id.my_profile_save_btn)
    Button mMyProfileSaveBtn;
    @BindView(R.id.sms_switch)
    SwitchCompat mSmsSwitch;
    @BindView(R.id.email_switch)
    SwitchCompat mEmailSwitch;
    @BindView(R.id.push_switch)
    SwitchCompat mPushSwitch;

    /**
     * Binding returned by ButterKnife.bind; it is null until onCreateView runs, which is why
     * onDestroyView checks it.
     */
    Unbinder unbinder;

    /**
     * Delivery price mode of the current restaurant, read in onCreateView; it stays 0 when no
     * restaurant bean is set, and initPostcodes uses it to hide the postcode row for zone-based
     * delivery.
     */
    private int deliveryMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.my_profile_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Must be created before gettingUserInfoRequest adds its subscription to it.
        subscriptions = new CompositeSubscription();
        if (getApplication().getRestaurantBean() != null) {
            deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        }
        // Stops the framework from saving and restoring this field's text when the view is
        // recreated, so its content comes only from fillProfile.
        mMyProfilePostcodeAutocomplete.setSaveEnabled(false);
        mMyProfileSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // Phone validation gates both the request and the analytics event; on failure the
                // field shows an error and nothing is sent.
                if (isTelNumberFilledCorrectly(mMyProfilePhoneEt)) {
                    // Every value is read from the views at click time; the address is whatever
                    // text fillProfile or the address screen left in the CustomTextView.
                    updateUserInfo(
                            mMyProfileNameEt.getText().toString(),
                            mMyProfileAddressEt.getText().toString(),
                            mMyProfileAddressFloorEt.getText().toString(),
                            mMyProfilePhoneEt.getText().toString(),
                            mMyProfilePostcodeAutocomplete.getText().toString(),
                            new OptInOptionBean(
                                    mSmsSwitch.isChecked(),
                                    mPushSwitch.isChecked(),
                                    mEmailSwitch.isChecked()
                            )
                    );
                    // Fired as soon as the request is queued, whatever the server later answers.
                    sendAnalyticEvent();
                }
            }
        });
        // The response is delivered on the main thread, so it is handled only after this method
        // returns and all the setup below has run.
        gettingUserInfoRequest();
        setupTypeface();
        setupPostcodeTitle(v);
        initPostcodes();
        initAddressField();
        initDeleteProfile();
        initChangePasswordLogic();
        // This registers the switch listeners before fillProfile calls setChecked, so any state
        // change made while loading the profile also tints the thumb.
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Profile");
        return v;
    }

    private void sendAnalyticEvent() {
        // The helper takes the flags in the order SMS, email, push, while OptInOptionBean takes
        // SMS, push, email.
        MixpanelHelper.getInstance(getContext()).trackMyProfileOptIn(mSmsSwitch.isChecked(), mEmailSwitch.isChecked(), mPushSwitch.isChecked());
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();

        mMyProfileSaveBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mMyProfileSaveBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
        // The button colours come from the app customization bean, which also supplies the switch
        // thumb colour.
        setupSwitchesCustomizations();
    }

    private void setupSwitchesCustomizations() {
        setupOnCheckedListener(mEmailSwitch);
        setupOnCheckedListener(mPushSwitch);
        setupOnCheckedListener(mSmsSwitch);
    }

    /**
     * The parameter is final so the anonymous listener can use it; it is the same view as the
     * compoundButton the callback receives.
     */
    private void setupOnCheckedListener(@NotNull final SwitchCompat switchCompat) {
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setupSwitchCustomizations(switchCompat);
            }
        });
    }

    private void setupSwitchCustomizations(@NonNull SwitchCompat switchCompat) {
        // SRC_IN keeps the thumb's shape and paints it with the customization colour; clearing the
        // filter returns the unchecked thumb to the drawable's own colours.
        if (switchCompat.isChecked()) {
            switchCompat.getThumbDrawable().setColorFilter(
                    AppCustomizationUtils.getTopCustomizationColor(
                            getContext(),
                            IWaiterApplication.getInstance().getAppCustomizationBean()),
                    PorterDuff.Mode.SRC_IN);
        } else {
            switchCompat.getThumbDrawable().setColorFilter(null);
        }
    }

    private void initChangePasswordLogic() {

        // ORing in the flag adds the underline and keeps any paint flags already set.
        mChangePasswordTv.setPaintFlags(mChangePasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mChangePasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToChangePasswordScreen();
            }
        });
    }

    private void goToChangePasswordScreen() {
        // The click can arrive after the fragment is detached; in that case it does nothing.
        if (isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_CHANGE_PASSWORD);
        }
    }

    /**
     * Set typeface from @IWaiterFonts
     */
    private void setupTypeface() {
        mMyProfileNameEt.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        mMyProfilePhoneEt.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        mMyProfileSaveBtn.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
    }

    private void initDeleteProfile() {
        mDeleteProfileTv.setPaintFlags(mDeleteProfileTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mDeleteProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteProfileDialog();
            }
        });
    }

    private void showDeleteProfileDialog() {
        // Only the delete action gets a listener, and only that action opens the delete screen;
        // the dialog is tinted with the customization colour.
        Util.showWarningDialog(getString(R.string.delete_profile_dialog_title),
                getString(R.string.delete_profile_dialog_message),
                getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToDeleteProfileScreen();
                    }
                },
                getString(R.string.delete),
                null,
                getString(R.string.credit_card_remove_cancel),
                AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean())
        );
    }

    private void goToDeleteProfileScreen() {
        if (isAdded()) {
            // The flag is set before the switch so that it is already in place when the delete
            // screen is shown.
            getApplication().setDeleteProfileSelected(true);
            getMainActivity().selectFragment(FragmentOptions.ID_DELETE_PROFILE);
        }
    }

    /**
     * Get user info (email, name, phone and address) from Iwaiter API
     */
    private void gettingUserInfoRequest() {
        // The progress bar shown here is hidden in onError or in onUserInfoDataReceived;
        // onCompleted does nothing.
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        subscriptions.add(NetworkService.getInstance(getContext())
                .getUserInfo()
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
                        // Only the message text of the error is passed on.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfo) {
                        onUserInfoDataReceived(userInfo);
                    }
                })
        );
    }

    private void onUserInfoDataReceived(UserInfoBean userInfo) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        // The data is saved before fillProfile runs because fillProfile reads the profile back
        // from ProfileUtils, not from userInfo.
        ProfileUtils.saveUser(getActivity(), userInfo);
        fillProfile();
    }

    private void setupPostcodeTitle(View v) {
        // Restaurants whose country code is "IE" label the field as a town instead of a postcode.
        if (isIrelandRest()) {
            mMyProfilePostcodeTv.setText(getText(R.string.delivery_town));
        } else {
            mMyProfilePostcodeTv.setText(getText(R.string.delivery_address_postcode));
        }
    }


    private boolean isIrelandRest() {
        return getApplication().getRestaurantBean()
                .getCountry().getCode().equals("IE");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_profile);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Marks the profile entry as the selected drawer item while this screen is shown.
     */
    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_PROFILE;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    /**
     * Init Postcodes Views and open Delivery Areas on click
     */
    private void initPostcodes() {
        // The postcode row appears only when the restaurant allows delivery and its mode is not
        // zone-based; otherwise the row and its separator are removed from layout, although
        // fillProfile may still set text in the hidden field.
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())
                && !DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            mMyProfilePostcodeLl.setVisibility(View.VISIBLE);
            mPostcodeSeparator.setVisibility(View.VISIBLE);
            mMyProfilePostcodeAutocomplete.setHint(DeliveryUtils.getHint(getApplication().getRestaurantBean()));
            mMyProfilePostcodeAutocomplete.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Tapping the postcode field opens the delivery-area picker instead of editing the
            // text.
            mMyProfilePostcodeAutocomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDeliveryAreas();
                }
            });
        } else {
            mMyProfilePostcodeLl.setVisibility(View.GONE);
            mPostcodeSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Init onClickListener for address field
     */
    private void initAddressField() {
        mMyProfileAddressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddressesFragment();
            }
        });
    }

    /**
     * Switching to the fragment where to select Delivery postcode
     */
    private void goToDeliveryAreas() {
        // Stashes the typed name and postcode in the application; on return, fillProfile prefers
        // these over the saved profile, so unsaved edits are not lost.
        getApplication().setDeliveryName(mMyProfileNameEt.getText().toString());
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
    }

    /**
     * Switching to the fragment where to select user address
     */
    private void goToAddressesFragment() {
        // Only the name is stashed here; the address screen's result reaches fillProfile through
        // getUserAddressesBean.
        getApplication().setDeliveryName(mMyProfileNameEt.getText().toString());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    /**
     * @return Delivery postcode currently entered in the postcode field
     */
    private String getPostcode() {
        return mMyProfilePostcodeAutocomplete.getText().toString();
    }

    /**
     * Create an instance of the Profile Fragment
     */
    public static MyProfileFragment newInstance() {
        MyProfileFragment f = new MyProfileFragment();
        // No arguments are needed; the empty bundle is attached so getArguments is non-null.
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }


    /**
     * Method for displaying data about the user's profile
     */
    private void fillProfile() {
        // Name and postcode each take the application's stashed value when it is non-null and
        // non-empty, and otherwise the value saved in ProfileUtils.
        String email = ProfileUtils.getProfileEmail(getActivity());
        String name;
        if (getApplication().getDeliveryName() != null && !getApplication().getDeliveryName().isEmpty()) {
            name = getApplication().getDeliveryName();
        } else {
            name = ProfileUtils.getProfileName(getActivity());
        }
            String postcode;
            if (getApplication().getDeliveryAreasPostCode() != null && !getApplication().getDeliveryAreasPostCode().isEmpty()) {
                postcode = getApplication().getDeliveryAreasPostCode();
            } else {
                postcode = ProfileUtils.getProfilePostcode(getActivity());
            }
            String address = ProfileUtils.getProfileAddress(getActivity());
            String floor = ProfileUtils.getProfileFloor(getActivity());
            String phone = ProfileUtils.getProfilePhone(getActivity());

            IWLogs.d(this.getClass().toString(), name + " " + address + " " + phone);
            mMyProfileEmail.setText(email);

            // Opt-in switches are set first so their change listeners tint the thumbs before the
            // text fields are filled.
            setupOptIn();
            // Each text field is cleared to "" when Util.isEmptyProfileString rejects the value,
            // so no earlier text stays in place.
            if (!Util.isEmptyProfileString(name)) {
                mMyProfileNameEt.setText(name);
            } else {
                mMyProfileNameEt.setText("");
            }
            // The address chosen on the address screen, if its description is non-empty, wins over
            // the saved profile address.
            if (getApplication().getUserAddressesBean() != null &&
                    !getApplication().getUserAddressesBean().getDescription().isEmpty()) {
                mMyProfileAddressEt.setText(getApplication().getUserAddressesBean().getDescription());
            } else if (!Util.isEmptyProfileString(address)) {
                mMyProfileAddressEt.setText(address);
            } else {
                mMyProfileAddressEt.setText("");
            }
            if (!Util.isEmptyProfileString(phone)) {
                mMyProfilePhoneEt.setText(phone);
            } else {
                mMyProfilePhoneEt.setText("");
            }
            if (!Util.isEmptyProfileString(floor)) {
                mMyProfileAddressFloorEt.setText(floor);
            } else {
                mMyProfileAddressFloorEt.setText("");
            }
            // When delivery is possible, the field uses the application's postcode whenever it is
            // non-null, and otherwise the postcode chosen above; when delivery is not possible it
            // is blank.
            if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
                if (getApplication().getDeliveryAreasPostCode() != null) {
                    mMyProfilePostcodeAutocomplete.setText(getApplication().getDeliveryAreasPostCode());
                } else {
                    mMyProfilePostcodeAutocomplete.setText(postcode);
                }
            } else {
                mMyProfilePostcodeAutocomplete.setText("");
            }

    }

    private void setupOptIn() {
        // Switch states come from the opt-in flags saved with the profile.
        mSmsSwitch.setChecked(ProfileUtils.isWishToBeContactedBySMS(getContext()));
        mPushSwitch.setChecked(ProfileUtils.isWishToBeContactedByPush(getContext()));
        mEmailSwitch.setChecked(ProfileUtils.isWishToBeContactedByEmail(getContext()));
    }

    /**
     * Checking Phone number for correct filling
     *
     * @param tel is phone EditText
     * @return true if correct and false if not correct
     */
    private boolean isTelNumberFilledCorrectly(EditText tel) {
        boolean valid = false;
        // The bounds apply to the length of the raw text and are inclusive: "123" fails, "1234"
        // passes, and a 16-character entry fails; the error is shown on the field itself.
        if (tel.getText().length() < 4) {
            tel.setError("Please enter a valid phone number (minimum of 4 digits)");
        } else if (tel.getText().length() > 15) {
            tel.setError("Please enter a valid phone number (maximum of 15 digits)");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onPause() {
        IWLogs.d(TAG, "onPause() called");
        super.onPause();
    }

    /**
     * Update User info request
     *
     * @param name    User Name
     * @param address User address
     * @param phone   User phone
     */
    private void updateUserInfo(String name, String address, String floor, String phone, String postcode, OptInOptionBean optInOptionBean) {
        if (name.isEmpty() && address.isEmpty() && phone.isEmpty()) {
            Util.showDialog(getString(R.string.my_profile_dialog_title),
                    getString(R.string.my_profile_epty_fields_msg),
                    getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);

        } else {
            // UserBean takes its arguments in the order name, postcode, address, floor, phone,
            // which differs from this method's parameter order.
            UserBean userBean = new UserBean(name, postcode, address, floor, phone, optInOptionBean);
            subscriptions.add(NetworkService.getInstance(getContext())
                    .updateUserInfo(userBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateUserInfoResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network failure shows the same dialog as a response that reports
                            // failure.
                            showErrorUpdateDialog();
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    })
            );
        }
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        // Clearing the stashed postcode and name means the next visit fills the screen from the
        // saved profile only.
        getApplication().setDeliveryAreasPostCode(null);
        getApplication().setDeliveryName(null);
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        // On success the fields are read again from the views when the response arrives and are
        // saved locally; only the stashed name is cleared, and the stashed postcode stays.
        if (response.isResultIsOK()) {
            getApplication().setDeliveryName(null);
            ProfileUtils.saveUser(getActivity(),
                    mMyProfileNameEt.getText().toString(),
                    mMyProfileAddressEt.getText().toString(),
                    mMyProfileAddressFloorEt.getText().toString(),
                    mMyProfilePhoneEt.getText().toString(),
                    getPostcode(),
                    new OptInOptionBean(
                            mSmsSwitch.isChecked(),
                            mPushSwitch.isChecked(),
                            mEmailSwitch.isChecked()
                    )
            );
            showSnackBarMessage(getString(R.string.add_credit_card_profile_information_saved), Snackbar.LENGTH_LONG);
        } else {
            showErrorUpdateDialog();
        }
    }

    private void showErrorUpdateDialog() {
        // Shows an OK-only dialog in the red colour for any failed save.
        Util.showDialog(getString(R.string.my_profile_dialog_title),
                getString(R.string.my_profile_dialog_updating_info_error),
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
        // The check avoids calling unbind when onCreateView never bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
