/*
 * Pairs an employee id with nullable pin, card and fingerprint strings, each defaulting to empty.
 */
package com.obtavia.timeclock.server.model

data class EmployeeUpdate(
    var id: Int = 0,
    var pin: String? = "",
    var card: String? = "",
    var fingerprint: String? = "",
    var fingerprintSecondary: String? = ""

)
