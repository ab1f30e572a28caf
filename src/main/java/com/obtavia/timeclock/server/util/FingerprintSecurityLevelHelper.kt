package com.obtavia.timeclock.server.util

object FingerprintSecurityLevelHelper {
    const val DEFAULT_SECURITY_MODE_LABEL: String = "Default"
    const val NORMAL_SECURITY_MODE_LABEL: String = "Normal"
    const val SECURE_SECURITY_MODE_LABEL: String = "Secure"
    const val MORE_SECURE_SECURITY_MODE_LABEL: String = "More Secure"

    /**
     * Unknown labels also give 0.
     */
    fun getSecurityLevelByLabel(label: String):Int{
        return when(label){
            DEFAULT_SECURITY_MODE_LABEL-> 0
            // Normal shares code 0 with Default, so a saved Normal reads back as Default.
            NORMAL_SECURITY_MODE_LABEL-> 0
            SECURE_SECURITY_MODE_LABEL-> 1
            MORE_SECURE_SECURITY_MODE_LABEL-> 2
            else-> 0
        }
    }

    /**
     * Codes outside 0..2 read back as Default.
     */
    fun getSecurityLevelLabelByCode(securityLevelCode: Int):String{
        return when(securityLevelCode){
            0-> DEFAULT_SECURITY_MODE_LABEL
            1-> SECURE_SECURITY_MODE_LABEL
            2-> MORE_SECURE_SECURITY_MODE_LABEL
            else-> DEFAULT_SECURITY_MODE_LABEL
        }
    }

}
