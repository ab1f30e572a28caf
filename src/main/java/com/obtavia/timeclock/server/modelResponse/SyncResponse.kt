/*
 * Holds string success, message and code, an array of offline punch results and a string array,
 * all empty by default.
 */
package com.obtavia.timeclock.server.modelResponse

import com.obtavia.timeclock.server.model.OfflinePunchResult

data class SyncResponse (
        var success: String = "",
        var result: Array<OfflinePunchResult> = emptyArray(),
        var message: String = "",
        var code: String = "",
        var fields: Array<String> = emptyArray()
)
