/*
 * Records a task an employee has started, with its paycode, location, area, assignment, task and
 * four custom values, and moves it between an SQLite cursor and ContentValues. The cursor
 * constructor reads fourteen columns from the current row, and populateDbRecord writes the same
 * fourteen back under the names in EmployeeStartedTaskModelSqlHelper. A model built with the
 * no-argument constructor starts with ids 0, strings null and isStarted false, and
 * populateDbRecord writes those defaults as they stand.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EmployeeStartedTaskModelSqlHelper;

public class EmployeeStartedTaskModel {
    public int id;
    public int employeeId;
    public int paycode;
    /**
     * Kept as text, unlike the integer paycode itself, and read with getString.
     */
    public String paycodeDetailId;
    public int employerWorkLocationId;
    public int workLocationAreaId;
    public int assignmentId;
    public int employeeTaskId;
    public String customValue1;
    public String customValue2;
    public String customValue3;
    public String customValue4;
    public boolean isStarted;
    /**
     * Stored and read back as an unparsed string; nothing here checks its format.
     */
    public String startTime;


    public EmployeeStartedTaskModel(){

    }

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row. getColumnIndex
     * returns -1 for a missing column. If any read throws, the exception is discarded: fields read
     * so far keep their values and the rest stay at defaults. For example, a failure at
     * workLocationAreaId leaves assignmentId, employeeTaskId, the custom values, isStarted and
     * startTime unset.
     */
    public EmployeeStartedTaskModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.ID_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int paycodeColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.PAYCODE_COL_NAME);
        int paycodeDetailIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.PAYCODE_DETAIL_ID_COL_NAME);
        int employerWorkLocationIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME);
        int workLocationAreaIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.WORK_LOCATION_AREA_ID_COL_NAME);
        int assignmentIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.ASSIGNMENT_ID_COL_NAME);
        int employeeTaskIdColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.EMPLOYEE_TASK_ID_COL_NAME);
        int customValue1ColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE1_COL_NAME);
        int customValue2ColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE2_COL_NAME);
        int customValue3ColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE3_COL_NAME);
        int customValue4ColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE4_COL_NAME);
        int isStartedColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.IS_STARTED_COL_NAME);
        int startTimeColIndex = cursor.getColumnIndex(EmployeeStartedTaskModelSqlHelper.START_TIME_COL_NAME);

        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.paycode = cursor.getInt(paycodeColIndex);
            this.paycodeDetailId = cursor.getString(paycodeDetailIdColIndex);
            this.employerWorkLocationId = cursor.getInt(employerWorkLocationIdColIndex);
            this.workLocationAreaId = cursor.getInt(workLocationAreaIdColIndex);
            this.assignmentId = cursor.getInt(assignmentIdColIndex);
            this.employeeTaskId = cursor.getInt(employeeTaskIdColIndex);
            this.customValue1 = cursor.getString(customValue1ColIndex);
            this.customValue2 = cursor.getString(customValue2ColIndex);
            this.customValue3 = cursor.getString(customValue3ColIndex);
            this.customValue4 = cursor.getString(customValue4ColIndex);
            // Any stored integer other than 1 gives false, so a value of 2 reads back as not
            // started.
            this.isStarted = (cursor.getInt(isStartedColIndex) == 1);
            this.startTime = cursor.getString(startTimeColIndex);
        } catch (Exception e) { }
    }

    /**
     * Builds the values for an insert or update with every column included, id too, so the written
     * row carries whatever id the model holds, which is 0 for a fresh model.
     */
    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();
        cv.put(EmployeeStartedTaskModelSqlHelper.ID_COL_NAME, id);
        cv.put(EmployeeStartedTaskModelSqlHelper.EMPLOYEE_ID_COL_NAME, employeeId);
        cv.put(EmployeeStartedTaskModelSqlHelper.PAYCODE_COL_NAME, paycode);
        cv.put(EmployeeStartedTaskModelSqlHelper.PAYCODE_DETAIL_ID_COL_NAME, paycodeDetailId);
        cv.put(EmployeeStartedTaskModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME, employerWorkLocationId);
        cv.put(EmployeeStartedTaskModelSqlHelper.WORK_LOCATION_AREA_ID_COL_NAME, workLocationAreaId);
        cv.put(EmployeeStartedTaskModelSqlHelper.ASSIGNMENT_ID_COL_NAME, assignmentId);
        cv.put(EmployeeStartedTaskModelSqlHelper.EMPLOYEE_TASK_ID_COL_NAME, employeeTaskId);
        cv.put(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE1_COL_NAME, customValue1);
        cv.put(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE2_COL_NAME, customValue2);
        cv.put(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE3_COL_NAME, customValue3);
        cv.put(EmployeeStartedTaskModelSqlHelper.CUSTOM_VALUE4_COL_NAME, customValue4);
        // isStarted is put as a Boolean object, where the other classes here put their flags as 1
        // or 0; the constructor reads it back through getInt.
        cv.put(EmployeeStartedTaskModelSqlHelper.IS_STARTED_COL_NAME, isStarted);
        cv.put(EmployeeStartedTaskModelSqlHelper.START_TIME_COL_NAME, startTime);
        return cv;
    }
}
