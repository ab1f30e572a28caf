/*
 * Cancels the dialog it is attached to, whatever button was pressed.
 */
package com.obtavia.timeclock

import android.content.DialogInterface

internal object ConfirmAttestationCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
