/*
 * Shows the order confirmation screen and, while the main activity's countdown flag is on, returns
 * to dish selection after 20 seconds. onCreateView inflates the layout, wires the single button
 * and starts the timer. If the saved profile phone is missing and screen-grab mode is off, it
 * stops the timer and asks the user to fill in the phone. Leaving through the timer, the back key
 * or the button in guest mode first clears guest profile data. onPause cancels the timer and, when
 * one exists, turns the activity's countdown flag off.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

public class ThankYouForOrderFragment extends BaseFragment implements OnBackButtonPressedListener {
	private static final String TAG = "ThankYouForOrderFragment";

	private CustomTextView showMyOrders;
	private CountDownTimer mGoToHomeScreenTimer;

	public static ThankYouForOrderFragment newInstance() {
		ThankYouForOrderFragment f = new ThankYouForOrderFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);

		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sendCrashliticLog(TAG + " onCreateView called");
		View v = inflater.inflate(R.layout.thank_you_for_order_layout,container,false);

		showMyOrders = (CustomTextView) v.findViewById(R.id.thank_you_for_order_show_my_orders);
		// In guest mode the button reads OK, which matches showMyOrdersFragment: it sends a guest
		// to dish selection instead of the order list.
		if (isGuestWantsMakeOrder()) {
			showMyOrders.setText(getText(R.string.dialog_btn_ok_cap));
		}
		showMyOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMyOrdersFragment();
			}
		});

		// The timer starts before the phone check so that disableExitTimer below has a timer to
		// cancel; with no timer it would leave the countdown flag unchanged.
		startExitTimer();

		String phone = ProfileUtils.getProfilePhone(getActivity());
		// An empty phone and the literal text "null" both count as no phone. Screen-grab mode
		// skips the dialog, so the automatic return keeps running.
		if ((TextUtils.isEmpty(phone) || "null".equals(phone)) && !Util.isScreenGrab()) {
			disableExitTimer();
			// The profile button navigates away with the timer still off. The OK button must set
			// the flag back to true before calling startExitTimer, because disableExitTimer has
			// just cleared it and startExitTimer does nothing while it is false. The restarted
			// timer runs a fresh 20 seconds.
			Util.showDialog(null, getString(R.string.please_fill_phone_number), getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getMainActivity().selectFragment(FragmentOptions.ID_MY_PROFILE);
				}
			}, getString(R.string.goto_profile), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getMainActivity().setCountDownEnabled(true);
					startExitTimer();
				}
			}, getString(R.string.dialog_btn_ok_cap));
		}

		implementCustomizations();

		AnalyticsHelper.getInstance(getActivity()).sendScreenName("Order confirmed");

		return v;
	}

	/**
	 * Colours the button from the application's customization settings, using the top colour as
	 * its background and the text colour as its text.
	 */
	private void implementCustomizations() {
		final AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
		showMyOrders.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(
				getContext(), appCustomizationBean));
		showMyOrders.setTextColor(AppCustomizationUtils.getTextColor(
				getContext(), appCustomizationBean));
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Showed");
	}

	@Override
	public void onPause() {
		super.onPause();
		disableExitTimer();
	}

	@Override
	protected boolean isDrawerEnabled() {
		return true;
	}

	@Override
	protected long getSelectedItem() {
		return MainActivity.DRAWER_ITEM_NEW_ORDER;
	}

	/**
	 * Does nothing while the activity's countdown flag is false. Otherwise it cancels any earlier
	 * timer so only one can fire, then calls onBackButtonPressed after 20000 ms. The 1000 ms ticks
	 * do nothing.
	 */
	private void startExitTimer() {
		if (getMainActivity().isCountDownEnabled()) {
			if (mGoToHomeScreenTimer != null) {
				mGoToHomeScreenTimer.cancel();
			}

			mGoToHomeScreenTimer = new CountDownTimer(20000, 1000) {
				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					// onBackButtonPressed checks isAdded, so a timer that fires after the fragment
					// is detached does not navigate, although the event below is still logged.
					onBackButtonPressed();
					AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Auto Dismiss");
				}
			};
			mGoToHomeScreenTimer.start();
		}
	}

	@Override
	public void onBackButtonPressed() {
		// The isAdded check keeps a late timer callback from touching the activity after detach.
		if (isAdded()) {
			clearGuestData();
			getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
		}
	}

	/**
	 * Only acts in guest mode. Because it resets the flag, a second call finds the flag false and
	 * does nothing.
	 */
	public void clearGuestData() {
		if (isGuestWantsMakeOrder()) {
			ProfileUtils.deleteUserData(getContext());
			getApplication().setGuestWantsMakeOrder(false);
		}
	}

	public boolean isGuestWantsMakeOrder() {
		return getApplication().isGuestWantsMakeOrder();
	}

	/**
	 * The flag is held by the activity, so once it is false later startExitTimer calls on this
	 * screen stay idle until the dialog's OK sets it again.
	 */
	private void disableExitTimer() {
		if (mGoToHomeScreenTimer != null) {
			// stop the automatic return and turn the countdown off
			mGoToHomeScreenTimer.cancel();
			getMainActivity().setCountDownEnabled(false);
		}
	}

	/**
	 * A guest leaves to dish selection with data cleared. A signed-in user is sent to the order
	 * list.
	 */
	private void showMyOrdersFragment() {
		if (isGuestWantsMakeOrder()) {
			clearGuestData();
			getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
		} else {
			AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Show My Order Tapped");
			getMainActivity().selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sendCrashliticLog(TAG + " onDestroyView called");
	}
}
