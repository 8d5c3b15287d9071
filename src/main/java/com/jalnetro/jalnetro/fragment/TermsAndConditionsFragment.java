/*
 * Shows two rows that open the privacy policy and the terms pages in an external browser. It also
 * fills the base fragment's hooks for the drawer, the selected drawer item and the title. Each row
 * builds an ACTION_VIEW intent for a fixed web address. If no installed app can handle that
 * intent, a short snackbar message appears instead. Pressing back returns to the settings screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;

public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "TermsAndConditionsFragment";

    public static TermsAndConditionsFragment newInstance() {

        // The arguments bundle is empty because this fragment takes no parameters.
        TermsAndConditionsFragment f = new TermsAndConditionsFragment();
        Bundle bdl = new Bundle();

        f.setArguments(bdl);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        sendCrashliticLog("TermsAndConditionsFragment onCreateView called");

        View v = inflater.inflate(R.layout.terms_and_conditions_layout, container, false);

        LinearLayout privacy = (LinearLayout) v.findViewById(R.id.terms_and_conditions_privacy_layout);
        LinearLayout terms = (LinearLayout) v.findViewById(R.id.terms_and_conditions_terms_layout);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/terms-and-conditions/#privacy-policy"));
                // startActivity throws ActivityNotFoundException when no app can view the address.
                // Catching it replaces a crash with a short snackbar.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showSnackBarMessage("You don't have any browser to open web page", Snackbar.LENGTH_SHORT);
                }
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/terms-and-conditions/#terms-and-conditions"));
                // Same handling as the privacy row: with no app to view the page, a short snackbar
                // appears instead of a crash.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showSnackBarMessage("You don't have any browser to open web page", Snackbar.LENGTH_SHORT);
                }
            }
        });

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("T&C");

        return v;
    }

    /**
     * Keeps the navigation drawer available on this screen.
     */
    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Marks the settings drawer item as the current one, because these pages belong to the
     * settings area.
     */
    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    /*
        * OnBackButtonPressedListener callback method
         */
    @Override
    public void onBackButtonPressed() {
        // Back always goes to the settings screen, with no attachment check.
        getMainActivity().selectFragment(FragmentOptions.ID_MY_SETTINGS);
    }

    @Override
    protected String getTitle() {
        // The screen title comes from the terms-and-conditions string resource.
        return getString(R.string.user_login_terms_and_conditions);
    }

    @Override
    public void onDestroyView() {
        // Adds a crash-report breadcrumb that matches the one written in onCreateView.
        super.onDestroyView();
        sendCrashliticLog("TermsAndConditionsFragment onDestroyView called");
    }
}
