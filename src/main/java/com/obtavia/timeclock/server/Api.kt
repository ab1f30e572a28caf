/*
 * Declares the Retrofit HTTP calls a time clock device makes: fetching a file by absolute URL,
 * pushing sync data, pulling employee sync data, reading one employee's timesheet info and posting
 * a punch. Each method only builds a Call, which the caller must execute or enqueue itself. Every
 * request carries the Source header, and all but the download pass tenant, time clock code,
 * authentication token and device serial number as query parameters.
 */
package com.obtavia.timeclock.server

import com.obtavia.timeclock.server.modelResponse.BaseEmployeeTimesheetInfoGet
import com.obtavia.timeclock.server.modelResponse.BaseResponse
import com.obtavia.timeclock.server.modelResponse.BaseSyncGet
import com.obtavia.timeclock.server.modelResponse.SyncResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {

    @GET
    @Headers("Source: TimeClock")
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>

    @Headers("Content-Type: application/json", "Source: TimeClock")
    @POST("timeClock/sync?")
    fun syncPost(
        @Query("tenantCode") tenantCode: String?,
        @Query("timeClockCode") timeClockCode: String?,
        @Query("authenticationToken") authenticationToken: String?,
        @Query("deviceSerialNumber") deviceSerialNumber: String?,
        @Query("syncTime") time: String?,
        @Body postBody: JsonObject?
    ): Call<SyncResponse>

    /**
     * employeeId is a nullable Int, so the employee filter is left off the query when
     * currentEmployeeId is null.
     */
    @Headers("Source: TimeClock")
    @POST("timeClock/syncEmployees?")
    fun getSyncData(
        @Query("tenantCode") tenantCode: String?,
        @Query("timeClockCode") timeClockCode: String?,
        @Query("authenticationToken") authenticationToken: String?,
        @Query("deviceSerialNumber") deviceSerialNumber: String?,
        @Query("syncTime") time: String?,
        @Query("employeeId") currentEmployeeId: Int?,
        @Body postBody: JsonObject?
    ): Call<BaseSyncGet>

    /**
     * Here employeeId is a non-null Int, so it is always sent with the request.
     */
    @Headers("Source: TimeClock")
    @GET("timeClock/getEmployeeTimesheetInfo?")
    fun getEmployeeTimesheetInfo(
        @Query("tenantCode") tenantCode: String?,
        @Query("timeClockCode") timeClockCode: String?,
        @Query("authenticationToken") authenticationToken: String?,
        @Query("deviceSerialNumber") deviceSerialNumber: String?,
        @Query("employeeId") testEmployeeId: Int
    ): Call<BaseEmployeeTimesheetInfoGet>

    /**
     * The punch details travel only in the JSON body, and the reply is parsed as a BaseResponse.
     */
    @Headers("Content-Type: application/json", "Source: TimeClock")
    @POST("timeClock/punchEmployee?")
    fun punchEmployee(
        @Query("tenantCode") tenantCode: String?,
        @Query("timeClockCode") timeClockCode: String?,
        @Query("authenticationToken") authenticationToken: String?,
        @Query("deviceSerialNumber") deviceSerialNumber: String?,
        @Body punchEmployeePostBody: JsonObject?
    ): Call<BaseResponse>

}
