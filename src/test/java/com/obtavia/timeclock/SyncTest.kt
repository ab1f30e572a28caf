/*
 * Checks syncing from three sides: a due sync on the home screen through the running app, roster
 * batches fed straight into SyncService.saveDataToDb, and helpers that read the serial number or
 * turn server errors into messages. The last three tests launch no app. They use only the
 * Robolectric application context and check the database, the preferences or the returned text
 * directly.
 */
package com.obtavia.timeclock

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.server.SyncService
import com.obtavia.timeclock.server.model.LightEmployeeData
import com.obtavia.timeclock.server.modelResponse.BaseSyncGet
import com.obtavia.timeclock.server.modelResponse.SyncGet
import com.obtavia.timeclock.server.util.ErrorHelper
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SyncTest : AppTest() {

    @Test
    fun homeSyncsWhenDueShowsServerMessageAndColourAndDropsRemovedEmployees() {
        val host = AppHost().launch()
        val main = setUpApp(host)
        assertEquals("Welcome to ACME", main.findViewById<TextView>(R.id.main_server_message).text.toString())
        val background = main.findViewById<LinearLayout>(R.id.main_container).background as ColorDrawable
        assertEquals(Color.parseColor("#1E3A5F"), background.color)

        // Walter leaves the server, and zeroing the last sync time makes a sync due, which
        // pauseAndResume brings about on return to the home screen.
        server.employees.remove(102)
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putLong(SharedPreferencesHelper.LAST_SYNC_TIME, 0).commit() // the sync frequency has passed
        host.pauseAndResume()

        assertTrue(host.runUntil { host.shows("Sync OK") && AppHost.db { it.employeeDao().loadByServerId(102) } == null })
        // Only Walter's row is gone, so two employees remain.
        assertEquals(2, AppHost.db { it.employeeDao().getAll() }.size)
    }

    @Test
    fun rosterInsertsUpdatesAndDeletesByServerId() {
        val sync = SyncService(RuntimeEnvironment.getApplication())
        // Each result is saved as its own batch, in the order given.
        fun roster(vararg result: SyncGet) = result.forEach { sync.saveDataToDb(BaseSyncGet(it, true), false) }
        roster(SyncGet(employeesToInsert = mutableListOf(LightEmployeeData(1, "1", "Ann", "A", pin = "1"), LightEmployeeData(2, "2", "Bob", "B"))))
        // The sleeps give each save time to land before the next batch and before the final read.
        Thread.sleep(300)
        roster(SyncGet(employeesToUpdate = mutableListOf(LightEmployeeData(1, "1", "Ann Smith", "A", pin = "9")),
                employeesToDelete = mutableListOf(LightEmployeeData(2))))
        Thread.sleep(300)

        val all = AppHost.db { it.employeeDao().getAll() }
        assertEquals(listOf("Ann Smith"), all.map { it.name })
        assertEquals("9", all[0].pin)
    }

    @Test
    fun aDeviceThatReportsNoSerialNumberGetsAGeneratedOneThatIsKept() { // Build.SERIAL reads "unknown" here
        val serial = SharedPreferencesHelper(RuntimeEnvironment.getApplication()).serialNumber
        assertTrue(serial != android.os.Build.UNKNOWN && serial.isNotEmpty())
        // A second helper instance must read back the same serial, so the generated value is
        // stored.
        assertEquals(serial, SharedPreferencesHelper(RuntimeEnvironment.getApplication()).serialNumber)
    }

    @Test
    fun serverErrorsAreTranslatedOrShownByStatus() {
        val context = RuntimeEnvironment.getApplication()
        // Builds a bare OkHttp response with the given status and the reason "Reason", then asks
        // ErrorHelper for the text to show.
        fun error(status: Int, body: String): String {
            val raw = Response.Builder().request(Request.Builder().url("https://localhost/").build())
                    .protocol(Protocol.HTTP_1_1).code(status).message("Reason").build()
            return ErrorHelper.getResponseError(ResponseBody.create(MediaType.get("application/json"), body), raw, context)
        }
        // A known code maps to its string resource and an unknown code comes back as is. Without a
        // usable code, the text is either the status with its reason or, for 404, a fixed message.
        assertEquals(context.getString(R.string.time_clock_not_found_error), error(401, """{"code":"TIME_CLOCK_NOT_FOUND"}"""))
        assertEquals("SOMETHING_NEW", error(400, """{"code":"SOMETHING_NEW"}"""))
        assertEquals("404 - Invalid Server URL", error(404, "<html>"))
        assertEquals("502 - Reason", error(502, ""))
    }
}
