/*
 * Keeps the timeclock terminal's employee list, cached punch records and work location areas in
 * one local SQLite database, reads started tasks from it, and answers lookups against it. Employee
 * rows arrive in bulk through saveTimeClockSyncModel, which inserts, updates and deletes them
 * inside one transaction. They are then read back by id, by employee number with pin, by card, or
 * as full lists. punchEmployee sets an employee's punched-in column and appends a row to
 * employee_time, which the load, delete, error-update and clean methods then read or change. Most
 * methods close the helper's database in a finally block, so the next call reopens it. Failures
 * are logged rather than thrown, so callers get null, false, an empty or partial list, or no
 * change.
 */
package com.obtavia.timeclock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.model.EmployeeStartedTaskModel;
import com.obtavia.timeclock.model.EmployeeTimeModel;
import com.obtavia.timeclock.model.LightEmployeeModel;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerTestSyncModelBase;
import com.obtavia.timeclock.model.WorkLocationAreaModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SqlHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on an existing database, which drops
     * and recreates the tables and discards the stored employees and cached punches.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "TimeclockterminalDB";
    private static final String TAG = "SqlHelper";

    /**
     * Public and static, so every caller shares this one formatter instance; HH gives 24-hour
     * time.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public SqlHelper(Context context) {
        // Passes a null cursor factory, so queries use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds the tables that this helper reads and writes.
        sqLiteDatabase.execSQL(EmployeeModelSqlHelper.CREATE_TABLE);
        sqLiteDatabase.execSQL(EmployeeTimeModelSqlHelper.CREATE_TABLE);
        sqLiteDatabase.execSQL(EmployeeStartedTaskModelSqlHelper.CREATE_TABLE);
        sqLiteDatabase.execSQL(WorkLocationAreaModelSqlHelper.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS event");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_task");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_paycode");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_work_locations");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_card");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_assignment");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS event_paycode");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS started_task");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS customDataValues");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS customDataField");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS work_location_area");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS employee_time");

        onCreate(sqLiteDatabase);
    }

    /**
     * Applies one sync batch from the server. When shouldClean is true, all employee rows are
     * removed first, so the inserts that follow rebuild the table from this batch alone.
     */
    public void saveTimeClockSyncModel(ServerTestSyncModelBase.ServerTestSyncModel syncModel, boolean shouldClean)
    {
        SQLiteDatabase dataBase = null;
        try
        {
            dataBase = getWritableDatabase();
            // One transaction makes the whole batch all-or-nothing, instead of committing each
            // insert, update and delete on its own.
            dataBase.beginTransaction();
            if(shouldClean)
            {
                dataBase.delete("employee", null, null);
            }

            // Inserts take their columns from populateDbRecord, whereas updates list their columns
            // explicitly below, so a new column has to be handled in both paths.
            for(EmployeeModel model : syncModel.employeesToInsert)
            {
                dataBase.insert("employee", null, model.populateDbRecord());
            }

            for(EmployeeModel model: syncModel.employeesToUpdate)
            {
                String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

                String[] whereArgs = {""+model.id};

                // The punched-in column is not in this set, so an update from the server keeps the
                // employee's local punch status.
                ContentValues cv = new ContentValues();
                cv.put(EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME, model.employeeNumber);
                cv.put(EmployeeModelSqlHelper.NAME_COL_NAME, model.name);
                cv.put(EmployeeModelSqlHelper.TITLE_COL_NAME, model.title);
                cv.put(EmployeeModelSqlHelper.PHOTO_COL_NAME, model.photo);
                cv.put(EmployeeModelSqlHelper.PIN_COL_NAME, model.pin);
                cv.put(EmployeeModelSqlHelper.CARD_COL_NAME, model.card);
                cv.put(EmployeeModelSqlHelper.FINGERPRINT_COL_NAME, model.fingerprint);
                cv.put(EmployeeModelSqlHelper.CAN_MANAGE_TIMECLOCK_COL_NAME, model.canManageTimeClock);

                // An id with no matching row changes nothing; update never inserts a missing
                // employee.
                dataBase.update("employee",  cv, whereClause, whereArgs);
            }

            // Skipped for an empty list, because the join would produce an empty "in ()" clause.
            // For ids 3 and 7 the clause becomes ID_COL_NAME in (3,7).
            if(!syncModel.employeesToDelete.isEmpty())
            {
                List<Integer> mArr = new ArrayList<>();
                for(EmployeeModel update: syncModel.employeesToDelete)
                    mArr.add(update.id);

                // ids are integers, so they are listed directly in the clause
                String str = EmployeeModelSqlHelper.ID_COL_NAME + " in (" + TextUtils.join(",", mArr) + ") ";

                dataBase.delete("employee",  str, null);
            }

            // Reached only when every step above succeeded; without this mark, endTransaction
            // rolls the whole batch back.
            dataBase.setTransactionSuccessful();

        } catch (Exception e)
        {
            // The exception is not rethrown, so the caller gets no signal whether the batch was
            // saved or rolled back.
            Log.e(TAG, "saveTimeClockSyncModel EX: "+e.getMessage());
        } finally
        {
            // Ends the transaction after a failed step too, which rolls it back
            if (dataBase != null && dataBase.inTransaction()) {
                dataBase.endTransaction();
            }
            // Closes the helper's open database; the next call reopens it.
            close();
        }

    }

    /**
     * count(column) skips nulls, so only rows with a non-null employee number count. For three
     * rows, one with a null number, the count is 2 and the method returns true. It returns false
     * for an empty table or on any error.
     */
    public boolean isAnybodyOnBoard()
    {
        final String query = String.format("SELECT count(%s) as %s FROM %s ",EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME,
                "result","employee");

        boolean bResult = false;

        try
        {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);

            // An aggregate count without GROUP BY yields exactly one row, so this branch is
            // skipped only if the query fails.
            if(cursor.moveToFirst())
            {
                bResult = cursor.getInt(cursor.getColumnIndex("result")) > 0;
            }

        } catch (Exception e)
        {
            Log.e(TAG, "isAnybodyOnBoard EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "isAnybodyOnBoard "+bResult);

        return bResult;
    }

    /**
     * Same count, restricted to rows whose manage flag equals 1. updateEmployeeInDb writes that
     * flag as 1 or 0, so a row stored with 0 is not counted.
     */
    public boolean isManagerOnBoard()
    {
        final String query = String.format("SELECT count(%s) as %s FROM %s WHERE %s = 1",EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME,
                "result","employee",EmployeeModelSqlHelper.CAN_MANAGE_TIMECLOCK_COL_NAME);

        boolean bResult = false;

        try
        {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);

            if(cursor.moveToFirst())
            {
                bResult = cursor.getInt(cursor.getColumnIndex("result")) > 0;
            }

        } catch (Exception e)
        {
            Log.e(TAG, "isManagerOnBoard EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "isManagerOnBoard "+bResult);

        return bResult;
    }

    /**
     * Returns the first employee row whose id matches, built by EmployeeModel from the cursor.
     * Returns null when no row matches or the query fails.
     */
    public EmployeeModel findEmployeeFromId(int id)
    {
        EmployeeModel result = null;

        String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

        String[] whereArgs = {id+""};

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, whereClause, whereArgs, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    result = new EmployeeModel(cursor);
                }
            }

        } catch (Exception e)
        {
            Log.e(TAG, "findEmployeeFromId EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "findEmployeeFromId "+id);

        return result;
    }

    /**
     * Both the employee number and the pin must match on the same row. Both values are bound as
     * parameters rather than pasted into the SQL, and any mismatch returns null.
     */
    public EmployeeModel findEmployeeFromPin(String value, String pin)
    {
        EmployeeModel result = null;

        String whereClause = EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME+" = ? AND " +
                EmployeeModelSqlHelper.PIN_COL_NAME +" = ? ";

        String[] whereArgs = {value, pin};

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, whereClause, whereArgs, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    result = new EmployeeModel(cursor);
                }
            }

        } catch (Exception e)
        {
            Log.e(TAG, "findEmployeeFromPin EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "findEmployeeFromPin "+value);

        return result;
    }

    /**
     * The argument is compared with the card column, despite its name. Returns the first matching
     * employee, or null.
     */
    public EmployeeModel findEmployeeFromCard(String pin)
    {
        EmployeeModel result = null;

        String whereClause = EmployeeModelSqlHelper.CARD_COL_NAME+" = ? ";

        String[] whereArgs = {pin};

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, whereClause, whereArgs, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    result = new EmployeeModel(cursor);
                }
            }

        } catch (Exception e)
        {
            Log.e(TAG, "findEmployeeFromCard EX: "+e.getMessage());
        } finally
        {
            close();
        }

        return result;
    }

    /**
     * Reads every employee_time row for one employee into PunchDataModel objects. If a later row
     * fails to convert, the returned list still holds the rows read before it.
     */
    public List<PunchDataModel> loadMissedPunchRecordsForEmployee(int employeeId)
    {
        List<PunchDataModel> result = new ArrayList<>();

        String whereClause = EmployeeTimeModelSqlHelper.EMPLOYEE_ID_COL_NAME+" = ? ";

        String[] whereArgs = {employeeId+""};

        try
        {
            Cursor cursor = getReadableDatabase().query("employee_time", null, whereClause, whereArgs, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    PunchDataModel event = new PunchDataModel(cursor);

                    result.add(event);

                } while (cursor.moveToNext());
            }

        } catch (Exception e)
        {
            Log.e(TAG, "loadMissedPunchRecordsForEmployee EX: "+e.getMessage());
        } finally
        {
            close();
        }

        return result;
    }

    /**
     * Same loop as the per-employee load, but over every cached employee_time row.
     */
    public List<PunchDataModel> loadMissedPunchRecords()
    {
        List<PunchDataModel> result = new ArrayList<>();

        try
        {
            Cursor cursor = getReadableDatabase().query("employee_time", null, null, null, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    PunchDataModel event = new PunchDataModel(cursor);

                    result.add(event);

                } while (cursor.moveToNext());
            }

        } catch (Exception e)
        {
            Log.e(TAG, "missedPunchRecords EX: "+e.getMessage());
        } finally
        {
            close();
        }

        return result;
    }

    /**
     * Returns the first started_task row for the employee, or null when there is none or the query
     * fails.
     */
    public EmployeeStartedTaskModel findStartedTask(int employeeId)
    {
        EmployeeStartedTaskModel result = null;

        String whereClause = EmployeeStartedTaskModelSqlHelper.EMPLOYEE_ID_COL_NAME+" = ? ";

        String[] whereArgs = {employeeId+""};

        try
        {
            Cursor cursor = getReadableDatabase().query("started_task", null, whereClause, whereArgs, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    result = new EmployeeStartedTaskModel(cursor);
                }
            }

        } catch (Exception e)
        {
            Log.e(TAG, "findStartedTask EX: "+e.getMessage());
        }

        return result;
    }

    /**
     * Loads every employee row as a full EmployeeModel; an empty table gives an empty list.
     */
    public List<EmployeeModel> loadAllEmployeesFromDb() {

        List<EmployeeModel> result = new ArrayList<>();

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, null, null, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    EmployeeModel event = new EmployeeModel(cursor);

                    result.add(event);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e)
        {
            Log.e(TAG, "saveEventToDb EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "loadAllEmployeesFromDb "+result.size());

        return result;
    }

    /**
     * Writes only the pin and the manage flag for the row with the model's id, and other columns
     * keep their values. Storing the flag as 1 or 0 keeps it matching the "= 1" filter in
     * isManagerOnBoard.
     */
    public void updateEmployeeInDb(EmployeeModel model)
    {
        String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

        String[] whereArgs = {model.id+""};

        try
        {
            SQLiteDatabase dataBase = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(EmployeeModelSqlHelper.PIN_COL_NAME, model.pin);
            cv.put(EmployeeModelSqlHelper.CAN_MANAGE_TIMECLOCK_COL_NAME,
                    model.canManageTimeClock ? 1 : 0);

            dataBase.update("employee",  cv, whereClause, whereArgs);

        } catch (Exception e)
        {
            Log.e(TAG, "saveEventToDb EX: "+e.getMessage());
        }
        finally {
            close();
        }

        Log.d(TAG, "updateEmployeeInDb "+model.id);

        close();
    }

    /**
     * Replaces only the card column of one employee; findEmployeeFromCard then finds that employee
     * by this value.
     */
    public void updateEmployeeCardInDb(int empId, String card)
    {
        String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

        String[] whereArgs = {empId+""};

        try
        {
            SQLiteDatabase dataBase = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(EmployeeModelSqlHelper.CARD_COL_NAME, card);
            dataBase.update("employee",  cv, whereClause, whereArgs);

        } catch (Exception e)
        {
            Log.e(TAG, "updateEmployeeCardInDb EX: "+e.getMessage());
        } finally {
            close();;
        }

        Log.d(TAG, "updateEmployeeCardInDb "+empId);

        close();
    }

    /**
     * Replaces only the fingerprint column of one employee, leaving every other column unchanged.
     */
    public void updateEmployeeFingerInDb(int empId, String finger)
    {
        String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

        String[] whereArgs = {empId+""};

        try
        {
            SQLiteDatabase dataBase = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(EmployeeModelSqlHelper.FINGERPRINT_COL_NAME, finger);
            dataBase.update("employee",  cv, whereClause, whereArgs);

        } catch (Exception e)
        {
            Log.e(TAG, "updateEmployeeFingerInDb EX: "+e.getMessage());
        } finally {
            close();;
        }

        Log.d(TAG, "updateEmployeeFingerInDb "+empId);

        close();
    }

    /**
     * Reads the same employee rows as loadAllEmployeesFromDb, but builds each one through
     * LightEmployeeModel instead of EmployeeModel.
     */
    public List<LightEmployeeModel> loadAllNoSyncEmployeesFromDb() {

        List<LightEmployeeModel> result = new ArrayList<>();

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, null, null, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    LightEmployeeModel event = new LightEmployeeModel(cursor);

                    result.add(event);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e)
        {
            Log.e(TAG, "loadAllNoSyncEmployeesFromDb EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "loadAllNoSyncEmployeesFromDb "+result.size());

        return result;
    }

    /**
     * Removes one cached employee_time row by its id. Other cached rows and the employee's
     * punched-in status are left as they are.
     */
    public void deleteCachedRecord(int recordId)
    {
        try
        {
            SQLiteDatabase database = getReadableDatabase();

            String whereClause = EmployeeTimeModelSqlHelper.ID_COL_NAME+" = ? ";

            String[] whereArgs = {""+recordId};

            database.delete("employee_time", whereClause, whereArgs);
        } catch (Exception e)
        {
            Log.e(TAG, "deleteCachedRecord EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "deleteCachedRecord");
    }

    /**
     * Stores an error message on one cached employee_time row. The row itself stays, so later
     * loads return it together with the message.
     */
    public void updateCachedRecordError(int recordId, String error)
    {
        try
        {
            String whereClause = EmployeeTimeModelSqlHelper.ID_COL_NAME+" = ? ";

            String[] whereArgs = {""+recordId};

            SQLiteDatabase database = getReadableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(EmployeeTimeModelSqlHelper.ERROR_MESSAGE_COL_NAME, error);

            database.update("employee_time", cv, whereClause, whereArgs);

        } catch (Exception e)
        {
            Log.e(TAG, "updadteCachedRecordError EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "updadteCachedRecordError");
    }

    /**
     * Deletes every cached employee_time row; employee rows and their punched-in status are
     * untouched.
     */
    public void cleanCachedData()
    {
        try
        {
            SQLiteDatabase database = getReadableDatabase();
            database.delete("employee_time", null, null);
        } catch (Exception e)
        {
            Log.e(TAG, "cleanCachedData EX: "+e.getMessage());
        }
        finally
        {
            close();
        }
        Log.d(TAG, "cleanCachedData");
    }

    /**
     * Reports whether any employee row has this employee number. The getCount check makes an empty
     * result return false without moving the cursor.
     */
    public boolean checkEmployeeNumber(String empNumber)
    {
        boolean result = false;

        String whereClause = EmployeeModelSqlHelper.EMPLOYEE_NUMBER_COL_NAME+" = ? ";
        String[] whereArgs = {empNumber};

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", null, whereClause, whereArgs, null, null, null);
            if((cursor != null) && (cursor.getCount() > 0)) {
                if(cursor.moveToFirst())
                {
                    result = true;
                }
            }

        } catch (Exception e)
        {
            Log.e(TAG, "checkEmployeeNumber EX: "+e.getMessage());
        } finally {
            close();
        }

        Log.d(TAG, "checkEmployeeNumber empNumber: "+empNumber+" "+result);

        return result;
    }

    /**
     * Returns every area whose workLocationId equals locId, possibly several, or an empty list.
     */
    public List<WorkLocationAreaModel> findWorkAreaFromLocation(int locId)
    {
        List<WorkLocationAreaModel> result = new ArrayList<>();

        String whereClause = WorkLocationAreaModelSqlHelper.WORK_LOCATION_ID_COL_NAME+" = ? ";

        String[] whereArgs = {locId+""};

        try
        {
            Cursor cursor = getReadableDatabase().query(WorkLocationAreaModelSqlHelper.TABLE_NAME, null, whereClause, whereArgs, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    WorkLocationAreaModel event = new WorkLocationAreaModel(cursor);

                    result.add(event);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e)
        {
            Log.e(TAG, "findWorkAreaFromLocation EX: "+e.getMessage());
        } finally {
            close();
        }

        Log.d(TAG, "findWorkAreaFromLocation : "+result.size());

        return result;
    }

    /**
     * The projection holds only the id column, so index 0 reads it. Returns an empty array when
     * there are no employees or the query fails; toArray with a zero-length array allocates one of
     * the right size.
     */
    public Integer[] getAllEmployeeIds()
    {
        List<Integer> result = new ArrayList<>();

        try
        {
            Cursor cursor = getReadableDatabase().query("employee", new String[]{EmployeeModelSqlHelper.ID_COL_NAME}, null, null, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    result.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e)
        {
            Log.e(TAG, "getAllEmployeeIds EX: "+e.getMessage());
        } finally {
            close();
        }

        return result.toArray(new Integer[0]);
    }

    /**
     * Sets the punched-in column directly to punchStatus, without adding a cached punch row as
     * punchEmployee does.
     */
    public void setEmployeePunchStatus(int employeeId, int punchStatus)
    {
        String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";

        String[] whereArgs = {employeeId+""};

        try
        {
            SQLiteDatabase dataBase = getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put(EmployeeModelSqlHelper.IS_PUNCHED_IN_COL_NAME, punchStatus);

            dataBase.update("employee",  cv, whereClause, whereArgs);

        } catch (Exception e)
        {
            Log.e(TAG, "setEmployeePunchStatus EX: "+e.getMessage());
        }
        finally {
            close();
        }

        Log.d(TAG, "setEmployeePunchStatus "+employeeId);

        close();
    }

    /**
     * Records a punch in two separate writes: first the employee's punched-in column, then a new
     * employee_time row. No transaction spans them, so if the insert fails, the status change
     * stays.
     */
    public void punchEmployee(EmployeeTimeModel model)
    {
        try
        {
            String whereClause = EmployeeModelSqlHelper.ID_COL_NAME+" = ? ";
            String[] whereArgs = {""+model.employeeId};

            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            // The punch type doubles as the punched-in status, so the employee row reflects the
            // type of the latest punch written.
            cv.put(EmployeeModelSqlHelper.IS_PUNCHED_IN_COL_NAME, model.punch_type);
            db.update("employee",  cv, whereClause, whereArgs);

            ContentValues cvOut = new ContentValues();
            cvOut.put(EmployeeTimeModelSqlHelper.EMPLOYEE_ID_COL_NAME, model.employeeId);
            cvOut.put(EmployeeTimeModelSqlHelper.PUNCH_TYPE_COL_NAME, model.punch_type);
            cvOut.put(EmployeeTimeModelSqlHelper.PUNCH_TIME_COL_NAME, model.punch_time);
            cvOut.put(EmployeeTimeModelSqlHelper.ERROR_MESSAGE_COL_NAME, model.error_message);

            // This row is what loadAllCachedTimes and the missed-punch loads return until
            // deleteCachedRecord or cleanCachedData removes it.
            db.insert("employee_time", null, cvOut);
        } catch (Exception e)
        {
            Log.e(TAG, "punchIn ex: "+e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Loads every cached employee_time row as EmployeeTimeModel. These are the same rows that
     * loadMissedPunchRecords maps to PunchDataModel.
     */
    public List<EmployeeTimeModel> loadAllCachedTimes() {

        List<EmployeeTimeModel> result = new ArrayList<>();

        try
        {
            Cursor cursor = getReadableDatabase().query("employee_time", null, null, null, null, null, null);

            if(cursor.moveToFirst())
            {
                do {
                    EmployeeTimeModel event = new EmployeeTimeModel(cursor);

                    result.add(event);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e)
        {
            Log.e(TAG, "loadAllCachedTimes EX: "+e.getMessage());
        } finally
        {
            close();
        }

        Log.d(TAG, "loadAllCachedTimes "+result.size());

        return result;
    }
}
