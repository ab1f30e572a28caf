/*
 * Describes one punch, with most ids as nullable Integers, so unset values stay null. The cursor
 * constructor fills only the employee id, punch type, punch time and the row's ID column, stored
 * as offlinePunchId. The row comes from the table named by EmployeeTimeModelSqlHelper, and every
 * other field stays null until the caller sets it.
 */
package com.obtavia.timeclock.model;

import android.database.Cursor;
import android.util.Log;

import com.obtavia.timeclock.data.EmployeeTimeModelSqlHelper;

public class PunchDataModel {
    public int employeeId;
    public String punchTime;
    public int punchType;
    public Integer offlinePunchId;
    public Integer projectId;
    public Integer assignmentId;
    public Integer workLocationId;
    public Integer workLocationAreaId;
    public Integer taskId;
    public Integer paycodeId;
    public String customValue1;
    public String customValue2;
    public String customValue3;
    public String customValue4;
    public Boolean isRemoveTime;

    private static final String TAG = "Punch Data Model";

    public PunchDataModel() {
    }

    /**
     * Reads the current row; if a read throws, the message is logged under TAG and the fields
     * after the failing one keep their defaults.
     */
    public PunchDataModel(Cursor cursor) {
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int punchTypeColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.PUNCH_TYPE_COL_NAME);
        int punchTimeColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.PUNCH_TIME_COL_NAME);
        int offlinePunchIdColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.ID_COL_NAME);

        try {
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.punchType = cursor.getInt(punchTypeColIndex);
            this.punchTime = cursor.getString(punchTimeColIndex);
            // The table's own ID column is boxed into offlinePunchId, so after this line the field
            // is not null.
            this.offlinePunchId = cursor.getInt(offlinePunchIdColIndex);
        } catch (Exception ex) {
            Log.e(TAG, "public EmployeeTimeModel ex: " + ex.getMessage());

        }
    }
}
