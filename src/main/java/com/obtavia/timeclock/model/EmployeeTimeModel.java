/*
 * Reads one stored punch row, with its type, time text and error message, from an SQLite cursor;
 * reading is the only conversion this class provides.
 */
package com.obtavia.timeclock.model;

import android.database.Cursor;
import android.util.Log;

import com.obtavia.timeclock.data.EmployeeTimeModelSqlHelper;

public class EmployeeTimeModel {

    private static final String TAG = "Employee Time Model";

    public int id;
    public int employeeId;
    public int punch_type;
    public String punch_time;
    public String error_message;

    /**
     * Leaves id, employeeId and punch_type at 0 and both strings null.
     */
    public EmployeeTimeModel(){

    }

    /**
     * Reads the cursor's current row. A failed read is logged under the class tag, and
     * construction finishes with the remaining fields at their defaults.
     */
    public EmployeeTimeModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.ID_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int punchTypeColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.PUNCH_TYPE_COL_NAME);
        int punchTimeColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.PUNCH_TIME_COL_NAME);
        int errorMessageColIndex = cursor.getColumnIndex(EmployeeTimeModelSqlHelper.ERROR_MESSAGE_COL_NAME);
        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.punch_type = cursor.getInt(punchTypeColIndex);
            this.punch_time = cursor.getString(punchTimeColIndex);
            this.error_message = cursor.getString(errorMessageColIndex);
        } catch (Exception e) {
            Log.e(TAG, "public EmployeeTimeModel ex: " + e.getMessage());
        }
    }

}
