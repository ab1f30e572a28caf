/*
 * Mutable record with id, code, name, description and projectId; every field has a default.
 */
package com.obtavia.timeclock.server.model

data class SubProject(
        var id: Int = 0,
        var code: String = "",
        var name: String = "",
        var description: String = "",
        var projectId: Int = 0)
