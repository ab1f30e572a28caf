package com.obtavia.timeclock.server.util

object FingerprintSensitivityHelper {

    const val DEFAULT_SENSITIVITY_LEVEL: String = "Default (7)"
    const val SENSITIVITY_LEVEL_0: String = "0"
    const val SENSITIVITY_LEVEL_1: String = "1"
    const val SENSITIVITY_LEVEL_2: String = "2"
    const val SENSITIVITY_LEVEL_3: String = "3"
    const val SENSITIVITY_LEVEL_4: String = "4"
    const val SENSITIVITY_LEVEL_5: String = "5"
    const val SENSITIVITY_LEVEL_6: String = "6"


    /**
     * "0".."6" map to the same number; the default label and any other text give 7. For example,
     * "9" gives 7.
     */
    fun getSensitivityLevel(label:String):Int{
        return when (label) {
            "0" -> 0
            "1" -> 1
            "2" -> 2
            "3" -> 3
            "4" -> 4
            "5" -> 5
            "6" -> 6
            DEFAULT_SENSITIVITY_LEVEL -> 7
            else -> 7
        }
    }

    /**
     * 7 and any code outside 0..7 show as the default label. For example, 12 shows "Default (7)".
     */
    fun getSensitivityLabelByCode(sensitivity:Int):String{
        return when (sensitivity) {
            0    -> "0"
            1    -> "1"
            2    -> "2"
            3    -> "3"
            4    -> "4"
            5    -> "5"
            6    -> "6"
            7    -> DEFAULT_SENSITIVITY_LEVEL
            else -> DEFAULT_SENSITIVITY_LEVEL
        }
    }


}
