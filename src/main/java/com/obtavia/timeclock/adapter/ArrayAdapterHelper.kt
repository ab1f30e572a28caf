/*
 * Builds a string ArrayAdapter whose closed view uses the app's own list item layout, while the
 * opened drop-down list uses the platform spinner item layout.
 */
package com.obtavia.timeclock.adapter

import android.content.Context
import android.widget.ArrayAdapter

import com.obtavia.timeclock.R

object ArrayAdapterHelper {
    fun prepareArrayAdapter(
        context: Context,
        values: List<String>
    ): ArrayAdapter<String> {
        val arrayAdapter = ArrayAdapter(
            context,
            R.layout.simple_list_item, values.toTypedArray()
        )

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return arrayAdapter
    }
}
