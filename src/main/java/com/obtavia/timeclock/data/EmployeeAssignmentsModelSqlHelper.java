/*
 * Defines the employee_assignment table: its name, its column names and the CREATE TABLE text
 * built from them.
 */
package com.obtavia.timeclock.data;

public class EmployeeAssignmentsModelSqlHelper {
    public static final String TABLE_NAME = "employee_assignment";

    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String ASSIGNMENT_DETAIL_TITLE_COL_NAME =
            "assignmentDetailTitle";
    public static String ID_COL_NAME = "id";
    public static String IS_PRIMARY_COL_NAME = "isPrimary";

    /**
     * This string is built once at class load from the fields above, so they must stay declared
     * first. No key is declared, so duplicate rows are accepted.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            ID_COL_NAME + " INTEGER, " +
            EMPLOYEE_ID_COL_NAME + " INTEGER, " +
            ASSIGNMENT_DETAIL_TITLE_COL_NAME + " TEXT, " +
            IS_PRIMARY_COL_NAME + " INTEGER " +
            ")";
}
