/*
 * A reduced employee record with only the id, the employee number and the pin, card and
 * fingerprint strings. It is built either by copying from a full EmployeeModel or by reading an
 * employee row. ServerEventsUploadModel carries a list of these alongside the punch data.
 */
package com.obtavia.timeclock.model;

import android.database.Cursor;
import android.util.Log;

import com.obtavia.timeclock.data.EmployeeModelSqlHelper;

public class LightEmployeeModel {

    public int id;
    public String employeeNumber;
    public String pin;
    public String card;
    public String fingerprint;
    private static final String TAG = "LightEmployeeModel";

    /**
     * Copies the five fields one by one; the strings are shared references, and employeeModel must
     * not be null.
     */
    public LightEmployeeModel(EmployeeModel employeeModel) {
        this.id = employeeModel.id;
        this.employeeNumber = employeeModel.employeeNumber;
        this.pin = employeeModel.pin;
        this.card = employeeModel.card;
        this.fingerprint = employeeModel.fingerprint;
    }

    /**
     * Reads the employee row at the cursor's current position; if a read throws, the message is
     * logged under TAG, and fields not yet read keep their defaults, 0 or null.
     */
    public LightEmployeeModel(Cursor cursor) {
        int idColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.ID_COL_NAME);
        int employeeNumberColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME);
        int pinColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.PIN_COL_NAME);
        int cardColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.CARD_COL_NAME);
        int fingerprintColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.FINGERPRINT_COL_NAME);

        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeNumber = cursor.getString(employeeNumberColIndex);
            this.pin = cursor.getString(pinColIndex);
            this.card = cursor.getString(cardColIndex);
            this.fingerprint = cursor.getString(fingerprintColIndex);
        } catch (Exception ex) {
            Log.e(TAG, "public LightEmployeeModel ex: " + ex.getMessage());
        }
    }

}
