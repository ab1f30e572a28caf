/*
 * Reports a positive answer by passing true to the stored operation, ignoring dialog and button.
 */
package com.obtavia.timeclock

import android.content.DialogInterface

internal class ConfirmRoundingYesListener(val operation: (Boolean) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        operation.invoke(true)
    }

}
