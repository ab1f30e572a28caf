/*
 * Defines the employee_work_locations table, which lists each employee's employer work locations
 * by id and name.
 */
package com.obtavia.timeclock.data;

public class EmployeeWorkLocationModelSqlHelper {

    public static final String TABLE_NAME = "employee_work_locations";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String EMPLOYER_WORK_LOCATION_ID_COL_NAME = "employerWorkLocationId";
    public static String EMPLOYER_LOCATION_NAME_COL_NAME = "employerLocationName";

    /**
     * employerWorkLocationId has the same name as the matching columns in started_task and event.
     * No key is declared, so duplicate rows are accepted.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    EMPLOYER_WORK_LOCATION_ID_COL_NAME + " INTEGER, " +
                    EMPLOYER_LOCATION_NAME_COL_NAME + " TEXT " +
                    ")";
}
