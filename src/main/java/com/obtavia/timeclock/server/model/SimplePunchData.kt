/*
 * Holds one punch as mutable properties, with optional ids and custom values nullable; every
 * property has a default, so Kotlin allows construction with no arguments.
 */
package com.obtavia.timeclock.server.model

data class SimplePunchData(
        var employeeId: Int = 0,
        var paycodeId: Int? = null,
        var paycodeEntityRefId: Int? = null,
        var assignmentId: Int? = null,
        var taskId: Int? = null,
        var workLocationId: Int? = null,
        var workLocationAreaId: Int? = null,
        var customValue1: String? = null,
        var customValue2: String? = null,
        var customValue3: String? = null,
        var customValue4: String? = null,
        var punchType: Int = 0,
        var punchTime: String = "",
        var offlinePunchId: Int? = null
)
