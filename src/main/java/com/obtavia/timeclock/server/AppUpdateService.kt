/*
 * Periodically checks for an app update in the background. Handling an intent reads the stored
 * local version code once, checks write-storage permission, then launches an IO coroutine that
 * waits 35 seconds and calls updateApp with that same code in a loop with no exit condition.
 * Coroutines launched here are children of a Job recreated per intent and joined with the Main
 * dispatcher in coroutineContext.
 */
package com.obtavia.timeclock.server

import android.Manifest
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.obtavia.timeclock.data.SharedPreferencesHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用升级服务
 */
class AppUpdateService : IntentService("AppUpdateService"), CoroutineScope {
    private lateinit var context: Context
    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private val TAG = "AppUpdateService"
    private var job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    override fun onHandleIntent(intent: Intent?) {
        job = Job()
        context = this
        sharedPreferencesHelper = SharedPreferencesHelper(context)
        val code = sharedPreferencesHelper.getLocalCodeVersion(context)
        val appUpdateHelper = AppUpdateHelper(context)
        //检查写权限
        val permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launch(Dispatchers.IO) {
            // Without the permission the coroutine logs and ends, so no update check runs for this
            // intent.
            if (!(permission == PackageManager.PERMISSION_GRANTED)) {
                Log.e(TAG, "WRITE_EXTERNAL_STORAGE no permission")
                return@launch
            }
            delay(35 * 1000)
            while (true) {
                appUpdateHelper.updateApp(code, false)
                // Each cycle sleeps 14,400,000 + 35,000 = 14,435,000 ms before the next updateApp
                // call.
                delay(4 * 60 * 60 * 1000)
                delay(35 * 1000)
            }
        }
    }

}
