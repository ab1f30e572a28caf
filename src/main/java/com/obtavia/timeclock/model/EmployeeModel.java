/*
 * Carries one employee record between the local SQLite table described by EmployeeModelSqlHelper
 * and the rest of the app. The cursor constructor reads ten columns from the current row,
 * populateDbRecord writes the same ten back as ContentValues, and getPhoto turns the stored Base64
 * photo text into a Bitmap when asked. Boolean flags are stored as the integers 1 or 0 and are
 * read back as true only when the value is exactly 1.
 */
package com.obtavia.timeclock.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.obtavia.timeclock.data.EmployeeModelSqlHelper;

public class EmployeeModel {

    private static final String TAG = "EmployeeModel";

    public int id;
    public String employeeNumber;
    public String name;
    public String title;
    /**
     * Base64 text of the image; getPhoto decodes it on every call, and no decoded Bitmap is kept.
     */
    public String photo;
    public String pin;
    public String card;
    public String fingerprint;
    public boolean canManageTimeClock;
    public boolean isPunchedIn;

    /**
     * Leaves every field at its default, for records built in code rather than read from the
     * database.
     */
    public EmployeeModel(){

    }

    /**
     * Reads the cursor's current row. On any read failure the message is logged and construction
     * still completes: fields read before the failure are set, and the rest keep their defaults.
     */
    public EmployeeModel(Cursor cursor){
        int idColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.ID_COL_NAME);
        int employeeNumberColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME);
        int nameColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.NAME_COL_NAME);
        int titleColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.TITLE_COL_NAME);
        int photoColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.PHOTO_COL_NAME);
        int pinColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.PIN_COL_NAME);
        int cardColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.CARD_COL_NAME);
        int fingerprintColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.FINGERPRINT_COL_NAME);
        int canManageTimeClockColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.CAN_MANAGE_TIMECLOCK_COL_NAME);
        int isPunchedInColIndex = cursor.getColumnIndex(EmployeeModelSqlHelper.IS_PUNCHED_IN_COL_NAME);
        try {
            this.id = cursor.getInt(idColIndex);
            this.employeeNumber = cursor.getString(employeeNumberColIndex);
            this.name = cursor.getString(nameColIndex);
            this.title = cursor.getString(titleColIndex);
            this.photo = cursor.getString(photoColIndex);
            this.pin = cursor.getString(pinColIndex);
            this.card = cursor.getString(cardColIndex);
            this.fingerprint = cursor.getString(fingerprintColIndex);
            this.canManageTimeClock = (cursor.getInt(canManageTimeClockColIndex) == 1);
            this.isPunchedIn = (cursor.getInt(isPunchedInColIndex) == 1);
        } catch (Exception e) {
            Log.e(TAG, "public EmployeeModel ex: " + e.getMessage());
        }
    }

    public ContentValues populateDbRecord()
    {
        ContentValues cv = new ContentValues();

        cv.put(EmployeeModelSqlHelper.ID_COL_NAME, id);
        cv.put(EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME, employeeNumber);
        cv.put(EmployeeModelSqlHelper.NAME_COL_NAME, name);
        cv.put(EmployeeModelSqlHelper.TITLE_COL_NAME, title);
        cv.put(EmployeeModelSqlHelper.PHOTO_COL_NAME, photo);
        cv.put(EmployeeModelSqlHelper.PIN_COL_NAME, pin);
        cv.put(EmployeeModelSqlHelper.CARD_COL_NAME, card);
        cv.put(EmployeeModelSqlHelper.FINGERPRINT_COL_NAME, fingerprint);
        cv.put(EmployeeModelSqlHelper.CAN_MANAGE_TIMECLOCK_COL_NAME, canManageTimeClock ? 1 : 0);
        cv.put(EmployeeModelSqlHelper.IS_PUNCHED_IN_COL_NAME, isPunchedIn ? 1 : 0);

        return cv;
    }

    /**
     * Returns null in three cases: photo is null, Base64.decode throws on malformed text (caught
     * and logged), or BitmapFactory.decodeByteArray returns null for bytes it cannot read as an
     * image.
     */
    public Bitmap getPhoto() { // <--from Base64 string to bitmap
        try {
            if (photo == null)
                return null;

            byte[] decodedString = Base64.decode(photo, Base64.NO_WRAP);
            Bitmap img = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            return img;
        } catch (Exception e) {
            Log.e(TAG, "getPhoto ex: " + e.getMessage());
        }

        return null;
    }
}
