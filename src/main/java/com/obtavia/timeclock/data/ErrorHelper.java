/*
 * Holds error code strings. The first constant's value is CANT_START_TIMER_FOR_TIMESHEET, so
 * compare against the value, not the field name.
 */
package com.obtavia.timeclock.data;

public final class ErrorHelper {
    public final static String CANT_START_TIMESHEET_IN_APPROVED_STATE =
            "CANT_START_TIMER_FOR_TIMESHEET";

    public final static String INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER =
            "INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER";
    public final static String TIME_CLOCK_NOT_FOUND =
            "TIME_CLOCK_NOT_FOUND";
}
