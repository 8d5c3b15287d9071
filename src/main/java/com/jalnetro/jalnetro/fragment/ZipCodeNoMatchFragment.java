/*
 * Shown when a zip code is not served: it inflates its layout, applies the medium font, fills in
 * example zip codes, and wires a "got it" button that switches the app to takeaway and opens the
 * new-order screen. The back button goes to the contact-information screen instead. If the
 * application has lost its restaurant bean, the activity is recreated and no view is built.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * Fragment for displaying error message which appears when zip code does not match
 */
public class ZipCodeNoMatchFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String TAG = "ZipCodeNoMatchFragment";

    /**
     * Creates a new instance of the fragment
     */
    public static ZipCodeNoMatchFragment newInstance() {
        ZipCodeNoMatchFragment fragment = new ZipCodeNoMatchFragment();
        // An empty Bundle is attached, so the fragment carries no creation parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView snapTextView;
    private TextView weDontDeliverTextView;
    private TextView weRecommendTextView;
    private TextView collectionTextView;
    private TextView orToReviewTextView;
    private TextView didYouTypeItTextView;
    private TextView hereAreSomeExamplesTextView;
    private TextView zipCodeExamples;
    private Button gotItButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // The recreate path runs only while the fragment is attached (isAdded), since
        // getMainActivity needs a host. If the bean is null but the fragment is not added, it
        // falls through to the normal inflate branch.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            // Returning null leaves the fragment with no view, so initializeUI never runs and
            // every view field stays null.
            rootView = null;
        } else {
            sendCrashliticLog(TAG + " onCreateView called");
            rootView = inflater.inflate(R.layout.fragment_zip_code_no_match, container, false);
            // Views must be inflated before initializeUI, because each of its steps dereferences
            // the fields that initializeViews fills in.
            initializeUI(rootView);
            AnalyticsHelper.getInstance(getActivity()).sendScreenName("Can't locate you");
        }
        return rootView;
    }

    /**
     * The order matters: initializeViews must come first, because setTypeFace, setOnClickListener
     * and setExampleZipCodes all use the fields it assigns, and would throw NullPointerException
     * otherwise.
     */
    private void initializeUI(View rootView) {
        initializeViews(rootView);
        setTypeFace();
        setOnClickListener();
        setExampleZipCodes();
    }

    private void initializeViews(View rootView) {
        snapTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_snap);
        weDontDeliverTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_top_we_dont_deliver);
        weRecommendTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_top_we_recommend);
        collectionTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_collection);
        orToReviewTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_or_to_review);
        didYouTypeItTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_did_you_type);
        hereAreSomeExamplesTextView = (TextView) rootView.findViewById(R.id.zip_code_no_match_here_are_some);
        zipCodeExamples = (TextView) rootView.findViewById(R.id.zip_code_no_match_zip_code_examples);
        gotItButton = (Button) rootView.findViewById(R.id.zip_code_no_match_got_it_btn);
    }

    /**
     * zipCodeExamples is not given the medium typeface here, so it keeps whatever font its layout
     * defines.
     */
    private void setTypeFace() {
        snapTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        weDontDeliverTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        weRecommendTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        collectionTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        orToReviewTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        didYouTypeItTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        hereAreSomeExamplesTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        gotItButton.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
    }

    private void setOnClickListener() {
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three application flags are set before selectFragment runs, so they are
                // already in place when the new-order screen is chosen: delivery is turned off,
                // takeaway on, and the overview screen requested.
                getApplication().setNeedShowOverviewScreen(true);
                getApplication().setWantDelivery(false);
                getApplication().setWantTakeaway(true);
                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });
    }

    private void setExampleZipCodes() {
        // The example text is built by Util from the application object rather than from this
        // fragment's own data.
        zipCodeExamples.setText(Util.getExamplesZipCodes(getApplication()));
    }

    @Override
    public void onBackButtonPressed() {
        // Back does not pop the stack; it explicitly selects the contact-information fragment.
        getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs first, and the log is sent afterwards.
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
