/*
 * Converts between sensitivity labels and FingerprintOption sensor sensitivity codes. The labels 0
 * to 6 each map to their own code, and the Default (7) label maps to SENSOR_MOST_SENSITIVE. Both
 * functions fall back to that most sensitive setting on unknown input, so bad data always ends up
 * at the default.
 */
package com.obtavia.timeclock.server.util

import com.belrevo.sdk.option.FingerprintOption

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
     * Example: label 3 gives SENSOR_SENSITIVE3, and getSensitivityLabelByCode turns that back into
     * 3; a label such as 7 without the Default text is not matched and falls to the else branch.
     */
    fun getSensitivityLevel(label:String):Int{
        return when (label) {
            SENSITIVITY_LEVEL_0 -> FingerprintOption.SENSOR_LEAST_SENSITIVE
            SENSITIVITY_LEVEL_1 -> FingerprintOption.SENSOR_SENSITIVE1
            SENSITIVITY_LEVEL_2 -> FingerprintOption.SENSOR_SENSITIVE2
            SENSITIVITY_LEVEL_3 -> FingerprintOption.SENSOR_SENSITIVE3
            SENSITIVITY_LEVEL_4 -> FingerprintOption.SENSOR_SENSITIVE4
            SENSITIVITY_LEVEL_5 -> FingerprintOption.SENSOR_SENSITIVE5
            SENSITIVITY_LEVEL_6 -> FingerprintOption.SENSOR_SENSITIVE6
            DEFAULT_SENSITIVITY_LEVEL -> FingerprintOption.SENSOR_MOST_SENSITIVE
            else -> FingerprintOption.SENSOR_MOST_SENSITIVE
        }
    }

    /**
     * SENSOR_MOST_SENSITIVE and any unknown code both give the Default (7) label, so no plain 7
     * label is ever produced.
     */
    fun getSensitivityLabelByCode(sensitivity:Int):String{
        return when (sensitivity) {
            FingerprintOption.SENSOR_LEAST_SENSITIVE -> SENSITIVITY_LEVEL_0
            FingerprintOption.SENSOR_SENSITIVE1 -> SENSITIVITY_LEVEL_1
            FingerprintOption.SENSOR_SENSITIVE2 -> SENSITIVITY_LEVEL_2
            FingerprintOption.SENSOR_SENSITIVE3 -> SENSITIVITY_LEVEL_3
            FingerprintOption.SENSOR_SENSITIVE4 -> SENSITIVITY_LEVEL_4
            FingerprintOption.SENSOR_SENSITIVE5 -> SENSITIVITY_LEVEL_5
            FingerprintOption.SENSOR_SENSITIVE6 -> SENSITIVITY_LEVEL_6
            FingerprintOption.SENSOR_MOST_SENSITIVE -> DEFAULT_SENSITIVITY_LEVEL
            else -> DEFAULT_SENSITIVITY_LEVEL
        }
    }


}
