package com.obtavia.timeclock

import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.server.util.PunchTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updatePunchStatusFromProceedOut(activity: InOutActivity, appDb: AppDatabase) =
    withContext(context = Dispatchers.IO) {
        // An In punch is stored as true; every other type as false.
        appDb.employeeDao().updateEmployeePunchStatus(activity.employeePunch.employeeId, activity.employeePunch.punchType == PunchTypes.IN)
    }
