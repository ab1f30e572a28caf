/*
 * Drives the In/Out screen through PIN login and checks what reaches the test server: punch In
 * with its selections, Out with its dialogs, transfers, refused punches and offline punches. The
 * helpers build on one another: walter sets up a fresh install and logs Walter in, select and
 * punchInOnInventory fill the spinners, and closed waits for the screen to finish. punchedIn seeds
 * an In on the server, either before launch or mid-test, so a test can start with Walter punched
 * in or provoke a conflict. punches reads what the server recorded for an employee.
 */
package com.obtavia.timeclock

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import timeclockserver.TimeClockServer
import java.time.LocalDateTime
import java.time.ZoneOffset

class PunchTest : AppTest() {

    /**
     * runFor after the screen appears lets its loading finish before the tests read spinners,
     * labels or buttons.
     */
    private fun AppHost.inOutFor(number: String, pin: String): InOutActivity {
        login(this, number, pin)
        val inOut = waitFor<InOutActivity>()
        runFor(300)
        return inOut
    }

    private fun InOutActivity.select(spinner: Int, text: String) {
        val s = findViewById<Spinner>(spinner)
        // Picks the first adapter position whose item equals text; first throws if nothing
        // matches, so a missing item fails the test right here.
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == text })
    }

    private fun InOutActivity.items(spinner: Int): List<Any> =
            findViewById<Spinner>(spinner).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    /** The screen finished and the one below shows again. */
    private fun AppHost.closed(activity: InOutActivity) = runUntil { activity.isFinishing && top !== activity }

    /** A fresh install set up, then Walter signs in: his In/Out screen. */
    private fun AppHost.walter(): InOutActivity {
        setUpApp(this)
        return inOutFor("1002", "2222")
    }

    /** In, with the project that the data requires. */
    private fun AppHost.punchInOnInventory(inOut: InOutActivity) {
        inOut.select(R.id.in_out_project, "Inventory")
        // Gives the project selection time to take effect before In is clicked.
        runFor(200)
        inOut.findViewById<Button>(R.id.in_btn).performClick()
    }

    /** Out; the dialog that shows says [message] and is answered YES; the screen closes. */
    private fun AppHost.outAnswering(inOut: InOutActivity, message: String) {
        inOut.findViewById<Button>(R.id.out_btn).performClick()
        // runFor lets the dialog appear, so that getLatestDialog in dialogMessage finds it.
        runFor(100)
        assertEquals(message, dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(closed(inOut))
    }

    /**
     * An employee with no recorded punches gives an empty list.
     */
    private fun punches(id: Int): List<TimeClockServer.Punch> = server.punches[id].orEmpty()

    @Test
    fun pinLoginShowsTheEmployeesInOutScreenAndAWrongPinShowsItsMessage() {
        val host = AppHost().launch()
        setUpApp(host)
        login(host, "1002", "9999")
        assertTrue(host.runUntil { host.shows(host.top.getString(R.string.wrong_emp_or_pin)) })

        val inOut = host.inOutFor("1002", "2222")
        assertEquals("Walter Worker", inOut.findViewById<TextView>(R.id.in_out_user_name).text.toString())
        assertEquals("Warehouse", inOut.findViewById<TextView>(R.id.in_out_user_title).text.toString())
        assertEquals(listOf("Regular", "Overtime"), inOut.items(R.id.in_out_paycode))
        assertEquals(View.VISIBLE, inOut.findViewById<Button>(R.id.in_btn).visibility)
        // The second custom value holds one view, which the In test later uses as a Spinner.
        assertEquals(1, inOut.findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout).childCount)
    }

    @Test
    fun punchInSendsTheSelectionsAndARequiredFieldStopsIt() {
        val host = AppHost().launch()
        val inOut = host.walter()
        inOut.findViewById<Button>(R.id.in_btn).performClick()
        // The missing project stops the punch before anything is sent, as the empty list after
        // runFor shows.
        assertEquals("Project is required", ShadowToast.getTextOfLatestToast())
        host.runFor(300)
        assertTrue(punches(102).isEmpty())

        inOut.select(R.id.in_out_paycode, "Overtime")
        inOut.select(R.id.in_out_project, "Inventory")
        host.runFor(200)
        inOut.select(R.id.in_out_task, "Counting")
        host.runFor(200)
        inOut.findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout).getChildAt(0).let { (it as EditText).setText("Van 7") }
        (inOut.findViewById<RelativeLayout>(R.id.in_out_custom_value_2_layout).getChildAt(0) as Spinner).setSelection(2)
        host.runFor(200)
        inOut.findViewById<Button>(R.id.in_btn).performClick()

        assertTrue(host.closed(inOut))
        val body = punches(102).single().body
        // Type 1 is In; the ids are the server's own for the Overtime, Inventory and Counting
        // items selected above.
        assertEquals(1, body["punchType"].asInt)
        assertEquals(502, body["paycodeId"].asInt)
        assertEquals(901, body["projectId"].asInt)
        assertEquals(951, body["taskId"].asInt)
        assertEquals("Van 7", body["customValue1"].asString)
        assertEquals("2", body["customValue2"].asString)
        assertTrue(AppHost.db { it.employeeDao().loadByServerId(102)!!.isPunchedIn })
    }

    /** Walter punched In on the server [minutesAgo] minutes ago. */
    private fun punchedIn(minutesAgo: Long) {
        // The timestamp is UTC, cut to its first 19 characters (date and time to the second) and
        // given an explicit +0000 offset.
        val time = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(minutesAgo).toString().substring(0, 19) + "+0000"
        // The test requires the server's record call to return null for this seeded In.
        assertEquals(null, server.record(com.google.gson.JsonParser.parseString(
                """{"employeeId":102,"punchType":1,"punchTime":"$time","projectId":901}""").asJsonObject, false))
    }

    @Test
    fun punchOutSoonAfterInWarnsOfRoundingAndSendsRemoveTime() {
        // An In two minutes before Out is expected to bring the rounding warning and to set
        // removeTime on the Out.
        punchedIn(2)
        val host = AppHost().launch()
        val inOut = host.walter()
        assertEquals(View.VISIBLE, inOut.findViewById<View>(R.id.out_btns_view).visibility)
        host.outAnswering(inOut, inOut.getString(R.string.rounding_time_warning))
        val out = punches(102).last()
        assertEquals(0, out.type)
        assertTrue(out.removeTime)
    }

    @Test
    fun punchOutAsksTheAttestationQuestionThenTheServerRecordsIt() {
        punchedIn(60)
        val host = AppHost().launch()
        val inOut = host.walter()
        val workedToday = inOut.findViewById<TextView>(R.id.in_out_user_worked_today).text
        // At UTC hour 0, the In from 60 minutes back fell on the server's previous day, so the
        // worked-today text is not checked then.
        assertTrue(workedToday == "1:00" || java.time.LocalTime.now(ZoneOffset.UTC).hour == 0) // the server's day is UTC
        host.outAnswering(inOut, "Did you take your breaks?")
        assertEquals(listOf(1, 0), punches(102).map { it.type })
        assertFalse(punches(102).last().removeTime)
    }

    @Test
    fun transferRecordsTheNewSelections() {
        punchedIn(60)
        val host = AppHost().launch()
        val inOut = host.walter()
        inOut.select(R.id.in_out_location, "Store")
        (inOut.findViewById<RelativeLayout>(R.id.in_out_custom_value_1_layout).getChildAt(0) as EditText).setText("Van 9")
        host.runFor(200)
        inOut.findViewById<Button>(R.id.transfer_btn).performClick()

        assertTrue(host.closed(inOut))
        val transfer = punches(102).last()
        assertEquals(2, transfer.type)
        assertEquals(702, transfer.body["workLocationId"].asInt)
        assertEquals("Van 9", transfer.body["customValue1"].asString)
    }

    @Test
    fun aRefusedPunchIsStoredWithTheServersErrorAndShowsInCachedTime() {
        val host = AppHost().launch()
        val inOut = host.walter()
        punchedIn(1) // meanwhile, on another time clock
        host.punchInOnInventory(inOut)
        assertTrue(host.closed(inOut))
        val error = inOut.getString(R.string.employee_has_already_started_task)
        // The refused In stays in the local time table, carrying the server's error message.
        assertEquals(listOf(error), AppHost.db { it.employeeTimeDao().getAll() }.map { it.errorMessage })

        host.managerMode().tab(R.id.navigation_cached_time)
        assertTrue(host.runUntil { host.shows(error) && host.shows("Walter Worker") })
    }

    @Test
    fun offlinePunchFollowsTheLastStateOnThisDeviceAndIsSentAtTheNextOnlineLogin() {
        val host = AppHost().launch()
        val online = host.walter()
        host.punchInOnInventory(online)
        assertTrue(host.closed(online))

        // With the server down, the next login runs offline, and Out is offered because the last
        // state stored on this device is In.
        server.stop()
        val offline = host.inOutFor("1002", "2222")
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.in_out_offline_mode).visibility)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.out_btns_view).visibility)
        offline.findViewById<Button>(R.id.out_btn).performClick()
        assertTrue(host.closed(offline))
        // The offline Out is kept locally with this marker message.
        assertEquals(listOf("Offline Punch"), AppHost.db { it.employeeTimeDao().getAll() }.map { it.errorMessage })

        // Restarting on the same port lets the next login reach the server and send the cached
        // Out, which empties the local table.
        server.start(port)
        val again = host.inOutFor("1002", "2222")
        assertTrue(host.runUntil { AppHost.db { it.employeeTimeDao().getAll() }.isEmpty() })
        assertEquals(listOf(1, 0), punches(102).map { it.type })
        assertEquals(View.VISIBLE, again.findViewById<Button>(R.id.in_btn).visibility)
    }

    /**
     * Reads the message view of Robolectric's latest dialog; the !! fails the test if that dialog
     * has none.
     */
    private fun dialogMessage() = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
}
