/*
 * Keeps the SVP fingerprint manager and the cached SVP.empFingers list in step. Each Finger is
 * keyed by employee id, with index 0 for the primary print and index 1 for the secondary one, and
 * it holds two template slots filled from hex text. updateSecondaryFingerprint changes one
 * secondary print in both stores, while updateFingerprints rebuilds every print from a list of
 * employees and then replaces both stores.
 */
package com.obtavia.timeclock.hardware

import android.util.Base64
import android.util.Log

import com.obtavia.timeclock.data.Employee
import com.belrevo.sdk.model.Finger
import com.belrevo.sdk.model.FingerList
import com.belrevo.sdk.util.SvpUtil

import kotlin.text.Charsets

class SVPHelper {
    companion object {
        /**
         * Searches the cached list, not the manager, for an index-1 entry with this id;
         * SVP.empFingers.fingers must be non-null or the !! throws.
         */
        fun isSecondaryFingerprintExists(employeeId: Int): Boolean {
            for (fingerprint in SVP.empFingers.fingers!!) {
                if (fingerprint.id == employeeId && fingerprint.index == 1) {
                    return true
                }
            }

            return false
        }

        fun updateSecondaryFingerprint(employeeId: Int, fingerprintString: String, isSecondaryFingerprintAlreadyExists: Boolean) {
            try {
                val newSecondaryFinger = Finger()

                newSecondaryFinger.id = employeeId
                newSecondaryFinger.index = 1
                // The one hex string fills both template slots, whereas a primary print carries
                // two separate templates.
                newSecondaryFinger.setTemplate(0, SvpUtil.getBytesFromHexString(fingerprintString))
                newSecondaryFinger.setTemplate(1, SvpUtil.getBytesFromHexString(fingerprintString))

                // The caller's flag picks update or insert. The manager is written first, so if it
                // throws, the cached list stays unchanged and the error is only logged.
                if (isSecondaryFingerprintAlreadyExists) {
                    SVP.manager.updateFinger(newSecondaryFinger)
                    SVP.empFingers.updateFinger(newSecondaryFinger)
                } else {
                    SVP.manager.insertFinger(newSecondaryFinger)
                    SVP.empFingers.addFinger(newSecondaryFinger)
                }
            } catch (e: Exception) {
                Log.e("SVPHelper", "updateSecondaryFingerprint EX: $e")
            }
        }

        fun updateFingerprints(employeesWithFingerprints: List<Employee>) {
            val fingers = FingerList()

            for (e in employeesWithFingerprints) {
                try {
                    // A null primary fingerprint makes the !! throw, so the catch skips this
                    // employee's secondary print as well.
                    val fd = Base64.decode(e.fingerprint!!, Base64.DEFAULT)

                    val fingersArr = String(fd, Charsets.UTF_8)

                    // The primary fingerprint holds two comma-separated hex templates
                    val fingers01 = fingersArr.split(",")
                    // Decoded text "a,b" gives two parts, which become templates 0 and 1. Text "a"
                    // alone gives one part and no primary entry, and any part after the second is
                    // ignored.
                    if (fingers01.size > 1) {
                        val finger1 = fingers01[0]
                        val finger2 = fingers01[1]
                        val empFinger = Finger()
                        empFinger.id = e.serverId
                        empFinger.index = 0
                        empFinger.setTemplate(0, SvpUtil.getBytesFromHexString(finger1))
                        empFinger.setTemplate(1, SvpUtil.getBytesFromHexString(finger2))
                        fingers.addFinger(empFinger)
                    }

                    val secondaryFingerprint = e.fingerprintSecondary
                    if (secondaryFingerprint != null) {
                        val fd02 = Base64.decode(secondaryFingerprint, Base64.DEFAULT)

                        val finger02Data = String(fd02, Charsets.UTF_8)

                        val empFinger02 = Finger()
                        empFinger02.id = e.serverId
                        empFinger02.index = 1
                        empFinger02.setTemplate(0, SvpUtil.getBytesFromHexString(finger02Data))
                        empFinger02.setTemplate(1, SvpUtil.getBytesFromHexString(finger02Data))
                        fingers.addFinger(empFinger02)
                    }

                } catch (ex: Exception) {
                    Log.e("SVPHelper", "initSvpService add fingerprint EX: $ex")
                }
            }

            // Employees that failed are simply left out of the list. The manager is cleared and
            // given the new list, and the cache then points to that same object.
            SVP.manager.deleteAllFinger()
            SVP.manager.setFingerList(fingers)
            SVP.empFingers = fingers
        }
    }
}
