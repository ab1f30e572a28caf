/*
 * Plain data holder linking an employee id to an assignment title, with a primary flag.
 */
package com.obtavia.timeclock.server.model

data class AssignmentData (
    /**
     * 指派表id
     */
    var id: Int = 0,
    var employeeId: Int = 0,
    /**
     * 专案标题
     */
    var assignmentDetailTitle: String = "",
    var isPrimary: Boolean = false
)
