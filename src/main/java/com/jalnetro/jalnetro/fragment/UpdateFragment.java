/*
 * Shows an app-update prompt with a store link and a continue option. Creating the view clears the
 * application's pending update-check flag. When a forced update is required, the continue option
 * is hidden and leaving closes the activity; in that case the flag is set again so the check runs
 * on the next start. Otherwise continuing opens restaurant selection.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;

public class UpdateFragment extends BaseFragment implements OnBackButtonPressedListener {
	public static UpdateFragment newInstance() {
		UpdateFragment f = new UpdateFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getApplication().setNeedMakeUpdateRequest(false);
		View v = inflater.inflate(R.layout.update_fragment_layout, container, false);
		TextView tvLink = (TextView) v.findViewById(R.id.update_fragment_link_tv);
		TextView tvContinue = (TextView) v.findViewById(R.id.update_fragment_continue_tv);

		if (getApplication().isNeedForceUpdate()) {
			tvContinue.setVisibility(View.GONE);
		}

		tvLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGooglePlay();
			}
		});

		tvContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonPressed();
			}
		});

		return v;
	}

	/**
	 * Opens the app's store listing with an ACTION_VIEW intent, letting the system pick the
	 * handler.
	 */
	private void openGooglePlay() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.restaurantapp&hl=en"));
		startActivity(intent);
	}

	/**
	 * The continue option also routes here, so it and the back key follow the same rule. A forced
	 * update never lets the user reach restaurant selection; the activity is only finished if it
	 * is still attached.
	 */
	@Override
	public void onBackButtonPressed() {
		if (!getApplication().isNeedForceUpdate()) {
			getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
		} else {
			getApplication().setNeedMakeUpdateRequest(true);
			if (getMainActivity() != null) {
				getMainActivity().finish();
			}
		}
	}
}
