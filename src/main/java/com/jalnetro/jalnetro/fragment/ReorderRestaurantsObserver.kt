/*
 * Takes the user's past orders as an Rx observer and matches them against the fragment's known
 * restaurants, adding matches to the list it was given. Both outcomes hide the progress bar, and
 * an error also hides the reorder and see-menu rows. When there are matches, existing-user
 * analytics are sent and the reorder click is wired. Otherwise new-user analytics are sent.
 */
package com.jalnetro.jalnetro.fragment

import android.view.View
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.response.ReorederBean
import kotlinx.android.synthetic.main.fragment_delivery_colection_first.*
import rx.Observer

class ReorderRestaurantsObserver(
    private val fragment: DeliveryCollectionFirstFragment,
    private val restaurants: ArrayList<RestaurantBean>
) : Observer<ArrayList<ReorederBean>> {
    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        if (fragment.isAdded) fragment.mainActivity.hideProgressBar()
        fragment.reorderLl.visibility = View.GONE
        fragment.seeMenuLl.visibility = View.GONE
    }

    override fun onNext(orderList: ArrayList<ReorederBean>) {
        if (fragment.isAdded) fragment.mainActivity.hideProgressBar()
        // Each order adds every restaurant with the same id, so two orders for restaurant 7 add
        // that restaurant twice.
        for (order in orderList) {
            for (restaurantBean in fragment.familyUtils.allRestaurants) {
                if (order.restaurantId == restaurantBean.id) {
                    restaurants.add(restaurantBean)
                }
            }
        }
        // The list is not cleared here, so anything it held before also counts as a match.
        if (restaurants.isNotEmpty()) {
            fragment.sendExistingUserAnalyticsEvents()
            if (fragment.familyUtils.possibleToCollectionNow.isNotEmpty()) {
                fragment.reorderLl.visibility = View.VISIBLE
                fragment.seeMenuGroup.visibility = View.GONE
                fragment.seeMenuLl.visibility = View.VISIBLE
            }
            // The click listener is set even when the reorder row stays hidden because collection
            // is not possible now.
            fragment.reorderLl.setOnClickListener {
                if (fragment.isAdded) {
                    fragment.reorderBtnClicked(restaurants)
                }
            }
        } else fragment.sendNewUserAnalyticsEvents()
    }
}
