/*
 * OUT is 0, so an unset zero-valued punch type reads as out.
 */
package com.obtavia.timeclock.server.util

object PunchTypes {
    const val OUT = 0
    const val IN = 1
    const val TRANSFER = 2
}
