/*
 * Defines the employee table, the local record of each employee's number, name, title, photo, pin,
 * card, fingerprint and two integer flags.
 */
package com.obtavia.timeclock.data;

public class EmployeeModelSqlHelper {
    public static final String TABLE_NAME = "employee";

    public static String ID_COL_NAME = "id";
    /**
     * This column and is_punched_in use snake_case, while the other columns are camelCase or
     * single words, so queries must spell each name exactly as defined here.
     */
    public static String EMPLOYEE_NUMBER_COL_NAME = "employee_number";
    public static String NAME_COL_NAME = "name";
    public static String TITLE_COL_NAME = "title";
    public static String PHOTO_COL_NAME = "photo";
    public static String PIN_COL_NAME = "pin";
    public static String CARD_COL_NAME = "card";
    public static String FINGERPRINT_COL_NAME = "fingerprint";
    public static String CAN_MANAGE_TIMECLOCK_COL_NAME = "canManageTimeClock";

    public static String IS_PUNCHED_IN_COL_NAME = "is_punched_in";

    /**
     * employee_number is TEXT, which keeps its exact characters. id has no key constraint, so the
     * same id may be inserted twice.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    ID_COL_NAME + " INTEGER, " +
                    EMPLOYEE_NUMBER_COL_NAME + " TEXT, " +
                    NAME_COL_NAME + " TEXT, " +
                    TITLE_COL_NAME + " TEXT, " +
                    PHOTO_COL_NAME + " TEXT, " +
                    PIN_COL_NAME + " TEXT, " +
                    CARD_COL_NAME + " TEXT, " +
                    FINGERPRINT_COL_NAME + " TEXT, " +
                    CAN_MANAGE_TIMECLOCK_COL_NAME + " INTEGER, " +
                    IS_PUNCHED_IN_COL_NAME + " INTEGER" +
                    ")";
}
