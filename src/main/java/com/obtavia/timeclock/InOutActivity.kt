/*
 * Runs the punch screen for one employee. It shows whether the employee is punched in, the hours
 * worked, and the paycode, position, location, area, project, task and custom-field choices, then
 * sends an In, Out or Transfer punch. Server data comes in through the shared empInfo:
 * setPunchEmployeeData copies its preselected ids into employeePunch, updateUiData builds the
 * form, and the spinner listeners write each later choice back into that same employeePunch, which
 * every punch sends. The location, area, project and task spinners are chained, so a change
 * rebuilds the lists beneath it. In offline mode the form stays hidden, the punch state comes from
 * the local database and punches are saved locally; online, a local broadcast reports the post
 * result, and that either finishes the screen or saves the punch locally.
 */
package com.obtavia.timeclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obtavia.timeclock.adapter.ArrayAdapterHelper
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.EmployeeTime
import com.obtavia.timeclock.server.EmployeeTimesheetService
import com.obtavia.timeclock.server.model.EmployeePaycodeData
import com.obtavia.timeclock.server.model.EmployeeTaskData
import com.obtavia.timeclock.server.model.ProjectData
import com.obtavia.timeclock.server.model.SubProject
import com.obtavia.timeclock.server.model.SubTask
import com.obtavia.timeclock.server.modelPostBody.PunchEmployeePostBody
import com.obtavia.timeclock.server.modelResponse.EmployeeTimesheetInfoGet
import com.obtavia.timeclock.server.util.PunchTypes
import com.obtavia.timeclock.util.CustomDataHelper
import com.google.android.material.snackbar.Snackbar

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Date

import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope, so a plain launch or async runs on Dispatchers.IO under the
 * current job. Any code that touches views must switch to Dispatchers.Main or use runOnUiThread,
 * as the methods below do.
 */
class InOutActivity : AppCompatActivity(), CoroutineScope {
    override fun onUserInteraction() {
        super.onUserInteraction()

        // Saved selections are restored only until the user interacts with the screen
        isInitMode = false
    }
    /**
     * Loaded once in initAllViews and started on waiter2 each time an In or Out punch is sent. It
     * has to be loaded before any button click can reach it.
     */
    private lateinit var animation: Animation
    /**
     * Replaced in every onResume and cancelled in every onPause. coroutineContext reads this field
     * at each launch, so a coroutine belongs to whichever Job was current when it started.
     */
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job

    /**
     * Local database id taken from the intent, 0 when the extra is missing. A value of 0 skips
     * loading the employee's details in initAllViews.
     */
    private var employeeId = 0
    /**
     * Server-side id. It goes into every punch body, is the key for the offline punch-state lookup
     * and is stored in the locally saved EmployeeTime.
     */
    internal var employeeServerId = 0
    /**
     * Stays false until the employee details have loaded. openMenu reads it to show the manager
     * link, and the to-admin click reads it to decide whether ManagerActivity starts.
     */
    internal var isManager = false
    // For server requests
    private lateinit var employeeTimesheetService: EmployeeTimesheetService
    // Database (local) connection
    internal lateinit var appDb: AppDatabase
    /**
     * Progress indicator shown, with animation, while a punch is being sent. Nothing in this class
     * hides it again; the screen finishes instead.
     */
    private lateinit var waiter2: View
    /**
     * Copied into the EmployeeTime record that saveToDbAndExit stores, so it is empty if the
     * details have not loaded by then.
     */
    internal var employeeName = ""
    // "Body" object to get or post from or to the server
    internal val employeePunch = PunchEmployeePostBody()
    /**
     * Written on an IO coroutine in checkOfflinePunchStatus and read on the UI thread only after
     * runOnUiThread has been posted, so the read sees the loaded value.
     */
    private var isOfflinePunchedIn = false
    /**
     * While true, changeTaskList, changeSubTaskList and changeLocationAreaList restore the saved
     * selection after rebuilding a child spinner's list. Once false, a rebuilt list starts at its
     * first entry.
     */
    private var isInitMode = true

    companion object {
        /**
         * Shared by every instance and read once in onCreate. When it is null online, the buttons
         * and form stay hidden as initAllViews left them, and handleOutAction calls its operation
         * directly.
         */
        var empInfo: EmployeeTimesheetInfoGet? = null
        /**
         * Chooses between posting a punch and saving it locally. It also hides the form, skips
         * validation and skips the attestation dialog.
         */
        var isOfflineMode = false
    }

    // Receiver for broadcast message when employee punch data send to the server
    private val reactPostEmployeeTimesheetDone = object : BroadcastReceiver() {
        // A missing error extra means the post succeeded and the screen closes. Any error text is
        // shown and the punch is kept locally. The receiver only hears broadcasts between onResume
        // and onPause.
        override fun onReceive(context: Context?, intent: Intent?) {
            val errorMessage = intent?.getStringExtra(ConstantHelper.POST_EMPLOYEE_TIMESHEET_ERROR)
            if (errorMessage == null) {
                finish()
            } else {
                saveToDbAndExit(errorMessage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, which is why this call and the
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // keeps the device awake and the screen on the entire time the app is in the foreground
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // make the app full-screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_in_out)

        // Get data passed with the intent
        val intent = intent
        // Both ids fall back to 0 when the caller omits them. employeeServerId then goes into the
        // punch body as 0.
        employeeId = intent.getIntExtra(ConstantHelper.EMPLOYEE_ID_PARAM, 0)
        employeeServerId = intent.getIntExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, 0)
        employeeTimesheetService = EmployeeTimesheetService(this)
        // Initialize database
        appDb = AppDatabase.getDatabase(this)!!
        // Initialize views
        initAllViews()

        // setPunchEmployeeData has to run before updateUiData. The spinner selections made there
        // look up the ids it copies into employeePunch.
        empInfo?.let {
            setPunchEmployeeData(it)
            updateUiData(it)
            updateLocalPunchStatus(it.employeeId, it.isPucnhedIn)
        }

        // updateUiData runs synchronously, because runOnUiThread executes at once on the main
        // thread. The offline visibility set below therefore overrides whatever the server data
        // showed.
        if (isOfflineMode) {
            // Launch coroutine to retrieve punch status for the employee; the In/Out buttons show
            // once it is read
            async {
                // The Deferred is never awaited. checkOfflinePunchStatus starts its own IO
                // coroutine, so this async returns almost at once.
                checkOfflinePunchStatus()
            }
            setOfflineModeControlsVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        // A fresh Job is needed because the one cancelled in onPause can no longer start children.
        job = Job()
        // Every resume posts another delayed finish, and none is removed in onPause, so the
        // earliest pending one ends the screen.
        closeIn5min()

        // Paired with the unregister in onPause, so broadcasts arriving while the screen is paused
        // are not delivered here.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(reactPostEmployeeTimesheetDone, IntentFilter(ConstantHelper.POST_EMPLOYEE_TIMESHEET_DONE));
    }

    override fun onPause() {
        super.onPause()
        job.cancel()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(reactPostEmployeeTimesheetDone);
    }

    private fun closeIn5min() {
        // Handler() binds to the calling thread's looper. Here that is the main thread, so finish
        // runs on the UI thread. 300000 ms is 5 × 60 × 1000, five minutes.
        val exitHandler = Handler()
        exitHandler.postDelayed({
            finish()
        }, 300000)
    }

    private fun initAllViews() {
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_name), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_title), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_work_area), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_worked_today_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_worked_today), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_worked_week_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_user_worked_week), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_paycode_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_position_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_location_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_work_area_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_project_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_sub_project_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_task_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_sub_task_lbl), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_to_admin), this)
        ConstantHelper.setMainFont(findViewById<TextView>(R.id.in_out_exit), this)

        // Until server gives all data, error, buttons and form should be hidden
        findViewById<TextView>(R.id.in_out_err).visibility = View.GONE
        // INVISIBLE keeps the space the buttons take up, while the form uses GONE and collapses
        // until updateUiData or the offline path reveals it.
        findViewById<RelativeLayout>(R.id.in_out_btns_view).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.in_out_form_view).visibility = View.GONE

        waiter2 = findViewById<View>(R.id.in_out_waiter2)
        this.animation = android.view.animation.AnimationUtils.loadAnimation(applicationContext, R.anim.waiter_go_right)

        // Out and Transfer go through handleOutAction, which may show the rounding and attestation
        // dialogs before calling the callback with the removeTime answer. In skips those dialogs.
        findViewById<Button>(R.id.in_btn).setOnClickListener { inBtnClick() }
        // In case OUT user could confirm to remove time
        findViewById<Button>(R.id.out_btn).setOnClickListener { handleOutAction(false, ProceedOutCallback(this)) }
        // In case transfer, required fields are validated first
        findViewById<Button>(R.id.transfer_btn).setOnClickListener { handleOutAction(true, ProceedTransferCallback(this)) }

        // A missing id (0) leaves the name, title, photo and manager flag at their layout
        // defaults. isManager then stays false.
        if (employeeId != 0) {
            // Load employee info from the local database
            launch(Dispatchers.Main) {
                // Loaded on IO. The name, title, photo and manager flag can lag behind the first
                // screen render.
                CoroutineScope(Dispatchers.IO).loadEmployeeDetails(this@InOutActivity, appDb)
            }
        }

        // Popup menu to go to the manager panel or to exit
        findViewById<ImageView>(R.id.in_out_menu_btn).setOnClickListener { openMenu() }
        // Tapping the space outside the menu closes the popup without any other action.
        findViewById<View>(R.id.in_out_popup_space).setOnClickListener {
            val popup = findViewById<LinearLayout>(R.id.in_out_popup)
            popup.visibility = View.GONE
        }
        // Non-managers cannot reach this item, because openMenu only makes it visible when
        // isManager is true. A manager lands in ManagerActivity, and either way this screen
        // closes.
        findViewById<TextView>(R.id.in_out_to_admin).setOnClickListener {
            if (isManager) {
                val intent = Intent(applicationContext, ManagerActivity::class.java)
                startActivity(intent)
            }
            finish()
        }
        // Plain exit: no punch is sent or saved.
        findViewById<TextView>(R.id.in_out_exit).setOnClickListener {
            finish()
        }
    }

    /**
     * The menu slides in from the bottom over a full-screen overlay. The to-admin item is only
     * made visible, never hidden again here, so it depends on the layout's initial state for
     * non-managers.
     */
    private fun openMenu() {
        val popupMenu = findViewById<LinearLayout>(R.id.in_out_menu_popup)
        popupMenu.startAnimation(android.view.animation.AnimationUtils
                .loadAnimation(this, R.anim.pull_in_from_bottom))
        val popup = findViewById<LinearLayout>(R.id.in_out_popup)
        popup.visibility = View.VISIBLE
        if (isManager) {
            val toManager = findViewById<TextView>(R.id.in_out_to_admin)
            toManager.visibility = View.VISIBLE
        }
    }

    /**
     * The when picks the first rule that fails, in the order work area, project, sub project, sub
     * task, task, so only one message appears at a time. For example, with both project and task
     * required and empty, the user sees "Project is required" and must fix that first. A field
     * counts only when it is both shown and required.
     */
    private fun validateRequiredFields(empInfo: EmployeeTimesheetInfoGet): Boolean {
        var errorMessage = ""
        val isValid = when {
            empInfo.isShowWorkArea && empInfo.isWorkAreaRequired
                    && employeePunch.workLocationAreaId == null -> {
                errorMessage = "Work Location Area is required"
                false
            }
            empInfo.isShowProject && empInfo.isProjectRequired
                    && employeePunch.projectId == null -> {
                errorMessage = "Project is required"
                false
            }
            empInfo.isShowSubProject && empInfo.isSubProjectRequired
                    && employeePunch.subProjectId == null -> {
                errorMessage = "Sub Project is required"
                false
            }
            empInfo.isShowSubTask && empInfo.isSubTaskRequired
                    && employeePunch.subTaskId == null -> {
                errorMessage = "Sub Task is required"
                false
            }
            empInfo.isShowTask && empInfo.isTaskRequired
                    && employeePunch.taskId == null -> {
                errorMessage = "Task is required"
                false
            }
            else -> true
        }

        if (!isValid) {
            // Show error message in red
            val toastMsg = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
            // Only the message text is tinted red, where the toast has a view of its own (not from
            // targetSdk 30 on). The toast background is left unchanged.
            toastMsg.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.RED)
            // The punch is not sent, and buttons stay enabled, so the user can correct the choice
            // and tap again.
            toastMsg.show()
        }
        return isValid
    }

    // Save In punch time to send it to the server
    private fun inBtnClick() {
        // Prevent from double click
        val inButton = findViewById<Button>(R.id.in_btn)
        // Disabling the button before the send makes a second tap a no-op until the screen
        // finishes.
        if (inButton.isEnabled) {
            // Do not validate if offline mode as there no fields for selection
            if (!isOfflineMode) {
                // Online, empInfo must be set here, because the non-null assertion throws
                // otherwise. The button is only visible online once updateUiData has run with
                // empInfo.
                if (!validateRequiredFields(empInfo!!)) {
                    return
                }
            }

            inButton.isEnabled = false
            employeePunch.punchType = PunchTypes.IN
            // Runs on IO without waiting, so the punch below is sent whether or not that update
            // has finished.
            launch { updatePunchStatusFromBtnClick(this@InOutActivity, appDb) }
            // The time is the device clock at the tap, formatted by the shared formatter. The
            // server time is not used.
            employeePunch.punchTime = ConstantHelper.dateFormatter.format(Date())

            empInfo?.let {
                val customFieldsInfo = it.customFieldsData
                val customDataHelper = CustomDataHelper(this)
                val custom1Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout)
                // A custom slot holds a field only when prepareCustomFields added one. An empty
                // slot leaves the previous customValue untouched, and slot n reads field index n -
                // 1 of customFieldsData.
                if (custom1Layout.childCount == 1) {
                    val customField1 = custom1Layout.getChildAt(0)
                    employeePunch.customValue1 = customDataHelper.getCustomValue(customField1, 0, customFieldsInfo)
                }
                val custom2Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout)
                if (custom2Layout.childCount == 1) {
                    val customField2 = custom2Layout.getChildAt(0)
                    employeePunch.customValue2 = customDataHelper.getCustomValue(customField2, 1, customFieldsInfo)
                }
                val custom3Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_3_layout)
                if (custom3Layout.childCount == 1) {
                    val customField3 = custom3Layout.getChildAt(0)
                    employeePunch.customValue3 = customDataHelper.getCustomValue(customField3, 2, customFieldsInfo)
                }
                val custom4Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_4_layout)
                if (custom4Layout.childCount == 1) {
                    val customField4 = custom4Layout.getChildAt(0)
                    employeePunch.customValue4 = customDataHelper.getCustomValue(customField4, 3, customFieldsInfo)
                }

                // Set IDs = null if correspondent combos are not visible
                if (!it.isShowAssignment) {
                    // setPunchEmployeeData copied every preselected id regardless of visibility.
                    // These checks make an In punch carry only ids for combos the employee could
                    // see. The Out and Transfer paths do not clear them.
                    employeePunch.assignmentId = null
                }
                if (!it.isShowWorkLocation) {
                    employeePunch.workLocationId = null
                }
                if (!it.isShowWorkArea) {
                    employeePunch.workLocationAreaId = null
                }
                if (!it.isShowProject) {
                    employeePunch.projectId = null
                }
                if (!it.isShowSubProject) {
                    employeePunch.subProjectId = null
                }
                if (!it.isShowTask) {
                    employeePunch.taskId = null
                }
                if (!it.isShowSubTask) {
                    employeePunch.subTaskId = null
                }
            }

            // Show "Waiter", which will disappear when we got response from the server
            launch(Dispatchers.Main) {
                waiter2.visibility = View.VISIBLE
                waiter2.startAnimation(animation)
            }
            // Online, the result comes back through reactPostEmployeeTimesheetDone. Offline, the
            // punch goes straight to the local database and the screen exits.
            if (!isOfflineMode) {
                // Send data to the server
                employeeTimesheetService.doPostEmployeeTimesheetInfo(employeePunch)
            } else {
                saveToDbAndExit("Offline Punch")
            }
        }
    }

    /**
     * The let body always ends in Unit or returns, so the elvis branch runs only when empInfo is
     * null. The operation is then called with false and no dialogs. When a timer start time is
     * known, the rounding check runs first and may lead on to the attestation check.
     */
    private fun handleOutAction(isTransferAction: Boolean, outOperation: (removeTime: Boolean) -> Unit) {
        empInfo?.let {
            // Validation required only for Transfer
            if (isTransferAction && !validateRequiredFields(it)) {
                return
            }

            // A null rounding becomes 0, and 0 makes confirmRoundingTime skip its dialog.
            val roundingTime = it.rounding ?: 0
            val zoneId = it.zoneId
            val startDateTimeStr = it.timerStartDateTime
            if (startDateTimeStr != null) {
                confirmRoundingTime(roundingTime, zoneId, startDateTimeStr, isTransferAction, outOperation)
            } else {
                confirmAttestationMessage(it, isTransferAction, outOperation)
            }
        } ?: outOperation(false)
    }

    private fun confirmRoundingTime(
        roundingTime: Int,
        zoneId: String?,
        startDateTimeStr: String,
        isTransferAction: Boolean,
        operation: (removeTime: Boolean) -> Unit
    ) {
        // A null zoneId falls back to the device zone. Any other value must be a valid ZoneId,
        // because ZoneId.of throws otherwise.
        val zone = if (zoneId == null) ZoneId.systemDefault() else ZoneId.of(zoneId)
        val currentTime = ZonedDateTime.now().withZoneSameInstant(zone)
        // The start time is an ISO local date-time with no zone. between converts the zoned
        // current time to its local date-time in that zone before counting, so both are compared
        // as wall-clock times in the employee's zone.
        val startDateTime = LocalDateTime.parse(startDateTimeStr)
        val diff = ChronoUnit.MINUTES.between(startDateTime, currentTime)
        // A dialog appears only while less than half the rounding interval has passed. With
        // rounding 15 the threshold is 7.5 minutes: at 7 minutes the warning shows, at 8 it goes
        // on to the attestation check. Dividing by 2.0 keeps the half minute, so an odd interval
        // is not truncated.
        if (roundingTime > 0 && diff < roundingTime / 2.0) {
            val message = getString(R.string.rounding_time_warning)
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setTitle("")

            alertDialogBuilder.setPositiveButton("PROCEED", ConfirmRoundingYesListener(operation))
            alertDialogBuilder.setNegativeButton("CANCEL", ConfirmRoundingCancelListener)

            val roundingAlertDialog = alertDialogBuilder.create()
            roundingAlertDialog.show()
        } else {
            // Reached only from handleOutAction inside empInfo?.let, so empInfo is non-null here
            // unless another screen cleared the shared value in the meantime.
            confirmAttestationMessage(empInfo!!, isTransferAction, operation)
        }
    }

    // isTransfer should bypass attestation dialog
    private fun confirmAttestationMessage(
        info: EmployeeTimesheetInfoGet,
        isTransferAction: Boolean,
        operation: (removeTime: Boolean) -> Unit
    ) {
        // The question is asked only online, only for a plain Out and only when the server sent a
        // non-empty message. In every other case the operation runs at once with removeTime false.
        val attMsg = info.attestationMessage
        val isOnline = !isOfflineMode
        if (attMsg.isNullOrEmpty() || !isOnline || isTransferAction) {
            operation(false)
        } else {
            val alertDialogBuilder = AlertDialog.Builder(this)
            // A question mark is added when missing. For example "Did you take your breaks"
            // becomes "Did you take your breaks?", while a message already ending in "?" is
            // unchanged.
            alertDialogBuilder.setMessage(attMsg + if (attMsg.endsWith("?")) "" else "?")
            alertDialogBuilder.setTitle("")

            // YES is wired to ConfirmAttestationNoListener, which receives the operation, while NO
            // only gets the cancel listener.
            alertDialogBuilder.setPositiveButton("YES", ConfirmAttestationNoListener(operation))
            alertDialogBuilder.setNegativeButton("NO", ConfirmAttestationCancelListener)

            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    // Save Out punch time to send it to the server
    internal fun proceedOut(isRemoveTime: Boolean) {
        // internal so the callbacks passed to handleOutAction can reach it from outside this
        // class. isRemoveTime is the answer collected by the dialogs, false when none were shown.
        val outButton = findViewById<Button>(R.id.out_btn)
        // Prevent from double click
        if (outButton.isEnabled) {
            // Disabling both Out and Transfer stops one action from racing the other after either
            // has started.
            outButton.isEnabled = false
            val transferButton = findViewById<Button>(R.id.transfer_btn)
            transferButton.isEnabled = false
            employeePunch.punchType = PunchTypes.OUT
            employeePunch.punchTime = ConstantHelper.dateFormatter.format(Date())
            // Starts on IO after punchType and punchTime are set, and the punch does not wait for
            // it.
            launch { updatePunchStatusFromProceedOut(this@InOutActivity, appDb) }
            // Whether the worked time should be removed
            employeePunch.isRemoveTime = isRemoveTime
            // Unlike inBtnClick, ids of hidden combos are not cleared here, so any preselected ids
            // from the server stay in the body.
            empInfo?.let { setCustomValues(it) }
            // Show "Waiter", which will disappear when we got response from the server
            launch(Dispatchers.Main) {
                waiter2.visibility = View.VISIBLE
                waiter2.startAnimation(animation)
            }
            if (!isOfflineMode) {
                // Send data to the server
                employeeTimesheetService.doPostEmployeeTimesheetInfo(employeePunch)
            } else {
                saveToDbAndExit("Offline Punch")
            }
        }
    }

    // Save transfer punch time to send it to the server
    internal fun proceedTransfer(isRemoveTime: Boolean) {
        // No waiter is shown for a transfer. In offline mode the buttons are disabled and nothing
        // is sent, but setOfflinePunchEmployeeData keeps this button hidden offline.
        val transferButton = findViewById<Button>(R.id.transfer_btn)
        // Prevent from double click
        if (transferButton.isEnabled) {
            val outButton = findViewById<Button>(R.id.out_btn)
            outButton.isEnabled = false
            transferButton.isEnabled = false
            employeePunch.punchType = PunchTypes.TRANSFER
            employeePunch.punchTime = ConstantHelper.dateFormatter.format(Date())
            // Whether the worked time should be removed
            employeePunch.isRemoveTime = isRemoveTime
            empInfo?.let { setCustomValues(it) }
            if (!isOfflineMode) {
                // Send data to the server
                employeeTimesheetService.doPostEmployeeTimesheetInfo(employeePunch)
            }
        }
    }

    // The custom values go with Out and Transfer as with In: slot n holds entry n - 1's value
    private fun setCustomValues(empInfo: EmployeeTimesheetInfoGet) {
        // Each slot's first child, if any, is read with its index into customFieldsData. A slot
        // that is empty, or a value that comes back null, leaves that customValue as it was. For
        // example, with two custom fields only customValue1 and customValue2 can change.
        val customDataHelper = CustomDataHelper(this)
        val values = listOf(R.id.in_out_custom_value_1_layout, R.id.in_out_custom_value_2_layout,
            R.id.in_out_custom_value_3_layout, R.id.in_out_custom_value_4_layout).mapIndexed { index, id ->
            findViewById<RelativeLayout>(id).children.firstOrNull()?.let { customDataHelper.getCustomValue(it, index, empInfo.customFieldsData) }
        }
        values[0]?.let { employeePunch.customValue1 = it }
        values[1]?.let { employeePunch.customValue2 = it }
        values[2]?.let { employeePunch.customValue3 = it }
        values[3]?.let { employeePunch.customValue4 = it }
    }

    private fun updateUiData(empInfo: EmployeeTimesheetInfoGet) {
        // Called from onCreate on the main thread, so the block runs at once rather than being
        // queued.
        runOnUiThread {
            // Fill fields with data from server
            findViewById<TextView>(R.id.in_out_err).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.in_out_btns_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.in_out_form_view).visibility = View.VISIBLE
            // Set buttons visibility depending on in or out status
            if (empInfo.isPucnhedIn) {
                findViewById<Button>(R.id.in_btn).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.out_btns_view).visibility = View.VISIBLE
                val transferBtn = findViewById<Button>(R.id.transfer_btn)
                // When punched in, Transfer appears only if the server allows transfers. When
                // punched out, it is always gone and only In is offered.
                transferBtn.visibility = if (empInfo.isAllowTransferTime) View.VISIBLE else View.GONE
            } else {
                findViewById<Button>(R.id.in_btn).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.out_btns_view).visibility = View.INVISIBLE
                findViewById<Button>(R.id.transfer_btn).visibility = View.GONE
            }
            // Spinners are filled before the enable state is set, and the locked check runs last,
            // so a locked timesheet disables the buttons whatever was set earlier.
            prepareWorkedHours(empInfo)
            prepareSpinners(empInfo)
            prepareCustomFields(empInfo)
            setControlsVisibility(empInfo)
            setControlsEnableState(empInfo)

            // Show or hide "Timesheet is locked" box and enable/disable buttons
            setControlVisible(findViewById<TextView>(R.id.timesheet_locked_state), empInfo.isTimesheetLocked)
            // The isEnabled flags are also the double-click guards, so a locked timesheet turns
            // every punch tap into a no-op.
            findViewById<Button>(R.id.in_btn).isEnabled = !empInfo.isTimesheetLocked
            findViewById<Button>(R.id.out_btn).isEnabled = !empInfo.isTimesheetLocked
            findViewById<Button>(R.id.transfer_btn).isEnabled = !empInfo.isTimesheetLocked
        }
    }

    // Update local database to differentiate employees who are punched In and Out
    private fun updateLocalPunchStatus(employeeId: Int, isPunchedIn: Boolean) {
        // The update runs on IO, and the outer Main coroutine only waits for it. Nothing follows
        // on Main afterwards.
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                appDb.employeeDao().updateEmployeePunchStatus(employeeId, isPunchedIn)
            }
        }
    }

    // Set punch object parameters in any case (no matter what are the control visibility)
    private fun setPunchEmployeeData(empInfo: EmployeeTimesheetInfoGet) {
        // A null selected id leaves the field as it was, so this only adds server preselections
        // and never clears them.
        employeePunch.employeeId = employeeServerId
        empInfo.selectedPaycodeId?.let { employeePunch.paycodeId = it }
        empInfo.selectedWorkLocationId?.let { employeePunch.workLocationId = it }
        empInfo.selectedWorkLocationAreaId?.let { employeePunch.workLocationAreaId = it }
        empInfo.selectedAssignmentId?.let { employeePunch.assignmentId = it }
        empInfo.selectedTaskId?.let { employeePunch.taskId = it }
        empInfo.selectedProjectId?.let { employeePunch.projectId = it }
        empInfo.selectedSubProjectId?.let { employeePunch.subProjectId = it }
        empInfo.selectedSubTaskId?.let { employeePunch.subTaskId = it }
    }

    // Get employee punch status from the local (offline) database, run in the coroutine
    private fun checkOfflinePunchStatus() {
        launch(Dispatchers.IO) {
            // The local row for employeeServerId must exist, because the non-null assertion throws
            // otherwise. The UI update is posted afterwards, so it sees the loaded status.
            isOfflinePunchedIn = appDb.employeeDao().loadByServerId(employeeServerId)!!.isPunchedIn
            runOnUiThread { setOfflinePunchEmployeeData() }
        }
    }

    // Set employee data for offline punch (get only not nullable params)
    private fun setOfflinePunchEmployeeData() {
        employeePunch.employeeId = employeeServerId
        // Set buttons visibility depending on in or out status
        findViewById<RelativeLayout>(R.id.in_out_btns_view).visibility = View.VISIBLE
        // Transfer is never offered offline, which is why proceedTransfer has no offline branch to
        // send from.
        findViewById<Button>(R.id.transfer_btn).visibility = View.GONE
        if (isOfflinePunchedIn) {
            findViewById<Button>(R.id.in_btn).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.out_btns_view).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.in_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.out_btns_view).visibility = View.INVISIBLE
        }
    }

    private fun prepareWorkedHours(empInfo: EmployeeTimesheetInfoGet) {
        // Set worked today & week hours
        var workedToday = (empInfo.totalWorkedToday * 60).roundToInt()
        var workedWeek = (empInfo.totalWorkedThisWeek * 60).roundToInt()
        val hoursToday = max(0, workedToday / 60)
        val minutesToday = max(0, workedToday % 60)
        // Minutes below 10 get a leading zero, so 5 shows as "05" and 10 as "10".
        val empTodayString = "$hoursToday:" + if (minutesToday > 9) "$minutesToday" else "0$minutesToday"
        findViewById<TextView>(R.id.in_out_user_worked_today).text = empTodayString
        val hoursWeek = max(0, workedWeek / 60)
        val minutesWeek = max(0, workedWeek % 60)
        val empWeekString = "$hoursWeek:" + if (minutesWeek > 9) "$minutesWeek" else "0$minutesWeek"
        findViewById<TextView>(R.id.in_out_user_worked_week).text = empWeekString
    }

    private fun prepareSpinners(empInfo: EmployeeTimesheetInfoGet) {
        // The names come from the filtered paycode list, so a spinner position indexes that same
        // list. Each later call of getAvailablePaycodes filters again and returns the same order.
        val paycodesList = getAvailablePaycodes(empInfo).map{ paycode -> paycode.name }
        // Paycode
        val paycodeSpinner = findViewById<Spinner>(R.id.in_out_paycode)
        paycodeSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, paycodesList)
        val paycodePosition = getAvailablePaycodes(empInfo).firstOrNull {
            it.entityRef == employeePunch.paycodeId
        }
        if (paycodePosition != null) {
            paycodeSpinner.setSelection(getAvailablePaycodes(empInfo).indexOf(paycodePosition))
        }
        paycodeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position maps into the filtered list, not into availablePaycodes, so the two
                // differ whenever non-trackable paycodes are dropped because the employee is
                // punched out.
                employeePunch.paycodeId = getAvailablePaycodes(empInfo)[position].entityRef
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Position
        val positionsList = empInfo.availableAssignments.map { position -> position.assignmentDetailTitle }
        val positionSpinner = findViewById<Spinner>(R.id.in_out_position)
        positionSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, positionsList)
        // Assignments have no "---" entry, so positions map one to one to availableAssignments. An
        // id the list does not contain leaves the spinner on its first item.
        if (employeePunch.assignmentId != null) {
            val assignmentPosition = empInfo.availableAssignments.firstOrNull {
                it.id == employeePunch.assignmentId
            }
            if (assignmentPosition != null) {
                positionSpinner.setSelection(empInfo.availableAssignments.indexOf(assignmentPosition))
            }
        }
        positionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                employeePunch.assignmentId = empInfo.availableAssignments[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Work location
        val locationsList = empInfo.availableWorkLocations.map {
            it.employerLocationName
        }
        val locationSpinner = findViewById<Spinner>(R.id.in_out_location)
        locationSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, locationsList)
        if (employeePunch.workLocationId != null) {
            val locationPosition = empInfo.availableWorkLocations.firstOrNull {
                it.employerWorkLocationId == employeePunch.workLocationId
            }
            if (locationPosition != null) {
                locationSpinner.setSelection(empInfo.availableWorkLocations.indexOf(locationPosition))
            }
        }
        locationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The punch stores employerWorkLocationId, while areas link to a location by its
                // workLocationId. changeLocationAreaList bridges the two ids.
                employeePunch.workLocationId = empInfo.availableWorkLocations[position]
                    .employerWorkLocationId
                // Update work area spinner for the chosen work location
                changeLocationAreaList(empInfo)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Work area
        val workLocationArea = findViewById<Spinner>(R.id.in_out_work_area)
        // The listener is attached before changeLocationAreaList gives the spinner an adapter.
        // Until a location id is set the spinner has no items, so the listener never fires.
        workLocationArea.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The area id is found by name among the chosen location's areas, which the list
                // shows. "---" clears the id afterwards.
                val locAreaTitle = (workLocationArea.adapter as ArrayAdapter<String>).getItem(position)
                val workLocation = empInfo.availableWorkLocations.firstOrNull { it.employerWorkLocationId == employeePunch.workLocationId }
                // If two areas of the same location share a name, find returns the first, so the
                // later one cannot be chosen by name.
                val locationArea = empInfo.availableWorkLocationAreas.find { it.name == locAreaTitle && it.workLocationId == workLocation?.workLocationId }
                if (locationArea != null) {
                    employeePunch.workLocationAreaId = locationArea.id
                }
                if (locAreaTitle == "---") {
                    employeePunch.workLocationAreaId =  null
                }
                // Update task spinner in case WorkLocationArea has any task (if not chosen project)
                if (empInfo.selectedProjectId == null) {
                    changeTaskList(empInfo)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Fills the area list for the preselected location now. The location listener refills it
        // on later changes.
        changeLocationAreaList(empInfo)

        // Project
        val projectSpinner = findViewById<Spinner>(R.id.in_out_project)
        // Index 0 is "---" for no project, so a project's spinner position is its index in
        // getAvailableProjects plus one.
        val projectsList = mutableListOf("---")  + getAvailableProjects(empInfo).map{
                project -> project.projectName
        }
        projectSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, projectsList)
        if (employeePunch.projectId != null) {
            val projectsPosition = getAvailableProjects(empInfo).indexOfFirst {
                it.id == employeePunch.projectId
            }
            if (projectsPosition != -1) {
                // For example, projects [A, B] with projectId equal to B's id give indexOfFirst 1,
                // so selection 2. The listener maps position 2 back to index 1, which is B.
                projectSpinner.setSelection(projectsPosition + 1)
            }
        }
        projectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // "---" = No project
                if (position == 0) {
                    employeePunch.projectId = null
                } else {
                    // Uses the same getAvailableProjects filter that built the list, so position -
                    // 1 lines up with the names shown.
                    employeePunch.projectId = getAvailableProjects(empInfo)[position - 1].id
                }
                // Update task spinner in case project has any task
                changeTaskList(empInfo)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Task
        val taskSpinner = findViewById<Spinner>(R.id.in_out_task)
        // Set task values list
        taskSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, getTaskList(empInfo))

        // The task list built just above depends on the projectId and area id set at that moment.
        // changeTaskList rebuilds it when either changes.
        taskSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    employeePunch.taskId = null
                } else {
                    // getAvailableTasks filters by the current project or area, the same filter
                    // changeTaskList used for the adapter, so position - 1 points at the task
                    // shown.
                    employeePunch.taskId = getAvailableTasks(empInfo)[position - 1].taskId
                }
                changeSubTaskList(empInfo)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Sub Project
        val subProjectSpinner = findViewById<Spinner>(R.id.in_out_sub_project)
        // Its adapter is only set by changeTaskList, so it stays empty until a project or area
        // listener has run.
        subProjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    employeePunch.subProjectId = null
                } else {
                    employeePunch.subProjectId = getAvailableSubProjects(empInfo)[position - 1].id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Sub Task
        val subTaskSpinner = findViewById<Spinner>(R.id.in_out_sub_task)
        // Filled by changeSubTaskList from the task listener, with sub-tasks of the chosen task
        // after "---".
        subTaskSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    employeePunch.subTaskId = null
                } else {
                    employeePunch.subTaskId = getAvailableSubTasks(empInfo)[position - 1].id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // Set labels
        if (!empInfo.labelAssignment.isNullOrEmpty()) {
            // Labels the server leaves null or empty keep the text set in the layout.
            findViewById<TextView>(R.id.in_out_position_lbl).text = empInfo.labelAssignment
        }
        if (!empInfo.labelWorkLocation.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_location_lbl).text = empInfo.labelWorkLocation
        }
        if (!empInfo.labelWorkArea.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_work_area_lbl).text = empInfo.labelWorkArea
        }
        if (!empInfo.labelProject.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_project_lbl).text = empInfo.labelProject
        }
        if (!empInfo.labelSubProject.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_sub_project_lbl).text = empInfo.labelSubProject
        }
        if (!empInfo.labelTask.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_task_lbl).text = empInfo.labelTask
        }
        if (!empInfo.labelSubTask.isNullOrEmpty()) {
            findViewById<TextView>(R.id.in_out_sub_task_lbl).text = empInfo.labelSubTask
        }
    }

    private fun getAvailablePaycodes(empInfo: EmployeeTimesheetInfoGet): List<EmployeePaycodeData> {
        // While punched out, only trackable paycodes can start a punch. While punched in, all are
        // listed, so the current paycode can still be shown.
        return if (!empInfo.isPucnhedIn)
            empInfo.availablePaycodes.filter { it.isTrackable }
        else
            empInfo.availablePaycodes
    }

    private fun getAvailableProjects(empInfo: EmployeeTimesheetInfoGet): List<ProjectData> {
        // Inactive projects are kept exactly when the employee is punched in and transfers are not
        // allowed. That is the same case setControlsEnableState disables the spinners in, so a
        // current inactive project still shows there.
        return empInfo.availableProjects.filter {
            (empInfo.isPucnhedIn && !empInfo.isAllowTransferTime) || it.isActive
        }
    }

    /**
     * "---" at index 0 matches the position - 1 lookups in the task listener and setTaskSelection.
     */
    private fun getTaskList(empInfo: EmployeeTimesheetInfoGet): List<String> {
        val allTasksList = getAvailableTasks(empInfo).map{ task -> task.taskName }
        return mutableListOf("---") + allTasksList
    }

    private fun getSubProjectList(empInfo: EmployeeTimesheetInfoGet): List<String> {
        val subProjectsList = getAvailableSubProjects(empInfo).map{ subProject -> subProject.name }
        return mutableListOf("---") + subProjectsList
    }

    private fun getSubTaskList(empInfo: EmployeeTimesheetInfoGet): List<String> {
        val subTasksList = getAvailableSubTasks(empInfo).map{ subTask -> subTask.name }
        return mutableListOf("---") + subTasksList
    }

    private fun getAvailableTasks(empInfo: EmployeeTimesheetInfoGet): List<EmployeeTaskData> {
        // Inactive tasks count only while punched in. A chosen project wins: only its tasks are
        // listed. Otherwise, with an area chosen, tasks with no project and either that area or no
        // area are listed. With neither chosen, only tasks with no project and no area remain. For
        // example, a task tied to area 7 shows only while area 7 is chosen and no project is.
        val availTasks = empInfo.availableTasks.filter {
            empInfo.isPucnhedIn || it.isActive
        }
        if (employeePunch.projectId != null) {
            return availTasks.filter {
                    t -> t.projectId == employeePunch.projectId
            }
        } else if (employeePunch.workLocationAreaId != null) {
            return availTasks.filter {
                    t -> t.projectId == null &&
                    (t.workLocationAreaId == employeePunch.workLocationAreaId
                    || t.workLocationAreaId == null)
            }
        } else {
            return availTasks.filter {
                    t -> t.projectId == null && t.workLocationAreaId == null
            }
        }
    }

    private fun getAvailableSubProjects(empInfo: EmployeeTimesheetInfoGet): List<SubProject> {
        // The sub projects come from the currently chosen project. No project, or an id not in
        // availableProjects, gives an empty list, so the spinner holds only "---".
        return empInfo.availableProjects.firstOrNull {
            it.id == employeePunch.projectId
        }?.subProjects ?: emptyList()
    }

    private fun getAvailableSubTasks(empInfo: EmployeeTimesheetInfoGet): List<SubTask> {
        // Searches the unfiltered availableTasks, so an inactive task's sub-tasks are still found
        // once its id is in the punch.
        return empInfo.availableTasks.firstOrNull {
            it.taskId == employeePunch.taskId
        }?.subTasks ?: emptyList()
    }

    private fun changeTaskList(empInfo: EmployeeTimesheetInfoGet) {
        // Both the task and sub-project adapters are replaced, which resets their selections.
        // Restoring the saved ids only happens during init mode.
        findViewById<Spinner>(R.id.in_out_task).adapter = ArrayAdapterHelper
            .prepareArrayAdapter(this, getTaskList(empInfo))
        findViewById<Spinner>(R.id.in_out_sub_project).adapter = ArrayAdapterHelper
            .prepareArrayAdapter(this, getSubProjectList(empInfo))
        if (isInitMode) {
            setTaskSelection(empInfo)
            setSubProjectSelection(empInfo)
        }
    }

    private fun changeSubTaskList(empInfo: EmployeeTimesheetInfoGet) {
        findViewById<Spinner>(R.id.in_out_sub_task).adapter = ArrayAdapterHelper
            .prepareArrayAdapter(this, getSubTaskList(empInfo))
        if (isInitMode) {
            setSubTaskSelection(empInfo)
        }
    }

    private fun changeLocationAreaList(empInfo: EmployeeTimesheetInfoGet) {
        // Without a location id the area adapter is left as it was. The selection restore below
        // still runs in init mode.
        if (employeePunch.workLocationId != null) {
            // Work area
            val locAreaSpinner = findViewById<Spinner>(R.id.in_out_work_area)
            // Set work location area values list, including "No location area" value ("---")
            val workLocationId = employeePunch.workLocationId
            val workLocation = empInfo.availableWorkLocations.firstOrNull {
                it.employerWorkLocationId == workLocationId
            }
            val workLocationAreasByLocation = empInfo.availableWorkLocationAreas.filter {
                // The chosen location id must exist in availableWorkLocations, because the
                // non-null assertion throws otherwise. Its workLocationId picks the areas listed.
                it.workLocationId == workLocation!!.workLocationId
            }
            val workLocationAreaList = workLocationAreasByLocation.map {
                it.name
            }
            // "No location area"
            val updatedLocAreasList = mutableListOf("---") + workLocationAreaList
            locAreaSpinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(this, updatedLocAreasList)
        }
        if (isInitMode) {
            setWorkLocationAreaSelection(empInfo)
        }
    }

    /**
     * The saved task is placed at its index in the filtered task list plus one for "---". A task
     * absent from that list leaves the spinner on "---".
     */
    private fun setTaskSelection(empInfo: EmployeeTimesheetInfoGet) {
        if (employeePunch.taskId != null) {
            val taskPosition = getAvailableTasks(empInfo).firstOrNull { it.taskId == employeePunch.taskId }
            if (taskPosition != null) {
                findViewById<Spinner>(R.id.in_out_task).setSelection(getAvailableTasks(empInfo).indexOf(taskPosition) + 1)
            }
        }
    }

    private fun setSubProjectSelection(empInfo: EmployeeTimesheetInfoGet) {
        if (employeePunch.subProjectId != null) {
            val subProject = getAvailableSubProjects(empInfo).firstOrNull {
                it.id == employeePunch.subProjectId
            }
            if (subProject != null) {
                findViewById<Spinner>(R.id.in_out_sub_project).setSelection(getAvailableSubProjects(empInfo).indexOf(subProject) + 1)
            }
        }
    }

    private fun setSubTaskSelection(empInfo: EmployeeTimesheetInfoGet) {
        if (employeePunch.subTaskId != null) {
            // The position is the index of the match plus one for "---". No match leaves "---"
            // selected.
            val subTask = getAvailableSubTasks(empInfo).findLast {
                it.id == employeePunch.subTaskId
            }
            if (subTask != null) {
                findViewById<Spinner>(R.id.in_out_sub_task).setSelection(getAvailableSubTasks(empInfo).indexOf(subTask) + 1)
            }
        }
    }

    private fun setWorkLocationAreaSelection(empInfo: EmployeeTimesheetInfoGet) {
        // The area is first looked up among all areas. Only then is its position taken within the
        // current location's list.
        if (employeePunch.workLocationAreaId != null) {
            val locAreaPosition = empInfo.availableWorkLocationAreas.firstOrNull {
                it.id == employeePunch.workLocationAreaId
            }
            if (locAreaPosition != null) {
                // Position is the area's index among areas of the current location (listed by its
                // workLocationId), plus one for "---". If the area is not among them, indexOf
                // gives -1 and the selection becomes 0, "---".
                val workLocation = empInfo.availableWorkLocations.firstOrNull { it.employerWorkLocationId == employeePunch.workLocationId }
                val workLocationAreasByLocation = empInfo.availableWorkLocationAreas.filter {
                    it.workLocationId == workLocation?.workLocationId
                }
                findViewById<Spinner>(R.id.in_out_work_area).setSelection(workLocationAreasByLocation.indexOf(locAreaPosition) + 1)
            }
        }
    }

    private fun prepareCustomFields(empInfo: EmployeeTimesheetInfoGet) {
        // Up to four entries are used, slot n taking entry n - 1. Entries beyond the fourth are
        // ignored. A saved value is applied only when the server sent one for that slot.
        if (empInfo.customFieldsData.isNotEmpty()) {
            val customDataHelper = CustomDataHelper(this)

            if (empInfo.customFieldsData.isNotEmpty()) {
                val custom1Field =
                    customDataHelper.createCustomField(empInfo.customFieldsData[0])
                findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout).
                    addView(custom1Field)
                findViewById<TextView>(R.id.in_out_custom_value_1_lbl).text =
                    empInfo.customFieldsData[0].name
                if (empInfo.selectedCustomValue1 != null) {
                    customDataHelper.setCustomValue(custom1Field,
                        empInfo.selectedCustomValue1,
                        empInfo.customFieldsData[0])
                }
            }

            if (empInfo.customFieldsData.size > 1) {
                val custom2Field =
                    customDataHelper.createCustomField(empInfo.customFieldsData[1])
                findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout).addView(custom2Field)
                findViewById<TextView>(R.id.in_out_custom_value_2_lbl).text =
                    empInfo.customFieldsData[1].name
                if (empInfo.selectedCustomValue2 != null) {
                    customDataHelper.setCustomValue(custom2Field,
                        empInfo.selectedCustomValue2,
                        empInfo.customFieldsData[1])
                }
            }

            if (empInfo.customFieldsData.size > 2) {
                val custom3Field =
                    customDataHelper.createCustomField(empInfo.customFieldsData[2])
                findViewById<RelativeLayout>(R.id.in_out_custom_value_3_layout).addView(custom3Field)
                findViewById<TextView>(R.id.in_out_custom_value_3_lbl).text =
                    empInfo.customFieldsData[2].name
                if (empInfo.selectedCustomValue3 != null) {
                    customDataHelper.setCustomValue(custom3Field,
                        empInfo.selectedCustomValue3,
                        empInfo.customFieldsData[2])
                }
            }

            if (empInfo.customFieldsData.size > 3) {
                val custom4Field =
                    customDataHelper.createCustomField(empInfo.customFieldsData[3])
                findViewById<RelativeLayout>(R.id.in_out_custom_value_4_layout).addView(custom4Field)
                findViewById<TextView>(R.id.in_out_custom_value_4_lbl).text =
                    empInfo.customFieldsData[3].name
                if (empInfo.selectedCustomValue4 != null) {
                    customDataHelper.setCustomValue(
                        custom4Field,
                        empInfo.selectedCustomValue4,
                        empInfo.customFieldsData[3]
                    )
                }
            }
        }
    }

    /**
     * Hidden controls are GONE, so their rows collapse. A value held in employeePunch for a hidden
     * combo is cleared only by inBtnClick.
     */
    private fun setControlsVisibility(empInfo: EmployeeTimesheetInfoGet) {
        // Controls visibility overall
        setControlVisible(findViewById<TextView>(R.id.in_out_offline_mode), false)
        setControlVisible(findViewById<TextView>(R.id.in_out_position_lbl), empInfo.isShowAssignment)
        setControlVisible(findViewById<Spinner>(R.id.in_out_position), empInfo.isShowAssignment)
        setControlVisible(findViewById<TextView>(R.id.in_out_location_lbl), empInfo.isShowWorkLocation)
        setControlVisible(findViewById<Spinner>(R.id.in_out_location), empInfo.isShowWorkLocation)
        setControlVisible(findViewById<TextView>(R.id.in_out_work_area_lbl), empInfo.isShowWorkArea)
        setControlVisible(findViewById<Spinner>(R.id.in_out_work_area), empInfo.isShowWorkArea)
        setControlVisible(findViewById<TextView>(R.id.in_out_project_lbl), empInfo.isShowProject)
        setControlVisible(findViewById<Spinner>(R.id.in_out_project), empInfo.isShowProject)
        setControlVisible(findViewById<TextView>(R.id.in_out_sub_project_lbl), empInfo.isShowSubProject)
        setControlVisible(findViewById<Spinner>(R.id.in_out_sub_project), empInfo.isShowSubProject)
        setControlVisible(findViewById<TextView>(R.id.in_out_task_lbl), empInfo.isShowTask)
        setControlVisible(findViewById<Spinner>(R.id.in_out_task), empInfo.isShowTask)
        setControlVisible(findViewById<TextView>(R.id.in_out_sub_task_lbl), empInfo.isShowSubTask)
        setControlVisible(findViewById<Spinner>(R.id.in_out_sub_task), empInfo.isShowSubTask)
        // Custom fields visibility depending on data from server: entry i fills slot i + 1
        setControlVisible(findViewById<TextView>(R.id.in_out_custom_value_1_lbl),
            empInfo.customFieldsData.size >= 1)
        setControlVisible(findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout),
            empInfo.customFieldsData.size >= 1)
        setControlVisible(findViewById<TextView>(R.id.in_out_custom_value_2_lbl),
            empInfo.customFieldsData.size >= 2)
        setControlVisible(findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout),
            empInfo.customFieldsData.size >= 2)
        setControlVisible(findViewById<TextView>(R.id.in_out_custom_value_3_lbl),
            empInfo.customFieldsData.size >= 3)
        setControlVisible(findViewById<RelativeLayout>(R.id.in_out_custom_value_3_layout),
            empInfo.customFieldsData.size >= 3)
        setControlVisible(findViewById<TextView>(R.id.in_out_custom_value_4_lbl),
            empInfo.customFieldsData.size >= 4)
        setControlVisible(findViewById<RelativeLayout>(R.id.in_out_custom_value_4_layout),
            empInfo.customFieldsData.size >= 4)
    }

    /**
     * Works out to enabled = not punched in, or transfers allowed. Punched out: enabled. Punched
     * in with transfers: enabled so a transfer can change choices. Punched in without transfers:
     * disabled. The sub-project and sub-task spinners are not set here.
     */
    private fun setControlsEnableState(empInfo: EmployeeTimesheetInfoGet) {
        // Enable state, which depends on Transfer allowed settings
        val isEnabled = !(empInfo.isPucnhedIn && (!empInfo.isPucnhedIn || !empInfo.isAllowTransferTime))

        // The same flag applies to each listed spinner and to every child of the four custom
        // slots.
        findViewById<Spinner>(R.id.in_out_paycode).isEnabled = isEnabled
        findViewById<Spinner>(R.id.in_out_position).isEnabled = isEnabled
        findViewById<Spinner>(R.id.in_out_location).isEnabled = isEnabled
        findViewById<Spinner>(R.id.in_out_work_area).isEnabled = isEnabled
        findViewById<Spinner>(R.id.in_out_project).isEnabled = isEnabled
        findViewById<Spinner>(R.id.in_out_task).isEnabled = isEnabled
        val custom1Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout)
        for (control in custom1Layout.children) {
            control.isEnabled = isEnabled
        }
        val custom2Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout)
        for (control in custom2Layout.children) {
            control.isEnabled = isEnabled
        }
        val custom3Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_3_layout)
        for (control in custom3Layout.children) {
            control.isEnabled = isEnabled
        }
        val custom4Layout = findViewById<RelativeLayout>(R.id.in_out_custom_value_4_layout)
        for (control in custom4Layout.children) {
            control.isEnabled = isEnabled
        }
    }

    /**
     * Runs after any updateUiData in onCreate, so the offline state overrides the online form,
     * including the locked banner.
     */
    private fun setOfflineModeControlsVisibility() {
        setControlVisible(findViewById<LinearLayout>(R.id.in_out_form_view), false)
        setControlVisible(findViewById<TextView>(R.id.in_out_offline_mode), true)
        setControlVisible(findViewById<TextView>(R.id.timesheet_locked_state), false)
    }

    private fun setControlVisible(control: View, isVisible: Boolean) {
        // GONE rather than INVISIBLE, so hidden controls take no space in the layout.
        control.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // Show error, save the punch locally and exit from the screen
    private fun saveToDbAndExit(error: String) {
        // Used for both server errors and offline punches. The error text becomes the Snackbar
        // message and is also stored with the record.
        val mainLayoutView = findViewById<RelativeLayout>(R.id.in_out_container)
        Snackbar.make(mainLayoutView, error, Snackbar.LENGTH_LONG).setAction("Server error", null).show()
        // The record takes the punch type and time already set in employeePunch, so callers must
        // set both first, as the punch handlers do.
        val offlineEmpData = EmployeeTime(null, employeeServerId, employeeName, employeePunch.punchType,
            employeePunch.punchTime, error)
        // Passing two arguments resolves to a different saveToDbAndExit, not this method, so this
        // is not recursion. It is started on Main in this activity's scope.
        launch(Dispatchers.Main) { saveToDbAndExit(error, offlineEmpData) }
    }
}
