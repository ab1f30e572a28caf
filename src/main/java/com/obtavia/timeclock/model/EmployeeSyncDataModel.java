/*
 * Carries a list of ids in an array that starts empty rather than null.
 */
package com.obtavia.timeclock.model;

public class EmployeeSyncDataModel {
    public Integer[] eeIds = new Integer[0];
}
