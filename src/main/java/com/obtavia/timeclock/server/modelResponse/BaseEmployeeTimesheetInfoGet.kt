/*
 * Pairs a nullable timesheet result with a success flag, false by default.
 */
package com.obtavia.timeclock.server.modelResponse

data class BaseEmployeeTimesheetInfoGet (
        var result : EmployeeTimesheetInfoGet ?= null,
        var success: Boolean = false
)
