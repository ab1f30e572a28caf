/*
 * Loads an employee's current timesheet state off the UI thread and applies it to MainActivity.
 * Callers set activity, TAG, employeeId and serverConnectionModel before execute. doInBackground
 * first syncs the employee when local punches are still unsent, then fetches the timesheet info
 * and keeps any exception text in errorMessage. onPostExecute runs on the UI thread: it stores the
 * punch status and switches the screen to online mode on success, or to offline mode with the
 * error otherwise.
 */
package com.obtavia.timeclock.server;

import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;

import com.obtavia.timeclock.MainActivity;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeTimesheetInfoModelBase;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerConnectionModel;

import java.util.List;

public class GetEmployeeTimesheetInfoTask extends AsyncTask<String, String, String> {

    public FragmentActivity activity;
    public String TAG;
    /**
     * Written by doInBackground and read by onPostExecute; it stays null when the fetch failed,
     * threw, or was skipped.
     */
    private EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel employeeTimesheetInfo = null;
    public Integer employeeId;
    public ServerConnectionModel serverConnectionModel;
    public String errorMessage;

    @Override
    protected String doInBackground(String... strings) {
        if (activity == null) {
            return null;
        }
        if (employeeId == null) {
            return null;
        }
        try {
            SqlHelper sqlHelper = new SqlHelper(activity);
            List<PunchDataModel> unsentPunches = sqlHelper.loadMissedPunchRecordsForEmployee(employeeId);
            // Unsent punches for this employee cause a full employee sync before the timesheet
            // info is requested.
            if (unsentPunches.size() > 0) {
                //if there is need - We have to resync this user settings
                ServerSyncHelper serverSyncHelper = new ServerSyncHelper();
                serverSyncHelper.activity = activity;
                serverSyncHelper.TAG = TAG;
                serverSyncHelper.serverConnectionModel = serverConnectionModel;
                serverSyncHelper.isResync = false;
                serverSyncHelper.syncEmployeeData(employeeId);
            }

            InetHelper inetHelper = new InetHelper(activity, serverConnectionModel);
            employeeTimesheetInfo = inetHelper.getEmployeeTimesheetInfo(employeeId);
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
        }
        // The result reaches onPostExecute through fields, not through this return value.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {

        // activity is cast to MainActivity, so the task only works when started from that
        // activity.
        if (activity != null) {
            if (employeeTimesheetInfo != null) {
                SqlHelper sqlHelper = new SqlHelper(activity);
                // Stores 1 for punched in and 0 for punched out.
                sqlHelper.setEmployeePunchStatus(employeeId, (employeeTimesheetInfo.isPucnhedIn ? 1 : 0));
                //set btn text and style
                ((MainActivity) activity).initInOutDropDownViews(employeeTimesheetInfo);
                ((MainActivity) activity).setOnlineMode();
                ((MainActivity) activity).hideWaiter();
            } else {
                ((MainActivity) activity).setOfflineMode(errorMessage);
                ((MainActivity) activity).hideWaiter();
            }
        }
    }
}
