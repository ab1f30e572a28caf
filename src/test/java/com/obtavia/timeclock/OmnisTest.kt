/*
 * Exercises the app's card and fingerprint paths against OmnisDevice, whose static methods act as
 * the reader. The tests enrol a card or finger from manager mode, log in by card or finger, and
 * push fingerprint settings to the device. Each test launches an AppHost and reaches a screen
 * through walterEnrolment or setUpApp. It then acts at the reader with presentCard or
 * presentFinger and waits with runUntil or waitFor before checking the server's employee records,
 * the local database and OmnisDevice's state. finger() makes templates repeatable, so hex and
 * enrolled can rebuild the expected stored text.
 */
package com.obtavia.timeclock

import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obtavia.timeclock.managerfragment.UpdateEmpCardActivity
import com.obtavia.timeclock.managerfragment.UpdateEmpFingerActivity
import omnisdevice.OmnisDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

class OmnisTest : AppTest() {

    /**
     * Runs before each test, so every test here sees the build model OMNIS.
     */
    @Before
    fun onTheOmnisDevice() = ShadowBuild.setModel("OMNIS")

    /** Manager mode, Walter's details, then the card or finger button ([button]): the enrolment screen. */
    private inline fun <reified T : android.app.Activity> AppHost.walterEnrolment(button: Int): ManagerActivity {
        setUpApp(this)
        val manager = employeeDetails("Walter Worker")
        manager.findViewById<View>(button).performClick()
        waitFor<T>()
        return manager
    }

    /** A finger's template; [noise] bytes differ from one scan to the next. */
    private fun finger(seed: Int, noise: Int = 0, scan: Int = 0): ByteArray {
        // The base bytes depend only on seed, so two scans of one seed differ in at most 2 × noise
        // bytes. With noise 10, at least 364 of 384 bytes agree, a similarity of about 0.95, above
        // OmnisDevice's 0.8. Templates from different seeds agree on only about one byte in 256.
        val t = Random(seed).nextBytes(OmnisDevice.TEMPLATE_SIZE)
        // Mixing scan into this generator makes scans 1 and 2 differ, yet the same arguments
        // always give the same bytes, which the assertions rely on.
        val r = Random(seed * 31 + scan)
        repeat(noise) { t[r.nextInt(t.size)] = r.nextInt().toByte() }
        return t
    }

    private fun hex(t: ByteArray) = t.joinToString("") { "%02x".format(it) }

    /**
     * Builds the same form the assertions decode: hex templates joined by commas, then Base64.
     */
    private fun enrolled(vararg templates: ByteArray) =
            Base64.encodeToString(templates.joinToString(",") { hex(it) }.toByteArray(), Base64.DEFAULT)

    @Test
    fun aPresentedCardIsEnrolledAndPostedAndATakenCardIsRefused() {
        // Maria already holds CARD-MARIA, which makes it a taken card for the second half of the
        // test.
        server.employees[101]!!.addProperty("card", "CARD-MARIA")
        val host = AppHost().launch()
        val manager = host.walterEnrolment<UpdateEmpCardActivity>(R.id.manager_emp_get_card_btn)
        // A card scan is pending on the enrolment screen, so OmnisDevice returns this text as the
        // scan result rather than as a card punch.
        OmnisDevice.presentCard("CARD-7")
        assertTrue(host.runUntil { server.employees[102]!!["card"].let { !it.isJsonNull && it.asString == "CARD-7" } })
        assertEquals("CARD-7", AppHost.db { it.employeeDao().loadByServerId(102)!!.card })
        host.waitFor<ManagerActivity>()

        manager.findViewById<View>(R.id.manager_emp_get_card_btn).performClick()
        host.waitFor<UpdateEmpCardActivity>()
        OmnisDevice.presentCard("CARD-MARIA")
        // A taken card must bring back the manager screen with the refusal message.
        assertTrue(host.runUntil { host.top is ManagerActivity && host.shows(manager.getString(R.string.card_already_exist)) })
        assertEquals("CARD-7", AppHost.db { it.employeeDao().loadByServerId(102)!!.card })
    }

    @Test
    fun theDetailsShowAnEnrolledCardAndMenuSaveKeepsIt() {
        val host = AppHost().launch()
        val manager = host.walterEnrolment<UpdateEmpCardActivity>(R.id.manager_emp_get_card_btn)
        fun walter() = AppHost.db { it.employeeDao().loadByServerId(102)!! }
        val rowId = walter().id
        OmnisDevice.presentCard("CARD-7")
        val cardMessage = manager.findViewById<TextView>(R.id.manager_emp_get_card_msg)
        assertTrue(host.runUntil { cardMessage.text.toString() == manager.getString(R.string.manager_emp_card_reader2_btn) })
        assertTrue(host.runUntil { walter().let { it.id != rowId && it.card == "CARD-7" } }) // stored anew by the follow-up sync

        manager.findViewById<EditText>(R.id.manager_emp_pin).setText("5555")
        manager.findViewById<View>(R.id.manager_emp_more).performClick()
        manager.findViewById<View>(R.id.manager_emp_popup_save).performClick()
        assertTrue(host.runUntil { server.employees[102]!!["pin"].asString == "5555" })
        // Filtering by server id checks that the save left exactly one local row for Walter,
        // holding both the PIN and the card.
        assertEquals(listOf("5555" to "CARD-7"), AppHost.db { it.employeeDao().getAll() }.filter { it.serverId == 102 }.map { it.pin to it.card })
        assertEquals("CARD-7", server.employees[102]!!["card"].asString)
    }

    @Test
    fun aCardScanTimesOut() {
        val host = AppHost().launch()
        val manager = host.walterEnrolment<UpdateEmpCardActivity>(R.id.manager_emp_get_card_btn)
        // No card is presented, so only the timeout that OmnisDevice schedules when the scan
        // starts can end it; the longer bound leaves room for it.
        assertTrue(host.runUntil(15_000) { host.top is ManagerActivity && host.shows(manager.getString(R.string.card_scan_timeout)) })
    }

    @Test
    fun anEnrolledCardLogsInAndAnUnknownOneIsRefused() {
        server.employees[102]!!.addProperty("card", "CARD-7")
        val host = AppHost().launch()
        val main = setUpApp(host)
        OmnisDevice.presentCard("NOBODY")
        assertTrue(host.runUntil { host.shows(main.getString(R.string.wrong_emp_card)) })
        OmnisDevice.presentCard("CARD-7")
        val inOut = host.waitFor<InOutActivity>()
        assertEquals(102, inOut.employeeServerId)
    }

    @Test
    fun threeScansOfOneFingerAreEnrolledAndPostedAndUnmatchedScansAreRefused() {
        val host = AppHost().launch()
        val manager = host.walterEnrolment<UpdateEmpFingerActivity>(R.id.manager_emp_get_finger_btn)
        // runFor lets the app start each finger scan first; without a pending scan, OmnisDevice
        // would try to identify the template instead of returning it.
        for (scan in 1..3) {
            host.runFor(200)
            OmnisDevice.presentFinger(finger(7, noise = 10, scan = scan), 80)
        }
        assertTrue(host.runUntil { !server.employees[102]!!["fingerprint"].isJsonNull })
        val stored = String(Base64.decode(AppHost.db { it.employeeDao().loadByServerId(102)!!.fingerprint }, Base64.DEFAULT))
        assertEquals(hex(finger(7, 10, 1)) + "," + hex(finger(7, 10, 2)), stored)
        host.waitFor<ManagerActivity>()

        manager.findViewById<View>(R.id.manager_emp_get_finger_btn).performClick()
        host.waitFor<UpdateEmpFingerActivity>()
        // Seeds 100, 200 and 300 with no noise give unrelated templates, so every comparison falls
        // far below the 0.8 threshold.
        for (seed in 1..3) {
            host.runFor(200)
            OmnisDevice.presentFinger(finger(seed * 100), 80)
        }
        assertTrue(host.runUntil { host.top is ManagerActivity && host.shows(manager.getString(R.string.fingerprint_is_not_match)) })
    }

    @Test
    fun theBestMatchingPairOfScansIsStored() {
        val host = AppHost().launch()
        val manager = host.walterEnrolment<UpdateEmpFingerActivity>(R.id.manager_emp_get_finger_btn)
        // Scan 2 has the best quality but matches neither of the other scans, so the stored pair
        // must be scans 1 and 3.
        val scans = listOf(finger(7, 10, 1) to 60, finger(999) to 99, finger(7, 10, 3) to 70) // scans 1 and 3 match
        for ((template, quality) in scans) {
            host.runFor(200)
            OmnisDevice.presentFinger(template, quality)
        }
        assertTrue(host.runUntil { AppHost.db { it.employeeDao().loadByServerId(102)!!.fingerprint } != null })
        val stored = String(Base64.decode(AppHost.db { it.employeeDao().loadByServerId(102)!!.fingerprint }, Base64.DEFAULT))
        assertEquals(hex(scans[0].first) + "," + hex(scans[2].first), stored)
    }

    @Test
    fun anEnrolledFingerLogsInAndUpdatesTheSecondaryTemplate() {
        server.employees[102]!!.addProperty("fingerprint", enrolled(finger(7, 10, 1), finger(7, 10, 2)))
        val host = AppHost().launch()
        val main = setUpApp(host)
        assertTrue(host.runUntil { OmnisDevice.fingers.any { it.id == 102 } })
        OmnisDevice.presentFinger(finger(555), 80)
        assertTrue(host.runUntil { host.shows(main.getString(R.string.wrong_emp_fingerprint) + ": 3009") })

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putInt(com.obtavia.timeclock.data.SharedPreferencesHelper.USE_SECONDARY_FINGERPRINT, 1).commit()
        // A fresh noisy scan of seed 7 matches the stored templates above 0.8 but not exactly, so
        // OmnisDevice reports it as updated, together with the matched index.
        val today = finger(7, 10, 9)
        OmnisDevice.presentFinger(today, 80)
        assertEquals(102, host.waitFor<InOutActivity>().employeeServerId)
        assertTrue(host.runUntil { !server.employees[102]!!["fingerprintSecondary"].isJsonNull })
        assertEquals(hex(today), String(Base64.decode(AppHost.db { it.employeeDao().loadByServerId(102)!!.fingerprintSecondary }, Base64.DEFAULT)))
        assertArrayEquals(today, OmnisDevice.fingers.first { it.id == 102 && it.index == 1 }.templates[0])
    }

    @Test
    fun fingerprintSettingsReachTheDevice() {
        val host = AppHost().launch()
        setUpApp(host)
        val manager = host.managerSettings()
        manager.findViewById<android.widget.Spinner>(R.id.manager_setting_fingerprint_sensitivity).setSelection(3) // "4"
        manager.findViewById<android.widget.Spinner>(R.id.manager_setting_fingerprint_security_level).setSelection(2)
        manager.findViewById<android.widget.Spinner>(R.id.manager_setting_fingerprint_fast_mode).setSelection(3)
        host.runFor(300)
        val option = ByteBuffer.wrap(OmnisDevice.fingerprintOption).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(listOf(1, 3, 4), listOf(option.getInt(0), option.getInt(4), option.getInt(8))) // Secure, The Fastest, 4
    }
}
