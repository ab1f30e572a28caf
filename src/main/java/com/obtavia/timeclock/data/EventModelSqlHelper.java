/*
 * Defines the event table, which records each time clock event with a GUID, time, type, employee,
 * assignment, area, task, work location, four custom values and a sync flag.
 */
package com.obtavia.timeclock.data;

public class EventModelSqlHelper {
    public static final String TABLE_NAME = "event";

    /**
     * The GUID is stored as TEXT and the schema declares no key, so its uniqueness depends on
     * whatever writes it.
     */
    public static String EVENT_GUID_COL_NAME = "eventGuid";
    /**
     * Event time is TEXT, so sorting by it orders events as strings, which matches time order only
     * if every writer uses one fixed format.
     */
    public static String EVENT_TIME_COL_NAME = "eventTime";
    public static String EVENT_TYPE_COL_NAME = "eventType";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String ASSIGNMENT_ID_COL_NAME = "assignmentId";
    public static String WORK_LOCATION_AREA_ID_COL_NAME = "workLocationAreaId";
    public static String TASK_ID_COL_NAME = "taskId";
    public static String EMPLOYER_WORK_LOCATION_ID_COL_NAME = "employerWorkLocationId";
    public static String CUSTOM_VALUE_1_COL_NAME = "customValue1";
    public static String CUSTOM_VALUE_2_COL_NAME = "customValue2";
    public static String CUSTOM_VALUE_3_COL_NAME = "customValue3";
    public static String CUSTOM_VALUE_4_COL_NAME = "customValue4";
    /**
     * This is a plain INTEGER with no default, so a row inserted without it holds NULL rather than
     * zero.
     */
    public static String IS_SYNC_DONE_COL_NAME = "isSyncDone";

    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    EVENT_GUID_COL_NAME + " TEXT, " +
                    EVENT_TIME_COL_NAME + " TEXT, " +
                    EVENT_TYPE_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    ASSIGNMENT_ID_COL_NAME + " INTEGER, " +
                    WORK_LOCATION_AREA_ID_COL_NAME + " INTEGER, " +
                    TASK_ID_COL_NAME + " INTEGER, " +
                    EMPLOYER_WORK_LOCATION_ID_COL_NAME + " INTEGER, " +
                    CUSTOM_VALUE_1_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE_2_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE_3_COL_NAME + " TEXT, " +
                    CUSTOM_VALUE_4_COL_NAME + " TEXT, " +
                    IS_SYNC_DONE_COL_NAME + " INTEGER" +
                    ")";
}
