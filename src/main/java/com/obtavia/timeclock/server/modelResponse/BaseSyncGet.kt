/*
 * Pairs a nullable sync result with a success flag, false by default.
 */
package com.obtavia.timeclock.server.modelResponse

data class BaseSyncGet(
  var result: SyncGet? = null,
  var success: Boolean = false
)
