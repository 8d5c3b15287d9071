// Stands in for the Kotlin Android Extensions' synthetic view properties of layout fragment_delivery_input.
package kotlinx.android.synthetic.main.fragment_delivery_input

import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.views.CustomButton
import com.jalnetro.jalnetro.views.CustomTextView

/**
 * Each property here searches the view tree on every access and throws when the fragment has no
 * view. The extensions instead cache found views and give null when there is no view.
 */
val Fragment.addressFarAway: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.addressFarAway)!!
val Fragment.checkedAddressIcon: ImageView get() = view!!.findViewById<ImageView>(R.id.checkedAddressIcon)!!
val Fragment.chooseCollectionTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.chooseCollectionTv)!!
val Fragment.collectionGroup: Group get() = view!!.findViewById<Group>(R.id.collectionGroup)!!
val Fragment.collectionIb: ImageButton get() = view!!.findViewById<ImageButton>(R.id.collectionIb)!!
val Fragment.collectionTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.collectionTv)!!
val Fragment.containerConstraintLayout: ConstraintLayout get() = view!!.findViewById<ConstraintLayout>(R.id.containerConstraintLayout)!!
val Fragment.continueBtn: CustomButton get() = view!!.findViewById<CustomButton>(R.id.continueBtn)!!
val Fragment.deliveryAddressLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.deliveryAddressLl)!!
val Fragment.deliveryAddressTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.deliveryAddressTv)!!
val Fragment.deliveryModeTitle: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.deliveryModeTitle)!!
val Fragment.deliveryPostcodeCheckedIcon: ImageView get() = view!!.findViewById<ImageView>(R.id.deliveryPostcodeCheckedIcon)!!
val Fragment.deliveryPostcodeLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.deliveryPostcodeLl)!!
val Fragment.deliveryPostcodeTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.deliveryPostcodeTv)!!
val Fragment.distanceInfoLL: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.distanceInfoLL)!!
val Fragment.familyLogoIv: ImageView get() = view!!.findViewById<ImageView>(R.id.familyLogoIv)!!
val Fragment.howFarDeliverTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.howFarDeliverTv)!!
val Fragment.maxDistanceTextView: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.maxDistanceTextView)!!
val Fragment.postcodeWarningLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.postcodeWarningLl)!!
val Fragment.postcodeWarningTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.postcodeWarningTv)!!
val Fragment.postcodeWhereWeDeliver: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.postcodeWhereWeDeliver)!!
val Fragment.progressBar: ProgressBar get() = view!!.findViewById<ProgressBar>(R.id.progressBar)!!
val Fragment.warningLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.warningLl)!!
val Fragment.yourDistanceTextView: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.yourDistanceTextView)!!
