/*
 * Converts the secondary fingerprint Yes/No choice to the integers 1 and 0 and back. Both
 * directions fall back to off, so any unrecognised label or code is treated as No.
 */
package com.obtavia.timeclock.server.util

object SecondaryFingerprintHelper {
    const val SecondaryFingerprintOnTitle: String = "Yes"
    const val SecondaryFingerprintOnValue: Int  = 1
    const val SecondaryFingerprintOffValue: Int  = 0
    const val SecondaryFingerprintOffTitle: String = "No"

    /**
     * Matching is exact, so yes in lower case gives 0.
     */
    fun getSecondaryFingerprintValue(label:String):Int{
        return when (label) {
            SecondaryFingerprintOnTitle -> SecondaryFingerprintOnValue
            SecondaryFingerprintOffTitle -> SecondaryFingerprintOffValue
            else -> SecondaryFingerprintOffValue
        }
    }

    fun getSecondaryFingerprintLabelByCode(code:Int):String{
        return when (code) {
            SecondaryFingerprintOnValue -> SecondaryFingerprintOnTitle
            SecondaryFingerprintOffValue -> SecondaryFingerprintOffTitle
            else -> SecondaryFingerprintOffTitle
        }
    }
}
