/*
 * Shows cached punch records in a RecyclerView, one row per EmployeeTime with the employee name,
 * the punch time reformatted to minutes, the punch direction and an error message. Each bind
 * resets the row to hide its delete control. Tapping the row then reveals or hides that control,
 * and tapping the control passes the record's id to the owning fragment's delItem. The list is
 * held by reference and never changed here, so a deletion only shows once the adapter is notified
 * or replaced.
 */
package com.obtavia.timeclock.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtavia.timeclock.ConstantHelper
import com.obtavia.timeclock.R
import com.obtavia.timeclock.data.EmployeeTime
import com.obtavia.timeclock.managerfragment.ManagerCachedTimeFragment
import com.obtavia.timeclock.server.util.PunchTypes

import java.text.SimpleDateFormat

class CachedTimeListAdapter(
    private val parentView: ManagerCachedTimeFragment,
    private val empTimeList: List<EmployeeTime>
) :
    RecyclerView.Adapter<CachedTimeListAdapter.ViewHolder>() {
    /**
     * Looks up the row's child views once per inflated row. It also carries isDelOn, which records
     * which of the two swapped views is showing.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val baseView: View = itemView
        val itemName: TextView
        val itemTime: TextView
        val itemType: TextView
        val itemErrorMessage: TextView
        val delView: RelativeLayout
        val leftSpacerView: View
        /**
         * True while the delete control is shown in place of the left spacer. Because holders are
         * reused, this state belongs to whichever record the holder is bound to now.
         */
        var isDelOn = false


        init {
            this.itemName = itemView.findViewById(R.id.cached_time_item_name)
            this.itemTime = itemView.findViewById(R.id.cached_time_item_time)
            this.itemType = itemView.findViewById(R.id.cached_time_item_type)
            this.itemErrorMessage = itemView.findViewById(R.id.cached_time_item_error_message)
            this.delView = itemView.findViewById(R.id.cached_time_item_del)
            this.leftSpacerView = itemView.findViewById(R.id.cached_time_item_left)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cached_time_list_item, parent, false)
        return CachedTimeListAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemName.text = empTimeList[position].employeeName

        // The shared formatter is used only to parse the stored punch string into a Date.
        val dateFormatter: SimpleDateFormat = ConstantHelper.dateFormatter

        val date = dateFormatter.parse(empTimeList[position].punchTime)
        if (date != null) {
            // Drops the seconds from the parsed time, so a punch at 08:05:42 shows as the date
            // followed by 08:05. This formatter uses the default locale.
            val currentDate: String = SimpleDateFormat("yyyy-MM-dd HH:mm",
            ).format(date)
            holder.itemTime.text = currentDate
        }
        // Out and In punches show their type; other values show no text.
        when (empTimeList[position].punchType) {
            PunchTypes.OUT -> holder.itemType.text = "OUT"
            PunchTypes.IN -> holder.itemType.text = "IN"
            else -> holder.itemType.text = ""
        }
        holder.itemErrorMessage.text = empTimeList[position].errorMessage

        // Each tap swaps which of the two views is visible, so exactly one of the left spacer and
        // the delete control shows at a time; a row bound anew starts without the delete control.
        holder.isDelOn = false
        // Holders are recycled, so this reset keeps a previous record's open delete state from
        // carrying over to the new row.
        holder.leftSpacerView.visibility = View.VISIBLE
        holder.delView.visibility = View.GONE
        holder.baseView.setOnClickListener {
            if (!holder.isDelOn) {
                holder.leftSpacerView.visibility = View.GONE
                holder.delView.visibility = View.VISIBLE
            } else {
                holder.leftSpacerView.visibility = View.VISIBLE
                holder.delView.visibility = View.GONE
            }
            holder.isDelOn = !holder.isDelOn
        }

        holder.delView.setOnClickListener {
            // The record's id must be non-null here, or the !! throws a NullPointerException. What
            // deletion actually does is left to the fragment.
            parentView.delItem(empTimeList[position].id!!)
        }
    }

    override fun getItemCount(): Int {
        return empTimeList.size
    }

    /**
     * Defers to the base adapter, whose default is RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Defers to the base adapter, which returns 0, so all rows share one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
