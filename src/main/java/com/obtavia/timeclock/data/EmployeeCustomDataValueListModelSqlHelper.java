/*
 * Defines the customDataValues table, which stores coded values per employee and custom field,
 * each with a code, a description, five attribute columns and two integer flags.
 */
package com.obtavia.timeclock.data;

public class EmployeeCustomDataValueListModelSqlHelper {
    public static final String TABLE_NAME = "customDataValues";

    public static String ID_COL_NAME = "id";
    public static String EMPLOYEE_ID_COL_NAME = "employeeId";
    public static String CUSTOM_FIELD_ID_COL_NAME = "customFieldId";
    public static String CODETABLE_ID_COL_NAME = "codeTableId";
    public static String CODE_COL_NAME = "code";
    public static String DESCRIPTION_COL_NAME = "description";
    public static String ATTRIBUTE1_COL_NAME = "attribute1";
    public static String ATTRIBUTE2_COL_NAME = "attribute2";
    public static String ATTRIBUTE3_COL_NAME = "attribute3";
    public static String ATTRIBUTE4_COL_NAME = "attribute4";
    public static String ATTRIBUTE5_COL_NAME = "attribute5";
    /**
     * Both flags are plain INTEGER columns with no default, so a row inserted without them holds
     * NULL.
     */
    public static String IS_DEFAULT_COL_NAME = "isDefault";
    public static String IS_ACTIVE_COL_NAME = "isActive";

    /**
     * The employeeId and customFieldId column names match those of the customDataField table, so a
     * query can join the two on them. The column order here is the order that a positional INSERT
     * or SELECT * sees.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_ID_COL_NAME + " INTEGER, " +
                    CUSTOM_FIELD_ID_COL_NAME + " INTEGER, " +
                    CODETABLE_ID_COL_NAME + " INTEGER, " +
                    CODE_COL_NAME + " TEXT, " +
                    DESCRIPTION_COL_NAME + " TEXT, " +
                    ATTRIBUTE1_COL_NAME + " TEXT, " +
                    ATTRIBUTE2_COL_NAME + " TEXT, " +
                    ATTRIBUTE3_COL_NAME + " TEXT, " +
                    ATTRIBUTE4_COL_NAME + " TEXT, " +
                    ATTRIBUTE5_COL_NAME + " TEXT, " +
                    IS_DEFAULT_COL_NAME + " INTEGER, " +
                    IS_ACTIVE_COL_NAME + " INTEGER " +
                    ")";
}
