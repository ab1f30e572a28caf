/*
 * Fills the in/out screen with one employee's details, looked up in the local database by the
 * activity's employeeServerId. The name, title and a circular photo go into their views, the work
 * area text is cleared, and the manager flag is copied onto the activity.
 */
package com.obtavia.timeclock

import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.obtavia.timeclock.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadEmployeeDetails(activity: InOutActivity, appDb: AppDatabase) {
    val employeeResponse = async { //employee details
        appDb.employeeDao().loadByServerId(activity.employeeServerId)
    }
    // A null lookup result throws NullPointerException here, before any view is touched.
    val employee = employeeResponse.await()!!
    // An id of 0 counts as no employee, so the views, employeeName and isManager keep their
    // earlier values.
    if (employee.id != 0) {
        activity.employeeName = employee.name
        with(activity.findViewById<TextView>(R.id.in_out_user_name)) {
            text = activity.employeeName
        }
        with(activity.findViewById<TextView>(R.id.in_out_user_title)) {
            text = employee.title
        }
        with(activity.findViewById<TextView>(R.id.in_out_user_work_area)) {
            text = ""
        }
        val base64Photo = employee.photo
        val employeeBitmap = AppDatabase.getPhotoFromBase64(base64Photo)
        // When no bitmap comes back, the photo view keeps its current drawable.
        if (employeeBitmap != null) {
            with(RoundedBitmapDrawableFactory.create(activity.resources, employeeBitmap)) {
                isCircular = true
                activity.findViewById<ImageView>(R.id.in_out_user_photo).setImageDrawable(this)
            }
        }
        activity.isManager = employee.canManageTimeClock
    }
}
