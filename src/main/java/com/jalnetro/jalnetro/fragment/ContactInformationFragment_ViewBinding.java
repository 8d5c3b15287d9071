/*
 * Binds every view field of ContactInformationFragment to the view with its layout id, and clears
 * those fields again on request. The constructor takes the fragment and the inflated root view,
 * looks up each id under that root and stores the cast result straight into the fragment's field,
 * so those fields must be reachable from this package. unbind() reverses the work once: it drops
 * its own reference to the fragment and sets each of the same fields back to null. Construction
 * comes before unbind, and unbind may run only once per instance, since a second call throws.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

/**
 * Implements ButterKnife's Unbinder so the owner can keep the returned object and call unbind()
 * when its view goes away, without knowing which fields were bound.
 */
public class ContactInformationFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; set from construction until the first unbind(), and null
     * afterwards, which is how unbind detects a repeated call.
     */
    private ContactInformationFragment target;

    /**
     * Runs on the UI thread, as the annotation states, since it reads the view hierarchy. Every
     * lookup here is required: if an id is absent under source, or the view found is not of the
     * given class, findRequiredViewAsType throws an IllegalStateException whose message includes
     * the quoted field description, so a layout change that drops or retypes one of these views
     * fails at bind time instead of leaving a null field.
     */
    @UiThread
    public ContactInformationFragment_ViewBinding(ContactInformationFragment target, View source) {
        // Kept so unbind() can reach the same fragment; the lookups below assign directly into it.
        this.target = target;

        // Lookups run in the order written; if one throws, the fields assigned before it stay set
        // on the fragment and the rest keep their previous values.
        target.mDeliveryAddressTitleTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_title_tv, "field 'mDeliveryAddressTitleTv'", TextView.class);
        target.mDeliveryAddressNameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_tv, "field 'mDeliveryAddressNameTv'", TextView.class);
        target.mDeliveryAddressNameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_et, "field 'mDeliveryAddressNameEt'", EditText.class);
        target.mNameWarningTv = Utils.findRequiredViewAsType(source, R.id.name_warning_tv, "field 'mNameWarningTv'", TextView.class);
        target.mDeliveryAddressAddressTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_tv, "field 'mDeliveryAddressAddressTv'", TextView.class);
        target.mDeliveryAddressCheckedIcon = Utils.findRequiredViewAsType(source, R.id.delivery_address_checked_icon, "field 'mDeliveryAddressCheckedIcon'", ImageView.class);
        target.mDeliveryZoneAddressEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_et, "field 'mDeliveryZoneAddressEt'", TextView.class);
        target.mAddressWarningTv = Utils.findRequiredViewAsType(source, R.id.address_warning_tv, "field 'mAddressWarningTv'", TextView.class);
        target.mDeliveryAddressFloorLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_tv, "field 'mDeliveryAddressFloorLabelTv'", TextView.class);
        target.mDeliveryAddressFloorEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_et, "field 'mDeliveryAddressFloorEt'", EditText.class);
        target.mDeliveryAddressTelephoneLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_tv, "field 'mDeliveryAddressTelephoneLabelTv'", TextView.class);
        // The telephone input is looked up as AutoCompleteTextView, so the fragment field must be
        // declared as that class or a supertype of it.
        target.mDeliveryAddressTelephoneEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_et, "field 'mDeliveryAddressTelephoneEt'", AutoCompleteTextView.class);
        target.mTelephoneWarningTv = Utils.findRequiredViewAsType(source, R.id.telephone_warning_tv, "field 'mTelephoneWarningTv'", TextView.class);
        target.mAddressFarAwayWarning = Utils.findRequiredViewAsType(source, R.id.address_far_away_warning, "field 'mAddressFarAwayWarning'", TextView.class);
        target.mDeliveryAddressMaximumDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_maximum_distance, "field 'mDeliveryAddressMaximumDistance'", TextView.class);
        target.mDeliveryAddressYourDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_your_distance, "field 'mDeliveryAddressYourDistance'", TextView.class);
        target.mWarningMessageOpenClose = Utils.findRequiredViewAsType(source, R.id.warning_message_open_close, "field 'mWarningMessageOpenClose'", ImageView.class);
        target.mDistanceInfoLL = Utils.findRequiredViewAsType(source, com.jalnetro.phovietnamvejle.R.id.distanceInfoLL, "field 'mDistanceInfoLL'", LinearLayout.class);
        target.mWarningLl = Utils.findRequiredViewAsType(source, com.jalnetro.phovietnamvejle.R.id.warningLl, "field 'mWarningLl'", LinearLayout.class);
        target.mZoneBaseLl = Utils.findRequiredViewAsType(source, R.id.zoneBaseLl, "field 'mZoneBaseLl'", LinearLayout.class);
        target.mDeliveryAddressAddressPostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_tv, "field 'mDeliveryAddressAddressPostcodeModeTv'", TextView.class);
        target.mDeliveryAddressPostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_et, "field 'mDeliveryAddressPostcodeModeEt'", AutoCompleteTextView.class);
        target.mAddressPostcodeModeLl = Utils.findRequiredViewAsType(source, R.id.addressPostcodeModeLl, "field 'mAddressPostcodeModeLl'", LinearLayout.class);
        target.mDeliveryAddressPostcodeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_tv, "field 'mDeliveryAddressPostcodeTv'", TextView.class);
        target.mDeliveryAddressPostcodeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_et, "field 'mDeliveryAddressPostcodeEt'", EditText.class);
        target.mDeliveryAddressTelephonePostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_tv, "field 'mDeliveryAddressTelephonePostcodeModeTv'", TextView.class);
        target.mDeliveryAddressTelephonePostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_et, "field 'mDeliveryAddressTelephonePostcodeModeEt'", AutoCompleteTextView.class);
        // The postcode-mode views and the zone-base views are all bound unconditionally, so the
        // layout must contain every one of these ids for binding to succeed.
        target.mPostcodeBaseLl = Utils.findRequiredViewAsType(source, R.id.postcodeBaseLl, "field 'mPostcodeBaseLl'", LinearLayout.class);
        target.mDeliveryAddressProgressBar = Utils.findRequiredViewAsType(source, R.id.delivery_address_progress_bar, "field 'mDeliveryAddressProgressBar'", ProgressBar.class);
        // Bound as a Button, so the fragment field must be declared as Button or a supertype of
        // it.
        target.mDeliveryAddressValidateTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_validate_tv, "field 'mDeliveryAddressValidateTv'", Button.class);
        target.mSurnameLl = Utils.findRequiredViewAsType(source, R.id.surnameLl, "field 'mSurnameLl'", LinearLayout.class);
        target.mDeliveryAddressSurnameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_tv, "field 'mDeliveryAddressSurnameTv'", TextView.class);
        target.mDeliveryAddressSurnameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_et, "field 'mDeliveryAddressSurnameEt'", EditText.class);
        target.mSurnameWarningTv = Utils.findRequiredViewAsType(source, R.id.surname_warning_tv, "field 'mSurnameWarningTv'", TextView.class);
        target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'mEmailTv'", TextView.class);
        target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEt'", EditText.class);
        target.mEmailWarningTv = Utils.findRequiredViewAsType(source, R.id.email_warning_tv, "field 'mEmailWarningTv'", TextView.class);
        target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.emailLl, "field 'mEmailLl'", LinearLayout.class);
        target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'mPhoneTv'", TextView.class);
        target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEt'", EditText.class);
        target.mPhoneWarningTv = Utils.findRequiredViewAsType(source, R.id.phone_warning_tv, "field 'mPhoneWarningTv'", TextView.class);
        target.mPhoneLl = Utils.findRequiredViewAsType(source, R.id.phoneLl, "field 'mPhoneLl'", LinearLayout.class);
        // Both radio buttons and the RadioGroup are bound as separate fields, each by its own id,
        // so all three ids must exist under source.
        target.mYesRg = Utils.findRequiredViewAsType(source, R.id.yes_rg, "field 'mYesRg'", RadioButton.class);
        target.mNoRg = Utils.findRequiredViewAsType(source, R.id.no_rg, "field 'mNoRg'", RadioButton.class);
        target.mYesNoRg = Utils.findRequiredViewAsType(source, R.id.yes_no_rg, "field 'mYesNoRg'", RadioGroup.class);
        target.mWishHearNewsLl = Utils.findRequiredViewAsType(source, R.id.wish_hear_news_ll, "field 'mWishHearNewsLl'", LinearLayout.class);
        // CustomTextView is the app's own view class; this lookup and the two like it below need
        // the layout element to be that class or a subclass.
        target.mPlacingOrderAcceptTv = Utils.findRequiredViewAsType(source, R.id.placing_order_accept_tv, "field 'mPlacingOrderAcceptTv'", CustomTextView.class);
        target.unsubscribeInfoView = Utils.findRequiredViewAsType(source, R.id.unsubscribe_info_view, "field 'unsubscribeInfoView'", LinearLayout.class);
        target.mGotItRl = Utils.findRequiredViewAsType(source, R.id.got_it_rl, "field 'mGotItRl'", RelativeLayout.class);
        target.mYouCanUnsubscribeTv = Utils.findRequiredViewAsType(source, R.id.you_can_unsubscribe_tv, "field 'mYouCanUnsubscribeTv'", CustomTextView.class);
        target.radioGroupWarningTv = Utils.findRequiredViewAsType(source, R.id.radio_group_warning_tv, "field 'radioGroupWarningTv'", CustomTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied into a local before the field is nulled, so the clearing below can still reach
        // the fragment.
        ContactInformationFragment target = this.target;
        // A second call finds target already null and throws, so the owner must call unbind at
        // most once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first means this binding no longer holds the fragment.
        this.target = null;

        // Each field assigned in the constructor is set back to null here, in the same order, so
        // the fragment keeps no reference to views of a discarded layout; code that reads these
        // fields after unbind sees null. A field added to the constructor needs a matching line
        // here.
        target.mDeliveryAddressTitleTv = null;
        target.mDeliveryAddressNameTv = null;
        target.mDeliveryAddressNameEt = null;
        target.mNameWarningTv = null;
        target.mDeliveryAddressAddressTv = null;
        target.mDeliveryAddressCheckedIcon = null;
        target.mDeliveryZoneAddressEt = null;
        target.mAddressWarningTv = null;
        target.mDeliveryAddressFloorLabelTv = null;
        target.mDeliveryAddressFloorEt = null;
        target.mDeliveryAddressTelephoneLabelTv = null;
        target.mDeliveryAddressTelephoneEt = null;
        target.mTelephoneWarningTv = null;
        target.mAddressFarAwayWarning = null;
        target.mDeliveryAddressMaximumDistance = null;
        target.mDeliveryAddressYourDistance = null;
        target.mWarningMessageOpenClose = null;
        target.mDistanceInfoLL = null;
        target.mWarningLl = null;
        target.mZoneBaseLl = null;
        target.mDeliveryAddressAddressPostcodeModeTv = null;
        target.mDeliveryAddressPostcodeModeEt = null;
        target.mAddressPostcodeModeLl = null;
        target.mDeliveryAddressPostcodeTv = null;
        target.mDeliveryAddressPostcodeEt = null;
        target.mDeliveryAddressTelephonePostcodeModeTv = null;
        target.mDeliveryAddressTelephonePostcodeModeEt = null;
        target.mPostcodeBaseLl = null;
        target.mDeliveryAddressProgressBar = null;
        target.mDeliveryAddressValidateTv = null;
        target.mSurnameLl = null;
        target.mDeliveryAddressSurnameTv = null;
        target.mDeliveryAddressSurnameEt = null;
        target.mSurnameWarningTv = null;
        target.mEmailTv = null;
        target.mEmailEt = null;
        target.mEmailWarningTv = null;
        target.mEmailLl = null;
        target.mPhoneTv = null;
        target.mPhoneEt = null;
        target.mPhoneWarningTv = null;
        target.mPhoneLl = null;
        target.mYesRg = null;
        target.mNoRg = null;
        target.mYesNoRg = null;
        target.mWishHearNewsLl = null;
        target.mPlacingOrderAcceptTv = null;
        target.unsubscribeInfoView = null;
        target.mGotItRl = null;
        target.mYouCanUnsubscribeTv = null;
        target.radioGroupWarningTv = null;
    }
}
