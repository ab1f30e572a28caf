/*
 * Holds one employee paycode record; every property has a default, so it can be built with no
 * arguments.
 */
package com.obtavia.timeclock.server.model

data class EmployeePaycodeData(
    var id: String = "",
    var employeeId: Int = 0,
    var paycode: Int = 0,
    var entityRef: Int = 0,
    var isDefault: Boolean = false,
    var name: String = "",
    var isTrackable: Boolean = false
)
