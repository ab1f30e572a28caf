/*
 * Converts between fast mode labels shown as text and the integer FingerprintOption fast mode
 * codes, in both directions. For the four known values the two functions are inverses, so a stored
 * code can be shown as its label and a chosen label turned back into the same code.
 */
package com.obtavia.timeclock.server.util

import com.belrevo.sdk.option.FingerprintOption

object FingerprintFastModeHelper {
    const val AUTO_FAST_MODE_LABEL: String = "Auto"
    const val NORMAL_FAST_MODE_LABEL: String = "Normal"
    const val FASTER_FAST_MODE_LABEL: String = "Faster"
    const val THE_FASTEST_FAST_MODE_LABEL: String = "The Fastest"

    fun getFastModeByLabel(label: String):Int{
        // Matching is exact and case-sensitive; any other label falls back to FAST_MODE_AUTO.
        return when(label){
            AUTO_FAST_MODE_LABEL-> FingerprintOption.FAST_MODE_AUTO
            NORMAL_FAST_MODE_LABEL-> FingerprintOption.FAST_MODE_NORMAL
            FASTER_FAST_MODE_LABEL-> FingerprintOption.FAST_MODE_FASTER
            THE_FASTEST_FAST_MODE_LABEL-> FingerprintOption.FAST_MODE_FASTEST
            else-> FingerprintOption.FAST_MODE_AUTO
        }
    }

    fun getFastModeLabelByCode(fastModeCode: Int):String{
        // Unknown codes also read as Auto, so an unrecognised stored value is shown as Auto.
        return when(fastModeCode){
            FingerprintOption.FAST_MODE_AUTO->  AUTO_FAST_MODE_LABEL
            FingerprintOption.FAST_MODE_NORMAL-> NORMAL_FAST_MODE_LABEL
            FingerprintOption.FAST_MODE_FASTER-> FASTER_FAST_MODE_LABEL
            FingerprintOption.FAST_MODE_FASTEST-> THE_FASTEST_FAST_MODE_LABEL
            else->  AUTO_FAST_MODE_LABEL
        }
    }

}
