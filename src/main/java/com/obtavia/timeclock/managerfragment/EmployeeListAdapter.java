/*
 * Adapter for the management employee list that fills each row with only the employee's name.
 */
package com.obtavia.timeclock.managerfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.model.EmployeeModel;

import java.util.ArrayList;
import java.util.List;

public class EmployeeListAdapter  extends ArrayAdapter<EmployeeModel> {
    private Context context;
    private TextView employeeListName;
    private int selectedId;
    private List<EmployeeModel> data = new ArrayList<>();

    public EmployeeListAdapter(Context context, List<EmployeeModel> data) {
        super(context, R.layout.employee_list_item, data);
        this.context = context;
        // data is the same list handed to the superclass, so getView reads names by the position
        // the list view asks for.
        this.data = data;
    }

    @Override
    public View getView(int position, View listView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset; a new row is inflated without a
        // parent.
        if (null == listView) {
            listView = LayoutInflater.from(this.getContext()).inflate(R.layout.employee_list_item, null);
        }
        employeeListName = (TextView) listView.findViewById(R.id.employeeListName);
        employeeListName.setText(data.get(position).name);
        return listView;
    }

    public void setSelectedEmpId(int empId){
        selectedId = empId;
    }
}
