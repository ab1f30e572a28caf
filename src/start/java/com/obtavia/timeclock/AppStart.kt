package com.obtavia.timeclock

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import java.io.File

/**
 * The start (README: `mvn -q test -Pstart`): runs the app in its host, Robolectric, from the
 * launcher activity, follows the activities that it starts, then writes a screenshot of the
 * window that shows to target/screenshot.png and prints which activity shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class AppStart {

    @Test
    fun start() {
        ShadowBuild.setModel("OMNIS") // the device reports its model so
        val host = AppHost().launch()
        host.runFor(System.getProperty("start.seconds", "5").toLong() * 1000)
        val file = File("target/screenshot.png")
        host.screenshot(file)
        println("Showing: ${host.top.javaClass.name}; screenshot: ${file.absolutePath}")
    }
}
