/*
 * Maps one employee work location row between an SQLite cursor and ContentValues, using the
 * columns in EmployeeWorkLocationModelSqlHelper.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EmployeeWorkLocationModelSqlHelper;

public class EmployeeWorkLocationModel {
    public int id;
    public int employeeId;
    public int workLocationId;
    public int employerWorkLocationId;
    public String employerLocationName;

    /**
     * Reads the cursor's current row, which must already be positioned. If one read throws, the
     * exception is dropped; for example, a failure on employeeId leaves employeeId,
     * employerWorkLocationId and employerLocationName at 0, 0 and null.
     */
    public EmployeeWorkLocationModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeeWorkLocationModelSqlHelper.ID_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeWorkLocationModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int employerWorkLocationIdColIndex = cursor.getColumnIndex(EmployeeWorkLocationModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME);
        int employerLocationNameColIndex = cursor.getColumnIndex(EmployeeWorkLocationModelSqlHelper.EMPLOYER_LOCATION_NAME_COL_NAME);
        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.employerWorkLocationId = cursor.getInt(employerWorkLocationIdColIndex);
            this.employerLocationName = cursor.getString(employerLocationNameColIndex);
        } catch (Exception e) { }
    }

    /**
     * Writes four columns, including id, so the record carries the id the model already holds; a
     * null employerLocationName goes in as a null value.
     */
    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();
        cv.put(EmployeeWorkLocationModelSqlHelper.ID_COL_NAME, id);
        cv.put(EmployeeWorkLocationModelSqlHelper.EMPLOYEE_ID_COL_NAME, employeeId);
        cv.put(EmployeeWorkLocationModelSqlHelper.EMPLOYER_WORK_LOCATION_ID_COL_NAME, employerWorkLocationId);
        cv.put(EmployeeWorkLocationModelSqlHelper.EMPLOYER_LOCATION_NAME_COL_NAME, employerLocationName);
        return cv;
    }
}
