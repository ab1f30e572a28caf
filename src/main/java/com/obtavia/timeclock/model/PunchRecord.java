/*
 * Plain holder of an employee number and id, a punch time and type as strings, and an error
 * message.
 */
package com.obtavia.timeclock.model;

public class PunchRecord {
    public String employeeNumber;
    public String punchTime;
    public String punchType;
    public String errorMessage;
    public int employeeId;
}
