/*
 * Checks a server in the background for a newer build of the app. When it finds one, it downloads
 * the package and announces the local file path through a local broadcast. onStartCommand builds
 * the InetHelper before the base class queues the intent, so onHandleIntent, which runs on the
 * worker thread, can rely on it. The handler waits 35 seconds and then loops without end, checking
 * once every four hours.
 */
package com.obtavia.timeclock.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

public class AppUpdateIntentService extends IntentService {
    private static final String TAG = "AppUpdateIntServ";
    /**
     * Action of the local broadcast sent after a newer version was fetched; receivers read the
     * saved file path from the LOCAL_APP_FILE_PATH extra.
     */
    public static final String NEW_APP_VERSION = "com.obtavia.timeclock.server.AppUpdateIntentService.NEW_APP_VERSION";
    public static final String LOCAL_APP_FILE_PATH = "com.obtavia.timeclock.server.AppUpdateIntentService.LOCAL_APP_FILE_PATH";

    private static final String SERVER_APP_VERSION_FILE = "https://timeclock.vendor.example/app-tc.ver";
    private static final String SERVER_APP_FILE = "https://timeclock.vendor.example/app-tc.apk";

    private static final String NEW_VERSION_APP_FILE_NAME = "new.apk";

    private InetHelper inetHelper;
    private Context context;

    private String localApkFile = null;

    public AppUpdateIntentService() {
        super("AppUpdateIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        // No server connection model is passed because only the version check and download are
        // used here, and neither reads that model.
        inetHelper = new InetHelper(context, null);
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                //it will start after 35 seconds
                Thread.sleep(35000);
            } catch (Exception ex) {
                Log.e(TAG, "step EX: " + ex.getMessage());
            }

            while (true) {
                // True only when the server's version number is strictly greater than the local
                // code version; a failed request or an unparseable reply counts as no update.
                if (inetHelper.isNewAppVersionOnServer(SERVER_APP_VERSION_FILE)) {
                    localApkFile = inetHelper.downloadFileFromUrl(SERVER_APP_FILE, NEW_VERSION_APP_FILE_NAME);
                    Log.d(TAG, "new version " + localApkFile);
                    //sending local broadcast
                    Intent localIntent = new Intent(NEW_APP_VERSION);
                    // localApkFile is null when the download failed, and the broadcast is sent in
                    // that case too.
                    localIntent.putExtra(LOCAL_APP_FILE_PATH, localApkFile);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                    Log.d(TAG, "new version LocalBroadcast");
                }

                try {
                    //it will run every 4 hour
                    Thread.sleep(1000 * 60 * 60 * 4);
                } catch (Exception ex) {
                    Log.e(TAG, "step EX: " + ex.getMessage());
                }
            }
        }
    }
}
