/*
 * Wraps timesheet information under a single result field. The inner class holds the punch state,
 * which of project, task, work location, area and assignment to show together with their labels,
 * the current selections, and the choices available for each.
 */
package com.obtavia.timeclock.model;

import java.util.List;

public class EmployeeTimesheetInfoModelBase {
    public EmployeeTimesheetInfoModel result;

    /**
     * A non-static inner class, so creating one in code needs an enclosing
     * EmployeeTimesheetInfoModelBase instance.
     */
    public class EmployeeTimesheetInfoModel {
        public boolean isPucnhedIn;
        public boolean isAllowTransferTime;
        public boolean isShowProject;
        public boolean isShowTask;
        public boolean isShowWorkLocation;
        public boolean isShowWorkArea;
        public boolean isShowAssignment;
        public String timerStartDateTime;
        public String zoneId;
        public Integer rounding;
        public Double totalWorkedThisWeek;
        public Double totalWorkedToday;

        public String labelProject;
        public String labelTask;
        public String labelWorkLocation;
        public String labelWorkArea;
        public String labelAssignment;

        /**
         * Boxed selections can be null, which stays distinct from an id of 0.
         */
        public Integer selectedProjectId;
        public Integer selectedTaskId;
        public Integer selectedWorkLocationId;
        public Integer selectedWorkLocationAreaId;
        public Integer selectedPaycodeId;
        public Integer selectedAssignmentId;
        public String selectedCustomValue1;
        public String selectedCustomValue2;
        public String selectedCustomValue3;
        public String selectedCustomValue4;

        public List<EmployeePaycodeModel> availablePaycodes;
        public List<ProjectDataModel> availableProjects;
        public List<EmployeeTaskModel> availableTasks;
        public List<EmployeeWorkLocationModel> availableWorkLocations;
        public List<WorkLocationAreaModel> availableWorkLocationAreas;
        public List<EmployeeAssignmentsModel> availableAssignments;
        public List<EmployeeCustomDataFieldModel> customFieldsData;

        public String attestationMessage;
    }
}
