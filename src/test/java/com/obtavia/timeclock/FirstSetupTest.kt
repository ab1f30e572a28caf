/*
 * Tests the first-setup screen against the local server. A successful sync fills the employee
 * table and moves on. A wrong token or an untrusted certificate keeps setup on top with a message.
 * The setup message survives recreation.
 */
package com.obtavia.timeclock

import android.widget.TextView
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FirstSetupTest : AppTest() {

    @Test
    fun firstSetupLoadsEmployeesClosesAndOpensManagerWhenNoPinIsSet() {
        // Every employee on the server gets a JSON null PIN, the case in which setup is expected
        // to go on to manager mode.
        server.employees.values.forEach { it.add("pin", JsonNull.INSTANCE) }
        val host = AppHost().launch()
        // Plain http keeps this test independent of the certificate that the default https URL
        // needs.
        typeAndSync(host.waitFor<FirstSetupActivity>(), url = "http://localhost:$port/")

        host.waitFor<ManagerActivity>()
        // AppHost.db runs the DAO off the main thread. Comparing sets ignores row order.
        val names = AppHost.db { it.employeeDao().getAll() }.map { it.name }
        assertEquals(setOf("Maria Manager", "Walter Worker", "Nina Newcomer"), names.toSet())
    }

    @Test
    fun wrongTokenShowsTheServersErrorAndSetupStays() {
        val host = AppHost().launch()
        val setup = host.waitFor<FirstSetupActivity>()
        typeAndSync(setup, token = "wrong")

        val message = setup.getString(R.string.time_clock_not_found_error)
        assertTrue(host.runUntil { setup.findViewById<TextView>(R.id.manager_setting_any_message).text == message })
        // The extra half second lets any delayed screen change happen before the test checks that
        // setup is still on top.
        host.runFor(500)
        assertTrue(host.top is FirstSetupActivity)
    }

    @Test
    fun aServerWhoseCertificateIsNotTrustedIsRefused() {
        // Both trust store properties are saved first so that the finally block can put them back.
        val trusted = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword").associateWith { System.getProperty(it) }
        // The JDK's CA list does not hold the local server's certificate, so the https handshake
        // fails.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts") // the JDK's own
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        try {
            val host = AppHost().launch()
            val setup = host.waitFor<FirstSetupActivity>()
            typeAndSync(setup)
            // Any non-empty message passes, since no exact text for a failed handshake is checked.
            assertTrue(host.runUntil { setup.findViewById<TextView>(R.id.manager_setting_any_message).text.isNotEmpty() })
            host.runFor(500)
            assertTrue(host.top is FirstSetupActivity)
            assertTrue(AppHost.db { it.employeeDao().getAll() }.isEmpty())
        } finally {
            trusted.forEach { (key, value) -> System.setProperty(key, value) }
        }
    }

    @Test
    fun theSetupScreenComesBackWhenRecreated() {
        // Built without AppHost because only this one activity is needed. recreate() destroys it
        // and creates it again from its saved state.
        val setup = org.robolectric.Robolectric.buildActivity(FirstSetupActivity::class.java).setup()
        setup.recreate()
        assertEquals(setup.get().getString(R.string.first_setup),
                setup.get().findViewById<TextView>(R.id.manager_setting_any_message).text.toString())
    }
}
