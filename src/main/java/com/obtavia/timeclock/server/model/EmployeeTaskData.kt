/*
 * Holds an employee task; the nullable projectId, workLocationAreaId and subTasks still default to
 * non-null values.
 */
package com.obtavia.timeclock.server.model

data class EmployeeTaskData(
    var taskName: String = "",
    var taskId: Int = 0,
    var projectId: Int? = 0,
    var workLocationAreaId: Int? = 0,
    var isActive: Boolean = true,
    var subTasks : List<SubTask>? = ArrayList()
)
