/*
 * Turns three known server error codes into readable messages; any other code comes back
 * unchanged, so the caller always gets text to display.
 */
package com.obtavia.timeclock.server;

public class ErrorHelper {
    public static String getErrorMessage(String errorCode) {
        switch (errorCode) {
            case "EMPLOYEE_HAS_ALREADY_STARTED_TASK":
                return "Employee has already started tssk";
            case "CANT_START_TIMER_FOR_TIMESHEET":
                return "Cannot start time on approved or submitted timesheet";
            case "EMPLOYEE_DOES_NOT_HAVE_STARTED_TIMESHEET_TASK":
                return "Employee does not have started timesheet task.";
        }
        return errorCode;
    }
}
