/*
 * Suspends the calling coroutine for one second without blocking its thread.
 */
package com.obtavia.timeclock

import kotlinx.coroutines.delay

internal suspend fun delayBeforeExit() {
    delay(1000)
}
