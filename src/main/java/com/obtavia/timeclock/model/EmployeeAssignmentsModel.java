/*
 * Maps one employee assignment row between an SQLite cursor and ContentValues, using the column
 * names held in EmployeeAssignmentsModelSqlHelper; the constructor reads a row and
 * populateDbRecord writes the same four columns back.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EmployeeAssignmentsModelSqlHelper;

public class EmployeeAssignmentsModel {

    public int id;
    public int employeeId;
    public String assignmentDetailTitle;
    public boolean isPrimary;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * getColumnIndex gives -1 for a column the cursor lacks, and any exception from the reads is
     * swallowed, so fields after the failing read stay at 0, null or false.
     */
    public EmployeeAssignmentsModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeeAssignmentsModelSqlHelper.ID_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeAssignmentsModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int assignmentDetailColIndex = cursor.getColumnIndex(EmployeeAssignmentsModelSqlHelper.ASSIGNMENT_DETAIL_TITLE_COL_NAME);
        int isPrimaryColIndex = cursor.getColumnIndex(EmployeeAssignmentsModelSqlHelper.IS_PRIMARY_COL_NAME);
        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.assignmentDetailTitle = cursor.getString(assignmentDetailColIndex);
            this.isPrimary = (cursor.getInt(isPrimaryColIndex) == 1);
        } catch (Exception e) { }
    }

    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();
        cv.put(EmployeeAssignmentsModelSqlHelper.ID_COL_NAME, id);
        cv.put(EmployeeAssignmentsModelSqlHelper.EMPLOYEE_ID_COL_NAME, employeeId);
        cv.put(EmployeeAssignmentsModelSqlHelper.ASSIGNMENT_DETAIL_TITLE_COL_NAME, assignmentDetailTitle);
        cv.put(EmployeeAssignmentsModelSqlHelper.IS_PRIMARY_COL_NAME, isPrimary ? 1 : 0);
        return cv;
    }
}
