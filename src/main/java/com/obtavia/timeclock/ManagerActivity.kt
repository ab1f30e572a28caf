/*
 * Hosts the manager screen: a full-screen, keep-awake activity whose bottom navigation swaps one
 * of three fragments into a single container, plus three overlay popups whose buttons forward
 * actions to whichever fragment currently sits there. Each forwarding method hides its popup
 * first. It then looks up the fragment by container id and acts only when that fragment has the
 * expected type, so a button pressed while another tab is shown does nothing. Local broadcasts
 * carry sync results and card or fingerprint scan errors, which become snackbars, a failure sound
 * and a reload of the cached-time list. Card and fingerprint enrollment run as separate activities
 * started for result, and any returned result refreshes the employee fragment if it is shown.
 */
package com.obtavia.timeclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.hardware.Sound
import com.obtavia.timeclock.managerfragment.ManagerCachedTimeFragment
import com.obtavia.timeclock.managerfragment.ManagerEmpFragment
import com.obtavia.timeclock.managerfragment.ManagerSettingFragment
import com.obtavia.timeclock.managerfragment.UpdateEmpCardActivity
import com.obtavia.timeclock.managerfragment.UpdateEmpFingerActivity
import com.obtavia.timeclock.server.SyncService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ManagerActivity : AppCompatActivity(), CoroutineScope {
    /**
     * Recreated in onResume and cancelled in onPause, because a cancelled Job cannot start new
     * children; the getter below reads this field on every access, so coroutines launched after a
     * resume attach to the fresh job and run on the IO dispatcher.
     */
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var sound: Sound

    /**
     * Request codes for the two enrollment activities; onActivityResult does not check them, so
     * both lead to the same refresh.
     */
    private val PICK_CARD_SCAN = 1001
    private val PICK_FINGER_SCAN = 1002


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.sound = Sound(this)

        // requestWindowFeature must run before setContentView, otherwise the platform throws
        // because content has already been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_manager)

        // Helpers
        sharedPreferencesHelper = SharedPreferencesHelper(this)

        // Add navigation bar action listener
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // The listener is a property initializer, so it is already built when the object is
        // constructed, even though it is declared further down than onCreate.
        navView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        createMenus()

        // Main logic
        openStartTab()

        reactLocalBroadcast()
    }

    /**
     * Wires every popup button once; each popup has a space view that only hides it, and the
     * settings popup's out entry finishes this activity.
     */
    private fun createMenus() {
        // Employees menu
        findViewById<View>(R.id.manager_emp_popup_space).setOnClickListener {
            closeEmpPopup()
        }
        findViewById<TextView>(R.id.manager_emp_popup_save).setOnClickListener {
            saveCurrentEmployee()
        }

        // Time popup menu
        findViewById<View>(R.id.manager_time_popup_space).setOnClickListener {
            closeTimePopup()
        }
        findViewById<TextView>(R.id.manager_time_popup_sync_all).setOnClickListener {
            syncCachedTime()
        }
        findViewById<TextView>(R.id.manager_time_popup_del_all).setOnClickListener {
            delAllCachedTime()
        }

        // Settings popup menu
        findViewById<View>(R.id.manager_set_popup_space).setOnClickListener {
            closeSetPopup()
        }
        findViewById<TextView>(R.id.manager_set_popup_new_apk).setOnClickListener {
            checkNewApk()
        }
        findViewById<TextView>(R.id.manager_set_popup_sys).setOnClickListener {
            gotoSystem()
        }
        findViewById<TextView>(R.id.manager_set_popup_resync).setOnClickListener {
            resyncData()
        }
        findViewById<TextView>(R.id.manager_set_popup_out).setOnClickListener {
            this.finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // A fresh job is needed because the previous one was cancelled in onPause.
        job = Job()
    }

    override fun onPause() {
        super.onPause()
        job.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These three receivers are registered in reactLocalBroadcast from onCreate; unregistering
        // here stops the process-wide LocalBroadcastManager from holding this activity after it is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reactSyncPostDone)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardErrorPopup)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerprintErrorPopup)
    }


    /**
     * Starts fingerprint enrollment for the employee with this server id; when it returns,
     * onActivityResult repopulates the employee fragment. overridePendingTransition(0, 0) turns
     * off the switch animation.
     */
    fun openFingerPopup(serverId: Int) {
        val intent = Intent(applicationContext, UpdateEmpFingerActivity::class.java)
        intent.putExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, serverId)
        startActivityForResult(intent, PICK_FINGER_SCAN)
        overridePendingTransition(0, 0);
    }

    fun openCardPopup(serverId: Int) {
        val intent = Intent(applicationContext, UpdateEmpCardActivity::class.java)
        intent.putExtra(ConstantHelper.EMPLOYEE_SERVER_ID_PARAM, serverId)
        startActivityForResult(intent, PICK_CARD_SCAN)
        overridePendingTransition(0, 0);
    }


    /**
     * The app counts as configured only when all four stored values are non-null. For example, if
     * tenantCode is null, the settings tab is selected and an empty-argument settings fragment is
     * shown instead of the employee list.
     */
    private fun openStartTab() {
        val isConfigured =
            sharedPreferencesHelper.apiServerUrl != null && sharedPreferencesHelper.tenantCode != null && sharedPreferencesHelper.timeClockCode != null && sharedPreferencesHelper.authenticationToken != null

        // Set tab
        if (isConfigured) {
            val navView: BottomNavigationView = findViewById(R.id.nav_view)
            navView.selectedItemId = R.id.navigation_employees

            replaceFragment(ManagerEmpFragment())
        } else {
            val navView: BottomNavigationView = findViewById(R.id.nav_view)
            navView.selectedItemId = R.id.navigation_settings

            replaceFragment(ManagerSettingFragment(""))
        }
    }

    /**
     * Returning true marks the tapped item as selected; false, for any unknown id, leaves the
     * current selection in place.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_employees -> {
                    replaceFragment(ManagerEmpFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_cached_time -> {
                    replaceFragment(ManagerCachedTimeFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_settings -> {
                    replaceFragment(ManagerSettingFragment(""))
                    return@OnNavigationItemSelectedListener true
                }
                else -> return@OnNavigationItemSelectedListener false
            }
        }

    /**
     * replace removes whatever fragment sits in manager_fragment_base and adds the new one. commit
     * only schedules the transaction, so a findFragmentById call made right after can still return
     * the old fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.manager_fragment_base, fragment)
        transaction.commit()
    }

    /**
     * Popup visibility is the only state these open and close methods change; GONE also takes the
     * overlay out of layout.
     */
    fun openEmpPopup() {
        val menu: LinearLayout = findViewById(R.id.manager_emp_popup)
        menu.visibility = View.VISIBLE
    }

    private fun closeEmpPopup() {
        val menu: LinearLayout = findViewById(R.id.manager_emp_popup)
        menu.visibility = View.GONE
    }

    /**
     * The popup closes before the type check, so it hides even when the employee fragment is not
     * the one displayed.
     */
    private fun saveCurrentEmployee() {
        closeEmpPopup()

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerEmpFragment) {
            managerBaseFragment.saveEmployee()
        }
    }

    fun openTimePopup() {
        val menu: LinearLayout = findViewById(R.id.manager_time_popup)
        menu.visibility = View.VISIBLE
    }

    private fun closeTimePopup() {
        val menu: LinearLayout = findViewById(R.id.manager_time_popup)
        menu.visibility = View.GONE
    }

    private fun syncCachedTime() {
        closeTimePopup()

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerCachedTimeFragment) {
            managerBaseFragment.syncAll()
        }
    }

    /**
     * Deletion happens only after the user taps YES; the dialog's lambda keeps the fragment
     * instance found at the moment the menu item was tapped.
     */
    private fun delAllCachedTime() {
        closeTimePopup()

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerCachedTimeFragment) {
            // 1. Instantiate an AlertDialog.Builder with its constructor
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)

            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setMessage("Are you sure?")
                .setTitle("Delete all")

            // Add the buttons
            builder.setPositiveButton("YES",
                DialogInterface.OnClickListener { dialog, id ->
                    // User confirmed deletion
                    managerBaseFragment.delAllItems()
                })
            // Cancelling, like dismissing the dialog any other way, leaves the cached items
            // untouched.
            builder.setNegativeButton("NO",
                DialogInterface.OnClickListener { dialog, id ->
                    // User cancelled the dialog
                    dialog.cancel()
                })

            // 3. Get the AlertDialog from create()
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    fun openSetPopup() {
        val menu: LinearLayout = findViewById(R.id.manager_set_popup)
        menu.visibility = View.VISIBLE
    }

    private fun closeSetPopup() {
        val menu: LinearLayout = findViewById(R.id.manager_set_popup)
        menu.visibility = View.GONE
    }

    private fun checkNewApk() {
        closeSetPopup()

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerSettingFragment) {
            managerBaseFragment.checkNewApk()
        }
    }

    private fun gotoSystem() {
        closeSetPopup()

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerSettingFragment) {
            managerBaseFragment.gotoSystem()
        }
    }

    /**
     * Unlike the other popup actions, this one does not depend on the current tab; it builds a new
     * SyncService on each tap.
     */
    private fun resyncData() {
        closeSetPopup()

        val syncService = SyncService(this)
        syncService.doSync(true, true)
    }


    /**
     * requestCode and resultCode are ignored, so a cancelled card or fingerprint scan also
     * triggers populateUserData when the employee fragment is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val managerBaseFragment = supportFragmentManager.findFragmentById(R.id.manager_fragment_base)
        if (managerBaseFragment != null && managerBaseFragment is ManagerEmpFragment) {
            managerBaseFragment.populateUserData()
        }
    }


    // Listener for the result of posting data to the server
    private val reactSyncPostDone = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing error extra, or a null intent, counts as success; any present string is
            // shown as the snackbar text as it is.
            val errorCode = intent?.getStringExtra(ConstantHelper.SYNC_POST_DONE_ERROR)
            if (errorCode == null) {
                this@ManagerActivity.reloadCachedData(context, intent)

                Snackbar.make(
                    findViewById<LinearLayout>(R.id.manager_container),
                    getString(R.string.successfully_saved),
                    Snackbar.LENGTH_LONG
                ).setAction("Save to server", null).show()
            } else {
                Snackbar.make(
                    findViewById<LinearLayout>(R.id.manager_container),
                    errorCode,
                    Snackbar.LENGTH_LONG
                ).setAction(getString(R.string.error), null).show()
            }
        }
    }

    private val cardErrorPopup = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var errorMessage: String = ""

            // The same constant is both the broadcast action and the extra key. The !! throws if
            // the intent or the extra is null, and a value matching none of the four cases leaves
            // errorMessage empty.
            when (intent?.getStringExtra(ConstantHelper.CARD_SCAN_ERROR)!!) {
                ConstantHelper.CARD_ALREADY_REGISTERED_ERROR -> {
                    errorMessage = getString(R.string.card_already_exist)
                }
                ConstantHelper.CARD_SCAN_TIMEOUT -> {
                    errorMessage = getString(R.string.card_scan_timeout)
                }
                ConstantHelper.CARD_CANNOT_BE_SCANNED -> {
                    errorMessage = getString(R.string.card_cannot_be_scanned)
                }
                ConstantHelper.CARD_SCAN_UNEXPECTED_ERROR -> {
                    errorMessage = getString(R.string.card_scan_unexpected_error)
                }
            }

            // An empty message means the code was not recognised, so neither the failure sound nor
            // a snackbar is produced.
            if (errorMessage.length > 0) {
                sound.soundPlay(Sound.SOUND_AUTH_FAIL)

                Snackbar.make(
                    findViewById<LinearLayout>(R.id.manager_container),
                    errorMessage,
                    Snackbar.LENGTH_LONG
                ).setAction("UpdateEmpCardActivity", null).show()
            }
        }
    }

    private val fingerprintErrorPopup = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var errorMessage: String = ""

            // Only two fingerprint codes map to messages; any other value skips the sound and the
            // snackbar below, and the !! throws on a null intent or extra.
            when (intent?.getStringExtra(ConstantHelper.FINGERPRINT_SCAN_ERROR)!!) {
                ConstantHelper.FINGERPRINT_ALREADY_EXIST -> {
                    errorMessage = getString(R.string.fingerprint_already_exist)
                }
                ConstantHelper.FINGERPRINT_IS_NOT_MATCH -> {
                    errorMessage = getString(R.string.fingerprint_is_not_match)
                }
            }

            if (errorMessage.length > 0) {
                sound.soundPlay(Sound.SOUND_AUTH_FAIL)

                Snackbar.make(
                    findViewById<LinearLayout>(R.id.manager_container),
                    errorMessage,
                    Snackbar.LENGTH_LONG
                ).setAction("UpdateEmpFingerprintActivity", null).show()
            }
        }
    }

    /**
     * Reload cached time data after a time sync is done
     */
    private fun reloadCachedData(context: Context?, intent: Intent?) {
        // Both conditions must hold for a reload. For example, a sync-done broadcast whose
        // SYNC_DONE_PARAM is anything other than "time" does nothing, and so does one arriving
        // with a null context.
        if (context != null) {
            val syncDoneParam = intent?.getStringExtra(ConstantHelper.SYNC_DONE_PARAM)
            if (syncDoneParam == "time") {
                val fragments = supportFragmentManager.fragments
                // Unlike the popup actions, this takes the first fragment in the manager's list
                // rather than looking it up by container id, and reloads only when that fragment
                // is the cached-time one.
                val managerBaseFragment = fragments.firstOrNull()
                if (managerBaseFragment != null && managerBaseFragment is ManagerCachedTimeFragment) {
                    managerBaseFragment.reloadData()
                }
            }
        }
    }


    /**
     * Receivers go through LocalBroadcastManager, so only broadcasts sent inside this app's
     * process reach them. They are registered once, from onCreate, and unregistered in onDestroy.
     */
    private fun reactLocalBroadcast() {
        // Get update event to receive sync post result
        LocalBroadcastManager.getInstance(this).registerReceiver(
            reactSyncPostDone, IntentFilter(ConstantHelper.SYNC_POST_DONE)
        )

        // Get update event to receive error from card register
        LocalBroadcastManager.getInstance(this).registerReceiver(
            cardErrorPopup, IntentFilter(ConstantHelper.CARD_SCAN_ERROR)
        )

        // Get update event to receive error from fingerprint register
        LocalBroadcastManager.getInstance(this).registerReceiver(
            fingerprintErrorPopup, IntentFilter(ConstantHelper.FINGERPRINT_SCAN_ERROR)
        )
    }
}
