/*
 * Wraps a sync reply whose result lists employees to update, insert and delete, plus a message,
 * logo and color.
 */
package com.obtavia.timeclock.model;

import java.util.List;

public class ServerTestSyncModelBase {
    public ServerTestSyncModel result;

    public class ServerTestSyncModel
    {
        public List<EmployeeModel> employeesToUpdate;
        public List<EmployeeModel> employeesToInsert;
        public List<EmployeeModel> employeesToDelete;
        public String timeClockMessage;
        public String logo;
        public String color;
    }
}
