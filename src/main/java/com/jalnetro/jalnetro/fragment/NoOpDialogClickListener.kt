/*
 * A single shared dialog click listener that ignores both the dialog and the pressed button.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
    }
}
