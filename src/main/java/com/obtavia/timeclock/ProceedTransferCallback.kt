/*
 * Passes a boolean result straight on to the activity's proceedTransfer method.
 */
package com.obtavia.timeclock

internal class ProceedTransferCallback(val activity: InOutActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.proceedTransfer(success)
    }

}
