/*
 * Lets the user type a free-text message for the order, stores it on the application object and
 * returns to the new-order screen. The text lives in the application's additional-info value: the
 * send button writes it there and clears the field, and onResume copies a non-empty stored value
 * back into the field. The back handler clears the field only when nothing has been stored, then
 * moves to the same screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String TAG = "CustomizeOrderFragment";
    private EditText mCustomMessageEt;
    private TextView mSendMessageBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.customize_order_fragment_layout, container, false);

        mSendMessageBtn = (TextView) v.findViewById(R.id.customize_order_send_message_tv);
        mCustomMessageEt = (EditText) v.findViewById(R.id.customize_order_custom_message);
        mSendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current text, possibly empty, before clearing the field, so the stored
                // value is what remains once this screen is left.
                getApplication().setAdditionalInfo(mCustomMessageEt.getText().toString());
                mCustomMessageEt.setText("");
                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });
        // Both helpers use the views found above, so they must run after the findViewById calls.
        setTypeFace();
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Comments");

        return v;
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        mSendMessageBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mSendMessageBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard tied to the message field each time the fragment pauses.
        Util.hideKeyboard(getActivity(), mCustomMessageEt);
        super.onPause();
    }

    private void setTypeFace() {
        Typeface robotoRegular = IWaiterFonts.get(getActivity())
                .getRobotoRegular();
        mCustomMessageEt.setTypeface(robotoRegular);
    }

    public static CustomizeOrderFragment newInstance() {
        CustomizeOrderFragment f = new CustomizeOrderFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onBackButtonPressed() {
        // The null test comes first so equals is never called on null; when nothing has been saved
        // the typed text is discarded, otherwise the field keeps what it holds.
        if (getApplication().getAdditionalInfo() == null
                || getApplication().getAdditionalInfo().equals("")) {
            mCustomMessageEt.setText("");
        }
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the saved message when there is one; with an empty stored value the field keeps
        // whatever it held.
        if (!getApplication().getAdditionalInfo().isEmpty()) {
            mCustomMessageEt.setText(getApplication().getAdditionalInfo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
