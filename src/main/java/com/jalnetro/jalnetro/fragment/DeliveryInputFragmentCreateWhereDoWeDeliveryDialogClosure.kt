package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface

internal object DeliveryInputFragmentCreateWhereDoWeDeliveryDialogClosure : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
    }
}
