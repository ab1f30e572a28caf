/*
 * One employee custom data field: its type, name and list of value entries.
 */
package com.obtavia.timeclock.model;

import java.util.List;

public class EmployeeCustomDataFieldModel {
    public int customFieldId;
    public int employeeId;
    public String type;
    public String name;
    public List<EmployeeCustomDataValueListModel> data;
}
