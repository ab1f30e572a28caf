/*
 * Reports whether one offline punch, identified by id, succeeded, with an optional error message.
 */
package com.obtavia.timeclock.server.model

data class OfflinePunchResult(var offlinePunchId:Int=0, var success:Boolean=true, var error:String?=null)
