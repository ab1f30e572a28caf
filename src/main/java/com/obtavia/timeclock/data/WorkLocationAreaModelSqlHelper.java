/*
 * Holds the column names and CREATE TABLE statement for work_location_area, which SqlHelper
 * creates and queries by workLocationId.
 */
package com.obtavia.timeclock.data;

public class WorkLocationAreaModelSqlHelper {

    public static final String TABLE_NAME = "work_location_area";

    public static String ID_COL_NAME = "id";

    public static String EXTERNAL_ID_COL_NAME = "externalId";

    public static String WORK_LOCATION_ID_COL_NAME = "workLocationId";

    public static String CODE_COL_NAME = "code";

    public static String NAME_COL_NAME = "name";

    /**
     * Declares no primary key or unique constraint, so rows with duplicate ids are accepted.
     */
    public static String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME + " ( " +
            ID_COL_NAME + " INTEGER, " +
            EXTERNAL_ID_COL_NAME +" INTEGER, "+
            WORK_LOCATION_ID_COL_NAME +" INTEGER, "+
            CODE_COL_NAME +" TEXT, "+
            NAME_COL_NAME + " TEXT )";
}
