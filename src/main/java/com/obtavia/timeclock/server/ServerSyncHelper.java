/*
 * Runs one two-way sync between the local database and the server on the caller's thread. It first
 * uploads cached punches, plus one employee's changed details when employeeToUpdate is set, then
 * downloads fresh data and saves it with the sync time. Callers set the public fields before
 * calling syncEmployeeData, and read errorCode afterwards as a side result. The download runs only
 * when nothing needed uploading or the upload was accepted. The method returns true only when the
 * download produced a model that was saved.
 */
package com.obtavia.timeclock.server;

import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.model.LightEmployeeModel;
import com.obtavia.timeclock.model.OfflinePunchResult;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerBaseResponse;
import com.obtavia.timeclock.model.ServerConnectionModel;
import com.obtavia.timeclock.model.ServerEventsUploadModel;
import com.obtavia.timeclock.model.ServerEventsUploadResultModel;
import com.obtavia.timeclock.model.ServerTestSyncModelBase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ServerSyncHelper {

    public Integer employeeIdPerformer;
    public FragmentActivity activity;
    public ServerConnectionModel serverConnectionModel;
    public String TAG;
    public EmployeeModel employeeToUpdate;
    public boolean isResync;
    public String errorCode;//keeps the response error code for the caller
    public PreferencesHelper preferencesHelper;

    /**
     * Passing null uploads the cached punches of all employees; otherwise only those of the given
     * employee are loaded.
     */
    public boolean syncEmployeeData(Integer employeeId) {

        InetHelper inetHelper = new InetHelper(activity, serverConnectionModel);
        SqlHelper sqlHelper = new SqlHelper(activity);

        //Check what data have to be uploaded to the server
        List<LightEmployeeModel> lightEmployees = new ArrayList<>();
        // The upload carries at most one employee record, built from employeeToUpdate; without it
        // the list stays empty.
        if(employeeToUpdate != null) {
            lightEmployees = Arrays.asList(new LightEmployeeModel(employeeToUpdate));
        }

        List<PunchDataModel> punchRecords;
        Date requestDate = new Date();
        if(employeeId != null){
            punchRecords = sqlHelper.loadMissedPunchRecordsForEmployee(employeeId);
        }
        else {
            punchRecords = sqlHelper.loadMissedPunchRecords();
        }

        //Send changed data to the server and if successful upload reset the data upload queue
        ServerEventsUploadModel model = null;
        // A model exists only when there is at least one punch or an employee to update; for
        // example, zero punches and no employee leaves model null, skips the upload and counts as
        // a successful upload.
        if(employeeToUpdate != null || punchRecords.size() > 0){
            if(punchRecords.size() > 0 || lightEmployees.size() > 0){
                model = new ServerEventsUploadModel(punchRecords, lightEmployees);
            }
        }

        boolean isEventsOk = false;

        if(model != null){
            ServerEventsUploadResultModel resultModel = inetHelper.doEventsUpload(model, employeeIdPerformer);
            isEventsOk = resultModel.success;

            // Accepted punches are deleted from the cache, while rejected ones stay cached with a
            // readable error text in place of the raw error.
            if(isEventsOk){
                //The server returns the result for each individual punch
                ArrayList<OfflinePunchResult> uploadResult = resultModel.result;
                for (int i = 0; i < uploadResult.size(); i++) {
                    OfflinePunchResult individualResult = uploadResult.get(i);
                    if(individualResult.success){
                        sqlHelper.deleteCachedRecord(individualResult.offlinePunchId);
                    }
                    else{
                        sqlHelper.updateCachedRecordError(individualResult.offlinePunchId, ErrorHelper.getErrorMessage(individualResult.error));
                    }
                }
            }
        }
        else{
            //No data exists to be uploaded or new attributes don't exist.
            isEventsOk = true;
        }

        //If no data to upload or data upload was right, sync data down from the server
        boolean isTestOk = false;
        // A failed upload skips the download, so the method returns false and errorCode is left as
        // it was.
        if(model == null || isEventsOk) {

            Integer[] employeeIds = null;
            // On a resync employeeIds stays null instead of listing the local employees.
            if(!isResync) {
                //request the latest information for all local employees
                employeeIds = sqlHelper.getAllEmployeeIds();
            }

            try {
                // Taken before the request, so the saved sync time marks when the download started
                // rather than when it finished.
                Date syncRequestTime = new Date();
                ServerTestSyncModelBase.ServerTestSyncModel syncModel = inetHelper.getDataFromServer(employeeIds);
                if (syncModel != null) {


                    sqlHelper.saveTimeClockSyncModel(syncModel, isResync);

                    preferencesHelper = new PreferencesHelper(activity);
                    preferencesHelper.saveLastSyncTime(syncRequestTime);
                    isTestOk = true;
                }
                else{
                    // When no model came back, the last raw error text from InetHelper is parsed
                    // as JSON and its code kept in errorCode; an empty text leaves errorCode
                    // unchanged.
                    if(InetHelper.LAST_ERROR_MSG.isEmpty() == false){
                        ServerBaseResponse serverResponse = new Gson().fromJson(InetHelper.LAST_ERROR_MSG, ServerBaseResponse.class);
                        errorCode = serverResponse.code;
                    }
                }
            } catch (Exception e) {
                // Any exception while downloading, saving or parsing the error is only logged, and
                // the method then returns false.
                Log.d(TAG, "ServerSyncTask error: " + e.getMessage());
            }
        }

        return isTestOk;
    }
}
