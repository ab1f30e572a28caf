/*
 * Saves one employee time record through its DAO on the IO dispatcher, suspending until the save
 * finishes and returning its result.
 */
package com.obtavia.timeclock

import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.EmployeeTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveEmployeeTime(appDb: AppDatabase, empTime: EmployeeTime) =
    withContext(context = Dispatchers.IO) {
        appDb.employeeTimeDao().save(empTime)
    }
