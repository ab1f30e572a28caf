/*
 * Runs ServerSyncHelper's full sync for all employees on a background thread and shows the outcome
 * in the calling activity. doInBackground copies the public fields into a helper and keeps its
 * success flag and error code in private fields. onPostExecute turns these into a success display
 * or a readable error message. The activity must be a ManagementActivity, because onPostExecute
 * casts it to one.
 */
package com.obtavia.timeclock.server;

import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.obtavia.timeclock.ManagementActivity;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.model.ServerConnectionModel;

/**
 * AsyncTask that syncs data with the server
 * and reports the result to the ManagementActivity
 */

public class ServerSyncTask extends AsyncTask<String, String, String> {

    public FragmentActivity activity;
    public ServerConnectionModel serverConnectionModel;
    public EmployeeModel employeeToUpdate;
    public Integer employeeIdPerformer;
    public boolean isResync;
    public String TAG;
    private boolean isTestOk = false;
    private String errorCode;//keeps the response error code from the ServerSyncHelper
    private PreferencesHelper preferencesHelper;

    @Override
    protected String doInBackground(String... strings) {

        Log.d(TAG, "ServerSyncTask.doInBackground");
        if (activity == null) return null;

        preferencesHelper = new PreferencesHelper(activity);
        ServerSyncHelper syncHelper = new ServerSyncHelper();

        syncHelper.activity = activity;
        syncHelper.employeeToUpdate = employeeToUpdate;
        syncHelper.TAG = TAG;
        syncHelper.isResync = isResync;
        syncHelper.serverConnectionModel = serverConnectionModel;
        syncHelper.preferencesHelper = preferencesHelper;

        // A null or non-positive performer id leaves the helper's field null, so the upload is
        // sent without one.
        if(employeeIdPerformer != null && employeeIdPerformer > 0) {
            syncHelper.employeeIdPerformer = employeeIdPerformer;
        }

        // Passing null uploads the cached punches of every employee, not just one.
        isTestOk = syncHelper.syncEmployeeData(null);
        errorCode = syncHelper.errorCode;

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG, "ServerSyncTask.onPostExecute");
        if(activity != null){
            if(isTestOk){
                ((ManagementActivity)activity).showWaiterOk();
            }
            else {
                // This default text is shown when no code arrived or the code is none of the three
                // known ones.
                String errorMessage = "Failed to update the server";
                if(errorCode != null){
                    if(errorCode.equals("TIME_CLOCK_NOT_FOUND")){
                        errorMessage = "Failed to connect: Invalid Authentication Token";
                    } else if(errorCode.equals("INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER")){
                        errorMessage = "Failed to connect: Invalid Serial Number";

                    } else if(errorCode.equals("CANT_START_TIMER_FOR_TIMESHEET")){
                        errorMessage = "Cannot start time on approved or submitted timesheet";

                    }
                }
                ((ManagementActivity)activity).showWaiterNotOk(errorMessage);
            }
        }
    }

}
