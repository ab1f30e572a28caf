/*
 * Holds one clock event as plain public fields and converts it to and from a database row, using
 * the column names in EventModelSqlHelper. The cursor constructor reads the row at the cursor's
 * current position, and populateDbRecord builds the ContentValues that write the same thirteen
 * columns back. The area and task ids keep SQL NULL as Java null in both directions, and the sync
 * flag is stored as the integer 1 or 0. paycodeDetail is not part of that row.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EventModelSqlHelper;

import java.util.UUID;

public class EventModel {
    public String eventGuid;
    public String eventTime;
    public int eventType;
    public int employeeId;
    public int assignmentId;
    /**
     * Integer rather than int, so an event with no area can hold null here, which populateDbRecord
     * then writes as NULL.
     */
    public Integer workLocationAreaId;
    public Integer taskId;
    public int employerWorkLocationId;
    public String customValue1;
    public String customValue2;
    public String customValue3;
    public String customValue4;

    /**
     * New events start at false; in the database the flag is 1 or 0.
     */
    public boolean isSyncDone;

    /**
     * Neither the cursor constructor nor populateDbRecord touches this field, so it exists only in
     * memory and must be filled separately.
     */
    public EventPaycodeModel paycodeDetail;


    /**
     * Each new event gets a fresh random UUID string as its GUID, so events made on the device get
     * distinct keys without a database lookup.
     */
    public EventModel() {
        this.eventGuid = UUID.randomUUID().toString();
        this.isSyncDone = false;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor onto a
     * row first; columns are found by name, so the query's column order does not matter.
     */
    public EventModel(Cursor cursor) {
        int eventGuidColIndex = cursor.getColumnIndex(EventModelSqlHelper.EVENT_GUID_COL_NAME);
        int eventTimeColIndex = cursor.getColumnIndex(EventModelSqlHelper.EVENT_TIME_COL_NAME);
        int eventTypeColIndex = cursor.getColumnIndex(EventModelSqlHelper.EVENT_TYPE_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EventModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int assignmentIdColIndex = cursor.getColumnIndex(EventModelSqlHelper.ASSIGNMENT_ID_COL_NAME);
        int workLocationAreaIdColIndex = cursor.getColumnIndex(EventModelSqlHelper.WORK_LOCATION_AREA_ID_COL_NAME);
        int taskIdColIndex = cursor.getColumnIndex(EventModelSqlHelper.TASK_ID_COL_NAME);
        int employerWorkLocationIdColIndex = cursor.getColumnIndex(EventModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME);
        int customValue1ColIndex = cursor.getColumnIndex(EventModelSqlHelper.CUSTOM_VALUE_1_COL_NAME);
        int customValue2ColIndex = cursor.getColumnIndex(EventModelSqlHelper.CUSTOM_VALUE_2_COL_NAME);
        int customValue3ColIndex = cursor.getColumnIndex(EventModelSqlHelper.CUSTOM_VALUE_3_COL_NAME);
        int customValue4ColIndex = cursor.getColumnIndex(EventModelSqlHelper.CUSTOM_VALUE_4_COL_NAME);
        int isSyncDoneColIndex = cursor.getColumnIndex(EventModelSqlHelper.IS_SYNC_DONE_COL_NAME);

        try {
            this.eventGuid = cursor.getString(eventGuidColIndex);
            this.eventTime = cursor.getString(eventTimeColIndex);
            this.eventType = cursor.getInt(eventTypeColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.assignmentId = cursor.getInt(assignmentIdColIndex);
            // A stored NULL (no area, no task) reads back as null
            this.workLocationAreaId = cursor.isNull(workLocationAreaIdColIndex) ? null : cursor.getInt(workLocationAreaIdColIndex);
            this.taskId = cursor.isNull(taskIdColIndex) ? null : cursor.getInt(taskIdColIndex);
            this.employerWorkLocationId = cursor.getInt(employerWorkLocationIdColIndex);
            this.customValue1 = cursor.getString(customValue1ColIndex);
            this.customValue2 = cursor.getString(customValue2ColIndex);
            this.customValue3 = cursor.getString(customValue3ColIndex);
            this.customValue4 = cursor.getString(customValue4ColIndex);
            // Only an exact 1 reads as true; 0, or any other stored number such as 2, reads as
            // false.
            this.isSyncDone = cursor.getInt(isSyncDoneColIndex) == 1;

        } catch (Exception ex) {

        }

    }

    /**
     * Builds the column-to-value map for an insert or update; eventTime goes in as the same string
     * the cursor constructor reads back.
     */
    public ContentValues populateDbRecord() {
        // populate content values to save the event to the database
        ContentValues eventModel = new ContentValues();
        eventModel.put(EventModelSqlHelper.EVENT_GUID_COL_NAME, this.eventGuid);
        eventModel.put(EventModelSqlHelper.EVENT_TIME_COL_NAME, this.eventTime);
        eventModel.put(EventModelSqlHelper.EVENT_TYPE_COL_NAME, this.eventType);
        eventModel.put(EventModelSqlHelper.EMPLOYEE_ID_COL_NAME, this.employeeId);
        eventModel.put(EventModelSqlHelper.ASSIGNMENT_ID_COL_NAME, this.assignmentId);
        // A null area or task id is put as a null value, which the database stores as NULL and
        // which the isNull checks on read turn back into null.
        eventModel.put(EventModelSqlHelper.WORK_LOCATION_AREA_ID_COL_NAME, this.workLocationAreaId);
        eventModel.put(EventModelSqlHelper.TASK_ID_COL_NAME, this.taskId);
        eventModel.put(EventModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME, this.employerWorkLocationId);
        eventModel.put(EventModelSqlHelper.CUSTOM_VALUE_1_COL_NAME, this.customValue1);
        eventModel.put(EventModelSqlHelper.CUSTOM_VALUE_2_COL_NAME, this.customValue2);
        eventModel.put(EventModelSqlHelper.CUSTOM_VALUE_3_COL_NAME, this.customValue3);
        eventModel.put(EventModelSqlHelper.CUSTOM_VALUE_4_COL_NAME, this.customValue4);
        eventModel.put(EventModelSqlHelper.IS_SYNC_DONE_COL_NAME, (this.isSyncDone ? 1 : 0));

        return eventModel;
    }
}
