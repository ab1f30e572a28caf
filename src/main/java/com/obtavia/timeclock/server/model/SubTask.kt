/*
 * Mutable record with id, code, name, description and taskId; every field has a default.
 */
package com.obtavia.timeclock.server.model

data class SubTask(
        var id: Int = 0,
        var code: String = "",
        var name: String = "",
        var description: String = "",
        var taskId: Int = 0)
