package com.obtavia.timeclock

import android.view.View
import android.widget.EditText
import com.obtavia.timeclock.data.AppDatabase
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timeclockserver.TimeClockServer
import java.io.File

/**
 * Base of the app's tests: a fresh database, broadcast manager and file provider paths (static,
 * and Robolectric keeps statics from test to test, where Android would start a new process) and
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: TimeClockServer
    protected var port = 0

    @Before
    fun startServer() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance")
                .apply { isAccessible = true }.set(null, null)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .get(null) as MutableMap<*, *>).clear()
        server = TimeClockServer(File("stubs/server/data.json"))
        port = server.start(0)
    }

    @After
    fun stopServer() {
        // A sync that a post starts a second later, and its messages, end within this test
        AppHost.last?.runFor(2000)
        AppHost.last = null
        server.stop()
    }

    /** Types the server settings into the setup screen and taps Sync, as a user does. */
    protected fun typeAndSync(setup: FirstSetupActivity, token: String = "token-123", url: String = "https://localhost:$port/") {
        setup.findViewById<EditText>(R.id.manager_setting_server_url).setText(url)
        setup.findViewById<EditText>(R.id.manager_setting_tenant_code).setText("ACME")
        setup.findViewById<EditText>(R.id.manager_setting_time_clock_code).setText("FRONT-DOOR")
        setup.findViewById<EditText>(R.id.manager_setting_authentication_token).setText(token)
        setup.findViewById<View>(R.id.manager_setting_sync).performClick()
    }

    /** Sign in, employee number and PIN, Login on the home screen. */
    protected fun login(host: AppHost, number: String, pin: String) {
        val main = host.top as MainActivity
        main.findViewById<View>(R.id.main_sign_in_btn).performClick()
        main.findViewById<EditText>(R.id.main_login_emp_number).setText(number)
        main.findViewById<EditText>(R.id.main_login_pin).setText(pin)
        main.findViewById<View>(R.id.main_login_btn).performClick()
    }

    /** A button (DialogInterface.BUTTON_POSITIVE, say) of the latest alert, AndroidX's or the framework's. */
    protected fun dialogButton(which: Int): android.widget.Button =
            when (val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()) {
                is androidx.appcompat.app.AlertDialog -> d.getButton(which)
                else -> (d as android.app.AlertDialog).getButton(which)
            }

    /** Maria, a manager, signs in and goes to manager mode from the In/Out screen's menu. */
    protected fun AppHost.managerMode(): ManagerActivity {
        login(this, "1001", "1234")
        val inOut = waitFor<InOutActivity>()
        runFor(300)
        inOut.findViewById<View>(R.id.in_out_menu_btn).performClick()
        org.junit.Assert.assertEquals(View.VISIBLE, inOut.findViewById<View>(R.id.in_out_to_admin).visibility)
        inOut.findViewById<View>(R.id.in_out_to_admin).performClick()
        return waitFor<ManagerActivity>()
    }

    /** Manager mode, Settings tab. */
    protected fun AppHost.managerSettings(): ManagerActivity {
        val manager = managerMode()
        manager.tab(R.id.navigation_settings)
        runFor(300)
        return manager
    }

    protected fun ManagerActivity.tab(id: Int) {
        findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view).selectedItemId = id
    }

    protected fun androidx.recyclerview.widget.RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }.first { AppHost.shows(it, text) }

    /** Manager mode, Employees tab, the employee [name] opened. */
    protected fun AppHost.employeeDetails(name: String): ManagerActivity {
        val manager = managerMode()
        runFor(600)
        manager.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.manager_emp_list).row(name).performClick()
        runFor(800)
        return manager
    }

    /** A fresh install set up against the stand-in: the home screen. */
    protected fun setUpApp(host: AppHost = AppHost().launch()): MainActivity {
        typeAndSync(host.waitFor<FirstSetupActivity>())
        return host.waitFor<MainActivity>()
    }
}
