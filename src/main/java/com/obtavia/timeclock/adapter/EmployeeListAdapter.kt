/*
 * Lists employees in a RecyclerView, one row each showing the name and an image. The image is the
 * stored photo decoded from Base64 through AppDatabase, or a default round drawable when there is
 * no photo. Tapping a row hands that Employee to the owning fragment's openUser.
 */
package com.obtavia.timeclock.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtavia.timeclock.R
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.Employee
import com.obtavia.timeclock.managerfragment.ManagerEmpFragment

class EmployeeListAdapter(
    private val parentView: ManagerEmpFragment,
    private val empList: List<Employee>
) :
    RecyclerView.Adapter<EmployeeListAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val baseView: View
        val img: ImageView
        val itemText: TextView

        init {
            this.baseView = itemView
            this.img = itemView.findViewById(R.id.emp_list_item_img)
            this.itemText = itemView.findViewById(R.id.emp_list_item_text)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.emp_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemText.text = empList[position].name
        // This check and the next are complementary, so every bind sets an image. A recycled row
        // therefore never keeps the previous employee's picture.
        if (empList[position].photo != null) {
            holder.img.setImageBitmap(
                AppDatabase.Companion.getPhotoFromBase64(empList[position].photo)
            )
        }
        if (empList[position].photo == null) {
            // Needs the fragment to be attached to an activity, or the !! throws a
            // NullPointerException.
            holder.img.setImageDrawable(parentView.activity!!.getDrawable(R.drawable.ic_big_round_no_dot))
        }
        holder.baseView.setOnClickListener(View.OnClickListener {
            // Passes the whole Employee object rather than just an index.
            parentView.openUser(empList[position])

        })
    }

    override fun getItemCount(): Int {
        return empList.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
