/*
 * Defines the employee_task table, which links an employee to a task id and the task's name.
 */
package com.obtavia.timeclock.data;

public class EmployeeTaskModelSqlHelper {
    public static final String TABLE_NAME = "employee_task";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String TASK_ID_COL_NAME = "taskId";
    public static String TASK_NAME_COL_NAME = "taskName";

    /**
     * No key is declared, so the same employee and task pair can be stored more than once.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    TASK_ID_COL_NAME + " INTEGER, " +
                    TASK_NAME_COL_NAME + " TEXT " +
                    ")";
}
