/*
 * Runs a three-scan fingerprint enrolment for one employee, identified by the server id passed in
 * the intent, and stores the result in the local database. On devices where isOmnisDevice() is
 * true, onCreate pauses the card service and starts a scan; each result comes back through
 * readFinger, which fills one of three slots and calls fingerNextStep to advance the prompt and
 * start the next scan. After the third result, testAndSaveFinger compares the templates in pairs,
 * keeps the best matching pair, saves it and hands the employee to SyncService, or broadcasts a
 * mismatch error. On other devices, tapping the fingerprint image writes a fixed test value
 * instead. Coroutines run on Dispatchers.IO under a Job that onPause cancels and onResume
 * replaces.
 */
package com.obtavia.timeclock.managerfragment

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obtavia.timeclock.ConstantHelper
import com.obtavia.timeclock.R
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.hardware.SVP
import com.obtavia.timeclock.hardware.Sound
import com.obtavia.timeclock.server.SyncService
import com.belrevo.sdk.callback.Fingerprint
import com.belrevo.sdk.define.ErrorCode
import com.belrevo.sdk.model.FingerprintTemplate
import com.belrevo.sdk.util.SvpUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * Acts as its own CoroutineScope, so each bare launch call in this class uses the IO dispatcher
 * and the current job.
 */
class UpdateEmpFingerActivity : AppCompatActivity(), CoroutineScope {

    private lateinit var appDb : AppDatabase //persistence layer

    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var sound : Sound

    /**
     * Server id of the employee being enrolled; it stays 0 if the intent has no
     * EMPLOYEE_SERVER_ID_PARAM extra.
     */
    private var empSrvId = 0

    companion object {
        /**
         * Holds the most recently created instance, assigned in onCreate; sendErrorMessage uses it
         * as the broadcast context.
         */
        lateinit var mUpdateEmpFingerActivity: UpdateEmpFingerActivity
    }
    /**
     * Replaced in onResume because onPause cancels it, and a cancelled Job cannot start new
     * coroutines.
     */
    private var job = Job()

    /**
     * The getter reads job on every access, so coroutines launched after onResume attach to the
     * new Job rather than the cancelled one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    //fingerprint scan
    private var fingerScanStep = 1
    /**
     * Slots 1 to 3 each hold one scan: the template object used for matching and its hex string
     * used for storage.
     */
    private val fingerprintTemplate1 = FingerprintTemplate()
    private var fingerStr1 = ""
    private val fingerprintTemplate2 = FingerprintTemplate()
    private var fingerStr2 = ""
    private val fingerprintTemplate3 = FingerprintTemplate()
    private var fingerStr3 = ""


    /**
     * Per-scan quality reported by the scanner; testAndSaveFinger averages these in pairs to rank
     * matching pairs.
     */
    private var qualityScan1: Int = 0
    private var qualityScan2: Int = 0
    private var qualityScan3: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_update_emp_finger)
        empSrvId = intent.getIntExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, 0)
        sharedPreferencesHelper = SharedPreferencesHelper(this)
        appDb = AppDatabase.getDatabase(this)!!
        sound = Sound(this)
        initAllViews()
        // Set before the scan starts, so the static reference already exists when scan results
        // come back.
        mUpdateEmpFingerActivity = this

        //fingerprint scanner
        if (SharedPreferencesHelper.isOmnisDevice()) {
            // Pauses the card service while the fingerprint scanner is in use; onPause and
            // onDestroy resume it.
            SVP.manager.pauseCardService()
            startFingerScan()
        }



    }

    /**
     * find all views and set onClick listener or populate them
     */
    private fun initAllViews() {

        // Both the cancel text and the surrounding space close the popup with no transition
        // animation.
        findViewById<TextView>(R.id.manager_finger_popup_cancel).setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }

        findViewById<View>(R.id.manager_finger_popup_space).setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }

            //writes test fingerprint data on devices without the fingerprint scanner
        findViewById<ImageView>(R.id.manager_finger_popup_img).setOnClickListener{
            // On Omnis devices a tap on the image does nothing; enrolment there goes only through
            // the scanner.
            if (!SharedPreferencesHelper.isOmnisDevice()) {
                // Not cancelled by the finish() below, whose onPause cancels the activity's job.
                launch(Dispatchers.IO + NonCancellable) {
                    var fingerData = "test-finger-test,test-finger-test2"
                    val data = fingerData.toByteArray(Charsets.UTF_8)
                    val base64 = Base64.encodeToString(data, Base64.DEFAULT)
                    appDb.employeeDao().updateFingerprintByServerId(empSrvId, base64)
                    syncData(empSrvId)
                }
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    /******************************************    2.Activity life circle    ******************************************/
    override fun onResume() {
        super.onResume()
        if (SharedPreferencesHelper.isOmnisDevice()) {
            SVP.manager.pauseCardService()
        }

        // Also reached right after onCreate, so the scan started in onCreate is not affected by
        // this swap.
        job = Job()
    }

    override fun onPause() {
        super.onPause()
        // Cancels unfinished coroutines, including the database write and sync in
        // testAndSaveFinger when they have not finished yet.
        job.cancel()

        if (SharedPreferencesHelper.isOmnisDevice()) {
            SVP.manager.cancelScanFingerprint()
            SVP.manager.resumeCardService()
        }

        // Leaving the screen for any reason ends the enrolment, so a scan sequence is never
        // resumed part way through.
        finish()
    }

    override fun onDestroy() {
        // Repeats the scan cancel and card service resume from onPause for the destroy path.
        if (SharedPreferencesHelper.isOmnisDevice()) {
            SVP.manager.cancelScanFingerprint()
            SVP.manager.resumeCardService()
        }

        super.onDestroy()
    }

    /******************************************    3.Before scanning    ******************************************/
    //calling scanner
    private fun startFingerScan() {
        // Starts one asynchronous scan; its result comes back through readFinger.
        SVP.manager.scanFingerprint()
    }

    /******************************************    4.Fingerprint scan callback    ******************************************/
    /**
     * Read fingerprint scan callback
     */
    fun readFinger(data: Fingerprint) {

        // The hex form is computed before the result code is checked, but it is only stored when
        // the result is SUCCESS.
        var tempFingerStr = SvpUtil.getHexStringFromBytes(data.template, data.template.size)

        // Every outcome calls fingerNextStep, so a timeout or another error still moves to the
        // next step, and that slot keeps its initial empty string and quality 0.
        when (data.result) {
            ErrorCode.SUCCESS -> {
                //update ui
                sound.soundPlay(Sound.SOUND_SCAN_FINGER)

                //update variable
                when (fingerScanStep) {
                    // fingerScanStep selects the slot; steps 1 and 2 also start the next scan
                    // through fingerNextStep.
                    1 -> {
                        fingerStr1 = tempFingerStr
                        fingerprintTemplate1.setData(data.template, 0)
                        qualityScan1 = data.quality
                        fingerNextStep()
                    }
                    2 -> {
                        fingerStr2 = tempFingerStr
                        fingerprintTemplate2.setData(data.template, 0)
                        qualityScan2 = data.quality
                        fingerNextStep()
                    }
                    3 -> {
                        fingerStr3 = tempFingerStr
                        fingerprintTemplate3.setData(data.template, 0)
                        qualityScan3 = data.quality
                        fingerNextStep()
                    }
                    else -> {

                    }
                }
            }
            // The raw error name is shown as the prompt text.
            ErrorCode.ERR_FINGERPRINT_SCAN_TIMEOUT -> {
                reportToUi("ERR_FINGERPRINT_SCAN_TIMEOUT")
                fingerNextStep()
            }
            else -> {
                reportToUi("NO data. Try again.")
                fingerNextStep()
            }
        }
    }

    /**
     * be called after the fingerprint is successfully scanned
     */
    private fun fingerNextStep() {
        // Runs on the UI thread because readFinger may arrive on another thread and this touches
        // views.
        runOnUiThread {
            when (fingerScanStep) {
                1 -> {
                    findViewById<TextView>(R.id.manager_finger_popup_report).text = getString(R.string.scan_your_finger1)
                    findViewById<ImageView>(R.id.manager_finger_popup_dot1).setImageResource(R.drawable.ic_small_round_blue)
                    // The step moves 1 to 2 to 3 here; at step 3 it is not incremented further,
                    // and the sequence moves on to comparison.
                    fingerScanStep++
                    startFingerScan()
                }
                2 -> {
                    findViewById<TextView>(R.id.manager_finger_popup_report).text = getString(R.string.scan_your_finger2)
                    findViewById<ImageView>(R.id.manager_finger_popup_dot2).setImageResource(R.drawable.ic_small_round_blue)
                    fingerScanStep++
                    startFingerScan()
                }
                // The third scan ends the sequence: all three dots are blue, and the image shows
                // the blue fingerprint.
                3 -> {
                    findViewById<ImageView>(R.id.manager_finger_popup_dot3).setImageResource(R.drawable.ic_small_round_blue)
                    //update fingerprint
                    findViewById<ImageView>(R.id.manager_finger_popup_img).setImageResource(R.drawable.fingerprint_blue)

                    testAndSaveFinger()
                }
                else -> {

                }
            }
        }
    }

    /**
     * reportToUi to UI
     */
    private fun reportToUi(displayString: String) {
        // Posts to the UI thread, so it can be called from IO coroutines such as the one in
        // testAndSaveFinger.
        runOnUiThread { findViewById<TextView>(R.id.manager_finger_popup_report).text = displayString }
    }


    private fun testAndSaveFinger() {
        if (SharedPreferencesHelper.isOmnisDevice()) {
            // Each pair gives an ErrorCode; only SUCCESS counts as a match below.
            var isSame12 =  SVP.manager.isSameFingerprint(fingerprintTemplate1, fingerprintTemplate2)
            var isSame13 =  SVP.manager.isSameFingerprint(fingerprintTemplate1, fingerprintTemplate3)
            var isSame23 =  SVP.manager.isSameFingerprint(fingerprintTemplate2, fingerprintTemplate3)

            //List(key, isSame, average quality)
            var resultList = listOf(
                Triple(1, isSame12, (qualityScan1 + qualityScan2) / 2.0),
                Triple(2, isSame13, (qualityScan1 + qualityScan3) / 2.0),
                Triple(3, isSame23, (qualityScan2 + qualityScan3) / 2.0)
            )



            //choose best same fingerprint
            val bestSame = resultList.filter { fingerprintResult -> fingerprintResult.second == ErrorCode.SUCCESS }.sortedByDescending { (_, _, quality) -> quality }.firstOrNull()
            // Example: qualities 60, 80 and 70 give averages 70, 65 and 75; if pairs 1-2 and 2-3
            // match, pair 3 (75) wins, and goodFingers becomes fingerStr2 + "," + fingerStr3. On a
            // tie, sortedByDescending keeps the earlier key first.
            var goodFingers = ""
            // Database and sync work runs here on IO; an empty goodFingers means either no pair
            // matched or an unknown key.
            launch(Dispatchers.IO) {

                if (null == bestSame) { //no same fingerprint

                } else {               //find best same fingerprint
                    goodFingers = when (bestSame.first) {
                        1 -> fingerStr1 + "," + fingerStr2
                        2 -> fingerStr1 + "," + fingerStr3
                        3 -> fingerStr2 + "," + fingerStr3
                        else -> ""
                    }
                }

                // A mismatch is shown on screen and also broadcast as FINGERPRINT_IS_NOT_MATCH so
                // listeners can react.
                if (goodFingers == "") {    //is not match
                    reportToUi(getString(R.string.fingerprint_is_not_match))
                    sendErrorMessage(ConstantHelper.FINGERPRINT_IS_NOT_MATCH)
                } else {
                    reportToUi(getString(R.string.scan_your_finger3))

                    //save data to db
                    val data = goodFingers.toByteArray(Charsets.UTF_8)
                    // The stored value is the Base64 of the UTF-8 bytes of two comma-joined hex
                    // templates, the same shape as the test data written on non-Omnis devices.
                    val base64 = Base64.encodeToString(data, Base64.DEFAULT)
                    appDb.employeeDao().updateFingerprintByServerId(empSrvId, base64)
                    syncData(empSrvId)
                }
            }
        }
        // Closes the popup after one second in every case, including non-Omnis devices and
        // mismatches, so the last prompt stays visible briefly.
        launch(Dispatchers.IO) {
            Thread.sleep(1000)
            finish()
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Reads the updated employee back from the database and posts it. It blocks the calling
     * thread, and both callers run it inside IO coroutines.
     */
    fun syncData(empSrvId: Int) {
        val emp = appDb.employeeDao().loadByServerId(empSrvId)
        val syncService = SyncService(this)
        syncService.doPostSyncEmployee(emp)
    }

    /**
     * broadcasts the fingerprint scan error code locally
     */
    private fun sendErrorMessage(errorCode: String) {
        // The action and the extra key are the same constant, so receivers read the code using the
        // action name.
        val intent = Intent(ConstantHelper.FINGERPRINT_SCAN_ERROR)
        intent.putExtra(ConstantHelper.FINGERPRINT_SCAN_ERROR, errorCode)

        // Uses the static instance as context; LocalBroadcastManager delivers only to receivers
        // registered in this app process.
        LocalBroadcastManager.getInstance(mUpdateEmpFingerActivity).sendBroadcast(intent)
    }
}
