/*
 * Room access to stored punches: list all or per employee, observe one by id, insert or replace,
 * delete, and overwrite a punch's error text.
 */
package com.obtavia.timeclock.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EmployeeTimeDao {

    /**
     * The order is chronological only when the time strings are in a format SQLite's datetime()
     * parses. Unparsable values become NULL, which sorts first.
     */
    @Query("SELECT * FROM employeetime ORDER BY datetime(time)")
    fun getAll(): List<EmployeeTime>

    @Query("SELECT * FROM employeetime WHERE employee_id = :employeeId")
    fun getAllForEmployee(employeeId: Int): List<EmployeeTime>

    /**
     * Returning LiveData makes Room run the query off the main thread and emit again whenever the
     * table changes.
     */
    @Query("SELECT * FROM employeetime WHERE id = :employeeTimeId")
    fun load(employeeTimeId: Int): LiveData<EmployeeTime>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(employeeTime: EmployeeTime)

    @Query("DELETE FROM employeetime WHERE id = :employeeTimeId")
    fun delete(employeeTimeId: Int)

    @Query("DELETE FROM employeetime")
    fun clear()

    @Query("UPDATE employeetime SET error = :error WHERE id = :employeeTimeId")
    fun setLatestError(employeeTimeId: Int, error: String)
}
