/*
 * Sends one employee punch to the server on a background thread, then records the outcome in the
 * local database on the UI thread. Callers fill the public fields before execute. doInBackground
 * copies them into a PunchDataModel and keeps the server's answer in serviceResult, which
 * onPostExecute then reads. A successful punch only updates the employee's stored punch status. A
 * failed one is also cached locally with its error text, unless the server refused it with the
 * timesheet-timer code.
 */
package com.obtavia.timeclock.server;

import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;

import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeTimeModel;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerConnectionModel;
import com.obtavia.timeclock.model.ServerEventsUploadResultModel;

public class ServerPunchTask extends AsyncTask<String, String, String> {

    /**
     * Both callbacks skip all their work when this is null, so the task does nothing unless it is
     * set.
     */
    public FragmentActivity activity;
    public ServerConnectionModel serverConnectionModel;
    public int employeeId;
    public int punchType;
    public String punchTime;
    public Boolean isRemoveTime;
    public Integer selectedPaycodeId;
    public Integer selectedAssignmentId;
    public Integer selectedProjectId;
    public Integer selectedTaskId;
    public Integer selectedWorkLocationId;
    public Integer selectedWorkLocationAreaId;
    public String selectedCustomValue1;
    public String selectedCustomValue2;
    public String selectedCustomValue3;
    public String selectedCustomValue4;
    /**
     * Written by doInBackground and read by onPostExecute; the server's answer travels through
     * this field rather than through the String result, which is always null.
     */
    private ServerEventsUploadResultModel serviceResult;

    @Override
    protected String doInBackground(String... params) {

        if(activity==null) return null;

        InetHelper inetHelper = new InetHelper(activity, serverConnectionModel);

        PunchDataModel punchDataModel = new PunchDataModel();
        punchDataModel.employeeId = employeeId;
        punchDataModel.punchType = punchType;
        punchDataModel.punchTime = punchTime;
        punchDataModel.isRemoveTime = isRemoveTime;
        // Optional selections are copied only when set, so unset ones leave the model's own
        // defaults in place.
        if(selectedPaycodeId!=null) punchDataModel.paycodeId = selectedPaycodeId;
        if(selectedAssignmentId!=null) punchDataModel.assignmentId = selectedAssignmentId;
        if(selectedProjectId!=null) punchDataModel.projectId = selectedProjectId;
        if(selectedTaskId!=null) punchDataModel.taskId = selectedTaskId;
        if(selectedWorkLocationId!=null) punchDataModel.workLocationId = selectedWorkLocationId;
        if(selectedWorkLocationAreaId!=null) punchDataModel.workLocationAreaId = selectedWorkLocationAreaId;
        // Empty custom values are treated like missing ones and are not sent.
        if(selectedCustomValue1 != null && !selectedCustomValue1.isEmpty()) punchDataModel.customValue1 = selectedCustomValue1;
        if(selectedCustomValue2 != null && !selectedCustomValue2.isEmpty()) punchDataModel.customValue2 = selectedCustomValue2;
        if(selectedCustomValue3 != null && !selectedCustomValue3.isEmpty()) punchDataModel.customValue3 = selectedCustomValue3;
        if(selectedCustomValue4 != null && !selectedCustomValue4.isEmpty()) punchDataModel.customValue4 = selectedCustomValue4;

        serviceResult = inetHelper.punchEmployee(punchDataModel);

       return null;
    }

    @Override
    protected void onPostExecute(String result) {

        if(activity!=null){

            SqlHelper sqlHelper = new SqlHelper(activity);

            // On failure the punch is stored locally with the server's error message and the punch
            // status is still advanced; a null message also takes this path.
            if(serviceResult.success==false) {
                // A rejection for starting time on an approved or submitted timesheet is neither
                // cached nor applied to the punch status.
                if(serviceResult.errorMessage == null || !serviceResult.errorMessage.equals("CANT_START_TIMER_FOR_TIMESHEET")){

                    //Save punch data to the local database.
                    EmployeeTimeModel punchRecord = new EmployeeTimeModel();
                    punchRecord.employeeId = employeeId;
                    punchRecord.punch_type = punchType;
                    punchRecord.punch_time = punchTime;
                    punchRecord.error_message = serviceResult.errorMessage;

                    sqlHelper.punchEmployee(punchRecord);
                    sqlHelper.setEmployeePunchStatus(employeeId, punchType);
                }
            }
            else{
                sqlHelper.setEmployeePunchStatus(employeeId, punchType);
            }
        }
    }

}
