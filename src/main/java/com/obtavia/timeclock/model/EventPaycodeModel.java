/*
 * Holds one paycode entry tied to an event GUID and maps it to and from a row of the table named
 * in EventPaycodeModelSqlHelper. The cursor constructor reads the current row, and
 * populateDbRecord writes the same three columns.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EventPaycodeModelSqlHelper;

public class EventPaycodeModel {
    public String eventGuid;
    public int paycode;
    public int entityRef;

    /**
     * Leaves eventGuid null and both ints 0 until the caller assigns them, which must happen
     * before populateDbRecord.
     */
    public EventPaycodeModel() {
    }

    /**
     * Reads the row at the cursor's current position, looking up each column by name.
     */
    public EventPaycodeModel(Cursor cursor) {
        int eventGuidColIndex = cursor.getColumnIndex(EventPaycodeModelSqlHelper.EVENT_GUID_COL_NAME);
        int paycodeColIndex = cursor.getColumnIndex(EventPaycodeModelSqlHelper.PAYCODE_COL_NAME);
        int entityRefColIndex = cursor.getColumnIndex(EventPaycodeModelSqlHelper.ENTITY_REF_COL_NAME);

        try {
            this.eventGuid = cursor.getString(eventGuidColIndex);
            this.paycode = cursor.getInt(paycodeColIndex);
            this.entityRef = cursor.getInt(entityRefColIndex);
        } catch (Exception ex) {

        }

    }

    public ContentValues populateDbRecord() {
        // populate content values to save the event paycode to the database
        ContentValues eventPaycodeModel = new ContentValues();
        eventPaycodeModel.put(EventPaycodeModelSqlHelper.EVENT_GUID_COL_NAME, this.eventGuid);
        eventPaycodeModel.put(EventPaycodeModelSqlHelper.PAYCODE_COL_NAME, this.paycode);
        eventPaycodeModel.put(EventPaycodeModelSqlHelper.ENTITY_REF_COL_NAME, this.entityRef);

        return eventPaycodeModel;
    }
}
