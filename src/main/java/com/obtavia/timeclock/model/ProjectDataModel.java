/*
 * Plain holder of a project id, employee id, project name and a nullable Boolean active flag.
 */
package com.obtavia.timeclock.model;

public class ProjectDataModel {
    public int id;
    public int employeeId;
    public String projectName;
    public Boolean isActive;
}
