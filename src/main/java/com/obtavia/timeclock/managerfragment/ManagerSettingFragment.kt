/*
 * A manager settings screen for a time clock that edits the sync server address, tenant code, time
 * clock code and authentication token, picks sync frequency and fingerprint scanner options, runs
 * a manual sync, and checks for and installs app updates. onCreateView creates the preferences and
 * sync helpers, builds the UI through initAllUi, then registers three local broadcast receivers
 * that hide the waiting animation and report how a sync or update check ended. Spinner choices are
 * saved to SharedPreferencesHelper as soon as they are picked, and three of them are also pushed
 * to SVP on some devices. The four text fields are saved only when the sync row is tapped.
 * sharedPreferencesHelper must exist before initAllUi runs, and initAllUi must set waiter2,
 * animation and anyError before any message or waiter call.
 */
package com.obtavia.timeclock.managerfragment

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obtavia.timeclock.ConstantHelper
import com.obtavia.timeclock.ManagerActivity
import com.obtavia.timeclock.R
import com.obtavia.timeclock.adapter.ArrayAdapterHelper
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.hardware.SVP
import com.obtavia.timeclock.server.AppUpdateHelper
import com.obtavia.timeclock.server.SyncService
import com.obtavia.timeclock.server.util.FingerprintFastModeHelper
import com.obtavia.timeclock.server.util.FingerprintSecurityLevelHelper
import com.obtavia.timeclock.server.util.FingerprintSensitivityHelper
import com.obtavia.timeclock.server.util.SecondaryFingerprintHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The constructor parameter only seeds the arguments Bundle. After a recreation by the system, the
 * message is read back through the property below.
 */
class ManagerSettingFragment(firstMsg: String = "") : Fragment() {
    /** Kept in the arguments, which the system hands back when it recreates the fragment. */
    private val firstMsg: String get() = arguments?.getString("firstMsg") ?: ""

    /**
     * Inside init, firstMsg names the constructor parameter, not the getter-only property, so the
     * passed text is what gets stored.
     */
    init {
        arguments = Bundle().apply { putString("firstMsg", firstMsg) }
    }

    /**
     * Assigned in onCreateView. The selectors in initAllUi read from it, so it must be set before
     * they run.
     */
    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    /**
     * Runs the manual sync and is stopped in onDetach. Its result arrives as a SYNC_DONE
     * broadcast, not as a return value.
     */
    private lateinit var syncService: SyncService
    private lateinit var managerSettingLastSync: TextView

    /**
     * These keep the last value picked in each spinner. Each starts at a default that the spinner
     * listener replaces. The listener can also fire for the initial setSelection, which saves the
     * stored value again.
     */
    private var fingerprintSecurityLevel = 0
    private var fingerprintFastMode = 0
    private var useSecondaryFingerprint = 0
    private var hoursSyncFrequency = 4
    private var fingerprintSensitivity = 7


    /**
     * Animated indicator shown while a sync or update check runs. It is hidden by the receivers,
     * not by the code that starts the work.
     */
    private lateinit var waiter2: View
    private lateinit var animation: Animation
    /**
     * One banner serves both success and error messages. showAnyMessage sets its background to
     * green or red.
     */
    private lateinit var anyError: TextView

    private lateinit var serverUrl: EditText
    private lateinit var timeclockCode: EditText
    private lateinit var authToken: EditText
    private lateinit var tenantCode: EditText
    private lateinit var serial: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_manager_setting, container, false)

        // activity!! throws if the fragment is not attached. onCreateView only runs while it is
        // attached.
        sharedPreferencesHelper = SharedPreferencesHelper(activity!!)
        syncService = SyncService(activity!!)

        initAllUi(view)
        showAnyMessage(firstMsg)

        // Each receiver registered here is unregistered in onDetach. Without that, broadcasts
        // would reach a fragment whose views are gone.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            reactSyncDone, IntentFilter(ConstantHelper.SYNC_DONE)
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            reactAppUpdate, IntentFilter(ConstantHelper.MANUAL_APP_UPDATE)
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            reactNoAppUpdate, IntentFilter(ConstantHelper.NO_APP_UPDATE)
        )

        return view
    }

    /**
     * The receivers are removed and SyncService work is stopped, so no sync result tries to update
     * this screen after it leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(reactSyncDone)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(reactAppUpdate)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(reactNoAppUpdate)
        syncService.stopAll()
    }

    /**
     * An absent SYNC_DONE_ERROR extra means success. The success branch reads lastSyncTime from
     * preferences again rather than from the intent.
     */
    private val reactSyncDone = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            hideWaiter()
            val error = intent?.getStringExtra(ConstantHelper.SYNC_DONE_ERROR)
            if (null == error) {
                showAnyMessage("Synced")
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val display = sdf.format(Date(sharedPreferencesHelper.lastSyncTime))
                managerSettingLastSync.text = display
            } else {
                showAnyMessage(error, false)
            }

        }
    }

    /**
     * The spinners are set up first because each one reads its stored value and selects it. The
     * text fields and buttons follow.
     */
    private fun initAllUi(view: View) {
        setWaitTimeSelector(view)
        setFingerprintSensitivitySelector(view)
        setFingerprintSecurityLevelSelector(view)
        setFingerprintFastModeSelector(view)
        setUseSecondaryFingerprintSelector(view)

        // A stored time of 0 means no sync has happened yet, so "- -" is shown instead of a 1970
        // date.
        val display = if (0L == sharedPreferencesHelper.lastSyncTime) "- -"
        else {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.format(Date(sharedPreferencesHelper.lastSyncTime))
        }
        managerSettingLastSync = view.findViewById(R.id.manager_setting_last_sync)
        managerSettingLastSync.text = display

        serverUrl = view.findViewById(R.id.manager_setting_server_url)
        serverUrl.setText(sharedPreferencesHelper.apiServerUrl)
        serverUrl.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                checkServerUrl(view)
            }
        }

        tenantCode = view.findViewById(R.id.manager_setting_tenant_code)
        tenantCode.setText(sharedPreferencesHelper.tenantCode)
        tenantCode.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                checkTenantCode(view)
            }
        }

        timeclockCode = view.findViewById(R.id.manager_setting_time_clock_code)
        timeclockCode.setText(sharedPreferencesHelper.timeClockCode)
        timeclockCode.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                checkTimeClockCode(view)
            }
        }

        authToken = view.findViewById(R.id.manager_setting_authentication_token)
        authToken.setText(sharedPreferencesHelper.authenticationToken)
        authToken.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                checkAuthToken(view)
            }
        }

        serial = view.findViewById(R.id.manager_setting_serial)
        serial.text = sharedPreferencesHelper.serialNumber

        waiter2 = view.findViewById(R.id.manager_setting_waiter2)
        animation = AnimationUtils.loadAnimation(activity!!.applicationContext, R.anim.waiter_go_right)
        anyError = view.findViewById(R.id.manager_setting_any_message)

        // Tapping the sync row is the only place the four text fields are all saved and then
        // checked together.
        view.findViewById<LinearLayout>(R.id.manager_setting_sync).setOnClickListener {
            doSaveAndCheck(view)
        }

        view.findViewById<ImageView>(R.id.manager_setting_back).setOnClickListener {
            activity!!.finish()
        }

        view.findViewById<ImageView>(R.id.manager_setting_more).setOnClickListener {
            // The extra menu lives on ManagerActivity, so it only opens when the fragment is
            // hosted there.
            if(activity!! is ManagerActivity) {
                (activity!! as ManagerActivity).openSetPopup()
            }
        }

        val apkVersion = sharedPreferencesHelper.getLocalVersionName(activity!!)
        val textVersion = activity!!.getString(R.string.manager_setting_version)
        val versionDisplay: TextView = view.findViewById(R.id.manager_setting_apk_version)
        versionDisplay.text = "$textVersion $apkVersion"
    }

    /**
     * SyncService.isAuthTokenOk returns an error message, and null or blank means the token is
     * valid. The method returns true when valid. If the layout has no error label, only the return
     * value reports the result.
     */
    private fun checkAuthToken(view: View): Boolean {
        val err = SyncService.isAuthTokenOk(authToken.text.toString())
        val errDisplay: TextView? = view.findViewById(R.id.manager_setting_authentication_token_err)
        if (errDisplay != null) {
            if (!err.isNullOrBlank()) {
                errDisplay.visibility = View.VISIBLE
                errDisplay.text = err
            } else {
                errDisplay.visibility = View.GONE
            }
        }

        return err.isNullOrBlank()
    }

    /**
     * Same pattern as checkAuthToken, applied to the time clock code field and its own error
     * label.
     */
    private fun checkTimeClockCode(view: View): Boolean {
        val err = SyncService.isTimeClockCodeOk(timeclockCode.text.toString())
        val errDisplay: TextView? = view.findViewById(R.id.manager_setting_time_clock_code_err)
        if (errDisplay != null) {
            if (!err.isNullOrBlank()) {
                errDisplay.visibility = View.VISIBLE
                errDisplay.text = err
            } else {
                errDisplay.visibility = View.GONE
            }
        }

        return err.isNullOrBlank()
    }

    /**
     * Same pattern as checkAuthToken, applied to the tenant code field and its own error label.
     */
    private fun checkTenantCode(view: View): Boolean {
        val err = SyncService.isTenantCodeOk(tenantCode.text.toString())
        val errDisplay: TextView? = view.findViewById(R.id.manager_setting_tenant_code_err)
        if (errDisplay != null) {
            if (!err.isNullOrBlank()) {
                errDisplay.visibility = View.VISIBLE
                errDisplay.text = err
            } else {
                errDisplay.visibility = View.GONE
            }
        }

        return err.isNullOrBlank()
    }

    private fun checkServerUrl(view: View): Boolean {
        var apiUrl = serverUrl.text.toString()
        if (apiUrl.toLowerCase().startsWith("http://")) {
            apiUrl = apiUrl.replace("http://", "https://")
            // Only the rewritten scheme is saved here, before the slash is appended. The slash
            // reaches storage on the next save.
            sharedPreferencesHelper.saveApiServerUrl(apiUrl)
        }

        if (!apiUrl.endsWith("/")) {
            apiUrl += "/"
        }
        // The normalized text is written back into the field, so the user sees what is validated.
        serverUrl.setText(apiUrl)
        val err = SyncService.isApiUrlOk(apiUrl)

        val errDisplay: TextView? = view.findViewById(R.id.manager_setting_server_url_err)
        if (errDisplay != null) {
            if (!err.isNullOrBlank()) {
                errDisplay.visibility = View.VISIBLE
                errDisplay.text = err
            } else {
                errDisplay.visibility = View.GONE
            }
        }

        return err.isNullOrBlank()
    }

    /**
     * Prepare data for Spinner
     **/
    private fun setWaitTimeSelector(view: View) {
        // Builds one label per WAIT_TIMES entry in the same order. Index 0 gets the single-unit
        // wording and every later entry gets the plural wording.
        val ui = mutableListOf<String>()
        for (o in ConstantHelper.WAIT_TIMES.withIndex()) {
            if (o.index == 0) {
                ui.add(
                    "${o.value} ${activity!!.getString(
                        R.string.manager_frequency_single_selector
                    )}"
                )
            } else {
                ui.add(
                    "${o.value} ${activity!!.getString(
                        R.string.manager_frequency_selector
                    )}"
                )
            }
        }
        val item = view.findViewById<Spinner>(R.id.manager_setting_sync_frequency)
        item.adapter = ArrayAdapterHelper.prepareArrayAdapter(
            this.context!!, ui
        )

        item.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Spinner positions match WAIT_TIMES indexes because the labels were built in list
                // order.
                hoursSyncFrequency = ConstantHelper.WAIT_TIMES[position]
                sharedPreferencesHelper.saveSyncFrequency(hoursSyncFrequency)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // A stored frequency that is not found in WAIT_TIMES leaves rate at 1, so the second entry
        // is selected.
        var rate = 1
        for (h in ConstantHelper.WAIT_TIMES.withIndex()) {
            if (h.value == sharedPreferencesHelper.syncFrequency) {
                rate = h.index
                break
            }
        }
        item.setSelection(rate)
    }

    /**
     * After Sync click
     **/
    private fun doSaveAndCheck(view: View) {
        // Hides the keyboard and clears any old banner before the new attempt.
        hideSoftKeyboard()
        showAnyMessage(null)

        // All four fields are saved before validation, so invalid values are stored too.
        sharedPreferencesHelper.saveApiServerUrl(serverUrl.text.toString())
        sharedPreferencesHelper.saveTimeClockCode(timeclockCode.text.toString())
        sharedPreferencesHelper.saveAuthenticationToken(authToken.text.toString())
        sharedPreferencesHelper.saveTenantCode(tenantCode.text.toString())

        // The && short-circuits, so checking stops at the first failing field. Error labels of
        // later fields keep their previous state. Sync starts only when all four pass.
        if (checkServerUrl(view) && checkTenantCode(view) && checkTimeClockCode(view) && checkAuthToken(view)) {
            showWaiter()
            // The waiter stays visible until reactSyncDone handles the SYNC_DONE broadcast.
            syncService.doSync(true)
        }
    }

    /**
     * Sets fingerprint scanner sensitivity selector.
     * Options are: Default (7), 6 to 0.
    **/
    private fun setFingerprintSensitivitySelector(view: View) {
        // The spinner shows this list in this order, and the listener uses the selected position
        // as an index into it.
        val fingerprintSensitivities =
            listOf(
                FingerprintSensitivityHelper.DEFAULT_SENSITIVITY_LEVEL,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_6,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_5,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_4,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_3,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_2,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_1,
                FingerprintSensitivityHelper.SENSITIVITY_LEVEL_0
            )

        val item = view.findViewById<Spinner>(R.id.manager_setting_fingerprint_sensitivity)
        item.adapter = ArrayAdapterHelper.prepareArrayAdapter(
            this.context!!, fingerprintSensitivities
        )

        item.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The helper turns the picked label into the numeric sensitivity that is stored.
                fingerprintSensitivity = FingerprintSensitivityHelper.getSensitivityLevel(
                    fingerprintSensitivities[position]
                )
                sharedPreferencesHelper.saveFingerprintSensitivity(fingerprintSensitivity)
                // The level is sent to the scanner through SVP only when isOmnisDevice is true.
                // Otherwise it is only stored.
                if (SharedPreferencesHelper.isOmnisDevice()) {
                    SVP.updateFingerprintSensitivity(fingerprintSensitivity)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The stored level is mapped to its label, and the label's index in the list becomes the
        // initial spinner position.
        var sensitivityLevel = sharedPreferencesHelper.fingerprintSensitivity
        val sensitivityLabel =
            FingerprintSensitivityHelper.getSensitivityLabelByCode(sensitivityLevel)

        item.setSelection(fingerprintSensitivities.indexOf(sensitivityLabel))
    }

    /**
     * Sets fingerprint scanner security level selector.
     * Options are: Default, Normal, Secure, More Secure.
    **/
    private fun setFingerprintSecurityLevelSelector(view: View) {
        // Same structure as the sensitivity selector. Each label maps to a stored security level,
        // which is also pushed to SVP on Omnis devices.
        val fingerprintSecurityLevels = listOf(
            FingerprintSecurityLevelHelper.DEFAULT_SECURITY_MODE_LABEL,
            FingerprintSecurityLevelHelper.NORMAL_SECURITY_MODE_LABEL,
            FingerprintSecurityLevelHelper.SECURE_SECURITY_MODE_LABEL,
            FingerprintSecurityLevelHelper.MORE_SECURE_SECURITY_MODE_LABEL
        )

        val item = view.findViewById<Spinner>(R.id.manager_setting_fingerprint_security_level)
        item.adapter = ArrayAdapterHelper.prepareArrayAdapter(
            this.context!!, fingerprintSecurityLevels
        )

        item.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                fingerprintSecurityLevel = FingerprintSecurityLevelHelper.getSecurityLevelByLabel(
                    fingerprintSecurityLevels[position]
                )
                sharedPreferencesHelper.saveFingerprintSecurityLevel(fingerprintSecurityLevel)
                if (SharedPreferencesHelper.isOmnisDevice()) {
                    SVP.updateFingerprintSecurityLevel(fingerprintSecurityLevel)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The stored level is mapped to its label, and that label's list index picks the initial
        // position.
        var securityLevel = sharedPreferencesHelper.fingerprintSecurityLevel
        val securityLevelLabel =
            FingerprintSecurityLevelHelper.getSecurityLevelLabelByCode(securityLevel)

        item.setSelection(fingerprintSecurityLevels.indexOf(securityLevelLabel))
    }

    /**
     * Sets fingerprint scanner speed selector.
     * Options are: Auto, Normal, Faster, The Fastest.
    **/
    private fun setFingerprintFastModeSelector(view: View) {
        // Same structure as the sensitivity selector, for scanner speed. Each label maps to a fast
        // mode code.
        val fingerprintFastModes = listOf(
            FingerprintFastModeHelper.AUTO_FAST_MODE_LABEL,
            FingerprintFastModeHelper.NORMAL_FAST_MODE_LABEL,
            FingerprintFastModeHelper.FASTER_FAST_MODE_LABEL,
            FingerprintFastModeHelper.THE_FASTEST_FAST_MODE_LABEL
        )

        val item = view.findViewById<Spinner>(R.id.manager_setting_fingerprint_fast_mode)
        item.adapter = ArrayAdapterHelper.prepareArrayAdapter(
            this.context!!, fingerprintFastModes
        )

        item.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                fingerprintFastMode = FingerprintFastModeHelper.getFastModeByLabel(
                    fingerprintFastModes[position]
                )
                sharedPreferencesHelper.saveFingerprintFastMode(fingerprintFastMode)
                if (SharedPreferencesHelper.isOmnisDevice()) {
                    SVP.updateFingerprintFastMode(fingerprintFastMode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The stored code is mapped to its label, and that label's list index picks the initial
        // position.
        var fastMode = sharedPreferencesHelper.fingerprintFastMode
        val fastModeLabel = FingerprintFastModeHelper.getFastModeLabelByCode(fastMode)

        item.setSelection(fingerprintFastModes.indexOf(fastModeLabel))
    }

    /**
     * Sets Use secondary fingerprint selector.
    **/
    private fun setUseSecondaryFingerprintSelector(view: View) {
        // Two options, off then on. Unlike the three scanner settings, this choice is only stored
        // and never sent to SVP.
        val secondaryFingerprintsOptions = listOf(
            SecondaryFingerprintHelper.SecondaryFingerprintOffTitle,
            SecondaryFingerprintHelper.SecondaryFingerprintOnTitle
        )

        val spinnerId = R.id.manager_setting_secondary_fingerprint
        val item = view.findViewById<Spinner>(spinnerId)
        item.adapter = ArrayAdapterHelper.prepareArrayAdapter(
            this.context!!, secondaryFingerprintsOptions
        )

        item.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                useSecondaryFingerprint = SecondaryFingerprintHelper.getSecondaryFingerprintValue(
                    secondaryFingerprintsOptions[position]
                )
                sharedPreferencesHelper.saveUseSecondaryFingerprint(useSecondaryFingerprint)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The stored value is mapped to its label, and that label's index picks the initial
        // position.
        val secondaryFingerprintVal = sharedPreferencesHelper.getUseSecondaryFingerprint()
        val secondaryFingerprintOption = SecondaryFingerprintHelper.
            getSecondaryFingerprintLabelByCode(secondaryFingerprintVal)

        item.setSelection(secondaryFingerprintsOptions.indexOf(secondaryFingerprintOption))
    }

    /**
     * currentFocus!! throws when no view has focus. The empty catch swallows that and any other
     * failure, so hiding the keyboard is best effort.
     */
    private fun hideSoftKeyboard() {
        try {
            val imm =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                activity!!.currentFocus!!.windowToken, 0
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the system app details page for this package, where permissions such as storage can be
     * turned on. The message in checkNewApk describes that route.
     */
    fun gotoSystem() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.obtavia.timeclock")
            )
        )
    }

    /**
     * The update check runs only when WRITE_EXTERNAL_STORAGE is granted. Otherwise a red banner
     * explains how to grant it.
     */
    fun checkNewApk() {
        showAnyMessage(null)

        if (activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showWaiter()
            // The local code version is passed so AppUpdateHelper can compare it with the
            // server's. The result comes back as a MANUAL_APP_UPDATE or NO_APP_UPDATE broadcast,
            // and both receivers hide the waiter.
            val localCodeVersion = sharedPreferencesHelper.getLocalCodeVersion(activity!!)
            AppUpdateHelper(activity!!).updateApp(
                localCodeVersion, true
            )
        } else {
            showAnyMessage(
                "Need grants. TOP-RIGHT corner -> gear icon -> Permission -> Storage -> ON", false
            )
        }
    }

    /**
     * Expects the downloaded package at NEW_VERSION_APP_FILE_NAME inside the app's external
     * downloads directory.
     */
    fun installNewApk(currentActivity: FragmentActivity) {
        val fileLocation = currentActivity.getExternalFilesDir(
            Environment.DIRECTORY_DOWNLOADS
        ).toString() + "/" + ConstantHelper.NEW_VERSION_APP_FILE_NAME

        val file = File(fileLocation)
        // The authority string must match the FileProvider declared for this app. Otherwise
        // getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(
            currentActivity, "com.obtavia.timeclock.fileprovider", file
        )

        val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        installIntent.data = contentUri
        // The installer gets read access to the content URI through this flag. Assigning flags
        // replaces any flags already on the intent.
        installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        currentActivity.startActivity(installIntent)
    }

    /**
     * Reached when the update check finds nothing newer. activity?.let skips the message if the
     * fragment has already left its activity.
     */
    private val reactNoAppUpdate = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            hideWaiter()
            activity?.let {
                showAnyMessage(it.getString(R.string.manager_setting_latest_version))
            }
        }
    }

    /**
     * Reached when a newer package is available. It asks the user before installing.
     */
    private val reactAppUpdate = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            hideWaiter()
            //Show alert by asking user for the update
            activity?.let { currentActivity ->
                val builder: AlertDialog.Builder? = AlertDialog.Builder(currentActivity)
                builder!!.setMessage("A new version is available.\r\nDo you want to update?")
                    .setTitle("Software Update")
                    .setPositiveButton("YES") { dialog, id ->
                        installNewApk(currentActivity)
                    }.setNegativeButton("NO") { dialog, id ->
                        dialog.cancel()
                    }
                val dialog: AlertDialog? = builder.create()
                dialog?.show()
            }
        }
    }

    /**
     * Shows the indicator and starts the animation loaded in initAllUi.
     */
    private fun showWaiter() {
        waiter2.visibility = View.VISIBLE
        waiter2.startAnimation(animation)
    }

    /**
     * Clears and cancels the animation, then uses INVISIBLE rather than GONE so the layout does
     * not shift.
     */
    private fun hideWaiter() {
        waiter2.clearAnimation()
        animation.cancel()
        waiter2.visibility = View.INVISIBLE
    }

    /**
     * Null or empty text hides the banner, which is how callers clear an old message. isOk picks a
     * green background for success and red for errors.
     */
    private fun showAnyMessage(msg: String?, isOk: Boolean = true) {
        if (!msg.isNullOrEmpty()) {
            anyError.text = msg
            anyError.visibility = View.VISIBLE
            if (isOk) {
                anyError.setBackgroundResource(R.color.textGreen)
            } else {
                anyError.setBackgroundResource(R.color.textRed)
            }
        } else {
            anyError.visibility = View.GONE
        }
    }
}
