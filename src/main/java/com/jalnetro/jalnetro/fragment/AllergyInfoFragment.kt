/*
 * Shows a screen that lists allergens and lets the user leave it or open an external allergen
 * document. onCreateView only inflates the layout, reports the screen to analytics and hides the
 * toolbar. The views are filled in onViewCreated: the banner is tinted, the recycler gets its
 * allergen rows, and the "more info" text is underlined and linked to a browser intent. Both the
 * back button and the close view lead to the dish selection fragment.
 */
package com.jalnetro.jalnetro.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.adapters.AllergensRecycleViewAdapter
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.other.AllergensUtils
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.AppCustomizationUtils
import com.jalnetro.jalnetro.other.FragmentOptions
import com.jalnetro.jalnetro.other.IWLogs
import kotlinx.android.synthetic.main.fragment_alergy_info.*

class AllergyInfoFragment : BaseFragment(), OnBackButtonPressedListener {

    // Back press takes the same route as the close view.
    override fun onBackButtonPressed() {
        goToPreviousScreen()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater!!.inflate(R.layout.fragment_alergy_info, container, false)
        AnalyticsHelper.getInstance(context).sendScreenName(TAG)
        IWLogs.d(TAG, "onCreateView() called")

        checkRestaurantBean(TAG)
        mainActivity.hideToolbar()
        sendCrashliticLog("$TAG onCreateView called")
        return mView
    }

    private fun goToPreviousScreen() {
        // Switching screens happens only while the fragment is attached, so a late click after
        // detaching does nothing.
        if (isAdded) mainActivity.selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT)
    }

    // View setup belongs here because the synthetic view properties look up the fragment's view,
    // which exists only after onCreateView returns.
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        implementCustomizations()
        initRecycleView()
        implementMoreInfoView()
        initCloseView()
    }

    companion object {
        const val TAG: String = "Allergy Info"

        fun newInstance(): AllergyInfoFragment {
            return AllergyInfoFragment()
        }
    }

    private fun initCloseView() {
        closeView.setOnClickListener { goToPreviousScreen() }
    }

    private fun implementMoreInfoView() {
        // OR adds the underline flag and keeps any paint flags already set.
        moreInfoTv.paintFlags = moreInfoTv.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        moreInfoTv.setOnClickListener {
            goToAllergensWebLink()
        }
    }

    private fun goToAllergensWebLink() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://allergens.example/german-allergies/List%20allergens.pdf"))
        // If no installed app handles the VIEW intent, the exception is caught and a snackbar is
        // shown instead of crashing.
        try {
            startActivity(browserIntent)
        }catch (e:ActivityNotFoundException)
        {
            showSnackBarMessage("You don't have any browser to open web page", Snackbar.LENGTH_SHORT)
        }
    }


    private fun initRecycleView() {
        val linearLayoutManager = LinearLayoutManager(context)
        // Auto-measure lets the layout manager size the list to its content, and nested scrolling
        // is turned off below.
        linearLayoutManager.isAutoMeasureEnabled = true
        allergensRv.layoutManager = linearLayoutManager
        val items = AllergensUtils.initAllergensData()
        allergensRv.adapter = AllergensRecycleViewAdapter(items, allergensRv.context)
        allergensRv.isNestedScrollingEnabled = false

    }

    private fun implementCustomizations() {
        titleRl.setBackgroundColor(AppCustomizationUtils.getBannerColor(context, application.appCustomizationBean))
    }


}
