/*
 * Runs the time clock's home screen: it shows the clock and a server message, and lets an employee
 * identify by number and PIN, by fingerprint or by card, then opens InOutActivity for that
 * employee. Every identification path ends in getEmployeeTimesheetInfo, which stores
 * loginEmployee, starts the spinning waiter and asks EmployeeTimesheetService for data. The
 * EMPLOYEE_TIMESHEET_DONE broadcast then stops the waiter and opens the online or offline in/out
 * view. Coroutines run in the activity's own scope on a Job that onResume recreates and onPause
 * cancels, driving a 20-second clock loop and a 5-minute sync loop.
 */
package com.obtavia.timeclock

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.Employee
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.hardware.SVP
import com.obtavia.timeclock.hardware.SVPHelper
import com.obtavia.timeclock.hardware.Sound
import com.obtavia.timeclock.managerfragment.UpdateEmpCardActivity
import com.obtavia.timeclock.managerfragment.UpdateEmpFingerActivity
import com.obtavia.timeclock.model.EmployeeModel
import com.obtavia.timeclock.model.EmployeeTimesheetInfoModelBase
import com.obtavia.timeclock.server.AppUpdateService
import com.obtavia.timeclock.server.EmployeeTimesheetService
import com.obtavia.timeclock.server.SyncService
import com.obtavia.timeclock.server.modelResponse.EmployeeTimesheetInfoGet
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.belrevo.sdk.callback.Fingerprint
import com.belrevo.sdk.callback.Punch
import com.belrevo.sdk.define.ErrorCode
import com.belrevo.sdk.service.DeviceListener
import com.belrevo.sdk.util.SvpUtil

import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity(), CoroutineScope {

    val TAG = "LoginMain"

    /**
     * Replaced in onResume and cancelled in onPause, so coroutines launched between those calls
     * stop when the screen pauses.
     */
    private var job: Job = Job()
    /**
     * A getter rather than a stored value, so each launch binds to whichever job is current; the
     * default dispatcher is IO, so UI work must switch to Main or use runOnUiThread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    internal lateinit var appDb: AppDatabase
    internal lateinit var syncService: SyncService
    internal lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    internal lateinit var sound: Sound

    private lateinit var employeeTimesheetService: EmployeeTimesheetService
    private lateinit var waiter: View
    private lateinit var animation: Animation

    private var loginEmployee: Employee? = null
    internal var lastSyncTime = Date().time
    /**
     * Set false when a sync broadcast carries an error; while false, tapping the logo opens first
     * setup.
     */
    private var isSyncOk = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE) // hide title
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // make screen always on
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN) // make full-screen
        setContentView(R.layout.activity_main)
        val ctx = this

        // The helpers are built before initAllViews and openStartView, which read them.
        sharedPreferencesHelper = SharedPreferencesHelper(ctx)
        appDb = AppDatabase.getDatabase(ctx)!!
        syncService = SyncService(ctx)
        sound = Sound(ctx)
        employeeTimesheetService = EmployeeTimesheetService(ctx)

        val ipi = Intent(ctx, AppUpdateService::class.java)
        startService(ipi)
        // Receivers are registered here and removed in onDestroy, so they also fire while the
        // activity is paused, for example when a timesheet reply arrives after the screen is left.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reactSyncDone, IntentFilter(ConstantHelper.SYNC_DONE))
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reactAppUpdate, IntentFilter(ConstantHelper.APP_UPDATE))
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reactGetEmployeeTimesheetInfoDone, IntentFilter(ConstantHelper.EMPLOYEE_TIMESHEET_DONE))

        initAllViews()
        openStartView()
        initPermission()
        // The fingerprint and card hardware is started only on devices where isOmnisDevice is
        // true; onDestroy stops it under the same check.
        if (SharedPreferencesHelper.isOmnisDevice()) {
            initSvpService()
        }
    }

    public override fun onResume() {
        super.onResume()

        showServerMsgAndColor()

        // A fresh job is needed because the one cancelled in onPause cannot start new coroutines.
        job = Job() // open all coroutines
        syncService.restoreAll()
        timeTicks()
        syncTicks()
    }

    public override fun onPause() {
        super.onPause()

        syncService.stopAll()
        job.cancel() // close all coroutines
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reactSyncDone)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reactAppUpdate)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reactGetEmployeeTimesheetInfoDone)
        if (SharedPreferencesHelper.isOmnisDevice()) {
            // Mirrors the start in initSvpService, so the manager is stopped only where it was
            // started.
            SVP.manager.stop()
        }
    }

    /**
     * super is not called, so Back never leaves this screen; it only closes the login popup when
     * that popup is showing.
     */
    override fun onBackPressed() {
        val loginPopup = findViewById<LinearLayout>(R.id.main_login_popup)
        if (loginPopup.visibility == View.VISIBLE) {
            closeLoginPopup()
        }
    }

    private fun initAllViews() {
        val ctx = this
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.main_server_message), ctx)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.main_time_hour), ctx)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.main_time_dots), ctx)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.main_time_min), ctx)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.main_time_ampm), ctx)
        ConstantHelper.setMainFont(findViewById<Button>(R.id.main_sign_in_btn), ctx)
        ConstantHelper.setMainFont(findViewById<Button>(R.id.main_login_btn), ctx)
        ConstantHelper.setRobotoFont(findViewById<EditText>(R.id.main_login_emp_number), ctx)
        ConstantHelper.setRobotoFont(findViewById<EditText>(R.id.main_login_pin), ctx)

        // The same view that showWaiter and hideWaiter restyle through findViewById.
        waiter = findViewById<View>(R.id.main_time_bg_ring)
        animation = AnimationUtils.loadAnimation(applicationContext, R.anim.waiter_rotate)

        findViewById<Button>(R.id.main_sign_in_btn).setOnClickListener { signInBtnClick() }
        findViewById<ImageView>(R.id.main_login_close_blue).setOnClickListener { closeLoginPopup() }
        findViewById<View>(R.id.main_login_popup_space).setOnClickListener { closeLoginPopup() }
        findViewById<Button>(R.id.main_login_btn).setOnClickListener { checkUserAndGoff() }
        findViewById<View>(R.id.main_logo).setOnClickListener { if (!isSyncOk) gotoFirstSetup() }
    }

    /**
     * Receives hardware events; its callbacks may arrive off the main thread, so UI steps go
     * through runOnUiThread or a Main coroutine.
     */
    val mListener = object : DeviceListener() {

        override fun onFingerprintDetected(data: Fingerprint?) {
            Log.i(TAG, "onFingerprintDetected")
        }

        override fun onFingerprintIdentified(data: Fingerprint?) {
            // A null result plays the fail sound and shows a generic error without a code.
            if (data == null) {
                showFingerprintUnexpectedError()
                return
            }

            launch(Dispatchers.IO) {
                // Any result other than SUCCESS shows the numeric code from the device.
                if (data.result != ErrorCode.SUCCESS) {
                    runOnUiThread { showFingerprintIdentifyError(data.result) }
                    return@launch
                }

                sound.soundPlay(Sound.SOUND_AUTH_SUCCESS)

                runOnUiThread { closeLoginPopup() }

                // открываем In Out View
                val emp = async(Dispatchers.IO) {
                    appDb.employeeDao().loadByServerId(data.id)
                }.await()
                // If no local employee has this server id, nothing more happens after the success
                // sound and the popup close.
                runOnUiThread { getEmployeeTimesheetInfo(emp ?: return@runOnUiThread) } // go to In Out View
                // adjust secondary finger
                if (data.isUpdated && sharedPreferencesHelper.isUseSecondaryFingerprint()) {
                    // Runs on this IO coroutine, after the in/out request has been started on the
                    // UI thread.
                    adjustSecondaryFingerprint(data)
                }
            }
        }

        override fun onFingerprintScanCompleted(data: Fingerprint?) {
            if (data == null) return
            // Forwards enrolment scans to the finger update screen through its static instance.
            UpdateEmpFingerActivity.mUpdateEmpFingerActivity.readFinger(data)
        }

        override fun onPunchDetected(data: Punch) {
            val cardInputValue = data.displayString
            if (cardInputValue.isEmpty()) return

            launch(Dispatchers.Main) {
                val emp = withContext(Dispatchers.Default) {
                    // Takes the first stored employee whose saved card matches; an empty result
                    // leads to the card error below.
                    appDb.employeeDao().checkSavedCard(cardInputValue).firstOrNull()
                }
                if (emp != null) {
                    sound.soundPlay(Sound.SOUND_AUTH_SUCCESS)
                    runOnUiThread { closeLoginPopup() }
                    getEmployeeTimesheetInfo(emp) // go to In Out View
                }
                if (emp == null) {
                    showCardIdentifyError()
                }
            }
        }

        override fun onCardScanCompleted(data: Punch) {
            val cardInputValue = data.displayString
            val resultCode = data.result
            // Card enrolment results go to the card update screen together with the device result
            // code.
            UpdateEmpCardActivity.mUpdateEmpCardActivity.cardScanComplete(cardInputValue, resultCode) // to DialogFragment
        }
    }

    private val reactSyncDone = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ConstantHelper.SYNC_DONE -> {
                    // A missing error extra means success; any error text marks sync as failed and
                    // is shown for longer.
                    val errorMsg: String? = intent?.getStringExtra(ConstantHelper.SYNC_DONE_ERROR)
                    if (errorMsg == null) {
                        isSyncOk = true
                        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), "Sync OK", Snackbar.LENGTH_SHORT)
                                .setAction("Sync", null).show()
                    } else {
                        isSyncOk = false
                        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), errorMsg, Snackbar.LENGTH_LONG)
                                .setAction("Sync", null).show()
                    }
                }
            }
        }
    }

    private val reactAppUpdate = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any APP_UPDATE broadcast asks the user; YES installs the file already downloaded, NO
            // only dismisses the dialog.
            val builder = AlertDialog.Builder(this@MainActivity)
            builder.setMessage("A new version is available.\r\nDo you want to update?")
            builder.setTitle("Software Update")
            builder.setPositiveButton("YES") { dialog, _ ->
                installNewApk()
            }
            builder.setNegativeButton("NO") { dialog, _ ->
                dialog.cancel()
            }
            val alert: AlertDialog = builder.create()
            alert.show()
        }
    }

    private val reactGetEmployeeTimesheetInfoDone = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The waiter stops whether the request succeeded or failed.
            hideWaiter()

            val errorMsg: String? = intent?.getStringExtra(ConstantHelper.EMPLOYEE_TIMESHEET_ERROR)
            if (errorMsg == null) {
                // On success the data is read from the service's static field; if it is null, no
                // screen opens.
                val empInfo = EmployeeTimesheetService.empInfo ?: return
                gotoInOut(empInfo)
            } else {
                Snackbar.make(findViewById<LinearLayout>(R.id.main_container), errorMsg, Snackbar.LENGTH_LONG)
                        .setAction("EmployeeInfo", null).show()
                // On error the message is shown and the employee still reaches the in/out view in
                // offline mode.
                gotoInOutOffline()
            }
        }
    }

    private fun showServerMsgAndColor() {
        // The background color is changed only when one is stored, so the layout default stays
        // otherwise.
        val c = sharedPreferencesHelper.getMainColor()
        if (c != null) {
            findViewById<LinearLayout>(R.id.main_container).setBackgroundColor(c)
        }

        val msg = sharedPreferencesHelper.getServerHelloMsg()
        if (msg == null) {
            findViewById<TextView>(R.id.main_server_message).visibility = View.INVISIBLE
        } else {
            // The message is rendered as HTML, so markup sent by the server shows as formatting.
            findViewById<TextView>(R.id.main_server_message).text = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
            findViewById<TextView>(R.id.main_server_message).visibility = View.VISIBLE
        }
    }

    private fun openStartView() {
        launch(Dispatchers.Main) {
            // есть ли хоть один менеджер в базе
            val hasManager = withContext(Dispatchers.IO) {
                // Returns a list; an empty list means no manager exists yet.
                appDb.employeeDao().checkAnyManager()
            }

            // Missing connection settings or no manager send the user to first setup; otherwise a
            // sync starts and its time is recorded.
            if (!syncService.isAllPropsHere() || hasManager.isEmpty()) {
                gotoFirstSetup()
            } else {
                lastSyncTime = Date().time
                syncService.doSync()
            }
        }
    }

    private fun signInBtnClick() { // OPEN LOGIN WINDOW
        if (!syncService.isAllPropsHere()) {
            gotoFirstSetup()
        } else {
            val loginPopup = findViewById<LinearLayout>(R.id.main_login_popup)
            // Guards against replaying the slide-in animation when the popup is already open.
            if (loginPopup.visibility != View.VISIBLE) {
                openLoginPopup()
            }
        }
    }

    internal fun gotoFirstSetup() {
        val intent = Intent(this, FirstSetupActivity::class.java)
        startActivity(intent)
    }

    private fun openLoginPopup() {
        val loginForm = findViewById<LinearLayout>(R.id.main_login_form)
        loginForm.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_in_from_bottom))

        val loginPopup = findViewById<LinearLayout>(R.id.main_login_popup)
        loginPopup.visibility = View.VISIBLE

        // Focus goes to the employee number field first, and the keyboard opens for it.
        findViewById<EditText>(R.id.main_login_emp_number).requestFocus()
        showSoftKeyboard(findViewById<EditText>(R.id.main_login_emp_number))
    }

    internal fun closeLoginPopup() {
        // Focus is cleared before hiding the keyboard, then the fields are emptied so the next
        // person starts blank.
        findViewById<EditText>(R.id.main_login_emp_number).clearFocus()
        findViewById<EditText>(R.id.main_login_pin).clearFocus()
        hideSoftKeyboard()
        val loginPopup = findViewById<LinearLayout>(R.id.main_login_popup)
        loginPopup.visibility = View.GONE
        findViewById<EditText>(R.id.main_login_emp_number).setText("")
        findViewById<EditText>(R.id.main_login_pin).setText("")
    }

    private fun showSoftKeyboard(editView: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // After clearFocus there may be no focused view, so the employee number field supplies a
        // window token instead.
        val view = currentFocus ?: findViewById<EditText>(R.id.main_login_emp_number)
        val windowToken = view.windowToken
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun checkUserAndGoff() {
        // Both fields are read before closeLoginPopup, which empties them.
        val empNumber = findViewById<EditText>(R.id.main_login_emp_number).text.toString()
        val empPin = findViewById<EditText>(R.id.main_login_pin).text.toString()
        closeLoginPopup()

        launch(Dispatchers.Main) {
            val emp = withContext(Dispatchers.Default) {
                appDb.employeeDao().loadByPin(empNumber, empPin)
            }

            // An id of 0 is treated the same as no match.
            if (emp == null || emp.id == 0) { // нет такого пользователя
                Snackbar.make(findViewById<LinearLayout>(R.id.main_container), R.string.wrong_emp_or_pin, Snackbar.LENGTH_LONG)
                        .setAction("EmployeeLogin", null).show()
            } else { // такой пользователь есть
                getEmployeeTimesheetInfo(emp)
            }
        }
    }

    private fun timeTicks() {
        launch(Dispatchers.Main) {
            // Example: a tick at 10:59:45 shows 10:59 and the next at 11:00:05 shows 11:00, so the
            // minute can lag by up to 20 seconds.
            while (!job.isCancelled) {
                showTimeTicks()
                delay(20000) // каждые Х милисекунд
            }
        }
    }

    private fun syncTicks() {
        // One sync runs at once; the loop then waits first, so the next comes 300000 ms, that is 5
        // minutes, later and then every 5 minutes.
        syncService.doSync() // sync at start

        launch(Dispatchers.IO) {
            while (!job.isCancelled) {
                delay(300_000) // каждые Х милисекунд
                syncService.doSync()
            }
        }
    }

    private fun showTimeTicks() {
        val mCalendar = Calendar.getInstance() // получаем текущую дату
        val mDate = mCalendar.time

        // The weekday name is always English, whatever the device locale.
        val simpleDateFormat = SimpleDateFormat("EEEE", Locale.ENGLISH) // this is for obtaining the complete digit of the day of the week such as "Saturday", etc.
        val dayOfTheWeek = simpleDateFormat.format(mDate.time)

        val dateformat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        val strDate = dateformat.format(mDate)

        findViewById<TextView>(R.id.main_date_msg).text = strDate
        findViewById<TextView>(R.id.main_week_msg).text = dayOfTheWeek

        var ampm = ""
        var hour: String
        val minutes = SimpleDateFormat("mm", Locale.getDefault()).format(mDate)

        // Example at 14:05: in 12-hour mode hour is 02, minutes 05 and ampm PM; in 24-hour mode
        // hour is 14 and ampm stays empty, hiding that label.
        if (!DateFormat.is24HourFormat(this)) {
            hour = SimpleDateFormat("hh", Locale.getDefault()).format(mDate) // time
            ampm = SimpleDateFormat("a", Locale.getDefault()).format(mDate) // AM, PM
        } else { // 24-hour format
            hour = SimpleDateFormat("HH", Locale.getDefault()).format(mDate) // time
        }
        findViewById<TextView>(R.id.main_time_hour).text = hour
        findViewById<TextView>(R.id.main_time_min).text = minutes
        // Uppercased so the marker reads AM or PM even where the locale formats it in lowercase.
        findViewById<TextView>(R.id.main_time_ampm).text = ampm.uppercase(Locale.getDefault())
    }

    internal fun installNewApk() { // if need to install APK after earlier UPDATE
        // The APK is expected in the app's own external Downloads directory under
        // NEW_VERSION_APP_FILE_NAME.
        val apkUri = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + ConstantHelper.NEW_VERSION_APP_FILE_NAME)
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        val mUri = FileProvider.getUriForFile(this, "com.obtavia.timeclock.fileprovider", apkUri)
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        intent.data = mUri
        // Lets the installer read the content URI it is given.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(intent)
    }

    private fun initPermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission is not requested when the serial number starts with EMULATOR, but the
            // reminder below still shows whenever it is missing.
            if (!sharedPreferencesHelper.serialNumber.startsWith("EMULATOR")) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 110)
            }
            Snackbar.make(findViewById<LinearLayout>(R.id.main_container), "Please grant with WRITE_EXTERNAL_STORAGE permission", Snackbar.LENGTH_LONG)
                    .setAction("WRITE_EXTERNAL_STORAGE permission", null).show()
        }
    }

    private fun initSvpService(): Boolean {
        val ctx = this@MainActivity

        // Order matters: the listener is attached and the manager run before settings are applied
        // and stored fingers are deleted.
        SVP.manager.initialize(ctx, mListener)
        SVP.manager.run()

        // enable auto start
        SVP.manager.setAutoStartApplication(true)

        // set fingerprint settings
        SVP.updateFingerprintSettings(
            sharedPreferencesHelper.fingerprintSensitivity,
            sharedPreferencesHelper.fingerprintSecurityLevel,
            sharedPreferencesHelper.fingerprintFastMode
        )

        // After this, the device holds only the templates loaded from the local database below.
        SVP.manager.deleteAllFinger() // delete exists fingerprints from the device

        // load fingerprints in background and update fingers to device
        launch(Dispatchers.IO) {
            val fingerprintList = async(Dispatchers.IO) {
                appDb.employeeDao().getAllFingerPrints()
            }.await()
            SVPHelper.updateFingerprints(fingerprintList)
        }

        // Always returns true; the caller in onCreate ignores it.
        return true
    }

    /**
     * Every login path ends here; loginEmployee is read later by gotoInOut or gotoInOutOffline
     * when the reply broadcast arrives.
     */
    internal fun getEmployeeTimesheetInfo(emp: Employee) { // PUT ANIMATION
        isSyncOk = true
        loginEmployee = emp
        showWaiter()
        // The reply comes back as the EMPLOYEE_TIMESHEET_DONE broadcast, handled by
        // reactGetEmployeeTimesheetInfoDone.
        employeeTimesheetService.doGetEmployeeTimesheetInfo(emp.serverId)
    }

    fun showWaiter() {
        findViewById<View>(R.id.main_time_bg_ring).setBackgroundResource(R.drawable.ic_big_round_with_dot) // full round
        findViewById<View>(R.id.main_time_bg_ring).startAnimation(animation) // rotate it
    }

    fun hideWaiter() {
        // Both the view's animation and the shared Animation are stopped before the dot-less ring
        // is restored.
        waiter.clearAnimation()
        animation.cancel()
        findViewById<View>(R.id.main_time_bg_ring).setBackgroundResource(R.drawable.ic_big_round_no_dot)
    }

    // The older version's panels (mainrightfragment/*.java, server/GetEmployeeTimesheetInfoTask.java)
    // call these forms
    fun openEmpNumberView() = openLoginPopup()

    /**
     * Closing the popup also clears both input fields.
     */
    fun initRightView() = closeLoginPopup()

    /**
     * Looks up the local employee by server id off the main thread; if none is found, nothing
     * opens.
     */
    fun openEmpInOutView(emp: EmployeeModel) = launch(Dispatchers.Main) {
        withContext(Dispatchers.IO) { appDb.employeeDao().loadByServerId(emp.id) }?.let { getEmployeeTimesheetInfo(it) }
    }

    /**
     * Copies the model into EmployeeTimesheetInfoGet through a JSON round trip, so fields carry
     * over only where their JSON names match.
     */
    fun initInOutDropDownViews(info: EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel) =
            gotoInOut(Gson().fromJson(Gson().toJson(info), EmployeeTimesheetInfoGet::class.java))

    fun setOnlineMode() {
        // Only switches the flag; no screen is opened.
        InOutActivity.isOfflineMode = false
    }

    fun setOfflineMode(errorMsg: String?) {
        // A null message shows an empty snackbar before the offline view opens.
        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), errorMsg ?: "", Snackbar.LENGTH_LONG)
                .setAction("EmployeeInfo", null).show()
        gotoInOutOffline()
    }

    /**
     * Data is handed to InOutActivity through its static fields plus two extras; without a stored
     * loginEmployee nothing opens.
     */
    private fun gotoInOut(empInfo: EmployeeTimesheetInfoGet) {
        val emp = this.loginEmployee ?: return
        InOutActivity.empInfo = empInfo
        InOutActivity.isOfflineMode = false
        val intent = Intent(applicationContext, InOutActivity::class.java)
        // The cast selects the Serializable overload of putExtra.
        intent.putExtra(ConstantHelper.EMPLOYEE_ID_PARAM, emp.id as Serializable?)
        intent.putExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, emp.serverId)
        startActivity(intent)
    }

    private fun gotoInOutOffline() { // open offline In/Out View
        val emp = this.loginEmployee ?: return
        // Offline mode clears any earlier employee data so the in/out screen does not show stale
        // values.
        InOutActivity.empInfo = null
        InOutActivity.isOfflineMode = true
        val intent = Intent(applicationContext, InOutActivity::class.java)
        intent.putExtra(ConstantHelper.EMPLOYEE_ID_PARAM, emp.id as Serializable?)
        intent.putExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, emp.serverId)
        startActivity(intent)
    }

    internal fun adjustSecondaryFingerprint(data: Fingerprint) {
        // The raw template becomes a hex string, which is sent to the device as is, while its
        // UTF-8 bytes are Base64-encoded for the database.
        var secondaryTemplate = SvpUtil.getHexStringFromBytes(data.template, data.template.size)
        val dataToEncode: ByteArray = secondaryTemplate.toByteArray(Charsets.UTF_8)
        // Base64 turns every 3 bytes into 4 characters, so a 4-character hex string encodes to 8
        // characters, and DEFAULT also adds a line break.
        val encodedString: String = Base64.encodeToString(dataToEncode, Base64.DEFAULT)
        appDb.employeeDao().updateSecondaryFingerprintByServerId(data.id, encodedString)

        // Decides whether the device copy of the secondary finger is updated in place or added.
        val isExists = SVPHelper.isSecondaryFingerprintExists(data.id)
        SVPHelper.updateSecondaryFingerprint(data.id, secondaryTemplate, isExists)

        // Reloaded after the update so the employee posted to the server carries the new secondary
        // fingerprint.
        val emp = appDb.employeeDao().loadByServerId(data.id)
        SyncService(this@MainActivity).doPostSyncEmployee(emp, false) // put secondary finger to server
    }

    internal fun showFingerprintIdentifyError(errorCode: Int) {
        sound.soundPlay(Sound.SOUND_AUTH_FAIL)
        // The device error code is appended to the message, which helps tell failure kinds apart.
        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), "${getString(R.string.wrong_emp_fingerprint)}: $errorCode", Snackbar.LENGTH_LONG)
                .setAction("EmployeeLogin", null).show()
    }

    /**
     * Used when the device reports an identification with no data, so there is no code to show.
     */
    internal fun showFingerprintUnexpectedError() {
        sound.soundPlay(Sound.SOUND_AUTH_FAIL)
        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), getString(R.string.wrong_emp_fingerprint), Snackbar.LENGTH_LONG)
                .setAction("EmployeeLogin", null).show()
    }

    internal fun showCardIdentifyError() {
        // Shown when no stored employee has the scanned card.
        sound.soundPlay(Sound.SOUND_AUTH_FAIL)
        Snackbar.make(findViewById<LinearLayout>(R.id.main_container), getString(R.string.wrong_emp_card), Snackbar.LENGTH_LONG)
                .setAction("EmployeeLogin", null).show()
    }
}
