/*
 * Writes an employee's punched-in or punched-out flag to the local database on the IO dispatcher.
 */
package com.obtavia.timeclock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InOutActivity.updateLocalPunchStatus(employeeId: Int, isPunchedIn: Boolean) {
    // Callers resume only after the DAO update returns.
    withContext(Dispatchers.IO) {
        appDb.employeeDao().updateEmployeePunchStatus(employeeId, isPunchedIn)
    }
}
