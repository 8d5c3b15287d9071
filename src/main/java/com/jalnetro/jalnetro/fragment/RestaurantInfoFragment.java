/*
 * Shows the current restaurant's name, address, phone, owner contact and weekly opening hours from
 * the application's RestaurantBean, with the OK button colored from the app customization. Each
 * setup method hides its view when the restaurant is null or the value is empty according to
 * Util.isEmptyProfileString. Owner name and email appear only for restaurants flagged as German.
 * Tapping the phone opens the dialer. OK and back both lead to dish selection when the solo flag
 * is set, clearing that flag, and otherwise to settings.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

public class RestaurantInfoFragment extends BaseFragment implements OnBackButtonPressedListener {

	private static final String TAG = "MyProfileFragment";
	
	private CustomTextView nameTv, ownerName, ownerEmail,phoneTv, addressTv;
	
	private Button mOkBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
		View v = inflater.inflate(R.layout.restaurant_info_fragment_layout, container, false);
		
		nameTv = (CustomTextView)v.findViewById(R.id.rest_info_name_tv);
		
		ownerName = (CustomTextView)v.findViewById(R.id.rest_info_owner_name_tv);
		
		ownerEmail = (CustomTextView)v.findViewById(R.id.rest_info_owner_email_tv);
		
		addressTv = (CustomTextView)v.findViewById(R.id.rest_info_addr_tv);
		
		phoneTv = (CustomTextView)v.findViewById(R.id.rest_info_phone_tv);
		
		mOkBtn = (Button)v.findViewById(R.id.rest_info_ok_btn);
		// OK uses the same navigation as the back button.
		mOkBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				onBackButtonPressed();
			}
			
		});
		
		// May be null; every setup method below checks for that.
		RestaurantBean rest = getApplication().getRestaurantBean();
		

		setupRestaurantName(rest);
		
		setupRestaurantOwnerName(rest);
		
		setupRestaurantOwnerEmail(rest);
		
		setupRestaurantAddress(rest);
		
		setupRestaurantPhone(rest);
		
		setRestaurantOpenHours(v, rest);
		
		implementCustomizations();

		AnalyticsHelper.getInstance(getActivity()).sendScreenName("Restaurant Info");

		return v;
	}

	private void setupRestaurantOwnerName(RestaurantBean rest) {
        // Visibility is set both ways, so the view's layout default is always overridden.
        if (rest != null && rest.isGermanRestaurant() && !Util.isEmptyProfileString(rest.getOwnerContact())) {
			ownerName.setVisibility(View.VISIBLE);
			ownerName.setText(rest.getOwnerContact());
		} else {
			ownerName.setVisibility(View.GONE);
		}
	}
	
	private void setupRestaurantOwnerEmail(RestaurantBean rest) {
        if (rest != null && rest.isGermanRestaurant() && !Util.isEmptyProfileString(rest.getOwnerEmail())) {
			ownerEmail.setVisibility(View.VISIBLE);
			ownerEmail.setText(rest.getOwnerEmail());
		} else {
			ownerEmail.setVisibility(View.GONE);
		}
	}
	
	private void setupRestaurantPhone(RestaurantBean rest) {
		// The click listener is attached even when the number is empty and the view is hidden.
		if (rest != null && !Util.isEmptyProfileString(rest.getPhone())) {
			phoneTv.setText(rest.getPhone());
		} else {
			phoneTv.setVisibility(View.GONE);
		}

        phoneTv.setOnClickListener(new OnPhoneNumberClicked());
	}

    /**
     * Reads the phone from the application's restaurant at click time, not from the TextView, and
     * builds a tel: URI. It starts the dialer only when some activity resolves ACTION_DIAL, so
     * without a dialer the tap does nothing.
     */
    private class OnPhoneNumberClicked implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String phone = getApplication().getRestaurantBean().getPhone();
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            if (dialIntent != null && dialIntent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(dialIntent);
            }
		}
		
	}
	
	private void setupRestaurantAddress(RestaurantBean rest) {
		if (rest != null && !Util.isEmptyProfileString(rest.getAddress())) {
			addressTv.setText(rest.getAddress());
		} else {
			addressTv.setVisibility(View.GONE);
		}
	}
	
	private void setupRestaurantName(RestaurantBean rest) {
		if (rest != null && !Util.isEmptyProfileString(rest.getName())) {
			nameTv.setText(rest.getName());
		} else {
			nameTv.setVisibility(View.GONE);
		}
	}
	
	private void implementCustomizations() {
		AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
		mOkBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(
				getContext(), appCustomizationBean));
		mOkBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
	}
	
	/**
	 * List index i (Monday 0 to Sunday 6) is used as the index into getOpenTime(), so that array
	 * needs at least seven entries in the same order. A closed day shows red closed text, an open
	 * day shows "from - to", and a null restaurant shows every day as closed.
	 */
	private void setRestaurantOpenHours(View v, RestaurantBean rest) {
		TextView mondayTV = (TextView)v.findViewById(R.id.rest_info_monday_oh_tv);
		TextView tuesdayTV = (TextView)v.findViewById(R.id.rest_info_tuesday_oh_tv);
		TextView wednesdayTV = (TextView)v.findViewById(R.id.rest_info_wednesday_oh_tv);
		TextView thursdayTV = (TextView)v.findViewById(R.id.rest_info_thursday_oh_tv);
		TextView fridayTV = (TextView)v.findViewById(R.id.rest_info_friday_oh_tv);
		TextView saturdayTV = (TextView)v.findViewById(R.id.rest_info_saturday_oh_tv);
		TextView sundayTV = (TextView)v.findViewById(R.id.rest_info_sunday_oh_tv);
		
		ArrayList<TextView> weekTVList = new ArrayList<TextView>();
		weekTVList.add(mondayTV);
		weekTVList.add(tuesdayTV);
		weekTVList.add(wednesdayTV);
		weekTVList.add(thursdayTV);
		weekTVList.add(fridayTV);
		weekTVList.add(saturdayTV);
		weekTVList.add(sundayTV);
		
		for (int i = 0; i < weekTVList.size(); i++) {
			TextView textView = weekTVList.get(i);
			
			if(rest != null) {
				RestaurantBean.OpenTime openTime = rest.getOpenTime()[i];
				if(openTime.isClosed()) {
					textView.setText(getString(R.string.rest_info_closed));
					textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
				} else {
					textView.setText(openTime.getOpenHourFromString() + " - " + openTime.getOpenHourToString());
				}
			} else {
				textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
				textView.setText(getString(R.string.rest_info_closed));
			}
		}
	}
	
	/**
	 * Keeps the drawer enabled with the settings item selected, and shows the order-now button.
	 */
	@Override
	protected boolean isDrawerEnabled() {
		return true;
	}
	
	@Override
	protected long getSelectedItem() {
		return MainActivity.DRAWER_ITEM_SETTINGS;
	}
	
	@Override
	protected boolean isOrderNowFabVisible() {
		return true;
	}		
	
	public static RestaurantInfoFragment newInstance() {
		RestaurantInfoFragment f = new RestaurantInfoFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public void onBackButtonPressed() {
		IWLogs.d(TAG, "onBackButtonPressed() called");
		// Skips navigation when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
            if (getApplication().isShowRestInfoSolo()) {
				getApplication().setShowRestInfoSolo(false);
				getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            } else {
                getMainActivity().selectFragment(FragmentOptions.ID_MY_SETTINGS);
            }
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only logs; this fragment holds no binding to release.
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
