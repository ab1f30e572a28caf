/*
 * Shows a full-screen, always-on first-setup screen that hosts ManagerSettingFragment and waits
 * for sync results. A local broadcast receiver is registered for SYNC_DONE in onCreate and removed
 * in onDestroy. A successful result closes the activity, and an error shows the message in a
 * Snackbar. Whenever the activity stops, a coroutine counts the set PINs in the database and opens
 * ManagerActivity if there are none. Coroutines run in this activity's own scope.
 */
package com.obtavia.timeclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.managerfragment.ManagerSettingFragment
import com.google.android.material.snackbar.Snackbar

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstSetupActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Parent job for every coroutine launched from this activity's scope.
     */
    private var job: Job = Job()

    /**
     * Launches that name no dispatcher run on the IO pool, off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * A null intent, or one without the error extra, counts as a successful sync.
     */
    private val reactSyncDone = object : BroadcastReceiver() {

        override
        fun onReceive(context: Context, intent: Intent?) {
            var message: String? = null
            if (intent != null) {
                message = intent.getStringExtra(ConstantHelper.SYNC_DONE_ERROR)
            }
            if (message == null) {
                // Closing the setup screen here also triggers onStop, which runs the PIN check.
                finish()
            } else {
                Snackbar.make(findViewById<ConstraintLayout>(R.id.first_setup_container), message, Snackbar.LENGTH_LONG)
                        .setAction("Sync", null).show()
            }

        }

    }
    private lateinit var appDb: AppDatabase

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* delete top bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_first_setup)

        // The receiver stays registered until onDestroy, so it still hears results while the
        // activity is stopped.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        reactSyncDone,
                        IntentFilter(ConstantHelper.SYNC_DONE)
                )
        replaceFragment(ManagerSettingFragment(getString(R.string.first_setup)))
        // The database is assigned after the fragment is placed, so onStop can use it; the !!
        // throws if getDatabase returns null.
        appDb = AppDatabase.getDatabase(this)!!
    }

    override fun onStop() {
        // Starts on Main, then the whole block moves to IO, so the DAO count never runs on the UI
        // thread.
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val numPins: Int = withContext(Dispatchers.IO) {
                    appDb.employeeDao().numberOfPinsSet()
                }
                // A count of 0 means no PIN is set, so the manager screen is opened; any other
                // count leaves navigation unchanged.
                if (numPins == 0) {
                    val intent = Intent(applicationContext, ManagerActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reactSyncDone)
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Swaps out whatever fragment is in the container; the transaction is not added to the
        // back stack, and commit applies it asynchronously.
        fragmentTransaction.replace(R.id.firstSetupFragmentBase, fragment)
        fragmentTransaction.commit()
    }

}
