/*
 * Tests manager mode end to end through AppHost against the local server. It covers who may enter
 * manager mode and where it opens, and editing and posting an employee's PIN. It also covers the
 * cached-punch list with its delete, sync and delete-all actions. The rest checks the settings
 * screen's kept values and menu actions, the receivers left after screens close, and SyncService's
 * field checks. Each UI test launches a host, sets the app up and drives views by id. It then
 * waits with runUntil or runFor until background work shows in the database, the views or the
 * server's maps.
 */
package com.obtavia.timeclock

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obtavia.timeclock.adapter.CachedTimeListAdapter
import com.obtavia.timeclock.data.EmployeeTime
import com.obtavia.timeclock.managerfragment.ManagerEmpFragment
import com.obtavia.timeclock.managerfragment.ManagerSettingFragment
import com.obtavia.timeclock.server.SyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class ManagerTest : AppTest() {

    /**
     * Worker 1002 finds the manager entry hidden in the menu. After exiting, manager 1001 enters
     * manager mode, which opens on the employee list.
     */
    @Test
    fun managerEntryShowsOnlyForAManager() {
        val host = AppHost().launch()
        setUpApp(host)
        login(host, "1002", "2222")
        val worker = host.waitFor<InOutActivity>()
        host.runFor(300)
        worker.findViewById<View>(R.id.in_out_menu_btn).performClick()
        assertEquals(View.GONE, worker.findViewById<View>(R.id.in_out_to_admin).visibility)
        worker.findViewById<View>(R.id.in_out_exit).performClick()
        host.waitFor<MainActivity>()

        val manager = host.managerMode()
        host.runFor(300)
        assertTrue(manager.supportFragmentManager.findFragmentById(R.id.manager_fragment_base) is ManagerEmpFragment)
    }

    @Test
    fun leavingFirstSetupUnconfiguredOpensManagerOnSettings() {
        val host = AppHost().launch()
        // Finishing setup while unconfigured returns to the home screen, which must then open
        // manager mode on its Settings tab.
        host.waitFor<FirstSetupActivity>().finish()
        val manager = host.waitFor<ManagerActivity>()
        host.runFor(300)
        assertTrue(manager.supportFragmentManager.findFragmentById(R.id.manager_fragment_base) is ManagerSettingFragment)
    }

    @Test
    fun aChangedPinIsSavedAndPostedAndTheEmployeeLogsInWithIt() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.employeeDetails("Walter Worker")
        assertEquals("Walter Worker", manager.findViewById<TextView>(R.id.manager_emp_name).text.toString())
        assertEquals("Number: 1002", manager.findViewById<TextView>(R.id.manager_emp_number).text.toString())
        // The details show the PIN 2222 from the synced data and the card message's default text.
        assertEquals("2222", manager.findViewById<EditText>(R.id.manager_emp_pin).text.toString())
        assertEquals(manager.getString(R.string.manager_emp_card_reader_btn), manager.findViewById<TextView>(R.id.manager_emp_get_card_msg).text.toString())

        manager.findViewById<EditText>(R.id.manager_emp_pin).setText("5555")
        // This button leads to a save: the test waits for the saved message and then expects the
        // server to hold 5555.
        manager.findViewById<View>(R.id.manager_emp_cancel).performClick()
        assertTrue(host.runUntil { host.shows(manager.getString(R.string.successfully_saved)) })
        assertEquals("5555", server.employees[102]!!["pin"].asString)

        manager.findViewById<View>(R.id.manager_emp_exit).performClick()
        host.waitFor<MainActivity>()
        // Logging in with the new PIN shows that the app's local copy changed, not only the
        // server's.
        login(host, "1002", "5555")
        host.waitFor<InOutActivity>()
    }

    @Test
    fun cachedTimeListsDeletesAndSyncsThePunches() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.managerMode()
        // now is fixed once, so every punch time is measured back from the same instant.
        val now = Date().time
        // Writes a punch straight into the database, with its time formatted by the app's own
        // formatter and an error text that the list shows.
        fun punch(id: Int, name: String, type: Int, minutesAgo: Int, error: String) = AppHost.db {
            it.employeeTimeDao().save(EmployeeTime(null, id, name, type, ConstantHelper.dateFormatter.format(Date(now - minutesAgo * 60_000L)), error))
        }
        punch(101, "Maria Manager", 1, 3, "Offline Punch")
        punch(102, "Walter Worker", 1, 10, "Offline Punch")
        punch(102, "Walter Worker", 0, 5, "Offline Punch")
        punch(103, "Nina Newcomer", 0, 4, "Offline Punch")
        manager.tab(R.id.navigation_cached_time)
        host.runFor(500)
        val list = manager.findViewById<RecyclerView>(R.id.cached_time_list)
        assertEquals(4, list.adapter!!.itemCount)
        assertTrue(host.shows("OUT") && host.shows("IN") && host.shows("Offline Punch"))
        val nina = list.row("Nina Newcomer").apply { performClick() }
        assertEquals(View.VISIBLE, nina.findViewById<View>(R.id.cached_time_item_del).visibility)
        val holder = list.getChildViewHolder(nina) as CachedTimeListAdapter.ViewHolder
        (list.adapter as CachedTimeListAdapter).bindViewHolder(holder, (holder.adapterPosition + 1) % 4) // recycled for another punch
        assertEquals(View.GONE, nina.findViewById<View>(R.id.cached_time_item_del).visibility)

        val maria = list.row("Maria Manager").apply { performClick() }
        maria.findViewById<View>(R.id.cached_time_item_del).performClick()
        // Deleting the manager's punch leaves 3 of the 4.
        assertTrue(host.runUntil { AppHost.db { it.employeeTimeDao().getAll() }.size == 3 })

        manager.findViewById<View>(R.id.cached_time_more).performClick()
        manager.findViewById<View>(R.id.manager_time_popup_sync_all).performClick()
        assertTrue(host.runUntil { host.shows(manager.getString(R.string.successfully_saved)) })
        assertTrue(host.runUntil { AppHost.db { it.employeeTimeDao().getAll() }.size == 1 })
        // Sync all accepts both of employee 102's punches, oldest first (10 then 5 minutes ago).
        // The one left is employee 103's, now holding the refusal text.
        assertEquals(listOf(1, 0), server.punches[102]!!.map { it.type })
        val refused = manager.getString(R.string.employee_does_not_have_started_timesheet_task)
        assertEquals(listOf(refused), AppHost.db { it.employeeTimeDao().getAll() }.map { it.errorMessage })

        manager.findViewById<View>(R.id.cached_time_more).performClick()
        manager.findViewById<View>(R.id.manager_time_popup_del_all).performClick()
        // Delete all asks first, and the positive button confirms it.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.runUntil { AppHost.db { it.employeeTimeDao().getAll() }.isEmpty() })
    }

    @Test
    fun settingsAreSavedAndShownAgainAndResyncReloadsTheEmployees() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.managerSettings()
        fun spinner(id: Int) = manager.findViewById<Spinner>(id)
        // These indexes are read back below as "1 hour", "4", "Secure", "Normal" and "Yes" after
        // the tabs are switched.
        spinner(R.id.manager_setting_sync_frequency).setSelection(0)
        spinner(R.id.manager_setting_fingerprint_sensitivity).setSelection(3)
        spinner(R.id.manager_setting_fingerprint_security_level).setSelection(2)
        spinner(R.id.manager_setting_fingerprint_fast_mode).setSelection(1)
        spinner(R.id.manager_setting_secondary_fingerprint).setSelection(1)
        host.runFor(300)
        val tenant = manager.findViewById<EditText>(R.id.manager_setting_tenant_code)
        // Moving focus off the emptied tenant field runs its check and shows the error. Tenant
        // still reads ACME after the tab round trip, so the empty value was not kept.
        tenant.requestFocus()
        tenant.setText("")
        manager.findViewById<EditText>(R.id.manager_setting_time_clock_code).requestFocus()
        assertEquals("Tenant Code is empty", manager.findViewById<TextView>(R.id.manager_setting_tenant_code_err).text.toString())

        manager.tab(R.id.navigation_employees)
        host.runFor(300)
        manager.tab(R.id.navigation_settings)
        host.runFor(300)
        assertEquals(listOf("1 hour", "4", "Secure", "Normal", "Yes"), listOf(R.id.manager_setting_sync_frequency,
                R.id.manager_setting_fingerprint_sensitivity, R.id.manager_setting_fingerprint_security_level,
                R.id.manager_setting_fingerprint_fast_mode, R.id.manager_setting_secondary_fingerprint).map { spinner(it).selectedItem })
        assertEquals("ACME", manager.findViewById<EditText>(R.id.manager_setting_tenant_code).text.toString())
        assertEquals(AppHost.SERIAL, manager.findViewById<TextView>(R.id.manager_setting_serial).text.toString())
        assertEquals("Version 1.0", manager.findViewById<TextView>(R.id.manager_setting_apk_version).text.toString())
        manager.findViewById<View>(R.id.manager_setting_more).performClick()
        manager.findViewById<View>(R.id.manager_set_popup_sys).performClick()
        // The system-settings item starts the application-details settings screen, which AppHost
        // records as an activity outside the app.
        assertTrue(host.runUntil { host.otherActivities.any { it.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS } })

        server.employees[102]!!.addProperty("name", "Walter W. Worker")
        manager.findViewById<View>(R.id.manager_setting_more).performClick()
        manager.findViewById<View>(R.id.manager_set_popup_resync).performClick()
        // After a rename on the server, resync must update the existing local row. The count stays
        // 3, so rows are replaced, not added.
        assertTrue(host.runUntil { AppHost.db { it.employeeDao().loadByServerId(102) }?.name == "Walter W. Worker" })
        assertEquals(3, AppHost.db { it.employeeDao().getAll() }.size)

        manager.findViewById<View>(R.id.manager_setting_more).performClick()
        manager.findViewById<View>(R.id.manager_set_popup_out).performClick()
        host.waitFor<MainActivity>()
    }

    @Test
    fun leavingManagerModeSavesTheEditedPinAndLeavesNoReceiverOfAClosedScreen() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.employeeDetails("Walter Worker")
        // The PIN is edited but not saved. Leaving with exit must still post it to the server.
        manager.findViewById<EditText>(R.id.manager_emp_pin).setText("6666")
        manager.findViewById<View>(R.id.manager_emp_exit).performClick()
        host.waitFor<MainActivity>()
        assertTrue(host.runUntil { server.employees[102]!!["pin"].asString == "6666" })

        // Reads LocalBroadcastManager's private receiver map by reflection. For each receiver that
        // is an inner class, this$0 gives the object that encloses it. None may be a destroyed
        // activity, so each closed screen must have unregistered its receivers.
        val receivers = androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mReceivers")
                .apply { isAccessible = true }.get(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(manager)) as Map<*, *>
        val screens = receivers.keys.mapNotNull { r -> r!!.javaClass.declaredFields.firstOrNull { it.name == "this$0" }?.apply { isAccessible = true }?.get(r) }
        assertTrue(screens.none { it is android.app.Activity && it.isDestroyed }) // first setup's and manager mode's
    }

    @Test
    fun aPinIsPostedOnlyWhenChanged() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.employeeDetails("Walter Worker")
        // The server's PIN changes after the details were loaded. Cancel without an edit must not
        // post the loaded 2222 back, so the server keeps 7777.
        server.employees[102]!!.addProperty("pin", "7777") // changed on the server since
        manager.findViewById<View>(R.id.manager_emp_cancel).performClick()
        host.runFor(1500)
        assertEquals("7777", server.employees[102]!!["pin"].asString)
    }

    @Test
    fun serverFieldChecks() {
        assertEquals("API url is empty", SyncService.isApiUrlOk(" "))
        assertEquals("API url is too short", SyncService.isApiUrlOk("https://a"))
        assertEquals("API url is not started from HTTP/HTTPS", SyncService.isApiUrlOk("ftp://example.org/"))
        assertNull(SyncService.isApiUrlOk("HTTPS://example.org/"))
        assertEquals("Authentication Token is empty", SyncService.isAuthTokenOk(null))
    }
}
