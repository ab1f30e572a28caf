/*
 * Runs a full-screen popup that assigns an access card to the employee whose server id arrives in
 * the intent. On an Omnis device it pauses the SVP fingerprint service and starts a card scan when
 * it is created. cardScanComplete then takes the result, stores a card that no other employee
 * holds, posts the employee through SyncService, and reports failures by local broadcast. On other
 * devices, tapping the image stores a fixed test value. Database and sync work runs in IO
 * coroutines tied to job, and pausing the screen finishes it.
 */
package com.obtavia.timeclock.managerfragment

import android.content.Intent
import android.os.Bundle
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
import com.belrevo.sdk.define.ErrorCode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class UpdateEmpCardActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Cancelled in onPause and replaced in onResume, so coroutines launched after a resume run
     * under a live job.
     */
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private lateinit var appDb: AppDatabase
    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var sound: Sound

    /**
     * Stays 0 when the intent carries no server id.
     */
    private var empSrvId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_update_emp_card)

        empSrvId = intent.getIntExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, 0);

        sharedPreferencesHelper = SharedPreferencesHelper(this)

        appDb = AppDatabase.getDatabase(this)!!
        sound = Sound(this)

        initAllViews()

        // sendErrorMessage uses this companion reference, which holds the most recently created
        // instance, as its broadcast context.
        mUpdateEmpCardActivity = this

        if (SharedPreferencesHelper.isOmnisDevice()) {
            startCardScan()
        }
    }

    private fun initAllViews() {
        findViewById<TextView>(R.id.manager_card_popup_cancel).setOnClickListener {
            finish()

            overridePendingTransition(0, 0);
        }

        findViewById<View>(R.id.manager_card_popup_space).setOnClickListener {
            finish()

            overridePendingTransition(0, 0);
        }

        findViewById<ImageView>(R.id.manager_card_popup_img).setOnClickListener {
            // Without the Omnis card reader, a test card value is assigned instead
            if (!SharedPreferencesHelper.isOmnisDevice()) {
                launch(Dispatchers.IO) {
                    appDb.employeeDao().updateCardByServerId(empSrvId, "test-card-test")

                    syncData(empSrvId)
                }

                // finish() leads to onPause, which cancels job and with it the coroutine above if
                // that coroutine is still running; the half-second pause comes before this.
                Thread.sleep(500)

                finish()

                overridePendingTransition(0, 0);
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Keeps the fingerprint service paused while this popup is in front; onPause and onDestroy
        // resume it.
        if (SharedPreferencesHelper.isOmnisDevice()) SVP.manager.pauseFingerprintService()

        job = Job()
    }

    override fun onPause() {
        super.onPause()

        if (SharedPreferencesHelper.isOmnisDevice()) {
            SVP.manager.resumeFingerprintService()

            SVP.manager.cancelScanCard()
        }

        // Cancels the running coroutines, except the NonCancellable one in cardScanComplete.
        job.cancel()

        // Any pause, such as leaving the app, closes the popup instead of keeping it for later.
        finish()
    }

    override fun onDestroy() {
        if (SharedPreferencesHelper.isOmnisDevice()) {
            SVP.manager.resumeFingerprintService()
            SVP.manager.cancelScanCard()
        }

        super.onDestroy()
    }

    private fun startCardScan() {
        // Plays the card sound as a prompt and pauses fingerprints before the scan starts. This
        // runs from onCreate, before onResume pauses the fingerprint service again.
        sound.soundPlay(Sound.SOUND_SCAN_CARD)

        SVP.manager.pauseFingerprintService()
        SVP.manager.scanCard()
    }

    internal fun syncData(empSrvId: Int) {
        // Runs on the caller's thread; both callers invoke it inside IO coroutines.
        val emp = appDb.employeeDao().loadByServerId(empSrvId)

        SyncService(this).doPostSyncEmployee(emp)
    }

    fun cardScanComplete(cardValue: String, scanResult: Int) {
        var intentName = ""

        // A success with an empty value sends nothing and just closes. A cancelled scan maps to an
        // empty name, so it also closes without a message. For example, ERR_CARD_SCAN_TIMEOUT sets
        // CARD_SCAN_TIMEOUT, broadcasts it, and then closes.
        if (scanResult == ErrorCode.SUCCESS) {
            if (cardValue.isNotEmpty()) {
                // Not cancelled by the finish() below, whose onPause cancels the activity's job.
                launch(Dispatchers.IO + NonCancellable) {
                    // Any match from checkSavedCard blocks the update, and the card is reported as
                    // already registered.
                    val checkEmp = appDb.employeeDao().checkSavedCard(cardValue).firstOrNull()

                    if (checkEmp == null) {
                        appDb.employeeDao().updateCardByServerId(empSrvId, cardValue)

                        syncData(empSrvId)

                        sound.soundPlay(Sound.SOUND_SCAN_CARD)
                    } else {
                        sendErrorMessage(ConstantHelper.CARD_ALREADY_REGISTERED_ERROR)
                    }
                }
            }
        } else if (scanResult == ErrorCode.ERR_CARD_SCAN_TIMEOUT) intentName = ConstantHelper.CARD_SCAN_TIMEOUT
        else if (scanResult == ErrorCode.ERR_CANNOT_SCAN_CARD) intentName = ConstantHelper.CARD_CANNOT_BE_SCANNED
        else if (scanResult == ErrorCode.ERR_CARD_SCAN_CANCELLED) intentName = ""
        else intentName = ConstantHelper.CARD_SCAN_UNEXPECTED_ERROR

        if (intentName.isNotEmpty()) {
            sendErrorMessage(intentName)
        }

        // Runs for every result, usually before the launched work has finished.
        finish()
    }

    private fun sendErrorMessage(intentName: String) {
        sound.soundPlay(Sound.SOUND_AUTH_FAIL)

        // The reason travels as an extra under the same key as the action. A cancelled scan or an
        // empty card value never reaches this point.
        val intent = Intent(ConstantHelper.CARD_SCAN_ERROR)
        intent.putExtra(ConstantHelper.CARD_SCAN_ERROR, intentName)

        LocalBroadcastManager.getInstance(mUpdateEmpCardActivity).sendBroadcast(intent)
    }

    companion object {
        /**
         * Assigned in onCreate; reading it before any instance has been created throws.
         */
        lateinit var mUpdateEmpCardActivity: UpdateEmpCardActivity
    }
}
