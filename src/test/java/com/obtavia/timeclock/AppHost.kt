package com.obtavia.timeclock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.obtavia.timeclock.data.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app as Android would under Robolectric: it starts the launcher activity, runs the main
 * looper as its clock moves on, creates each activity that the app starts from its intent (pausing
 * and stopping the one below) and brings the one below back when the top one finishes, with the
 * result that it asked for.
 */
class AppHost {
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /** The request code that each activity was started with (-1 when it gives no result). */
    private val requestCodes = mutableMapOf<Activity, Int>()
    /** The texts of the snackbars shown so far (one shows at a time, and the next replaces it). */
    val snackbars = mutableListOf<String>()
    /** The intents started for activities outside the app (an installer, system settings). */
    val otherActivities = mutableListOf<Intent>()

    val top: Activity get() = stack.last().get()

    fun launch(): AppHost {
        last = this
        org.robolectric.shadows.ShadowSystemProperties.override("ro.serialno", SERIAL) // the device reports its serial number so
        start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        return this
    }

    /** Runs the main looper until [done] holds or [timeoutMs] has passed; true when it holds. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            step()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    fun runFor(ms: Long) {
        runUntil(ms) { false }
    }

    inline fun <reified T : Activity> waitFor(timeoutMs: Long = 10_000): T {
        check(runUntil(timeoutMs) { top is T }) { "${T::class.java.simpleName} did not show; ${top.javaClass.simpleName} shows" }
        return top as T
    }

    private var clock = System.currentTimeMillis()

    private fun step() {
        // The main looper's clock moves on with real time, as on a device, so delayed messages come due
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock))
        clock = now
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val started = app.nextStartedActivityForResult ?: break
            val intent = started.intent
            val name = intent.component?.className
            if (name != null && name.startsWith(BuildConfigPackage)) start(intent, started.requestCode) else otherActivities += intent
        }
        while (true) {
            val intent = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(cls, intent).create().startCommand(0, 1)
        }
        while (stack.size > 1 && top.isFinishing) {
            val finished = stack.removeAt(stack.size - 1)
            finished.pause()
            val below = stack.last().restart().start()
            // A result goes back to the activity that asked for it just before it resumes
            val done = shadowOf(finished.get())
            requestCodes.remove(finished.get())!!.takeIf { it >= 0 }?.let { shadowOf(below.get()).callOnActivityResult(it, done.resultCode, done.resultIntent) }
            below.resume()
            finished.stop().destroy()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(intent: Intent, requestCode: Int = -1) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val below = stack.lastOrNull()
        below?.pause()
        stack += Robolectric.buildActivity(cls, intent).setup()
        requestCodes[top] = requestCode
        top.findViewById<android.view.ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(
                object : android.view.ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: android.view.View, child: android.view.View) {
                        if (child is com.google.android.material.snackbar.Snackbar.SnackbarLayout) {
                            snackbars += child.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
                        }
                    }

                    override fun onChildViewRemoved(parent: android.view.View, child: android.view.View) {}
                })
        below?.stop()
    }

    /** The top activity goes to the background and comes back, as when the screen is left and re-entered. */
    fun pauseAndResume() {
        stack.last().pause().stop().restart().start().resume()
    }

    /** Whether a view in the top window shows [text], or a snackbar showed it. */
    fun shows(text: String): Boolean = shows(top.window.decorView, text) || text in snackbars


    /** Writes a PNG of the window that shows. */
    fun screenshot(file: File) {
        val view = top.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        const val BuildConfigPackage = "com.obtavia.timeclock"
        /** The host launched last, whose app finishes its work in the background before a test ends. */
        var last: AppHost? = null

        /** The device's serial number, which the server stand-in's data.json registers. */
        const val SERIAL = "TC-0001"

        /** Whether [view] or a view inside it shows [text]. */
        fun shows(view: android.view.View, text: String): Boolean = when (view) {
            is android.widget.TextView -> view.text.toString() == text
            is android.view.ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
            else -> false
        }

        /** Runs [block] on the app's database off the main thread, as Room wants. */
        fun <T> db(block: (AppDatabase) -> T): T {
            var result: Result<T>? = null
            val worker = Thread { result = runCatching { block(AppDatabase.getDatabase(RuntimeEnvironment.getApplication())!!) } }
            worker.start()
            worker.join()
            return result!!.getOrThrow()
        }
    }
}
