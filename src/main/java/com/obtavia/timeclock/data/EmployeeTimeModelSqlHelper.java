/*
 * Defines the employee_time table, which logs each punch with its employee, punch type, time and
 * an error message.
 */
package com.obtavia.timeclock.data;

public class EmployeeTimeModelSqlHelper {
    public static final String TABLE_NAME = "employee_time";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employee_id";
    public static String PUNCH_TYPE_COL_NAME = "punch_type";
    public static String PUNCH_TIME_COL_NAME = "punch_time";
    public static String ERROR_MESSAGE_COL_NAME = "error_message";

    /**
     * Only this table declares a key. id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a
     * new id that is never reused when an insert leaves it out.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    PUNCH_TYPE_COL_NAME + " INTEGER, " +
                    PUNCH_TIME_COL_NAME + " TEXT, " +
                    ERROR_MESSAGE_COL_NAME + " TEXT" +
                    ")";
}
