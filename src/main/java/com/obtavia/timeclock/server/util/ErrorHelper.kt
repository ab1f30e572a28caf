/*
 * Turns a failed OkHttp response into a message for the user. getResponseError first tries to read
 * the body as a BaseResponse with Gson; if that gives an object, its code goes to getErrorString,
 * which swaps known server codes for localized strings from the given Context. Otherwise the
 * message is built from the HTTP status.
 */
package com.obtavia.timeclock.server.util

import android.content.Context
import com.obtavia.timeclock.R
import com.obtavia.timeclock.server.modelResponse.BaseResponse
import com.google.gson.Gson
import okhttp3.Response
import okhttp3.ResponseBody

object ErrorHelper {
    const val EMPLOYEE_HAS_ALREADY_STARTED_TASK = "EMPLOYEE_HAS_ALREADY_STARTED_TASK"
    /**
     * Matched against the server value CANT_START_TIMER_FOR_TIMESHEET, not against the constant's
     * own name.
     */
    const val CANT_START_TIMESHEET_IN_APPROVED_STATE = "CANT_START_TIMER_FOR_TIMESHEET"
    const val TIME_CLOCK_NOT_FOUND = "TIME_CLOCK_NOT_FOUND"
    const val INVALID_TIME_CLOCK_OFFLINE_PUNCH_DATE = "INVALID_TIME_CLOCK_OFFLINE_PUNCH_DATE"
    const val INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER = "INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER"
    const val EMPLOYEE_DOES_NOT_HAVE_STARTED_TIMESHEET_TASK = "EMPLOYEE_DOES_NOT_HAVE_STARTED_TIMESHEET_TASK"
    const val TENANT_HEADER_WAS_NOT_FOUND = "TENANT_HEADER_WAS_NOT_FOUND"

    fun getResponseError(responseBody: ResponseBody, rawResponse: Response, context: Context): String {

        var baseResponse: BaseResponse? = null
        try {
            val gson = Gson()
            // string() reads the body to its end, so the caller cannot read this body again
            // afterwards.
            baseResponse = gson.fromJson(responseBody.string(), BaseResponse::class.java)
        } catch (ex: Exception) {
            // Unparseable body: fall back to the HTTP status below
        }

        var error: String = if (baseResponse != null)
            // This return leaves the function at once, so error is only ever assigned in the else
            // branch.
            return getErrorString(baseResponse.code, context)
        else {
            // Example: status 500 with message Internal Server Error gives 500 - Internal Server
            // Error, while every 404 gives the fixed text.
            if (rawResponse.code() == 404)
                "404 - Invalid Server URL"
            else
                String.format("%s - %s", rawResponse.code(), rawResponse.message())
        }

        return error
    }

    fun getErrorString(errorCode: String, context: Context): String {
        // Unknown codes come back unchanged, so the user sees the raw identifier.
        return when (errorCode) {
            EMPLOYEE_HAS_ALREADY_STARTED_TASK -> context.getString(R.string.employee_has_already_started_task)
            CANT_START_TIMESHEET_IN_APPROVED_STATE -> context.getString(R.string.cant_start_timesheet_in_approved_state)
            TIME_CLOCK_NOT_FOUND -> context.getString(R.string.time_clock_not_found_error)
            INVALID_TIME_CLOCK_OFFLINE_PUNCH_DATE -> context.getString(R.string.invalid_time_clock_offline_punch_date)
            INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER -> context.getString(R.string.invalid_time_clock_device_serial_number)
            EMPLOYEE_DOES_NOT_HAVE_STARTED_TIMESHEET_TASK -> context.getString(R.string.employee_does_not_have_started_timesheet_task)
            TENANT_HEADER_WAS_NOT_FOUND -> context.getString(R.string.tenant_header_was_not_found)
            else -> errorCode
        }
    }
}
