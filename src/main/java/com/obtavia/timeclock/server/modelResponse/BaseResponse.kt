/*
 * Holds success, message and code as strings plus a string array, all empty by default.
 */
package com.obtavia.timeclock.server.modelResponse

data class BaseResponse (
        var success: String = "",
        var message: String = "",
        var code: String = "",
        var fields: Array<String> = emptyArray()
)
