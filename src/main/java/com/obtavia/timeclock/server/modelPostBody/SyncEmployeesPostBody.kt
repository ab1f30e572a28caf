/*
 * Holds an array of employee ids whose elements may be null.
 */
package com.obtavia.timeclock.server.modelPostBody

data class SyncEmployeesPostBody (
    var eeIds: Array<Int?> = arrayOf()
)
