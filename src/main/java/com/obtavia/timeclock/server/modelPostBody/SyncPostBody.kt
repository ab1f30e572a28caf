/*
 * Groups employee updates with punch data in two mutable lists, each starting empty by default.
 */
package com.obtavia.timeclock.server.modelPostBody

import com.obtavia.timeclock.server.model.EmployeeUpdate
import com.obtavia.timeclock.server.model.SimplePunchData

data class SyncPostBody (
    var employees: MutableList<EmployeeUpdate> = mutableListOf(),
    var punchData: MutableList<SimplePunchData> = mutableListOf()
)
