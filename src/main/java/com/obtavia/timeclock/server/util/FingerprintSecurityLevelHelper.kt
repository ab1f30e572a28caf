/*
 * Converts between security level labels shown as text and FingerprintOption security codes.
 * getSecurityLevelByLabel accepts four labels, but getSecurityLevelLabelByCode maps back to only
 * three, so not every label round-trips to itself.
 */
package com.obtavia.timeclock.server.util

import com.belrevo.sdk.option.FingerprintOption

object FingerprintSecurityLevelHelper {
    const val DEFAULT_SECURITY_MODE_LABEL: String = "Default"
    const val NORMAL_SECURITY_MODE_LABEL: String = "Normal"
    const val SECURE_SECURITY_MODE_LABEL: String = "Secure"
    const val MORE_SECURE_SECURITY_MODE_LABEL: String = "More Secure"

    fun getSecurityLevelByLabel(label: String):Int{
        // Labels are matched exactly; anything else gives DEFAULT_SECURITY_LEVEL.
        return when(label){
            DEFAULT_SECURITY_MODE_LABEL-> FingerprintOption.DEFAULT_SECURITY_LEVEL
            // Normal shares its code with Default, so a saved Normal reads back as Default.
            NORMAL_SECURITY_MODE_LABEL-> FingerprintOption.SECURITY_NORMAL
            SECURE_SECURITY_MODE_LABEL-> FingerprintOption.SECURITY_SECURE
            MORE_SECURE_SECURITY_MODE_LABEL-> FingerprintOption.SECURITY_MORE_SECURE
            else-> FingerprintOption.DEFAULT_SECURITY_LEVEL
        }
    }

    fun getSecurityLevelLabelByCode(securityLevelCode: Int):String{
        // Any code outside the three listed reads back as the Default label.
        return when(securityLevelCode){
            FingerprintOption.DEFAULT_SECURITY_LEVEL-> DEFAULT_SECURITY_MODE_LABEL
            FingerprintOption.SECURITY_SECURE-> SECURE_SECURITY_MODE_LABEL
            FingerprintOption.SECURITY_MORE_SECURE-> MORE_SECURE_SECURITY_MODE_LABEL
            else-> DEFAULT_SECURITY_MODE_LABEL
        }
    }

}
