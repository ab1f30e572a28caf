/*
 * Supplies one row per PunchRecord to a list view, reading straight from the list passed to the
 * constructor. That list is kept by reference, not copied. getView reuses a recycled row when one
 * is offered and inflates punch_record otherwise. It then fills in the employee number, punch
 * time, punch type and error message.
 */
package com.obtavia.timeclock.managerfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.model.PunchRecord;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private List<PunchRecord> recordList;
    private Context recordContext;

    public RecordAdapter(Context c, List<PunchRecord> records) {
        recordList = records;
        recordContext = c;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches a record only while the list order
        // holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(recordContext).inflate(R.layout.punch_record, viewGroup, false);
        }

        PunchRecord punchRecord = (PunchRecord) getItem(position);

        TextView employeeNumber = (TextView) convertView.findViewById(R.id.record_employee_id);
        TextView punchTime = (TextView) convertView.findViewById(R.id.record_punch_time);
        TextView punchType = (TextView) convertView.findViewById(R.id.record_punch_type);
        TextView errorMessage = (TextView) convertView.findViewById(R.id.record_error_message);

        // String.valueOf turns each field into text whatever its type. A null object reference
        // prints as null.
        employeeNumber.setText(String.valueOf(punchRecord.employeeNumber));
        punchTime.setText(String.valueOf(punchRecord.punchTime));
        punchType.setText(String.valueOf(punchRecord.punchType));
        errorMessage.setText(String.valueOf(punchRecord.errorMessage));
        return convertView;
    }
}
