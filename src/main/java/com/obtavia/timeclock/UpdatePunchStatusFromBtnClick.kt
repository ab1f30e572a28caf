package com.obtavia.timeclock

import com.obtavia.timeclock.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updatePunchStatusFromBtnClick(activity: InOutActivity, appDb: AppDatabase) =
    withContext(context = Dispatchers.IO) {
        // Punch type 1 is stored as true; every other type as false.
        appDb.employeeDao().updateEmployeePunchStatus(activity.employeePunch.employeeId, activity.employeePunch.punchType == 1)
    }
