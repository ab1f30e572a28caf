/*
 * Carries an employee's timesheet state in one response object: punch status, the selected
 * paycode, assignment, task, project, location, area and custom values, per-field visibility
 * switches paired with display labels, daily and weekly worked totals, the option lists a client
 * can choose from, and flags for required selections and a locked timesheet. It only holds values
 * and runs no logic, so nothing here checks that a selected id appears in its matching available
 * list.
 */
package com.obtavia.timeclock.server.modelResponse

import com.obtavia.timeclock.server.model.AssignmentData
import com.obtavia.timeclock.server.model.CustomDataField
import com.obtavia.timeclock.server.model.EmployeePaycodeData
import com.obtavia.timeclock.server.model.EmployeeTaskData
import com.obtavia.timeclock.server.model.EmployeeWorkLocationData
import com.obtavia.timeclock.server.model.ProjectData
import com.obtavia.timeclock.server.model.WorkLocationArea

/**
 * Every parameter has a default, so the JVM also gets a no-argument constructor. Selected ids
 * default to 0 but accept null, so callers can receive either. Lists start as empty ArrayLists
 * exposed as read-only List. Only zoneId is val, so copy() is the way to change it. The generated
 * equals compares every field, and it compares lists by content.
 */
data class EmployeeTimesheetInfoGet(
    var employeeId: Int = 0,
    var isPucnhedIn: Boolean = false,
    var selectedPaycodeId: Int? = 0,
    var selectedAssignmentId: Int? = 0,
    var selectedTaskId: Int? = 0,
    var selectedSubTaskId: Int? = 0,
    var selectedWorkLocationId: Int? = 0,
    var selectedProjectId: Int? = 0,
    var selectedSubProjectId: Int? = 0,
    var selectedWorkLocationAreaId: Int? = 0,
    var selectedCustomValue1: String? = null,
    var selectedCustomValue2: String? = null,
    var selectedCustomValue3: String? = null,
    var selectedCustomValue4: String? = null,

    var isShowWorkLocation: Boolean = false,
    var labelWorkLocation: String = "",

    var isShowWorkArea: Boolean = false,
    var labelWorkArea: String = "",

    var isShowAssignment: Boolean = false,
    var labelAssignment: String = "",

    var isShowTask: Boolean = false,
    var labelTask: String = "",

    var isShowSubTask: Boolean = false,
    var labelSubTask: String = "",

    var isShowProject: Boolean = false,
    var labelProject: String = "",

    var isShowSubProject: Boolean = false,
    var labelSubProject: String = "",

    var attestationMessage: String? = null,
    var totalWorkedToday: Double = 0.0,
    var totalWorkedThisWeek: Double = 0.0,
    var rounding: Int? = 0,
    var timerStartDateTime: String? = null,
    val zoneId: String? = null,

    var availableTasks: List<EmployeeTaskData> = ArrayList(),
    var availableAssignments: List<AssignmentData> = ArrayList(),
    var availableWorkLocations: List<EmployeeWorkLocationData> = ArrayList(),
    var availableWorkLocationAreas: List<WorkLocationArea> = ArrayList(),
    var availablePaycodes: List<EmployeePaycodeData> = ArrayList(),
    var availableProjects: List<ProjectData> = ArrayList(),
    var customFieldsData: List<CustomDataField> = ArrayList(),

    var isAllowTransferTime: Boolean = false,
    var isWorkAreaRequired: Boolean = false,
    var isProjectRequired: Boolean = false,
    var isSubProjectRequired: Boolean = false,
    var isTaskRequired: Boolean = false,
    var isSubTaskRequired: Boolean = false,
    var isTimesheetLocked: Boolean = false
)
