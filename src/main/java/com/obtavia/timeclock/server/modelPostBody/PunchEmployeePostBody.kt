/*
 * Carries one employee punch: ids and type as numbers, the time as an unparsed string, and
 * optional job, location and custom values.
 */
package com.obtavia.timeclock.server.modelPostBody

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
data class PunchEmployeePostBody (
    var employeeId: Int = 0,

    var punchType: Int = 0,

    var punchTime: String = "",

    var paycodeId: Int = 0,

    var assignmentId: Int? = null,

    var taskId: Int? = null,

    var subTaskId: Int? = null,

    var projectId: Int? = null,

    var subProjectId: Int? = null,

    var workLocationId: Int? = null,

    var workLocationAreaId: Int? = null,

    var customValue1: String? = null,

    var customValue2: String? = null,

    var customValue3: String? = null,

    var customValue4: String? = null,

    var isRemoveTime: Boolean? = null
)
