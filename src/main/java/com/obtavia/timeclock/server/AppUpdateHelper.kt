/*
 * Checks whether a newer build of the app exists, downloads it, and reports the result through
 * local broadcasts. updateApp fetches a version file and compares its number with the local
 * version, then either calls downloadFileFromUrl or broadcasts NO_APP_UPDATE. downloadFileFromUrl
 * copies the file into the app's external downloads directory on an IO thread. When it succeeds it
 * broadcasts MANUAL_APP_UPDATE or APP_UPDATE, depending on manualCheck. Both methods launch
 * coroutines in this object's own scope, which runs on the main dispatcher under one shared job.
 */
package com.obtavia.timeclock.server

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obtavia.timeclock.ConstantHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext

class AppUpdateHelper(val context: Context) : CoroutineScope {

    val TAG = "AppUpdateHelper"
    private var job: Job = Job()
    /**
     * The getter is read on each launch, so every coroutine starts on the main thread as a child
     * of the current job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    val defaultTimeout = 30

    init {
        job = Job()
    }

    /**
     * enqueue returns at once, so this coroutine ends before the reply arrives, and the outcome is
     * delivered only through the callback.
     */
    fun updateApp(localVersionNumber: Long, manualCheck: Boolean) = launch {
        withContext(Dispatchers.IO) {
            val client = HttpClientHelper.getOkHttpClient(defaultTimeout)
            // No converter factory is added, which is enough here because the only call made
            // returns a raw ResponseBody.
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(client)
                .build()
            val apiService: Api = retrofit.create(Api::class.java)
            val downloadFileLink = "https://updates.example/app.ver"
            val storedFileName = ConstantHelper.NEW_VERSION_APP_FILE_NAME

            val call: Call<ResponseBody> = apiService.downloadFileWithDynamicUrlSync(downloadFileLink)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // string() reads the whole body. A non-successful HTTP response has a null
                    // body, so it is treated as no update.
                    val verInFile = response.body()?.string()
                    if(verInFile == null) {
                        val localIntent = Intent(ConstantHelper.NO_APP_UPDATE)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
                    } else {
                        // A version file that is not a plain number offers no update
                        val serverVer = verInFile.trim().toIntOrNull()
                        // Example with local version 41: a file holding "42\n" trims to 42, which
                        // is greater than 41, so the download starts. A file holding "41" or "abc"
                        // sends NO_APP_UPDATE instead.
                        if(serverVer != null && serverVer > localVersionNumber) {
                            downloadFileFromUrl("https://updates.example/app.apk", storedFileName, manualCheck)
                        } else {
                            val localIntent = Intent(ConstantHelper.NO_APP_UPDATE)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
                        }
                    }
                }

                // A network failure sends the same NO_APP_UPDATE broadcast, so listeners cannot
                // tell a failure apart from having no update.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, "updateApp onFailure " + t.message)
                    val localIntent = Intent(ConstantHelper.NO_APP_UPDATE)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
                }
            })
        }
    }

    fun downloadFileFromUrl(apkUrl: String, localFileName: String, manualCheck: Boolean) =
        launch {
            // The flag is set inside the IO task and read only after await, so the check below
            // sees the task's final value.
            var fileDownloaded = false

            val task = async(Dispatchers.IO) {
                try {
                    // Create URL
                    val url = URL(apkUrl)
                    // FileOutputStream replaces any earlier file of the same name at this path.
                    val fileLocation = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" +  localFileName
                    Log.d(TAG, "downloadFileFromUrl saveApkPath: $fileLocation")
                    val file = File(fileLocation)
                    // Open a connection of URL
                    val connection = url.openConnection()
                    // Read input stream in to buffered stream
                    val inputStream = connection.getInputStream()
                    val bufferedInputStream = BufferedInputStream(inputStream)
                    // The whole download is held in memory before anything is written to disk.
                    val buffer = ByteArrayOutputStream()
                    //read bytes from bufferedInputStream and write to buffer
                    val data = ByteArray(50)
                    // read returns -1 at the end of the stream. Until then, each pass copies up to
                    // 50 bytes into the buffer.
                    var length = bufferedInputStream.read(data, 0, data.size)
                    while ((length) != -1) {
                        buffer.write(data, 0, length)
                        length = bufferedInputStream.read(data, 0, data.size)
                    }
                    // The file is opened only after the full download, so an error while reading
                    // leaves any earlier file untouched.
                    val fos = FileOutputStream(file)
                    // Write the buffered bytes in to the file output stream
                    fos.write(buffer.toByteArray())
                    fos.close()
                    // This is reached only after both the write and the close succeed.
                    fileDownloaded = true
                } catch (e: Exception) {
                    // Unable to download apk file
                    Log.e(TAG, "downloadFileFromUrl EX: " + e.message)
                }
            }
            // Exceptions are caught inside the task, so await only suspends until the copy ends
            // and does not throw here.
            task.await()

            // If the download fails, no broadcast is sent at all, unlike every path in updateApp.
            if(fileDownloaded) {
                // Trigger the update message
                val localIntent = if(manualCheck) Intent(ConstantHelper.MANUAL_APP_UPDATE)
                    else Intent(ConstantHelper.APP_UPDATE)
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
            }

        }
}
