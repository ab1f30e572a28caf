/*
 * Reports a negative answer by passing false to the stored operation, ignoring dialog and button.
 */
package com.obtavia.timeclock

import android.content.DialogInterface

internal class ConfirmAttestationNoListener(val operation: (Boolean) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        operation.invoke(false)
    }

}
