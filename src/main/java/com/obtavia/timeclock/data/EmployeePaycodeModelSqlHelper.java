/*
 * Defines the employee_paycode table, which lists the paycodes for each employee with a name, an
 * entity reference and a default flag.
 */
package com.obtavia.timeclock.data;

public class EmployeePaycodeModelSqlHelper {
    public static final String TABLE_NAME = "employee_paycode";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String PAYCODE_COL_NAME = "paycode";
    public static String ENTITY_REF_COL_NAME = "entityRef";
    public static String IS_DEFAULT_COL_NAME = "isDefault";
    public static String NAME_COL_NAME = "name";

    /**
     * All ids and the paycode are INTEGER and only name is TEXT. No key is declared, so an
     * employee may hold the same paycode more than once.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    PAYCODE_COL_NAME + " INTEGER, " +
                    ENTITY_REF_COL_NAME + " INTEGER, " +
                    IS_DEFAULT_COL_NAME + " INTEGER, " +
                    NAME_COL_NAME + " TEXT " +
                    ")";
}
