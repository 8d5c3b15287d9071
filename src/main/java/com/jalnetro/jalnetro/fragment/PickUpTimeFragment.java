/*
 * Lets the user choose an order's pickup time on a 24-hour TimePicker that starts from the hour
 * and minute stored on the application object. Pressing the select text runs checkPickupTime. If
 * the restaurant accepts the time, the ASAP and choose-time flags are recorded, the time is copied
 * back to the application, and the new-order screen is shown. If it is refused, an error dialog
 * appears and the picker may be moved to the restaurant's minimum time. The ASAP card, hidden in
 * pre-order cases, also moves the picker to that minimum. Times are handled as milliseconds since
 * midnight, and setTimePickerCurrentTime swaps in a new picker view, so code must always go
 * through the pickUpTimePicker field.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.Calendar;

public class PickUpTimeFragment extends BaseFragment implements OnBackButtonPressedListener {

    static final private String TAG = "PickUpTimeFragment";
    @BindView(R.id.choose_time_tv)
    TextView chooseTimeTv;
    @BindView(R.id.choose_asap_time_ll)
    LinearLayout chooseTimeLl;

    /**
     * Holds the binding from ButterKnife.bind; unbinding it in onDestroyView sets every bound view
     * field to null.
     */
    Unbinder unbinder;
    @BindView(R.id.choose_asap_cv)
    CardView chooseAsapCv;

    @BindView(R.id.pick_up_time_title)
    TextView pickUpTimeTitle;
    @BindView(R.id.pick_up_time_picker)
    TimePicker pickUpTimePicker;
    @BindView(R.id.pick_up_time_select_tv)
    TextView pickUpTimeSelectTv;

    /**
     * Message from the last isPickTimeValid call in checkPickupTime, or null when that time was
     * accepted; the select click handler compares it with the minimum-time error text.
     */
    private String error;
    /**
     * Result of validating the minimum time when the chosen time is earlier than it; cleared on
     * each failed check before it is recomputed.
     */
    private String minTimeError;

    public static PickUpTimeFragment newInstance() {
        PickUpTimeFragment f = new PickUpTimeFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pick_up_time_fragment_layout, container, false);
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");

        // Must run before any use of the bound fields below, which are null until now.
        unbinder = ButterKnife.bind(this, rootView);
        pickUpTimePicker.setIs24HourView(true);
        // A stored hour of 24 is shown as 0 because the picker's hours run 0–23.
        if (getApplication().getPickUpHour() == 24) {
            pickUpTimePicker.setCurrentHour(0);
        } else {
            pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour());
        }
        pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
        pickUpTimePicker.invalidate();

        pickUpTimeSelectTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        pickUpTimeSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPickupTime has side effects on every call: it sets the next-day flag, may
                // show a dialog and may move the picker.
                if (isAdded() && checkPickupTime()) {
                    setAsapAndChooseButtonState(checkIfTimeIsEqualsAsap());
                    setCurrentTimeToApplication();
                    getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                } else if (minTimeError != null || getString(R.string.new_order_dialog_pickuptime_min_time_err).equals(error)) {
                    Util.showDialog(null, minTimeError != null ? minTimeError : error, getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            }
        });

        initChooseAsap();
        implementCustomizations();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Choose time");

        return rootView;
    }

    /**
     * Hides the ASAP card when RestaurantUtils.isPreOrder reports a pre-order for the current time
     * and the chosen service; the click listener is still attached.
     */
    private void initChooseAsap() {
        if (getApplication().getRestaurantBean() != null &&
                RestaurantUtils.isPreOrder(getApplication().getRestaurantBean(), getContext(), getNowMillis(),
                        getApplication().isWantTakeaway(), getApplication().isWantDelivery())) {
            chooseAsapCv.setVisibility(View.GONE);
        }

        chooseAsapCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestaurantBean rest = getApplication().getRestaurantBean();
                int minTime = rest.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
                setTimePickerCurrentTime(minTime);
            }
        });
    }

    /**
     * Local time of day in milliseconds with seconds dropped; 14:30 gives 14·3,600,000 + 30·60,000
     * = 52,200,000.
     */
    private int getNowMillis() {
        Time now = new Time();
        now.setToNow();

        return now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;
    }


    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        pickUpTimeSelectTv.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(
                getContext(), appCustomizationBean));
        pickUpTimeSelectTv.setTextColor(AppCustomizationUtils.getTextColor(
                getContext(), appCustomizationBean));
    }

    /**
     * Returns true only when isPickTimeValid accepts the picked time, and also stores whether the
     * order is for the next day.
     */
    private boolean checkPickupTime() {
        RestaurantBean rest = getApplication().getRestaurantBean();
        Log.d(TAG, "checkPickupTime: " + pickUpTimePicker.getCurrentHour());
        Calendar c = Calendar.getInstance();
        // For example, 22:15 gives (1320 + 15)·60,000 = 80,100,000.
        int currentTime = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 * 1000;
        int pickupTimeMillis;
        // midnight counts as the end of the day
        if (pickUpTimePicker.getCurrentHour() == 0) {
            // Hour 0 becomes minute 1440 + m, so 00:20 validates as 87,600,000 ms, after 23:59
            // rather than before the day starts.
            pickupTimeMillis = (1440 + pickUpTimePicker.getCurrentMinute()) * 60 * 1000;
        } else {
            pickupTimeMillis = (pickUpTimePicker.getCurrentMinute() + (pickUpTimePicker.getCurrentHour() * 60)) * 60 * 1000;
        }


        // Uses the raw hour, so 00:20 is 1,200,000 ms; at 22:15 this is below the current time and
        // the order is marked as next day.
        int checkTime = (pickUpTimePicker.getCurrentMinute() + pickUpTimePicker.getCurrentHour() * 60) * 60 * 1000;

        if (checkTime < currentTime) {
            getApplication().setNextDayOrder(true);
        } else {
            getApplication().setNextDayOrder(false);
        }
        // isPickTimeValid returns null when the time is accepted, otherwise the message to show.
        if ((error = rest.isPickTimeValid(pickupTimeMillis, getApplication().isWantDelivery(), getApplication().isWantTakeaway(), getActivity(), 0)) != null) {
            if (!error.equals(getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                Util.showDialog(null, error, getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, getString(R.string.dialog_btn_ok_cap), null, null);

            }
            // set pickup time at min
            minTimeError = null;
            int minTime = rest.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            // The picker moves only when the chosen time is before the minimum and the minimum
            // itself is accepted; either way false is returned, so the user must press select
            // again.
            if (minTime > pickupTimeMillis) {
                if ((minTimeError = rest.isPickTimeValid(minTime, getApplication().isWantDelivery(), getApplication().isWantTakeaway(), getActivity(), 0)) == null) {
                    setTimePickerCurrentTime(minTime);
                }
            }
            return false;
        }
        return true;
    }

    //pickupTime in millis
    private void setTimePickerCurrentTime(int pickupTime) {
        int currentHour = pickupTime / 1000 / 60 / 60;
        int currentMin = (pickupTime / 1000 / 60) % 60;
        // The picker is replaced by a new instance with centered FrameLayout params, added at the
        // end of the same parent; the field now refers to the new view.
        ViewGroup parent = (ViewGroup) pickUpTimePicker.getParent();
        parent.removeView(pickUpTimePicker);
        pickUpTimePicker = new TimePicker(getActivity());
        pickUpTimePicker.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
        pickUpTimePicker.setIs24HourView(true);
        if (currentHour >= 24) {
            pickUpTimePicker.setCurrentHour(currentHour - 24);
        } else {
            pickUpTimePicker.setCurrentHour(currentHour);
        }
        pickUpTimePicker.setCurrentMinute(currentMin);
        pickUpTimePicker.invalidate();
        parent.addView(pickUpTimePicker);

        // Also writes the time to the application, so onResume and a later onCreateView show it.
        if (currentHour >= 24) {
            getApplication().setPickUpHour(currentHour - 24);
        } else {
            getApplication().setPickUpHour(currentHour);
        }
        getApplication().setPickUpMinute(currentMin);
    }

    /**
     * Compares the picker's raw time with the minimum; a minimum of 24 hours or more can never
     * match, since the picker's hour is at most 23.
     */
    private boolean checkIfTimeIsEqualsAsap() {
        int chosenTime = (pickUpTimePicker.getCurrentHour() * 60 + pickUpTimePicker.getCurrentMinute()) * 60 * 1000;
        RestaurantBean res = getApplication().getRestaurantBean();
        return chosenTime == res.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
    }

    /**
     * Stores whether the chosen time equals the ASAP time and marks the
     * choose time button as pressed.
     *
     * @param equalsWithASAP true - if choosen time is equals ASAP time false - if choosen
     *                       time is not equals to ASAP time.
     */
    private void setAsapAndChooseButtonState(boolean equalsWithASAP) {
        // Both flags live on the IWaiterApplication singleton, not on this fragment.
        IWaiterApplication.getInstance().setUserPressAssapButton(equalsWithASAP);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(true);
    }

    /**
     * Hour 0 is stored as 0, not 24.
     */
    private void setCurrentTimeToApplication() {
        getApplication().setPickUpMinute(pickUpTimePicker.getCurrentMinute());
        getApplication().setPickUpHour(pickUpTimePicker.getCurrentHour());
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(this.getClass().toString(), TAG + " onBackButtonPressed");

        //when pressing back we don't want to save anything, we don't change anything.
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);

    }

    @Override
    public void onResume() {
        super.onResume();
        pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour());
        pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
        // Null when onCreateView never reached bind; unbinding twice would throw.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


}
