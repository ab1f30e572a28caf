/*
 * Fetches and posts an employee's timesheet data against a Retrofit server and reports each
 * outcome to the UI through local broadcasts. doGetEmployeeTimesheetInfo reads cached time records
 * from the local database first: if there are any, it hands them to SyncService; otherwise it
 * calls doSingleGetEmployeeTimesheetInfo. A successful fetch stores its result in the companion's
 * empInfo, which receivers read after the EMPLOYEE_TIMESHEET_DONE broadcast. Posting a punch ends
 * with POST_EMPLOYEE_TIMESHEET_DONE. Coroutines start on Main under one Job and move to IO for
 * database and network setup.
 */
package com.obtavia.timeclock.server

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obtavia.timeclock.ConstantHelper
import com.obtavia.timeclock.R
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.server.modelPostBody.PunchEmployeePostBody
import com.obtavia.timeclock.server.modelResponse.BaseEmployeeTimesheetInfoGet
import com.obtavia.timeclock.server.modelResponse.BaseResponse
import com.obtavia.timeclock.server.modelResponse.EmployeeTimesheetInfoGet
import com.obtavia.timeclock.server.util.ErrorHelper
import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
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

class EmployeeTimesheetService(private val context: Context) : CoroutineScope {

    /**
     * Parent of every coroutine launched here, so cancelling it cancels any launch still running,
     * but not a Retrofit call already enqueued.
     */
    private var job : Job = Job()
    private var result : EmployeeTimesheetInfoGet? = null

    /**
     * Launch blocks start on the Main dispatcher as children of job, and each method shifts its
     * work to IO itself.
     */
    override val coroutineContext: CoroutineContext
        get() = Main + job

    private val sharedPreferencesHelper: SharedPreferencesHelper =  SharedPreferencesHelper(context)

    /**
     * Get employee timesheet info. First check to see if we have cached info to send to server. If
     * not, try to get the info from the server
     */
    fun doGetEmployeeTimesheetInfo(employeeId: Int) = launch {
        // Database access and client setup run on IO rather than on the main thread.
        withContext(IO)
        {
            // Always get cached info first
            val db = AppDatabase.getDatabase(context)!!

            //Return the employee's cached time records from the local database - async
            val list = async(IO) {
                // Get all cached records to send
                db.employeeTimeDao().getAllForEmployee(employeeId)
            }.await()
            // Cached records take priority. When any exist for this employee they go to
            // SyncService, and no GET is made from here. The server is queried directly only when
            // the cache is empty.
            if (list.isNotEmpty()) {
                // We have local info
                val syncService = SyncService(context)
                syncService.doPostSyncCachedTime(list, employeeId)
            }
            else {
                // Try to get from the server
                doSingleGetEmployeeTimesheetInfo(employeeId)
            }
        } // IO
    }

    /**
     * Get employee timesheet info. No local db records
     */
    fun doSingleGetEmployeeTimesheetInfo(employeeId: Int) = launch {
        withContext(IO)
        {
            // This catch covers only setup. For example, a null server URL or tenant code throws
            // at its force-unwrap, and the exception's message is broadcast as the error.
            try {

                val okHttpClient = HttpClientHelper.getOkHttpClient(10)

                // A new client and Retrofit instance are built on every call, using the base URL
                // stored in shared preferences.
                val builder = Retrofit.Builder()
                    .baseUrl(sharedPreferencesHelper.apiServerUrl!!)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())

                val retrofit = builder.build()
                val api = retrofit.create(Api::class.java)

                val timesheetInfo: Call<BaseEmployeeTimesheetInfoGet> =
                    api.getEmployeeTimesheetInfo(sharedPreferencesHelper.tenantCode!!,
                                                sharedPreferencesHelper.timeClockCode!!,
                                                  sharedPreferencesHelper.authenticationToken!!,
                                                 sharedPreferencesHelper.serialNumber,
                                                 employeeId)

                // Cleared before the request so that a failed or empty response leaves null
                // instead of a previous employee's data.
                empInfo = null

                // enqueue returns at once, so this coroutine finishes before the response arrives.
                // The callbacks then deliver the outcome by broadcast.
                timesheetInfo.enqueue(object : Callback<BaseEmployeeTimesheetInfoGet> {
                    override fun onResponse(
                        call: Call<BaseEmployeeTimesheetInfoGet>,
                        response: Response<BaseEmployeeTimesheetInfoGet>
                    ) {
                        // Send the employee info to the activity
                        val intent = Intent(ConstantHelper.EMPLOYEE_TIMESHEET_DONE)
                        // Only status 200 counts as success. A broadcast with no error extra means
                        // success, and the receiver is expected to read empInfo.
                        if (response.code() == 200) {
                            val data = response.body()
                            if (data == null) {
                                intent.putExtra(ConstantHelper.EMPLOYEE_TIMESHEET_ERROR, "no data")
                            } else {
                                empInfo = data.result
                            }
                        } else {
                            intent.putExtra(ConstantHelper.EMPLOYEE_TIMESHEET_ERROR, "data error")
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }

                    override fun onFailure(call: Call<BaseEmployeeTimesheetInfoGet>, t: Throwable) {
                        val intent = Intent(ConstantHelper.EMPLOYEE_TIMESHEET_DONE)
                        // A message starting with "Unable to resolve host" (a DNS failure) is
                        // replaced by the localized network-connection string. Any other message
                        // is passed through unchanged.
                        intent.putExtra(ConstantHelper.EMPLOYEE_TIMESHEET_ERROR, if (t.message!!.startsWith("Unable to resolve host")) context.getString(R.string.network_connection_error) else t.message)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                })
            }
            catch (e: Exception)
            {
                // Send the error to the activity
                val intent = Intent(ConstantHelper.EMPLOYEE_TIMESHEET_DONE)
                // The message of a caught exception may be null, in which case the error extra is
                // null.
                intent.putExtra(ConstantHelper.EMPLOYEE_TIMESHEET_ERROR, e.message)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    /**
     * Posts one punch and reports the result on POST_EMPLOYEE_TIMESHEET_DONE. Unlike the fetch, it
     * has no surrounding try/catch, so a null preference throws inside the coroutine instead of
     * being broadcast.
     */
    fun doPostEmployeeTimesheetInfo(employeePunch: PunchEmployeePostBody) = launch {
        withContext(IO) {

        // make Retrofit Service call
        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)

        // Do the POST request and get response
        val okHttpClient = HttpClientHelper.getOkHttpClient(15)

        val builder = Retrofit.Builder()
            .baseUrl(sharedPreferencesHelper.apiServerUrl!!)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())

        val retrofit = builder.build()
        // The body is converted to a Gson JsonObject tree before it is handed to the API call.
        val jsonObject = Gson().toJsonTree(employeePunch).asJsonObject

        val api = retrofit.create(Api::class.java)
        val call =
            api.punchEmployee(
                sharedPreferencesHelper.tenantCode!!,
                sharedPreferencesHelper.timeClockCode!!,
                sharedPreferencesHelper.authenticationToken!!,
                sharedPreferencesHelper.serialNumber,
                jsonObject
            )

        call.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(
                call: Call<BaseResponse>,
                response: Response<BaseResponse>
            ) {
                // Send the result to the activity
                val intent = Intent(ConstantHelper.POST_EMPLOYEE_TIMESHEET_DONE)
                // A 200 with a body adds no error extra. A 200 with an empty body reports "no
                // data".
                if (response.code() == 200) {
                    val data = response.body()
                    if (data == null) {
                        intent.putExtra(ConstantHelper.POST_EMPLOYEE_TIMESHEET_ERROR, "no data")
                    }
                }
                else if (response.errorBody() != null) {
                    // For a non-200 response with an error body, ErrorHelper turns that body and
                    // the raw response into the message. Only when there is no error body is the
                    // generic "data error" sent.
                    intent.putExtra(ConstantHelper.POST_EMPLOYEE_TIMESHEET_ERROR, ErrorHelper.getResponseError(response.errorBody()!!, response.raw(), context))
                }
                else {
                    intent.putExtra(ConstantHelper.POST_EMPLOYEE_TIMESHEET_ERROR, "data error")
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                val intent = Intent(ConstantHelper.POST_EMPLOYEE_TIMESHEET_DONE)
                // Same DNS-failure mapping as the fetch, reported under the post error key.
                intent.putExtra(ConstantHelper.POST_EMPLOYEE_TIMESHEET_ERROR, if (t.message!!.startsWith("Unable to resolve host")) context.getString(R.string.network_connection_error) else t.message)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        })
    } // IO

    }

    companion object {
        /**
         * Shared by every instance in the process. It holds the last successful fetch, or null
         * after a fetch starts or when the server returns no result.
         */
        var empInfo: EmployeeTimesheetInfoGet? = null
    }

}
