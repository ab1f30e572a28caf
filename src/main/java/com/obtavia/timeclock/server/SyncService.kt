/*
 * Keeps the time clock's local database in step with the server over Retrofit. A pull sync first
 * applies the server's results for earlier punch uploads to the offline punch table. Then, if the
 * settings are valid and a sync is due, it requests employee changes and writes them through
 * saveDataToDb. A push sync uploads cached punches or one employee's credentials, and on success
 * starts a forced pull that carries the server's per-punch results. Both paths report through
 * local broadcasts (SYNC_DONE, SYNC_POST_DONE) with an error extra on failure, and all coroutines
 * run on the IO dispatcher under one Job that stopAll cancels and restoreAll replaces.
 */
package com.obtavia.timeclock.server

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obtavia.timeclock.ConstantHelper
import com.obtavia.timeclock.R
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.Employee
import com.obtavia.timeclock.data.EmployeeTime
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.hardware.SVPHelper
import com.obtavia.timeclock.server.model.EmployeeUpdate
import com.obtavia.timeclock.server.model.LightEmployeeData
import com.obtavia.timeclock.server.model.OfflinePunchResult
import com.obtavia.timeclock.server.model.SimplePunchData
import com.obtavia.timeclock.server.modelPostBody.SyncEmployeesPostBody
import com.obtavia.timeclock.server.modelPostBody.SyncPostBody
import com.obtavia.timeclock.server.modelResponse.BaseSyncGet
import com.obtavia.timeclock.server.modelResponse.SyncResponse
import com.obtavia.timeclock.server.util.ErrorHelper
import com.google.gson.Gson
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Acts as its own coroutine scope, so every launch in this class is a child of the current job and
 * runs on Dispatchers.IO.
 */
class SyncService(context: Context) : CoroutineScope {

    private var job: Job = Job()
    /**
     * A getter, so job is read on every launch: after restoreAll swaps in a new Job, later
     * launches use it, while coroutines already started stay under the old one.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job

    init {
        job = Job()
    }

    /**
     * Passed to HttpClientHelper.getOkHttpClient for both the pull and the push request; its unit
     * is decided by that helper.
     */
    internal val defaultTimeout = 15
    internal var context: Context = context
    internal var sharedPreferencesHelper: SharedPreferencesHelper = SharedPreferencesHelper(this.context)
    /**
     * The !! makes construction throw if getDatabase returns null.
     */
    internal var appDb: AppDatabase = AppDatabase.getDatabase(this.context)!!

    companion object {
        fun isApiUrlOk(apiServerUrl: String?): String? {
            var errorString: String? = null

            if (apiServerUrl.isNullOrBlank()) {
                errorString = "API url is empty"
            }
            else {
                val apiServerUrlLc = apiServerUrl.lowercase(Locale.getDefault())

                if (apiServerUrlLc.length < 10) {
                    errorString = "API url is too short"
                }
                else if (!(apiServerUrlLc.startsWith("http://") || apiServerUrlLc.startsWith("https://"))) {
                    errorString = "API url is not started from HTTP/HTTPS"
                }
            }

            return errorString
        }

        /**
         * This check and the two below return null for a usable value and a fixed message when the
         * value is null, empty or whitespace only.
         */
        fun isTenantCodeOk(tenantCode: String?): String? {
            var errorString: String? = null

            if (tenantCode.isNullOrBlank()) {
                errorString = "Tenant Code is empty"
            }

            return errorString
        }

        fun isTimeClockCodeOk(timeClockCode: String?): String? {
            var errorString: String? = null

            if (timeClockCode.isNullOrBlank()) {
                errorString = "TimeClock Code is empty"
            }

            return errorString
        }

        fun isAuthTokenOk(authToken: String?): String? {
            var errorString: String? = null

            if (authToken.isNullOrBlank()) {
                errorString = "Authentication Token is empty"
            }

            return errorString
        }
    }

    /**
     * True only when all four checks return null; their messages are never blank, so isNullOrBlank
     * acts as a null test here. Reads the current preferences on each call.
     */
    fun isAllPropsHere(): Boolean {
        return  isApiUrlOk(sharedPreferencesHelper.apiServerUrl).isNullOrBlank() &&
                isTenantCodeOk(sharedPreferencesHelper.tenantCode).isNullOrBlank() &&
                isTimeClockCodeOk(sharedPreferencesHelper.timeClockCode).isNullOrBlank() &&
                isAuthTokenOk(sharedPreferencesHelper.authenticationToken).isNullOrBlank()
    }

    /**
     * Returns at once without a handle, so callers cannot await the pull; its outcome arrives only
     * as a SYNC_DONE broadcast.
     */
    fun doSync(isForce: Boolean = false, isResync: Boolean = false, punchResultData: Array<OfflinePunchResult> = arrayOf()) {
        doServerSync(isForce, isResync, punchResultData)
    }

    /**
     * Needed after stopAll, because a launch under a cancelled Job is cancelled before its body
     * runs.
     */
    fun restoreAll() {
        job = Job()
    }

    /**
     * Cancels coroutines under the current job, including an onResponse coroutine not yet run.
     * Calls already enqueued with Retrofit are not tied to the Job, so their onFailure still
     * broadcasts.
     */
    fun stopAll() {
        job.cancel()
    }

    /**
     * doSync is the only caller and never passes employeeId, so currentEmployeeId is sent as null.
     */
    private fun doServerSync(isForce: Boolean, isResync: Boolean, punchResultData: Array<OfflinePunchResult> = arrayOf(), employeeId: Int? = null) = launch {
        withContext(Dispatchers.IO) {
            var isFirstRun = false

            val syncFrequency = sharedPreferencesHelper.syncFrequency
            // Asks the helper whether the syncFrequency interval has passed since the stored
            // last-sync time, which onResponse updates.
            val isTimeToSync = sharedPreferencesHelper.getLastSyncLongTimeAgo(syncFrequency)

            val empList = appDb.employeeDao().checkAny()
            // An empty employee table forces a pull whatever the frequency says.
            if (empList.isEmpty()) isFirstRun = true

            //mark all punches from offline that was sync (confirm to the mobile which records to delete)
            for (result in punchResultData) {
                // Results are applied before the due-check, so they are stored even when the pull
                // is skipped. Success deletes the offline punch by its local id. Failure with an
                // error text records a readable error on it, and failure without one leaves the
                // punch unchanged for a later upload.
                if (result.success) {
                    appDb.employeeTimeDao().delete(result.offlinePunchId)
                }
                else {
                    if (result.error?.isNotEmpty() == true) {
                        appDb.employeeTimeDao().setLatestError(result.offlinePunchId, ErrorHelper.getErrorString(result.error!!, context))
                    }
                }
            }

            // When this is false, nothing is sent and no SYNC_DONE goes out. Example: not forced,
            // last sync recent, employees present, so listeners hear nothing.
            if (isAllPropsHere() && (isForce || isTimeToSync || isFirstRun)) {
                try {
                    var allEmployeeServerId: List<Int>? = null

                    // A resync leaves eeIds unset and later empties the table in saveDataToDb; a
                    // normal pull lists the server ids already stored.
                    if (!isResync) {
                        allEmployeeServerId = appDb.employeeDao().getAllServerIds()
                    }

                    val okHttpClient = HttpClientHelper.getOkHttpClient(defaultTimeout)

                    // The earlier isAllPropsHere check keeps the !! from failing. Retrofit's
                    // baseUrl throws IllegalArgumentException for a URL it cannot parse or one not
                    // ending in "/", and the catch below turns that into a SYNC_DONE error.
                    val retrofit = Retrofit.Builder()
                            .baseUrl(sharedPreferencesHelper.apiServerUrl!!)
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()

                    val date = Date()
                    // Formats now with the shared formatter and rewrites a "+0000" offset to
                    // ".000Z[GMT]"; any other offset is sent unchanged.
                    val dateString = ConstantHelper.dateFormatter.format(date).replace("+0000", ".000Z[GMT]")

                    val service = retrofit.create<Api>(Api::class.java)

                    val postBody = SyncEmployeesPostBody()
                    if (allEmployeeServerId != null)
                        postBody.eeIds = allEmployeeServerId.toTypedArray()

                    // Gson's default settings leave out null fields, so an unset eeIds is absent
                    // from the JSON.
                    val jsonBody = Gson().toJsonTree(postBody).asJsonObject
                    // enqueue returns at once, so the surrounding try/catch covers only building
                    // and enqueueing, not the callback work.
                    service.getSyncData(sharedPreferencesHelper.tenantCode!!,
                            sharedPreferencesHelper.timeClockCode!!,
                            sharedPreferencesHelper.authenticationToken!!,
                            sharedPreferencesHelper.serialNumber,
                            time = dateString,
                            currentEmployeeId = employeeId,
                            postBody = jsonBody)
                            .enqueue(object : Callback<BaseSyncGet> {

                                // The last sync time is not saved here, so the next non-forced
                                // pull is still due.
                                override fun onFailure(call: Call<BaseSyncGet>, t: Throwable) {
                                    val intentDone = Intent(ConstantHelper.SYNC_DONE)

                                    val errorString: String? =
                                       if (t.message?.startsWith("Unable to resolve host", false) == true) {
                                           context.getString(R.string.network_connection_error)
                                       }
                                       else {
                                           t.message
                                       }

                                    intentDone.putExtra(ConstantHelper.SYNC_DONE_ERROR, errorString)
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentDone)
                                }

                                override fun onResponse(call: Call<BaseSyncGet>, response: Response<BaseSyncGet>) {
                                    // Moves the database work off the callback thread into this
                                    // scope. If stopAll has cancelled the job, neither the save
                                    // nor the broadcast happens.
                                    this@SyncService.launch {
                                        val intentDone = Intent(ConstantHelper.SYNC_DONE)
                                        // A null body gets its error text from the error body and
                                        // the raw response.
                                        if (response.body() == null) {
                                            intentDone.putExtra(ConstantHelper.SYNC_DONE_ERROR,
                                                    ErrorHelper.getResponseError(response.errorBody()!!, response.raw(), context))
                                        }
                                        else {
                                            // Only a sync that got its data counts as done, and
                                            // listeners hear of it once the data is stored
                                            sharedPreferencesHelper.saveLastSyncTime()
                                            saveDataToDb(response.body(), isResync).join()
                                        }

                                        // On success the intent carries no error extra, so
                                        // listeners tell success by its absence.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentDone)
                                    }
                                }
                            })
                }
                catch (e: Exception) {
                    val intentDone = Intent(ConstantHelper.SYNC_DONE)
                    intentDone.putExtra(ConstantHelper.SYNC_DONE_ERROR, e.message)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentDone)
                }
            }
        }
    }

    /**
     * Order matters: a resync empties the table first, then deletions, inserts and updates run. A
     * server id in both the insert and update lists ends with the update version, because
     * updateRecord deletes and saves again.
     */
    internal fun saveDataToDb(serverData: BaseSyncGet?, isResync: Boolean) = launch {
        withContext(Dispatchers.IO) {
            //update statistic data
            if (serverData?.result?.timeClockMessage != null) {
                sharedPreferencesHelper.saveServerHelloMsg(serverData.result?.timeClockMessage!!)
            }

            if (serverData?.result?.color != null) {
                sharedPreferencesHelper.saveMainColor(serverData.result?.color!!)
            }

            if (serverData?.result?.logo != null) {
                sharedPreferencesHelper.saveStringToFile(ConstantHelper.LOGO_FILE_NAME, serverData.result?.logo!!)
            }

            if (isResync) {
                appDb.employeeDao().deleteAll()
            }

            // Each step is skipped when serverData, result or its list is null.
            serverData?.result?.employeesToDelete?.forEach {
                appDb.employeeDao().deleteByServerId(it.id)
            }

            serverData?.result?.employeesToInsert?.forEach {
                saveNewRecord(it)
            }

            serverData?.result?.employeesToUpdate?.forEach {
                updateRecord(it)
            }

            // On Omnis devices, every fingerprint now in the table is read after the changes and
            // handed to SVPHelper.updateFingerprints.
            if (SharedPreferencesHelper.isOmnisDevice()) {
                val allEmployeesFingerPrints = async(Dispatchers.IO) {
                    appDb.employeeDao().getAllFingerPrints()
                }.await()

                SVPHelper.updateFingerprints(allEmployeesFingerPrints)
            }
        }
    }

    /**
     * Whether a duplicate server id adds a row or replaces one depends on the DAO's save.
     */
    internal fun saveNewRecord(led: LightEmployeeData) {
        val emp = led.asEmployee
        appDb.employeeDao().save(emp)
    }

    /**
     * If no row has this server id, the delete removes nothing and the save acts as an insert.
     */
    internal fun updateRecord(led: LightEmployeeData) {
        val emp = led.asEmployee

        //here a little bit optimised path, instead of updating all fields
        //delete existing row and insert it again
        appDb.employeeDao().deleteByServerId(emp.serverId)
        appDb.employeeDao().save(emp)
    }

    /**
     * Uses each cached row's local id as offlinePunchId; the server returns it in
     * OfflinePunchResult, and doServerSync uses it to delete or mark that row. An empty list sends
     * an empty punchData.
     */
    fun doPostSyncCachedTime(employeeTimes: List<EmployeeTime>, employeeToOpenAfter: Int? = null) {
        val postBody = SyncPostBody()
        postBody.punchData = employeeTimes.map {
            SimplePunchData(employeeId = it.employeeId,
                offlinePunchId = it.id,
                punchType = it.punchType,
                punchTime = it.punchTime
            )
        }.toMutableList()
        doPostSync(postBody, employeeToOpenAfter)
    }

    /**
     * A null employee sends nothing and broadcasts nothing. Only non-null credentials are copied,
     * so the others keep EmployeeUpdate's defaults.
     */
    fun doPostSyncEmployee(emp: Employee?, updateDataAfterSync: Boolean = true) {
        if (emp == null) return
        val postBody = SyncPostBody()
        val empClass = EmployeeUpdate(emp.serverId)

        emp.pin?.let { empClass.pin = it }
        emp.fingerprint?.let { empClass.fingerprint = it }
        emp.fingerprintSecondary?.let { empClass.fingerprintSecondary = it }
        emp.card?.let { empClass.card = it }

        postBody.employees = mutableListOf(empClass)

        doPostSync(postBody, null, updateDataAfterSync)
    }

    /**
     * Unlike the pull, this does not check isAllPropsHere or the sync frequency before sending.
     */
    private fun doPostSync(syncPostData: SyncPostBody, employeeToOpenAfter: Int? = null, updateDataAfterSync: Boolean = true) = launch {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val okHttpClient = HttpClientHelper.getOkHttpClient(defaultTimeout)

        val retrofit = Retrofit.Builder()
                .baseUrl(sharedPreferencesHelper.apiServerUrl!!)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val date = Date()
        // Same timestamp rewrite as the pull request.
        val dateString = ConstantHelper.dateFormatter.format(date).replace("+0000", ".000Z[GMT]")

        val jsonBody = Gson().toJsonTree(syncPostData).asJsonObject

        val service = retrofit.create<Api>(Api::class.java)
        service.syncPost(sharedPreferencesHelper.tenantCode!!,
                sharedPreferencesHelper.timeClockCode!!,
                sharedPreferencesHelper.authenticationToken!!,
                sharedPreferencesHelper.serialNumber,
                time = dateString,
                postBody = jsonBody)
                .enqueue(object : Callback<SyncResponse> {
                    // The timesheet request for employeeToOpenAfter still goes out when the upload
                    // fails.
                    override fun onFailure(call: Call<SyncResponse>, t: Throwable) {
                        val intentDone = Intent(ConstantHelper.SYNC_POST_DONE)
                        intentDone.putExtra(ConstantHelper.SYNC_POST_DONE_ERROR, t.message)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentDone)

                        if (employeeToOpenAfter != null) {
                            EmployeeTimesheetService(context).doSingleGetEmployeeTimesheetInfo(employeeToOpenAfter)
                        }
                    }

                    override fun onResponse(call: Call<SyncResponse>, response: Response<SyncResponse>) {
                        // Started before the response is checked, so it runs for every HTTP
                        // status.
                        if (employeeToOpenAfter != null) {
                            EmployeeTimesheetService(context).doSingleGetEmployeeTimesheetInfo(employeeToOpenAfter)
                        }

                        val intentDone = Intent(ConstantHelper.SYNC_POST_DONE)

                        var isResponseDataOk = true

                        // Only exactly 200 counts. Another 2xx code has a null errorBody in
                        // Retrofit, so it ends with "data error".
                        if (response.code() == 200) {
                            if (response.body() == null) {
                                isResponseDataOk = false
                                intentDone.putExtra(ConstantHelper.SYNC_POST_DONE_ERROR, "no data")
                            }
                            else {
                                // SYNC_DONE_PARAM set to "time" marks an upload whose response had
                                // a body.
                                intentDone.putExtra(ConstantHelper.SYNC_DONE_PARAM, "time")
                            }

                            if (isResponseDataOk && updateDataAfterSync) {
                                this@SyncService.launch { // waits off the main thread, where the response arrives
                                    // Blocks this IO thread for one second before the forced pull.
                                    Thread.sleep(1000)
                                    // isForce skips the frequency check, and the per-punch results
                                    // let doServerSync delete or mark the uploaded rows. That pull
                                    // sends its own SYNC_DONE after the SYNC_POST_DONE below.
                                    doSync(true, false, response.body()!!.result)
                                }
                            }
                        }
                        else {
                            if (response.errorBody() != null) {
                                intentDone.putExtra(ConstantHelper.SYNC_POST_DONE_ERROR, ErrorHelper.getResponseError(response.errorBody()!!, response.raw(), context))
                            }
                            else {
                                intentDone.putExtra(ConstantHelper.SYNC_POST_DONE_ERROR, "data error")
                            }
                        }
                        // Exactly one SYNC_POST_DONE goes out per response, whichever branch ran.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentDone)
                    }
                })
    }
}
