/*
 * Background service that repeatedly syncs the local database with the server while no screen
 * needs to be open. onStartCommand prepares the context, preference and database helpers before
 * handing the intent to IntentService, whose worker thread then passes it to onHandleIntent. After
 * a 20 second start delay that method loops forever, waking every 40 seconds. When the preferences
 * say a sync is due and the saved connection is valid, it uploads all cached punches and then
 * downloads data for every local employee. Unlike ServerSyncHelper, it never uploads employee
 * details and downloads even when the upload failed.
 */
package com.obtavia.timeclock.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.LightEmployeeModel;
import com.obtavia.timeclock.model.OfflinePunchResult;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerConnectionModel;
import com.obtavia.timeclock.model.ServerEventsUploadModel;
import com.obtavia.timeclock.model.ServerEventsUploadResultModel;
import com.obtavia.timeclock.model.ServerTestSyncModelBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerSyncIntentService extends IntentService {

    private static final String TAG = "ServerSyncIntServ";

    private Context context;
    private InetHelper inetHelper;
    private SqlHelper sqlHelper;
    private PreferencesHelper preferencesHelper;

    public ServerSyncIntentService() {
        super("ServerSyncIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The fields are set here, before super.onStartCommand queues the intent, so they are
        // ready when onHandleIntent runs on the worker thread.
        context = getApplicationContext();

        inetHelper = new InetHelper(context, null);
        preferencesHelper = new PreferencesHelper(context);
        sqlHelper = new SqlHelper(context);

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {

        // With a null intent the method returns at once and no sync loop starts.
        if(workIntent !=null) {
            Log.d(TAG, "onHandleIntent");
            try {
                //Initial delay before the sync loop starts
                Thread.sleep(20 * 1000);

            } catch (Exception e) {
                Log.e(TAG, "step EX: " + e.getMessage());
            }

            // The loop has no exit, so the first intent keeps the single worker thread busy and
            // intents started later wait in IntentService's queue behind it.
            do{
                int hours = preferencesHelper.getSyncFrequency();
                // The sync frequency is read on every pass, so a changed setting takes effect
                // after at most one 40 second wait.
                boolean allow = preferencesHelper.getLastSyncLongTimeAgo(hours);
                Log.d(TAG, "ServerSyncTask hours: " + hours + " " + allow);

                if (allow) {

                    Log.d(TAG, "ServerSyncTask step");

                    // Read on every pass so that changed connection settings are used without
                    // restarting the service; nothing is sent or fetched while isOk is false.
                    ServerConnectionModel serverConnectionModel = preferencesHelper.getServerConnectionModel();

                    if (serverConnectionModel.isOk()) {

                        // This local helper, built from the current connection settings, serves
                        // both requests of this pass.
                        InetHelper inetHelper = new InetHelper(context, serverConnectionModel);

                        //Check what data have to be uploaded to the server
                        List<PunchDataModel> punchRecords = sqlHelper.loadMissedPunchRecords();
                        // Always empty here, so the upload holds only punches and is skipped when
                        // there are none.
                        List<LightEmployeeModel> lightEmployees = new ArrayList<>();
                        // Taken before the upload, and saved as the last sync time only when the
                        // download succeeds.
                        Date requestDate = new Date();

                        //Send changed data to the server and if successful upload reset the data upload queue
                        ServerEventsUploadModel model = null;

                        if (punchRecords.size() > 0 || lightEmployees.size() > 0) {
                            model = new ServerEventsUploadModel(punchRecords, lightEmployees);
                            // No performer id is sent for uploads made by the service.
                            ServerEventsUploadResultModel resultModel = inetHelper.doEventsUpload(model, null);
                            // As in ServerSyncHelper, accepted punches are deleted from the cache and
                            // rejected ones stay there with a readable error text.
                            if (resultModel.success) {
                                for (OfflinePunchResult individualResult : resultModel.result) {
                                    if (individualResult.success) {
                                        sqlHelper.deleteCachedRecord(individualResult.offlinePunchId);
                                    } else {
                                        sqlHelper.updateCachedRecordError(individualResult.offlinePunchId, ErrorHelper.getErrorMessage(individualResult.error));
                                    }
                                }
                            }
                        }

                        Integer[] employeeIds = sqlHelper.getAllEmployeeIds();
                        // A failed or throwing download leaves this null, so nothing is saved and
                        // the last sync time is not advanced.
                        ServerTestSyncModelBase.ServerTestSyncModel syncModel = null;
                        try {
                            syncModel = inetHelper.getDataFromServer(employeeIds);
                        } catch (Exception e) {
                            Log.d(TAG, "ServerSyncTask error: " + e.getMessage());
                        }
                        if (syncModel != null) {
                            sqlHelper.saveTimeClockSyncModel(syncModel, false);
                            preferencesHelper.saveLastSyncTime(requestDate);
                            Log.d(TAG, "ServerSyncTask saveLastSyncTime");
                        }
                    }
                }
                else{
                    Log.d(TAG, "ServerSyncTask NO step");
                }
                // An interrupted sleep is only logged and the loop goes on to the next pass.
                try {
                    //Sleep
                    Thread.sleep(40 * 1000);

                } catch (Exception e) {
                    Log.e(TAG, "ServerSyncTask step EX: " + e.getMessage());
                }
            } while(true);
        }
    }
}
