/*
 * Passes a boolean result straight on to the activity's proceedOut method.
 */
package com.obtavia.timeclock

internal class ProceedOutCallback(val activity: InOutActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.proceedOut(success)
    }

}
