/*
 * Builds a settings screen whose rows open an email chooser for feedback, switch the main activity
 * to other screens, open a marketing opt-out page in a browser, or start logout. Logout runs
 * through a confirm dialog into tryRunLogoutRequest, which either sends the stored device token to
 * the server through NetworkService or skips the request. Every path then ends in deleteUserData.
 * deleteUserData wipes local profile, Facebook login, settings and app data, then recomputes the
 * logout and marketing rows, which are shown exclusively of each other according to
 * Util.isNeedLogin. onCreateView must run first, because it creates the subscriptions container
 * and assigns both layout fields that later calls use.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MySettingsFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MySettingsFragment";

    /**
     * Used as the only recipient address of the feedback email intent.
     */
    public static final String FEEDBACK_EMAIL = "support@shop.example";

    /**
     * Held as fields, not locals, because deleteUserData toggles their visibility again long after
     * onCreateView has returned.
     */
    private FrameLayout logoutLayout;
    private FrameLayout marketingLayout;

    /**
     * Base addresses of the opt-out page. goToMarketingSite picks one by the server start point
     * and appends the family_id string resource.
     */
    private final static String LIVE_OPT_OUT_LINK = "https://admin.shop.example/marketing/opt-out/";
    private final static String STAGING_OPT_OUT_LINK = "https://admin-staging.shop.example/marketing/opt-out/";
    private final static String QA_OPT_OUT_LINK = "https://admin-qa.shop.example/marketing/opt-out/";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");

        checkRestaurantBean(TAG);
        sendCrashliticLog("MySettingsFragment onCreateView called");

        // A new container is made on every view creation. tryRunLogoutRequest adds its network
        // subscription here, so the container must exist before the logout row can be tapped.
        subscriptions = new CompositeSubscription();

        View v = inflater.inflate(R.layout.my_settings_fragment_layout, container, false);

        TextView restaurantInfoTv = (TextView) v.findViewById(R.id.my_settings_restaurant_info_tv);
        restaurantInfoTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        TextView myCreditCardTv = (TextView) v.findViewById(R.id.my_settings_credit_card_tv);
        myCreditCardTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        TextView logOutTv = (TextView) v.findViewById(R.id.my_settings_log_out_tv);
        logOutTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        TextView sendFeedbackTv = (TextView) v.findViewById(R.id.my_profile_send_feedback_tv);
        TextView terms = (TextView) v.findViewById(R.id.my_profile_terms_and_conditions_tv);

        sendFeedbackTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        terms.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        FrameLayout mSendFeedbackFrame = (FrameLayout) v.findViewById(R.id.my_settings_send_us_feedback);
        FrameLayout mTermsAndConditions = (FrameLayout) v.findViewById(R.id.my_settings_terms_and_conditions);
        FrameLayout mRestInfoFrame = (FrameLayout) v.findViewById(R.id.my_settings_restaurant_info);
        FrameLayout mMyCreditCardsFrame = (FrameLayout) v.findViewById(R.id.my_settings_my_credit_cards);
        FrameLayout logOutFrame = (FrameLayout) v.findViewById(R.id.my_settings_log_out);
        // Both layout fields must be assigned before setLogoutLayoutVisibility and
        // setupMarketingVisibility run below, or those calls would dereference null.
        logoutLayout = (FrameLayout) v.findViewById(R.id.my_settings_logout_layout);
        marketingLayout = (FrameLayout) v.findViewById(R.id.my_settings_marketing);

        mSendFeedbackFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email-style
                // messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_feedback_text) + " ");

                try {
                    // If no app can take the intent, the ActivityNotFoundException is caught and a
                    // short toast is shown instead of crashing.
                    startActivity(Intent.createChooser(i, getString(R.string.settings_email_chooser_title)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.settings_no_email_clients), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRestInfoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMainActivity().selectFragment(FragmentOptions.ID_REST_INFO);
            }
        });

        mMyCreditCardsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().selectFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
            }
        });

        logOutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        mTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().selectFragment(FragmentOptions.ID_TERMS_AND_CONDITIONS);
            }
        });

        marketingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarketingSite();
            }
        });

        // Sets the first state of the two exclusive rows. deleteUserData repeats these calls after
        // logout.
        setLogoutLayoutVisibility();
        setupMarketingVisibility();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Settings");

        return v;
    }

    private void goToMarketingSite() {
        // Pick the opt-out site that matches the server environment in use
        String url = LIVE_OPT_OUT_LINK;
        // The checks run in order, so the QA match wins. A start point containing "qa.jalnetro"
        // gets the QA link. One containing "staging" but not that gets the staging link. Any other
        // start point keeps the live link.
        if (NetworkService.SERVER_START_POINT.contains("qa.jalnetro")) {
            url = QA_OPT_OUT_LINK;
        } else if (NetworkService.SERVER_START_POINT.contains("staging")) {
            url = STAGING_OPT_OUT_LINK;
        }
        try {
            // The final address is the chosen base followed directly by the family_id string, with
            // no separator added.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + getString(R.string.family_id))));
        } catch (ActivityNotFoundException e) {
            showSnackBarMessage("You don't have any browser to open web page", Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_settings);
    }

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

    /**
     * Arguments are set to an empty Bundle, so the fragment carries no input state.
     */
    public static MySettingsFragment newInstance() {

        MySettingsFragment f = new MySettingsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    private void logOut() {

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Logout Popup");
        // Only the Yes button gets a listener, which starts tryRunLogoutRequest. The No button is
        // passed a null listener.
        Util.showDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_msg), getActivity(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryRunLogoutRequest();
                    }
                },
                getString(R.string.dialog_btn_yes_cap),
                null,
                getString(R.string.dialog_btn_no_cap)
        );
    }

    private void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    private void deleteUserData() {
        // The Settings instance is created before ProfileUtils.deleteUserData and is used
        // afterwards to reset the sent flag and clear the settings.
        Settings settings = new Settings(getActivity());
        ProfileUtils.deleteUserData(getActivity());
        logoutFromFacebook();
        // The sent flag is set to false before clear() runs on the same Settings object.
        settings.setGCMRegistrationIDSended(false);
        settings.clear();

        // The null check lets this method run from a network callback without failing when
        // getMainActivity returns null.
        if (getMainActivity() != null) {
            getMainActivity().clearAllDataFromApplication();
        }

        // After the data is cleared, Util.isNeedLogin is read again, so the logout row can hide
        // and the marketing row can appear.
        setLogoutLayoutVisibility();
        setupMarketingVisibility();
    }

    private void tryRunLogoutRequest() {
        Settings settings = new Settings(getActivity());
        // The server request is skipped when the stored registration ID is empty or null, and
        // local data is deleted directly.
        if ((!TextUtils.isEmpty(settings.getGCMRegistrationID()))) {
            UserBean userBean = new UserBean();
            userBean.setLogoutDeviceToken(settings.getGCMRegistrationID());

            // The request runs on the io scheduler and its results are delivered on the main
            // thread, because deleteUserData changes view visibility.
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
                            // A failed request still deletes local data, so logout completes even
                            // without a network reply.
                            deleteUserData();
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            // A successful response goes to onUserInfoUpdated, which deletes local
                            // data whatever the result flag says.
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    }));
        } else {
            deleteUserData();
        }
    }

    @Override
    public void onBackButtonPressed() {

        IWLogs.d(TAG, "onBackButtonPressed() called");
        // Back always switches to the select-dishes screen rather than popping to the previous
        // one.
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {

        // Local data is deleted before the result is checked. The response only decides which log
        // line is written.
        deleteUserData();

        if (response.isResultIsOK()) {
            IWLogs.d(TAG, "Logout request SUCCESS");
        } else {
            IWLogs.w(TAG, "Logout request FAILED");
        }

    }

    private void setLogoutLayoutVisibility() {
        // The logout row is visible exactly when Util.isNeedLogin returns false.
        // setupMarketingVisibility applies the opposite rule, so only one of the two rows shows.
        logoutLayout.setVisibility((Util.isNeedLogin(getActivity()) ? View.GONE : View.VISIBLE));
    }

    private void setupMarketingVisibility() {
        marketingLayout.setVisibility(Util.isNeedLogin(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        sendCrashliticLog("MySettingsFragment onDestroyView called");
    }
}
