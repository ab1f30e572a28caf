package com.obtavia.timeclock.server

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * OkHttp client for the time-clock server, with the given timeouts; the server's certificate and
 * host name are checked against the platform's trusted certificates.
 */
object HttpClientHelper {

    fun getOkHttpClient(timeoutSeconds: Int): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .build()
    }
}
