package com.obtavia.timeclock

import com.obtavia.timeclock.data.EmployeeTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the time entry to the local database and exits the activity.
 *
 * @param error Error code; nothing is saved when it is CANT_START_TIMER_FOR_TIMESHEET
 * @param empTime The complete employee time record to save
 */
suspend fun InOutActivity.saveToDbAndExit(error: String, empTime: EmployeeTime) {
    // Only this one code skips saving; every other error value still stores the record together
    // with the error.
    if (error != "CANT_START_TIMER_FOR_TIMESHEET") {
        withContext(Dispatchers.IO) { saveEmployeeTime(appDb, empTime) }
    }
    withContext(Dispatchers.Main) { delayBeforeExit() }
    // The activity closes one second after the save has returned, or after that second alone when
    // it was skipped.
    finish()
}
