/*
 * Holds an employee record as plain fields and turns it into an Employee through the asEmployee
 * getter, which maps id onto serverId.
 */
package com.obtavia.timeclock.server.model

import com.obtavia.timeclock.data.Employee

data class LightEmployeeData (
    var id:Int=0,
    var employeeNumber:String="",
    var name:String="",
    var title:String="",
    var photoUpdateTime:String?="",
    var pin:String="",
    var card:String? ="",
    var fingerprint:String?="",
    var fingerprintSecondary:String?="",
    var photo:String?="",
    var canManageTimeClock:Boolean=false
) {
    /**
     * Builds a new Employee on every read and copies each field except photoUpdateTime, so later
     * changes to either object do not reach the other.
     */
    val asEmployee: Employee get() {
     val emp=Employee(employeeNumber = employeeNumber, name = name, title = title)
        emp.serverId=id
        emp.pin=pin
        emp.card=card
        emp.fingerprint=fingerprint
        emp.fingerprintSecondary=fingerprintSecondary
        emp.photo=photo
        emp.canManageTimeClock=canManageTimeClock

        return emp
    }
}
