/*
 * Cancels the dialog it is attached to, ignoring which button fired.
 */
package com.obtavia.timeclock

import android.content.DialogInterface

internal object ConfirmRoundingCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
