/*
 * Defines the started_task table, one row per started task, recording employee, paycode, location,
 * area, assignment, task, four custom values and the start time.
 */
package com.obtavia.timeclock.data;

public class EmployeeStartedTaskModelSqlHelper {
    public static final String TABLE_NAME = "started_task";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String PAYCODE_COL_NAME = "paycode";
    /**
     * Unlike the other id columns, this one is TEXT, so it must be bound and compared as a string.
     */
    public static String PAYCODE_DETAIL_ID_COL_NAME = "paycodeDetailId";
    public static String EMPLOYER_WORK_LOCATION_ID_COL_NAME = "employerWorkLocationId";
    public static String WORK_LOCATION_AREA_ID_COL_NAME = "workLocationAreaId";
    public static String ASSIGNMENT_ID_COL_NAME = "assignmentId";
    public static String EMPLOYEE_TASK_ID_COL_NAME = "employeeTaskId";
    /**
     * These four columns have the same names as the custom value columns of the event table.
     */
    public static String CUSTOM_VALUE1_COL_NAME = "customValue1";
    public static String CUSTOM_VALUE2_COL_NAME = "customValue2";
    public static String CUSTOM_VALUE3_COL_NAME = "customValue3";
    public static String CUSTOM_VALUE4_COL_NAME = "customValue4";
    public static String IS_STARTED_COL_NAME = "isStarted";
    /**
     * Start time is TEXT, so ordering or comparing times depends on the string format used by
     * whatever writes it.
     */
    public static String START_TIME_COL_NAME = "startTime";

    /**
     * Built at class load from the fields above. Because those fields are not final, changing one
     * later does not alter this statement.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    PAYCODE_COL_NAME + " INTEGER, " +
                    PAYCODE_DETAIL_ID_COL_NAME + " TEXT, " +
                    EMPLOYER_WORK_LOCATION_ID_COL_NAME + " INTEGER, " +
                    WORK_LOCATION_AREA_ID_COL_NAME + " INTEGER, " +
                    ASSIGNMENT_ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_TASK_ID_COL_NAME + " INTEGER, " +
                    CUSTOM_VALUE1_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE2_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE3_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE4_COL_NAME + " TEXT, " +
                    IS_STARTED_COL_NAME + " INTEGER, " +
                    START_TIME_COL_NAME  + " TEXT "+
                    ")";
}
