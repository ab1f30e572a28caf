package com.obtavia.timeclock.server.util

object FingerprintFastModeHelper {
    const val AUTO_FAST_MODE_LABEL: String = "Auto"
    const val NORMAL_FAST_MODE_LABEL: String = "Normal"
    const val FASTER_FAST_MODE_LABEL: String = "Faster"
    const val THE_FASTEST_FAST_MODE_LABEL: String = "The Fastest"

    /**
     * Labels map to 0..3; any other label gives 0 (Auto).
     */
    fun getFastModeByLabel(label: String):Int{
        return when(label){
            AUTO_FAST_MODE_LABEL-> 0
            NORMAL_FAST_MODE_LABEL-> 1
            FASTER_FAST_MODE_LABEL-> 2
            THE_FASTEST_FAST_MODE_LABEL-> 3
            else-> 0
        }
    }

    /**
     * Codes outside 0..3 read back as Auto, matching the label fallback.
     */
    fun getFastModeLabelByCode(fastModeCode: Int):String{
        return when(fastModeCode){
            0->  AUTO_FAST_MODE_LABEL
            1-> NORMAL_FAST_MODE_LABEL
            2-> FASTER_FAST_MODE_LABEL
            3-> THE_FASTEST_FAST_MODE_LABEL
            else->  AUTO_FAST_MODE_LABEL
        }
    }

}
