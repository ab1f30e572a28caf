/*
 * Maps one employee paycode row between an SQLite cursor and ContentValues, using the columns in
 * EmployeePaycodeModelSqlHelper. Unlike the integer ids in the sibling models, id here is text.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtavia.timeclock.data.EmployeePaycodeModelSqlHelper;

public class EmployeePaycodeModel {
    /**
     * Read with getString and written as a string, so a null id is written as a null column value.
     */
    public String id;
    public int employeeId;
    public int entityRef;
    public int paycode;
    public boolean isDefault;
    public String name;


    /**
     * Leaves all fields at their defaults: id and name null, numbers 0, isDefault false.
     */
    public EmployeePaycodeModel(){

    }

    /**
     * Reads the cursor's current row. Column indexes are looked up in a different order from the
     * field reads, which does no harm because each read uses its own index. A thrown read is
     * swallowed, and the remaining fields keep their defaults.
     */
    public EmployeePaycodeModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.ID_COL_NAME);
        int employeeIdColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.EMPLOYEE_ID_COL_NAME);
        int paycodeColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.PAYCODE_COL_NAME);
        int entityRefColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.ENTITY_REF_COL_NAME);
        int isDefaultColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.IS_DEFAULT_COL_NAME);
        int nameColIndex = cursor.getColumnIndex(EmployeePaycodeModelSqlHelper.NAME_COL_NAME);
        try {
            this.id = cursor.getString(idColIndex);
            this.employeeId = cursor.getInt(employeeIdColIndex);
            this.paycode = cursor.getInt(paycodeColIndex);
            this.entityRef = cursor.getInt(entityRefColIndex);
            this.isDefault = (cursor.getInt(isDefaultColIndex) == 1);
            this.name = cursor.getString(nameColIndex);
        } catch (Exception e) { }
    }

    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();
        cv.put(EmployeePaycodeModelSqlHelper.ID_COL_NAME, id);
        cv.put(EmployeePaycodeModelSqlHelper.EMPLOYEE_ID_COL_NAME, employeeId);
        cv.put(EmployeePaycodeModelSqlHelper.PAYCODE_COL_NAME, paycode);
        cv.put(EmployeePaycodeModelSqlHelper.ENTITY_REF_COL_NAME, entityRef);
        cv.put(EmployeePaycodeModelSqlHelper.IS_DEFAULT_COL_NAME, isDefault ? 1 : 0);
        cv.put(EmployeePaycodeModelSqlHelper.NAME_COL_NAME, name);
        return cv;
    }
}
