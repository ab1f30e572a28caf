package com.obtavia.timeclock

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun freshInstallOpensFirstSetup() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var next = shadowOf(main).peekNextStartedActivity()
        val end = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(main).peekNextStartedActivity()
        }
        assertEquals(FirstSetupActivity::class.java.name, next!!.component!!.className)
    }
}
