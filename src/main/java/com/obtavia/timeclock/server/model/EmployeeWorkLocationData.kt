/*
 * Links an employee id to work-location ids and a name; numeric fields default to zero.
 */
package com.obtavia.timeclock.server.model

data class EmployeeWorkLocationData(
    var id: Int = 0,
    var employeeId: Int = 0,
    var employerWorkLocationId: Int = 0,
    var workLocationId: Int = 0,
    var employerLocationName: String = ""
)
