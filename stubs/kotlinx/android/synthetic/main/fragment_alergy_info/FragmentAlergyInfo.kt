// Stands in for the Kotlin Android Extensions' synthetic view properties of layout fragment_alergy_info.
package kotlinx.android.synthetic.main.fragment_alergy_info

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.views.CustomTextView

/**
 * Looks the view up on every access, without the view cache the extensions keep.
 */
val Fragment.allergensRv: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.allergensRv)!!
val Fragment.closeView: ImageView get() = view!!.findViewById<ImageView>(R.id.closeView)!!
val Fragment.moreInfoTv: CustomTextView get() = view!!.findViewById<CustomTextView>(R.id.moreInfoTv)!!
val Fragment.titleRl: RelativeLayout get() = view!!.findViewById<RelativeLayout>(R.id.titleRl)!!
