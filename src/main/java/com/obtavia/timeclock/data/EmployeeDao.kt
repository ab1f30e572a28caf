/*
 * Room queries over the employee table. It covers lookups by local id, server id, card, or
 * employee number plus PIN, column updates keyed by server id, and bulk deletes and resets. The
 * check queries return lists capped at one row, so callers test for emptiness rather than null.
 */
package com.obtavia.timeclock.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EmployeeDao {

    @Query("SELECT * from employee")
    fun getAll(): List<Employee>

    /**
     * Room stores Boolean as integer 1 or 0, and SQLite converts the text '1' to a number when
     * comparing it with an integer-affinity column.
     */
    @Query("SELECT id FROM employee WHERE is_manager = '1' LIMIT 1")
    fun checkAnyManager(): List<Int>

    @Query("SELECT server_id FROM employee")
    fun getAllServerIds(): List<Int>

    @Query("SELECT COUNT(*) FROM employee WHERE pin IS NOT NULL")
    fun numberOfPinsSet(): Int

    /**
     * Unlike numberOfPinsSet, this query also skips empty PINs. A null pin fails the <> test too,
     * so a match needs a non-empty PIN.
     */
    @Query("SELECT id FROM employee WHERE pin <> '' LIMIT 1")
    fun checkAny(): List<Int>

    @Query("SELECT * FROM employee WHERE id = :employeeId")
    fun load(employeeId: Int): Employee

    @Query("SELECT * FROM employee WHERE server_id= :serverId")
    fun loadByServerId(serverId: Int): Employee?

    @Query("SELECT * FROM employee WHERE employee_number = :inEmployeeNumber AND pin = :inPin LIMIT 1")
    fun loadByPin(inEmployeeNumber: String, inPin: String): Employee?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(employee: Employee)

    @Query("SELECT * FROM employee WHERE card = :inCard LIMIT 1")
    fun checkSavedCard(inCard: String): List<Employee>

    /**
     * A row qualifies when either fingerprint slot is filled.
     */
    @Query("SELECT * from employee where fingerprint IS NOT NULL OR fingerprint_secondary IS NOT NULL")
    fun getAllFingerPrints(): List<Employee>

    @Query("DELETE FROM employee")
    fun deleteAll()

    @Query("DELETE FROM employee WHERE server_id = :serverId")
    fun deleteByServerId(serverId: Int)

    @Query("UPDATE employee SET punched_in = :isPunchedIn WHERE server_id = :serverId")
    fun updateEmployeePunchStatus(serverId: Int, isPunchedIn: Boolean)

    @Query("UPDATE employee SET card = :cardString WHERE server_id = :serverId")
    fun updateCardByServerId(serverId: Int, cardString: String)

    @Query("UPDATE employee SET fingerprint = :fingerprintString WHERE server_id = :serverId")
    fun updateFingerprintByServerId(serverId: Int, fingerprintString: String)

    @Query("UPDATE employee SET fingerprint_secondary = :fingerprintSecondaryString WHERE server_id = :serverId")
    fun updateSecondaryFingerprintByServerId(serverId: Int, fingerprintSecondaryString: String)

    /**
     * Runs the same statement as deleteAll.
     */
    @Query("DELETE FROM employee")
    fun clear()

    /**
     * Clears every punched_in flag; the WHERE clause limits writes to rows that are set.
     */
    @Query("UPDATE employee SET punched_in = 0 WHERE punched_in <> 0")
    fun resetEmployeesPunchStatus()
}
