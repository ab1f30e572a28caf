/*
 * Defines the customDataField table, which lists each custom field's id, name and type per
 * employee.
 */
package com.obtavia.timeclock.data;

public class EmployeeCustomDataFieldModelSqlHelper {
    public static final String TABLE_NAME = "customDataField";

    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String NAME_COL_NAME = "name";
    public static String TYPE_COL_NAME = "type";
    public static String CUSTOMFIELD_ID_COL_NAME = "customFieldId";

    /**
     * Type is free TEXT and nothing here limits its values. No key is declared, so one employee
     * may repeat a field.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    NAME_COL_NAME  + " TEXT, " +
                    TYPE_COL_NAME + " TEXT, " +
                    CUSTOMFIELD_ID_COL_NAME + " INTEGER " +
                    ")";
}
