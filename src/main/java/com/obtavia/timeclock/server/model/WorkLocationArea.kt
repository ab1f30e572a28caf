/*
 * Mutable record with id, workLocationId, code and name; every field has a default.
 */
package com.obtavia.timeclock.server.model

data class WorkLocationArea(
        var id: Int = 0,
        var workLocationId: Int = 0,
        var code: String = "",
        var name: String = "")
