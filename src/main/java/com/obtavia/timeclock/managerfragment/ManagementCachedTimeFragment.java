/*
 * Shows cached punch times in a list. onCreateView reads every cached row through SqlHelper, turns
 * each into a PunchRecord with the employee number looked up, and binds them to a RecordAdapter.
 * refreshData later swaps in an empty adapter, which blanks the list without reading the database
 * again.
 */
package com.obtavia.timeclock.managerfragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.model.EmployeeTimeModel;
import com.obtavia.timeclock.model.PunchRecord;
import com.obtavia.timeclock.util.PunchTypes;

import java.util.ArrayList;
import java.util.List;

public class ManagementCachedTimeFragment extends Fragment {
    private static final String TAG = "ManagementCachedTime";
    private View view;
    private SqlHelper sqlHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "ManagementCachedTime onCreateView");
        view = inflater.inflate(R.layout.fragment_management_cached_time, container, false);
        sqlHelper = new SqlHelper(getActivity());

        // The list is built once per view creation, so later changes to the cache appear only when
        // the view is created again.
        List<PunchRecord> records = convertPunchRecords(sqlHelper.loadAllCachedTimes());

        RecordAdapter adapter = new RecordAdapter(getActivity(), records);
        ListView recordsListView = (ListView) view.findViewById(R.id.records_view);
        recordsListView.setAdapter(adapter);


        return view;
    }


    /**
     * Turns each cached time row into a display record. This costs one employee lookup per row to
     * get the employee number. An Out punch shows as OUT, and any other type as IN.
     */
    private List<PunchRecord> convertPunchRecords(List<EmployeeTimeModel> employeeTimeModels) {
        List<PunchRecord> punchRecords = new ArrayList<PunchRecord>();
        for (EmployeeTimeModel etm : employeeTimeModels) {
            PunchRecord pr = new PunchRecord();
            EmployeeModel em = sqlHelper.findEmployeeFromId(etm.employeeId);
            pr.employeeId = etm.employeeId;
            pr.employeeNumber = em.employeeNumber;
            pr.punchTime = etm.punch_time;
            pr.punchType = (etm.punch_type == PunchTypes.OUT) ? "OUT" : "IN";
            pr.errorMessage = etm.error_message;
            punchRecords.add(pr);
        }
        return punchRecords;
    }

    /**
     * Needs onCreateView to have run, since it reuses the stored view to find the list; an adapter
     * over an empty list leaves the screen blank.
     */
    public void refreshData(){
        RecordAdapter adapter = new RecordAdapter(getActivity(), new ArrayList<PunchRecord>());
        ListView recordsListView = (ListView) view.findViewById(R.id.records_view);
        recordsListView.setAdapter(adapter);
    }

}
