/*
 * Tests the update flow with a second TimeClockServer on port 443 that serves the update files,
 * next to the base class's server. Each test sets the app up. It then starts an update check from
 * manager settings, or waits for the update service to run one. Finally it checks the offer
 * dialog, the version message, the installer intent and the downloaded file.
 */
package com.obtavia.timeclock

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timeclockserver.TimeClockServer
import java.io.File
import java.nio.file.Files

/** The update files come from https://updates.example/ (port 443), which the host points here. */
class AppUpdateTest : AppTest() {
    /**
     * Listens on the fixed port 443, so stopUpdateServer must stop it after each test to free the
     * port for the next one.
     */
    private lateinit var updates: TimeClockServer

    @Before
    fun startUpdateServer() {
        updates = TimeClockServer(File("stubs/server/data.json"))
        updates.start(443)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stopUpdateServer() = updates.stop()

    /** In the app's own folder, which other apps cannot write. */
    private val downloaded
        get() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "obtavia.timeclock2.apk")

    /**
     * True once an ACTION_INSTALL_PACKAGE intent has been recorded among the activities outside
     * the app, within runUntil's default 10 s.
     */
    private fun AppHost.installerStarted() = runUntil { otherActivities.any { it.action == Intent.ACTION_INSTALL_PACKAGE } }

    /**
     * Settings tab, then the more menu's new-APK item, which starts the check. The manager screen
     * is returned so the caller can read its message view.
     */
    private fun newApkFromSettings(host: AppHost): ManagerActivity {
        val manager = host.managerSettings()
        manager.findViewById<View>(R.id.manager_setting_more).performClick()
        manager.findViewById<View>(R.id.manager_set_popup_new_apk).performClick()
        return manager
    }

    @Test
    fun aHigherVersionIsDownloadedAndOfferedAndYesStartsTheInstaller() {
        val host = AppHost().launch()
        setUpApp(host)
        newApkFromSettings(host)
        // Any dialog counts. The check and the download run in the background, so up to 20 s are
        // allowed for the offer to show.
        assertTrue(host.runUntil(20_000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(host.installerStarted())
        val install = host.otherActivities.last()
        // The installer gets a content URI from the app's file provider, not a file path. Equal
        // texts show that the whole served file arrived.
        assertEquals("content://com.obtavia.timeclock.fileprovider/download/obtavia.timeclock2.apk", install.data.toString())
        assertEquals(File("stubs/server/files/app.apk").readText(), downloaded.readText())
    }

    @Test
    fun noHigherVersionOrNoNumberShowsTheLatestVersionMessage() {
        // A temporary folder holding only app.ver lets the test set the version text that the
        // update server reports.
        val version = File(Files.createTempDirectory("updates").toFile(), "app.ver").apply { writeText("1") }
        updates.files = version.parentFile
        val host = AppHost().launch()
        setUpApp(host)
        val manager = newApkFromSettings(host)
        val message = manager.findViewById<TextView>(R.id.manager_setting_any_message)
        val latest = manager.getString(R.string.manager_setting_latest_version)
        assertTrue(host.runUntil(20_000) { message.text == latest })

        version.writeText("2.0.1")
        // The message is cleared so that the second wait can only pass on the result of the second
        // check.
        message.text = ""
        manager.findViewById<View>(R.id.manager_setting_more).performClick()
        manager.findViewById<View>(R.id.manager_set_popup_new_apk).performClick()
        assertTrue(host.runUntil(20_000) { message.text == latest })
    }

    @Test
    fun theUpdateServiceChecksAfterItsDelayAndTheHomeScreenOffersTheUpdate() {
        val host = AppHost().launch()
        setUpApp(host)
        // No check is started by hand here. The dialog can only come from the update service after
        // its delay, hence the 60 s limit.
        assertTrue(host.runUntil(60_000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.installerStarted())
    }
}
