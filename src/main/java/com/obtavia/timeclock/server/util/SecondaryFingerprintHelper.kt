package com.obtavia.timeclock.server.util

object SecondaryFingerprintHelper {
    const val SecondaryFingerpintOnTitle: String = "Yes"
    const val SecondaryFingerprintOnValue: Int  = 1
    const val SecondaryFingerprintOffValue: Int  = 0
    const val SecondaryFingerprintOffTitle: String = "No"

    /**
     * Only "Yes" turns the secondary fingerprint on; "No" and any other text give 0 (off).
     */
    fun getSecondaryFingerprintValue(label:String):Int{
        return when (label) {
            SecondaryFingerpintOnTitle -> SecondaryFingerprintOnValue
            SecondaryFingerprintOffTitle -> SecondaryFingerprintOffValue
            else -> SecondaryFingerprintOffValue
        }
    }

    /**
     * Only code 1 shows "Yes"; any other code shows "No".
     */
    fun getSecondaryFingerprintLableByCode(code:Int):String{
        return when (code) {
            SecondaryFingerprintOnValue -> SecondaryFingerpintOnTitle
            SecondaryFingerprintOffValue -> SecondaryFingerprintOffTitle
            else -> SecondaryFingerprintOffTitle
        }
    }
}
