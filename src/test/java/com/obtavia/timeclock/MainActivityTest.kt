/*
 * A fresh install with nothing configured must land on first setup.
 */
package com.obtavia.timeclock

import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun freshInstallOpensFirstSetup() {
        AppHost().launch().waitFor<FirstSetupActivity>()
    }
}
