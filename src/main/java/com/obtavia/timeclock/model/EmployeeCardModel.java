/*
 * Maps an employee's pin and card row between an SQLite cursor and ContentValues, using the column
 * names in EmployeeCardModelSqlHelper.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EmployeeCardModelSqlHelper;

public class EmployeeCardModel {
    public int employeeId;
    public String pin;
    public String card;

    /**
     * Reads the cursor's current row; if a read throws, the exception is dropped and the remaining
     * fields stay 0 or null.
     */
    public EmployeeCardModel(Cursor cursor){
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeCardModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int pinColIndex = cursor.getColumnIndex(EmployeeCardModelSqlHelper.PIN_COL_NAME);
        int cardColIndex = cursor.getColumnIndex(EmployeeCardModelSqlHelper.CARD_COL_NAME);
        try {
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.pin = cursor.getString(pinColIndex);
            this.card = cursor.getString(cardColIndex);
        } catch (Exception e) { }
    }

    /**
     * Pin and card go in as strings, so a null field is written as a null column value.
     */
    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();
        cv.put(EmployeeCardModelSqlHelper.EMPLOYEE_ID_COL_NAME, employeeId);
        cv.put(EmployeeCardModelSqlHelper.PIN_COL_NAME, pin);
        cv.put(EmployeeCardModelSqlHelper.CARD_COL_NAME, card);
        return cv;
    }
}
