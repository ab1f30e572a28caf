package com.obtavia.timeclock.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.PreferenceManager
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.UUID

class SharedPreferencesHelper(private val context: Context) {

    /**
     * These are the app-wide default preferences. Every key below carries the package prefix so it
     * stays apart from other entries in the same file.
     */
    private val sPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Save string value to SharedPreferences
     *
     * @param pref Key
     * @param text Value
     */
    private fun saveStringPref(pref: String, text: String) {
        // commit() writes synchronously on the calling thread. Its boolean result is ignored here.
        val edit = sPref.edit()
        edit.putString(pref, text)
        edit.commit()
    }

    /**
     * Load string value from Shared Preferences
     *
     * @param pref Key
     * @return Result String value; Null if no key or value not found
     */
    private fun loadStringPref(pref: String): String? {
        return sPref.getString(pref, null)
    }

    /**
     * Save int value to SharedPreferences
     *
     * @param pref Key
     * @param value Value
     */
    private fun saveIntPref(pref: String, value: Int) {
        val edit = sPref.edit()
        edit.putInt(pref, value)
        edit.commit()
    }

    /**
     * Load int value from Shared Preferences
     *
     * @param pref Key
     * @param defVal Default integer value; returned when no key or value not found
     * @return Result INT value; defVal if no key or value not found
     */
    private fun loadIntPref(pref: String, defVal: Int): Int {
        return sPref.getInt(pref, defVal)
    }

    /**
     * Save Long value to SharedPreferences
     *
     * @param pref Key
     * @param value Value
     */
    private fun saveLongPref(pref: String, value: Long) {
        val edit = sPref.edit()
        edit.putLong(pref, value)
        edit.commit()
    }

    /**
     * Load Long value from Shared Preferences
     *
     * @param pref Key
     * @param defVal Default Long value; returned when no key or value not found
     * @return Result Long value; defVal if no key or value not found
     */
    private fun loadLongPref(pref: String, defVal: Long): Long {
        return sPref.getLong(pref, defVal)
    }

    /**
     * Save API Server URL
     *
     * @param apiServerUrl API Server URL
     */
    fun saveApiServerUrl(apiServerUrl: String) {
        saveStringPref(API_SERVER_URL, apiServerUrl)
    }

    /**
     * Get API Server URL value from Shared Preferences
     *
     * @return Saved API URL; null if not saved
     */
    val apiServerUrl: String? get() {
        return loadStringPref(API_SERVER_URL)
    }

    /**
     * Save Tenant / Company Code
     *
     * @param tenantCode Tenant / Company Code
     */
    fun saveTenantCode(tenantCode: String) {
        saveStringPref(TENANT_CODE, tenantCode)
    }

    /**
     * Get Tenant / Company Code
     *
     * @return Tenant/Company Code String value
     */
    val tenantCode: String? get() {
        return loadStringPref(TENANT_CODE)
    }

    /**
     * Save Time Clock Code
     *
     * @param timeClockCode Time Clock Code
     */
    fun saveTimeClockCode(timeClockCode: String) {
        saveStringPref(TIME_CLOCK_CODE, timeClockCode)
    }

    /**
     * Get Time Clock Code
     *
     * @return Saved Time Clock Code string value
     */
    val timeClockCode: String? get() {
        return loadStringPref(TIME_CLOCK_CODE)
    }

    /**
     * Save Authentication Token
     *
     * @param authenticationToken Authentication Token
     */
    fun saveAuthenticationToken(authenticationToken: String) {
        saveStringPref(AUTHENTICATION_TOKEN, authenticationToken)
    }

    /**
     * Load Authentication Token
     *
     * @return Authentication Token String Value
     */
    val authenticationToken: String? get() {
        return loadStringPref(AUTHENTICATION_TOKEN)
    }

    /**
     * Save "Sync frequency (hrs)"
     *
     * @param syncFrequency "Sync frequency (hrs)" value
     */
    fun saveSyncFrequency(syncFrequency: Int) {
        saveIntPref(SYNC_FREQUENCY, syncFrequency)
    }

    /**
     * Get "Sync frequency (hrs)" INT value (default = 4)
     */
    val syncFrequency: Int get() {
        // Four hours applies until a value is saved.
        return loadIntPref(SYNC_FREQUENCY, 4)
    }

    /**
     * Save Fingerprint Scanner Sensitivity
     *
     * @param sensitivity Sensitivity value
     */
    fun saveFingerprintSensitivity(sensitivity: Int) {
        saveIntPref(FINGERPRINT_SENSITIVITY, sensitivity)
    }

    /**
     * Get Fingerprint Scanner Sensitivity
     *
     * @return Sensitivity value; defVal = 7
     */
    val fingerprintSensitivity: Int get() {
        return loadIntPref(FINGERPRINT_SENSITIVITY, 7)
    }

    /**
     * Save Fingerprint Scanner Security Level
     *
     * @param securityLevel Security Level value
     */
    fun saveFingerprintSecurityLevel(securityLevel: Int) {
        saveIntPref(FINGERPRINT_SECURITY_LEVEL, securityLevel)
    }

    /**
     * Get Fingerprint Scanner Security Level
     *
     * @return Security Level value; defVal = 0
     */
    val fingerprintSecurityLevel: Int
        get() = loadIntPref(FINGERPRINT_SECURITY_LEVEL, 0)

    /**
     * Save Fingerprint Fast Mode
     *
     * @param fastMode Fast Mode value
     */
    fun saveFingerprintFastMode(fastMode: Int) {
        saveIntPref(FINGERPRINT_FAST_MODE, fastMode)
    }

    /**
     * Get Fingerprint Scanner Fast Mode
     *
     * @return Fast Mode value; defVal = 0
     */
    val fingerprintFastMode: Int get() {
        return loadIntPref(FINGERPRINT_FAST_MODE, 0)
    }

    /**
     * Use Secondary Fingerprint reader
     *
     * @return true = use Secondary
     */
    fun isUseSecondaryFingerprint(): Boolean {
        // Only exactly 1 selects the secondary reader. 0 and any other value mean the primary one.
        return getUseSecondaryFingerprint() == 1
    }

    /**
     * Save "Use Secondary Fingerprint reader" flag
     *
     * @param useSecondaryFingerprint 1 = use Secondary
     */
    fun saveUseSecondaryFingerprint(useSecondaryFingerprint: Int) {
        saveIntPref(USE_SECONDARY_FINGERPRINT, useSecondaryFingerprint)
    }

    /**
     * Load "Use Secondary Fingerprint reader" flag
     *
     * @return 1 = use Secondary; defVal = 0
     */
    fun getUseSecondaryFingerprint(): Int {
        return loadIntPref(USE_SECONDARY_FINGERPRINT, 0)
    }

    /**
     * Save Server Hello msg
     *
     * @param helloMsg Server Hello message
     */
    fun saveServerHelloMsg(helloMsg: String) {
        saveStringPref(SERVER_HELLO_MSG, helloMsg)
    }

    /**
     * Get Server Hello message
     *
     * @return String value with Hello message; null if not saved
     */
    fun getServerHelloMsg(): String? {
        return loadStringPref(SERVER_HELLO_MSG)
    }

    /**
     * Save current DateTime as the last Sync time
     */
    fun saveLastSyncTime() {
        // Wall-clock milliseconds since the epoch. Changing the device clock shifts every later
        // getLastSyncLongTimeAgo result.
        saveLongPref(LAST_SYNC_TIME, Date().time)
    }

    /**
     * Get last Sync time - long value of last sync Date()
     *
     * @return Time in long milliseconds; 0 if unavailable
     */
    val lastSyncTime: Long get() {
        return loadLongPref(LAST_SYNC_TIME, 0)
    }

    /**
     * Check how long ago it was when "last Sync"?
     *
     * @param checkHours number of hours
     * @return true if last Sync time was > checkHours ago (or "empty"/unavailable), false - if within Hours
     */
    fun getLastSyncLongTimeAgo(checkHours: Int): Boolean {

        // 0. Get last "Sync" time
        val lastSyncTimeMs = loadLongPref(LAST_SYNC_TIME, 0)
        // A stored value below 1 covers the never-saved default of 0, so a device that has not
        // synced yet always counts as overdue. Example with checkHours = 4 (threshold 240
        // minutes): 14,460,000 ms ago gives 14,460 s, which is 241 minutes and returns true.
        // Exactly 240 minutes returns false because the test is strict. If the wall clock moves
        // back before the saved time, the difference is negative and the result is false.
        if (lastSyncTimeMs < 1)
            return true

        // 1. Get DateTime and Compare dates; Seconds between the dates
        val diffInSec = (Date().time - lastSyncTimeMs) / 1000

        // 2. Compare the difference in minutes
        return ((diffInSec.toDouble() / 60) > (checkHours * 60))
    }

    /**
     * Get Local Version code
     *
     * @return Long value; 0 if unavailable, 1000000000 if no context
     */
    fun getLocalCodeVersion(context: Context?): Long {

        var localVersionCode: Long

        if (context != null) {

            val packageManager = context.packageManager
            try {
                val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0
                )

                // PackageInfoCompat returns the full Long version code on every API level,
                // combining the major and minor parts where the platform has both.
                localVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
                // This early return keeps the catch fallback from replacing a real code.
                return localVersionCode

            } catch (e: Exception) {
                localVersionCode = 0
            }
        } else { // if (context not NULL)
            // The two fallbacks differ: 0 means the package lookup threw, and 1000000000 means no
            // context was passed.
            localVersionCode = 1000000000
        }

        return localVersionCode

    } // getLocalCodeVersion

    /**
     * Get Version name (just "17.4.2.25" as a string value
     *
     * @param context Application context
     * @return String value; "19.6.1" for "unknown"
     */
    fun getLocalVersionName(context: Context?): String {
        return if (context != null) {
            // Unlike getLocalCodeVersion, there is no catch here, so a failed package lookup
            // throws to the caller.
            val currentVersion = context.packageManager.getPackageInfo(context.packageName, 0)
            currentVersion.versionName
        } else {
            "19.6.1"
        }
    } // getLocalVersionName


    /**
     * Save Main Color for app (HTML format, e.g. "#D41112")
     *
     * @param mainHtmlColor HTML Color value for tool/title bar
     */
    fun saveMainColor(mainHtmlColor: String) {
        saveStringPref(MAIN_COLOR, mainHtmlColor)
    }

    /**
     * Return main color int value from "#D41112"-looking string
     *
     * @return Color integer value or "null" if not saved
     */
    fun getMainColor(): Int? {
        // Returns null only when nothing is stored. A malformed stored string makes
        // Color.parseColor throw IllegalArgumentException, which is not caught.
        val sColor: String = loadStringPref(MAIN_COLOR) ?: return null

        // The "#" is added so both "D41112" and "#D41112" parse to the same color.
        return if (!sColor.startsWith("#"))
            Color.parseColor("#$sColor")
        else
            Color.parseColor(sColor)
    }

    /**
     * Save Text string into file
     *
     * @param fileName File Name to save
     * @param data Text to save into file
     */
    fun saveStringToFile(fileName: String, data: String) {
        // The file goes to the external storage root. An existing file of the same name is
        // overwritten, not appended to.
        val folderPath: String = Environment.getExternalStorageDirectory().toString()
        val fullPath = "$folderPath/$fileName"
        val f = File(fullPath)

        try {
            val fOut = FileOutputStream(f)
            // Kotlin's toByteArray encodes as UTF-8.
            fOut.write(data.toByteArray())
            fOut.close()
        } catch (e: Exception) {
            // Write failures are only logged, so callers cannot tell whether the file was written.
            Log.d(TAG, "writeStringToFile EX: $e")
        }
    }

    /**
     * Get device Serial number
     *
     * @return Device Serial number string
     */
    val serialNumber: String
        get() {
            // Once saved, the stored value always wins. A random UUID fallback therefore stays the
            // same across calls and restarts.
            var serialNumber: String? = loadStringPref(SERIAL_NUMBER)

            if (serialNumber.isNullOrEmpty()) {
                try {
                    // SystemProperties is read by reflection, trying the properties in this order.
                    // Any failure, including a null result failing the String cast, falls through
                    // to the UUID fallback below.
                    val c = Class.forName("android.os.SystemProperties")
                    val get = c.getMethod("get", String::class.java)
                    serialNumber = get.invoke(c, "gsm.sn1") as String
                    if (serialNumber.isEmpty()) serialNumber =
                        get.invoke(c, "ril.serialnumber") as String
                    if (serialNumber.isEmpty()) serialNumber =
                        get.invoke(c, "ro.serialno") as String
                    if (serialNumber.isEmpty()) serialNumber =
                        get.invoke(c, "sys.serialnumber") as String
                    // On newer API levels Build.SERIAL returns "unknown", which is no serial: it is
                    // skipped, so the UUID fallback below runs.
                    if (serialNumber.isEmpty() && Build.SERIAL != Build.UNKNOWN) serialNumber = Build.SERIAL
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // If none of the methods above worked
                if (serialNumber.isNullOrEmpty()) {
                    serialNumber = UUID.randomUUID().toString()
                }
                // Both a real serial and a generated UUID are persisted, so the lookup runs only
                // while nothing non-empty is stored.
                saveStringPref(SERIAL_NUMBER, serialNumber)
            }

            return serialNumber
        }

    companion object {
        const val TAG: String = "SharedPreferencesHelper"

        const val TENANT_CODE = "com.obtavia.timeclock.TENANT_CODE"
        const val TIME_CLOCK_CODE = "com.obtavia.timeclock.TIME_CLOCK_CODE"
        const val API_SERVER_URL = "com.obtavia.timeclock.API_SERVER_URL"
        const val AUTHENTICATION_TOKEN = "com.obtavia.timeclock.AUTHENTICATION_TOKEN"
        const val SYNC_FREQUENCY = "com.obtavia.timeclock.SYNC_FREQUENCY"
        const val SERVER_HELLO_MSG = "com.obtavia.timeclock.SERVER_HELLO_MSG"
        const val SERIAL_NUMBER = "com.obtavia.timeclock.SERIAL_NUMBER"
        const val LAST_SYNC_TIME = "com.obtavia.timeclock.LAST_SYNC_TIME"
        /**
         * Existing installs store values under this exact key string, so changing it would leave
         * previously saved sensitivity unread.
         */
        const val FINGERPRINT_SENSITIVITY = "com.obtavia.timeclock.FINGERPRINT_SENTITIVITY"
        const val FINGERPRINT_SECURITY_LEVEL = "com.obtavia.timeclock.FINGERPRINT_SECURITY_LEVEL"
        const val FINGERPRINT_FAST_MODE = "com.obtavia.timeclock.FINGERPRINT_FAST_MODE"

        // Fingerprint Reader selection: 0 = 1st (default);  1 - 2nd
        const val USE_SECONDARY_FINGERPRINT = "com.obtavia.timeclock.USE_SECONDARY_FINGERPRINT"

        /**
         * Stored as text and converted to an int only when read, in getMainColor.
         */
        const val MAIN_COLOR = "com.obtavia.timeclock.MAIN_COLOR" // HTML Color value

        /**
         * Check if Omnis device by model
         *
         * @return true if Omnis device
         */
        fun isOmnisDevice() = "OMNIS" == Build.MODEL
    }
}
