/*
 * Room entity recording one punch: the employee's id and name, a type code, the time as text and
 * an error message, with id assigned by Room on insert.
 */
package com.obtavia.timeclock.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class EmployeeTime(@PrimaryKey(autoGenerate = true) var id: Int? = null,
                        @ColumnInfo(name = "employee_id") val employeeId: Int,
                        @ColumnInfo(name = "employee") val employeeName: String,
                        @ColumnInfo(name = "type") val punchType: Int,
                        @ColumnInfo(name = "time") val punchTime: String,
                        @ColumnInfo(name = "error") val errorMessage: String)
