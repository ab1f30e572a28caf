/*
 * Defines the employee_card table, which pairs an employee id with a pin and a card string.
 */
package com.obtavia.timeclock.data;

public class EmployeeCardModelSqlHelper {
    public static final String TABLE_NAME = "employee_card";

    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String PIN_COL_NAME = "pin";
    public static String CARD_COL_NAME = "card";

    /**
     * Pin and card are TEXT, so their values are kept as strings and leading zeros survive.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    PIN_COL_NAME + " TEXT, " +
                    CARD_COL_NAME + " TEXT " +
                    ")";
}
