/*
 * Defines the event_paycode table, which attaches paycode and entity reference pairs to events
 * through the eventGuid column.
 */
package com.obtavia.timeclock.data;

public class EventPaycodeModelSqlHelper {
    public static final String TABLE_NAME = "event_paycode";

    public static String EVENT_GUID_COL_NAME = "eventGuid";
    public static String PAYCODE_COL_NAME = "paycode";
    public static String ENTITY_REF_COL_NAME = "entityRef";

    /**
     * No key is declared, so one event may hold several paycode rows.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    EVENT_GUID_COL_NAME + " TEXT, " +
                    PAYCODE_COL_NAME + " INTEGER, " +
                    ENTITY_REF_COL_NAME + " INTEGER " +
                    ")";
}
