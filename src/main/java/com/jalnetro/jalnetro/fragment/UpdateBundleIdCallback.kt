/*
 * Handles the bundle id update reply for the fragment. An HTTP 500 shows the server message and
 * closes the whole app three seconds later. Any other reply, or a network failure, goes on to
 * request all restaurants.
 */
package com.jalnetro.jalnetro.fragment

import android.os.CountDownTimer
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateBundleIdCallback(private val fragment: DeliveryCollectionFirstFragment) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (response.code() == 500) {
            if (fragment.isAdded) Toast.makeText(fragment.context, response.message(), Toast.LENGTH_SHORT).show()
            // Closes the app shortly after showing the server error
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    if (fragment.isAdded) {
                        fragment.mainActivity.finishAffinity()
                    }
                }
            }.start()
        } else if (fragment.isAdded) {
            fragment.requestAllRestaurants()
        }

    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        if (fragment.isAdded) fragment.requestAllRestaurants()
    }
}
