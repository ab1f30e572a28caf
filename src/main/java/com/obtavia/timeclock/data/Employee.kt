/*
 * Room entity for one employee row. It holds a server identity, credentials (PIN, card and two
 * fingerprint slots), a photo string, a manager flag and the current punch state.
 */
package com.obtavia.timeclock.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Employee(
        @PrimaryKey(autoGenerate = true)
        val id: Int? = null,
        @ColumnInfo(name = "server_id")
        var serverId: Int = 0,
        @ColumnInfo(name = "employee_number")
        var employeeNumber: String = "",
        @ColumnInfo(name = "full_name")
        var name: String = "",
        var title: String = "",
        var photo: String? = null,
        var pin: String? = null,
        var card: String? = null,
        var fingerprint: String? = null,
        @ColumnInfo(name = "fingerprint_secondary")
        var fingerprintSecondary: String? = null,
        @ColumnInfo(name = "is_manager")
        var canManageTimeClock: Boolean = false,
        @ColumnInfo(name = "punched_in")
        val isPunchedIn: Boolean = false
)
