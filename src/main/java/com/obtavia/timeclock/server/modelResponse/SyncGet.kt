/*
 * Carries sync data: nullable message, color and logo strings that default to empty, plus insert,
 * update and delete employee lists that start empty and mutable.
 */
package com.obtavia.timeclock.server.modelResponse

import com.obtavia.timeclock.server.model.LightEmployeeData

data class SyncGet(
        var timeClockMessage: String? = "",
        var color: String? = "",
        var logo: String? = "",
        var employeesToInsert: MutableList<LightEmployeeData> = arrayListOf(),
        var employeesToUpdate: MutableList<LightEmployeeData> = arrayListOf(),
        var employeesToDelete: MutableList<LightEmployeeData> = arrayListOf()
)
