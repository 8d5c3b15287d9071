/*
 * Displays a list of allergen entries in a RecyclerView, one allergen_list_item row per
 * AllergenBean. onCreateViewHolder inflates a row, and the nested holder looks up its three views
 * once. onBindViewHolder then sets the background and the two texts each time a row is bound or
 * reused. The adapter reads the list passed to it directly, so changes to that list need an
 * adapter notify call before they show.
 */
package com.jalnetro.jalnetro.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.AllergenBean
import com.jalnetro.jalnetro.views.CustomTextView

class AllergensRecycleViewAdapter(val allergensList: ArrayList<AllergenBean>, val context: Context) : RecyclerView.Adapter<AllergensRecycleViewAdapter.AllergensViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AllergensViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.allergen_list_item, parent, false)
        return AllergensViewHolder(view)
    }

    override fun getItemCount(): Int = if(!allergensList.isEmpty()) allergensList.size else 0

    override fun onBindViewHolder(holder: AllergensViewHolder?, position: Int) {
        val allergenItem = allergensList[position]

        with(holder) {
            // A colorId of 1 gets the allergen background, and any other value, such as 0 or 2,
            // gets white. Both branches set a color because a reused row would otherwise keep the
            // color of the item it last showed.
            if(allergenItem.colorId == 1) {
                this?.allergenContainer?.setBackgroundColor(ContextCompat.getColor(context, R.color.allergen_background))
            } else {
                this?.allergenContainer?.setBackgroundColor(ContextCompat.getColor(context, R.color.iwaiter_white))
            }

            this?.allergenSectionName?.text = allergenItem.sectionName
            this?.allergenDescription?.text = allergenItem.description
        }
    }

    class AllergensViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * The !! makes the holder throw as soon as it is created if the inflated layout lacks any
         * of these ids.
         */
        val allergenContainer: LinearLayout = view.findViewById<LinearLayout>(R.id.allergenContainer)!!
        val allergenSectionName: CustomTextView = view.findViewById<CustomTextView>(R.id.sectionNameTv)!!
        val allergenDescription: CustomTextView = view.findViewById<CustomTextView>(R.id.allergenDescriptionTv)!!

    }

}
