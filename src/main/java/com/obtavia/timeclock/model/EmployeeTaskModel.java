/*
 * Task entry; its boxed fields can be null, which is distinct from zero or false.
 */
package com.obtavia.timeclock.model;

public class EmployeeTaskModel {
    public int taskId;
    public String taskName;
    public Integer projectId;
    public Integer workLocationAreaId;
    public Boolean isActive;
}
