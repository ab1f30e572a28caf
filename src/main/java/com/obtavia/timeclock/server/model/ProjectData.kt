/*
 * Describes one project for an employee, active by default, with a nullable list of sub-projects.
 */
package com.obtavia.timeclock.server.model

data class ProjectData(var id:Int=0, var employeeId:Int=0, var projectName:String="", var isActive:Boolean=true, var subProjects:MutableList<SubProject>? = mutableListOf())
