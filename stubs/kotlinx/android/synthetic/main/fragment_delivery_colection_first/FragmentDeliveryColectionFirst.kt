// Stands in for the Kotlin Android Extensions' synthetic view properties of layout fragment_delivery_colection_first.
package kotlinx.android.synthetic.main.fragment_delivery_colection_first

import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.widget.LinearLayout
import com.jalnetro.jalnetro.R

/**
 * These throw while the fragment has no view, where the Kotlin Android Extensions properties give
 * null.
 */
val Fragment.reorderLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.reorderLl)!!
val Fragment.seeMenuGroup: Group get() = view!!.findViewById<Group>(R.id.seeMenuGroup)!!
val Fragment.seeMenuLl: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.seeMenuLl)!!
