/*
 * Plain holder for one value entry of an employee custom field, with code, description, active and
 * default flags, and five attribute strings.
 */
package com.obtavia.timeclock.model;

public class EmployeeCustomDataValueListModel {
    public int id;
    public int employeeId;
    public int customFieldId;
    public int codeTableId;
    public String code;
    public String description;
    public boolean isActive;
    public boolean isDefault;

    public String attribute1;
    public String attribute2;
    public String attribute3;
    public String attribute4;
    public String attribute5;

}
