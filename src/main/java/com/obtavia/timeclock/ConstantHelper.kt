/*
 * Holds the app's shared constants and a few helpers in one companion object, so callers use them
 * as ConstantHelper.X without creating an instance. The string constants serve as intent action
 * names and extra keys: FirstSetupActivity listens for SYNC_DONE and reads SYNC_DONE_ERROR from
 * the same intent. Other members give asset and download file names, server URLs, a GMT date
 * formatter and two font setters. The font setters share process-wide cached Typeface fields that
 * stay null until their first call loads the font from assets.
 */
package com.obtavia.timeclock

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.TimeZone

class ConstantHelper {

    /**
     * Companion members are static-like, so the cached fonts below are shared by every caller in
     * the process.
     */
    companion object {
        /* Path Params */
        const val EMPLOYEE_ID_PARAM = "com.obtavia.timeclock.EMPLOYEE_ID_PARAM"
        /**
         * Each key carries the package prefix, which keeps it distinct from extras and actions
         * defined by other code.
         */
        const val EMPLOYEE_SERVER_ID_PARAM = "com.obtavia.timeclock.EMPLOYEE_SERVER_ID_PARAM"

        /* Actions */
        const val CARD_SCAN_ERROR = "com.obtavia.timeclock.CARD_SCAN_ERROR"
        const val CARD_SCAN_UNEXPECTED_ERROR = "com.obtavia.timeclock.CARD_SCAN_UNEXPECTED_ERROR"
        const val CARD_SCAN_TIMEOUT = "com.obtavia.timeclock.CARD_SCAN_TIMEOUT"
        const val CARD_CANNOT_BE_SCANNED = "com.obtavia.timeclock.CARD_CANNOT_BE_SCANNED"
        const val CARD_ALREADY_REGISTERED_ERROR = "com.obtavia.timeclock.CARD_ALREADY_REGISTERED_ERROR"

        const val FINGERPRINT_SCAN_ERROR = "com.obtavia.timeclock.FINGERPRINT_SCAN_ERROR"
        const val FINGERPRINT_ALREADY_EXIST = "com.obtavia.timeclock.FINGERPRINT_ALREADY_EXIST"
        const val FINGERPRINT_IS_NOT_MATCH = "com.obtavia.timeclock.FINGERPRINT_IS_NOT_MATCH"

        const val SYNC_DONE = "com.obtavia.timeclock.SYNC_DONE"
        const val SYNC_POST_DONE = "com.obtavia.timeclock.SYNC_POST_DONE"
        /**
         * SYNC_DONE_ERROR is read as a string extra on a SYNC_DONE intent; when it is absent the
         * receiver treats the sync as successful.
         */
        const val SYNC_DONE_PARAM = "com.obtavia.timeclock.SYNC_DONE_PARAM"
        const val SYNC_DONE_ERROR = "com.obtavia.timeclock.SYNC_DONE_ERROR"
        const val SYNC_POST_DONE_ERROR = "com.obtavia.timeclock.SYNC_POST_DONE_ERROR"

        const val EMPLOYEE_TIMESHEET_DONE = "com.obtavia.timeclock.EMPLOYEE_TIMESHEET_DONE"
        const val POST_EMPLOYEE_TIMESHEET_DONE = "com.obtavia.timeclock.POST_EMPLOYEE_TIMESHEET_DONE"
        const val EMPLOYEE_TIMESHEET_ERROR = "com.obtavia.timeclock.EMPLOYEE_TIMESHEET_ERROR"
        const val POST_EMPLOYEE_TIMESHEET_ERROR = "com.obtavia.timeclock.POST_EMPLOYEE_TIMESHEET_ERROR"

        const val APP_UPDATE = "com.obtavia.timeclock.APP_UPDATE"
        const val MANUAL_APP_UPDATE = "com.obtavia.timeclock.MANUAL_APP_UPDATE"
        const val NO_APP_UPDATE = "com.obtavia.timeclock.NO_APP_UPDATE"

        /* Update Employee */
        const val UPD_EMPLOYEE = "com.obtavia.timeclock.UPD_EMPLOYEE"

        /* Files */
        const val LOGO_FILE_NAME = "logo_icon_base64.txt"
        const val NEW_VERSION_APP_FILE_NAME = "obtavia.timeclock2.apk"

        /* Fonts */
        private const val GENERAL_FONT = "OpenSans-Regular.ttf"
        /**
         * Stays null until setMainFont first runs, then holds the loaded OpenSans typeface for all
         * later calls.
         */
        private var GENERAL_SAVED_FONT: Typeface? = null

        private const val ROBOTO_FONT = "Roboto-Regular.ttf"
        private var ROBOTO_SAVED_FONT: Typeface? = null

        /* Other constants */
        val WAIT_TIMES = intArrayOf(1, 4, 24)

        /**
         * Each read builds a new SimpleDateFormat instead of sharing one, because SimpleDateFormat
         * instances keep mutable state.
         */
        val dateFormatter: SimpleDateFormat get() {
            val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            // With the zone fixed to GMT, output does not depend on the device's zone and the
            // trailing Z pattern always prints +0000.
            currentDate.timeZone = TimeZone.getTimeZone("GMT")
            return currentDate
        }

        /**
         * Creates the typeface from assets only on the first call; after that the context is not
         * used.
         */
        fun setMainFont(textView: TextView, context: Context) {
            if (GENERAL_SAVED_FONT == null) {
                GENERAL_SAVED_FONT = Typeface.createFromAsset(context.assets, GENERAL_FONT)
            }
            textView.setTypeface(GENERAL_SAVED_FONT)
        }

        /**
         * Works like setMainFont but uses its own cache field, so each font is loaded from assets
         * once.
         */
        fun setRobotoFont(textView: TextView, context: Context) {
            if (ROBOTO_SAVED_FONT == null) {
                ROBOTO_SAVED_FONT = Typeface.createFromAsset(context.assets, ROBOTO_FONT)
            }
            textView.setTypeface(ROBOTO_SAVED_FONT)
        }

        /* Server URLs */
        const val SERVER_BASE_URL = "https://server.timeclock.example"
        const val SERVER_APP_VERSION_FILE = "https://download.timeclock.example/timeclock-tc2.ver"
        const val SERVER_APP_FILE = "https://download.timeclock.example/timeclock-tc2.apk"

    }

}
