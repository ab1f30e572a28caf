/*
 * Holds one work location area and maps it to and from a row of the table named in
 * WorkLocationAreaModelSqlHelper. The cursor constructor reads five columns from the current row,
 * and populateDbRecord writes the same five. Because id is among them, an area written back keeps
 * its id rather than receiving one from the database.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.obtavia.timeclock.data.WorkLocationAreaModelSqlHelper;

public class WorkLocationAreaModel {
    /**
     * The local id and externalId are kept in separate columns, and both are written.
     */
    public int id;
    public int externalId;
    public int workLocationId;
    public String code;
    public String name;

    private static final String TAG = "WorkLocationAreaModel";

    public WorkLocationAreaModel() {
    }

    /**
     * Reads the row at the cursor's current position by column name; if a read throws, the message
     * is logged under TAG and fields not yet read keep 0 or null.
     */
    public WorkLocationAreaModel(Cursor cursor) {
        int idColIndex = cursor.getColumnIndex(WorkLocationAreaModelSqlHelper.ID_COL_NAME);
        int externalIdColIndex = cursor.getColumnIndex(WorkLocationAreaModelSqlHelper.EXTERNAL_ID_COL_NAME);
        int workLocationIdColIndex = cursor.getColumnIndex(WorkLocationAreaModelSqlHelper.WORK_LOCATION_ID_COL_NAME);
        int codeColIndex = cursor.getColumnIndex(WorkLocationAreaModelSqlHelper.CODE_COL_NAME);
        int nameColIndex = cursor.getColumnIndex(WorkLocationAreaModelSqlHelper.NAME_COL_NAME);

        try {
            this.id = cursor.getInt(idColIndex);
            this.externalId = cursor.getInt(externalIdColIndex);
            this.workLocationId = cursor.getInt(workLocationIdColIndex);
            this.code = cursor.getString(codeColIndex);
            this.name = cursor.getString(nameColIndex);
        } catch (Exception ex) {
            Log.e(TAG, "public EmployeeModel ex: " + ex.getMessage());
        }
    }

    /**
     * Puts every field, including id; for example, an area with id 7 is written with 7 in the ID
     * column. Fields never set go in as 0 for the ints and as null for code and name.
     */
    public ContentValues populateDbRecord() {
        // populate content values to save the work location area to the database
        ContentValues model = new ContentValues();
        model.put(WorkLocationAreaModelSqlHelper.ID_COL_NAME, this.id);
        model.put(WorkLocationAreaModelSqlHelper.EXTERNAL_ID_COL_NAME, this.externalId);
        model.put(WorkLocationAreaModelSqlHelper.WORK_LOCATION_ID_COL_NAME, this.workLocationId);
        model.put(WorkLocationAreaModelSqlHelper.CODE_COL_NAME, this.code);
        model.put(WorkLocationAreaModelSqlHelper.NAME_COL_NAME, this.name);
        return model;
    }
}
