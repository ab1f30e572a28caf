/*
 * Makes the HTTPS calls a time clock sends to its API server: employee and full sync, per-employee
 * timesheet lookups and punch uploads, plus the version check and file download used for
 * self-update. Public methods build a query URL from the ServerConnectionModel credentials. They
 * send it either as a GET through getResponseFromHttpUrl or as a JSON POST through
 * postJsonToServer, then parse the reply with Gson. Both transports use TLSSocketFactory and put
 * server error text into the static LAST_ERROR_MSG, which every instance shares. Punch times are
 * converted from SqlHelper's database format into SERVER_DATE_FORMATTER's UTC form before sending.
 */
package com.obtavia.timeclock.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeSyncDataModel;
import com.obtavia.timeclock.model.EmployeeTimesheetInfoModelBase;
import com.obtavia.timeclock.model.PunchDataModel;
import com.obtavia.timeclock.model.ServerBaseResponse;
import com.obtavia.timeclock.model.ServerConnectionModel;
import com.obtavia.timeclock.model.ServerEventsUploadModel;
import com.obtavia.timeclock.model.ServerEventsUploadResultModel;
import com.obtavia.timeclock.model.ServerTestSyncModelBase;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class InetHelper {
    public final static String SERVER_DATE_FORMAT_STR = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * One formatter is shared by all instances, and every constructor call resets its zone to GMT.
     * Its Z suffix therefore prints +0000, which the sync callers replace, turning
     * ...HH:mm:ss+0000 into ...HH:mm:ss.000Z[GMT].
     */
    public final static SimpleDateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat(SERVER_DATE_FORMAT_STR + "Z");
    /**
     * Each endpoint path ends in '?' so the encoded query string can be appended directly.
     */
    public final static String SERVER_SYNC_ENDPOINT="/timeClock/sync?";
    public final static String SERVER_EMPLOYEE_SYNC_ENDPOINT="/timeClock/syncEmployees?";
    public final static String GET_EMPLOYEE_TIMESHEET_INFO_ENDPOINT="/timeClock/getEmployeeTimesheetInfo?";
    public final static String PUNCH_EMPLOYEE_ENDPOINT="/timeClock/punchEmployee?";

    public final static String LOGO_FILE_NAME = "logo_icon_base64.txt";

    /**
     * Local broadcast action sent by getDataFromServer once a sync reply has been parsed into a
     * model.
     */
    public final static String SERVER_SYNC_DONE = "SERVER_SYNC_DONE";

    private final static String TAG = "InetHelper";

    private Context context;
    private ServerConnectionModel serverConnectionModel;

    /**
     * Static, so an error written by any request is seen by every instance. postJsonToServer
     * clears it on a 200 reply, but getResponseFromHttpUrl never clears it.
     */
    public static String LAST_ERROR_MSG = "";
    private PreferencesHelper preferencesHelper;

    /**
     * A null serverConnectionModel only works with isNewAppVersionOnServer and
     * downloadFileFromUrl, since every URL builder dereferences it.
     */
    public InetHelper(Context context, ServerConnectionModel serverConnectionModel) {
        this.context = context;
        this.serverConnectionModel = serverConnectionModel;
        preferencesHelper = new PreferencesHelper(context);
        //set UTC timezone to format date
        SERVER_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Posts the employee ids as JSON to the employee sync endpoint; a null ids array sends the
     * model with its default eeIds. From the reply it saves the greeting message, main colour,
     * logo file and sync time. It returns null if no model could be parsed; otherwise it
     * broadcasts SERVER_SYNC_DONE and returns the result, which may itself be null.
     */
    public ServerTestSyncModelBase.ServerTestSyncModel getDataFromServer(Integer[] ids) throws Exception {
        //get current sync time
        Date gmtSyncTime = new java.util.Date();
        // The sync time is taken just before the request and is only stored as the last sync time
        // after a reply with a non-null result.
        String serverUrl = getSyncEmployeeServerUrlWithParams(null, SERVER_DATE_FORMATTER.format(gmtSyncTime).replace("+0000", ".000Z[GMT]"));
        String jsonResultString;
        EmployeeSyncDataModel employeeSyncDataModel = new EmployeeSyncDataModel();
        if (ids != null) {
            employeeSyncDataModel.eeIds = ids;
        }

        Gson gson = new Gson();
        jsonResultString = postJsonToServer(serverUrl, gson.toJson(employeeSyncDataModel));

        ServerTestSyncModelBase timeClockSyncMainModel = null;
        try {
            // Gson returns null for an empty reply, such as the "" that postJsonToServer returns
            // for a bad URL. The result access then throws, the exception is logged, and the model
            // stays null.
            timeClockSyncMainModel = gson.fromJson(jsonResultString, ServerTestSyncModelBase.class);
            // With a null result nothing is saved and no sync time is recorded, yet the broadcast
            // below still goes out.
            if (timeClockSyncMainModel.result != null) {
                preferencesHelper.saveServerHelloMsg(timeClockSyncMainModel.result.timeClockMessage);
                preferencesHelper.saveMainColor(timeClockSyncMainModel.result.color);
                PreferencesHelper.saveStringToFile(LOGO_FILE_NAME, timeClockSyncMainModel.result.logo);

                preferencesHelper.saveLastSyncTime(gmtSyncTime);
            }
        } catch (Exception ex) {
            Log.e(TAG, "timeClockSyncModel fromJson EX: " + ex.getMessage());
        }

        if (timeClockSyncMainModel == null) {
            return null;
        }

        Intent localIntent = new Intent(SERVER_SYNC_DONE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        return timeClockSyncMainModel.result;
    }

    /**
     * Returns null when the GET reply is empty (non-200 status or bad URL) or fails to parse;
     * network and SSL exceptions propagate to the caller instead.
     */
    public EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel getEmployeeTimesheetInfo(Integer employeeId) throws Exception {
        String serverAnswer = getResponseFromHttpUrl(getEmployeeTimesheetInfoUrl(employeeId));

        Gson gson = new Gson();
        EmployeeTimesheetInfoModelBase  model = null;
        try {
            model = gson.fromJson(serverAnswer, EmployeeTimesheetInfoModelBase.class);
        } catch (Exception ex) {
            Log.e(TAG, "getEmployeeTimesheetInfo fromJson EX: " + ex.getMessage());
        }

        if (model == null) {
            return null;
        }
        return model.result;
    }

    /**
     * Rewrites each punch time in place, from SqlHelper's format to the server format, so the
     * caller's model is changed. A time that fails to parse is logged and sent as it was.
     */
    public ServerEventsUploadResultModel doEventsUpload(ServerEventsUploadModel serverEventsUploadModel, Integer employeeIdPerformer) {
        //DateTime fix
        for (PunchDataModel modePunch : serverEventsUploadModel.punchData) {
            String stringDateTime = modePunch.punchTime;
            try {
                Date sqlTime = SqlHelper.DATE_FORMATTER.parse(stringDateTime);
                modePunch.punchTime = SERVER_DATE_FORMATTER.format(sqlTime);
            } catch (Exception ex) {
                Log.e(TAG, "doEventsUpload. datetime format fix EX: " + ex.getMessage());
            }
        }

        ServerEventsUploadModel.ResultModel resultModel;
        Gson gson = new Gson();
        String jsonInputString = gson.toJson(serverEventsUploadModel);

        ServerEventsUploadResultModel uploadResultModel = new ServerEventsUploadResultModel();

        try {
            //get current sync time
            Date gmtSyncTime = new java.util.Date();
            // Uses the full sync endpoint and appends employeeIdPerformer when it is not null.
            String URL = getServerUrlWithParams(employeeIdPerformer, SERVER_DATE_FORMATTER.format(gmtSyncTime).replace("+0000", ".000Z[GMT]"));
            String jsonResultstring = postJsonToServer(URL, jsonInputString);

            // Any exception here, from the request, the parse or a null parse result, becomes
            // success=false with the exception message; no exception leaves this method.
            resultModel = gson.fromJson(jsonResultstring, ServerEventsUploadModel.ResultModel.class);
            uploadResultModel.success = resultModel.success;
            uploadResultModel.result = resultModel.result;
        } catch (Exception ex) {
            //error
            uploadResultModel.success = false;
            uploadResultModel.errorMessage = ex.getMessage();
        }

        return uploadResultModel;
    }

    /**
     * Converts the single punch time in place the same way as doEventsUpload. When the reply
     * reports failure, the same JSON is parsed again as ServerBaseResponse and its code is stored
     * as errorMessage.
     */
    public ServerEventsUploadResultModel punchEmployee(PunchDataModel pdm) {
        //DateTime fix
        String stringDateTime = pdm.punchTime;
        try {
            Date sqlTime = SqlHelper.DATE_FORMATTER.parse(stringDateTime);
            pdm.punchTime = SERVER_DATE_FORMATTER.format(sqlTime);
        } catch (Exception ex) {
            Log.e(TAG, "punchEmployee. datetime format fix EX: " + ex.getMessage());
        }
        Gson gson = new Gson();
        String jsonInputString = gson.toJson(pdm);

        ServerEventsUploadResultModel uploadResultModel = new ServerEventsUploadResultModel();
        try {
            String URL = getPunchEmployeeUrl();
            String jsonResultstring = postJsonToServer(URL, jsonInputString);

            ServerEventsUploadModel.ResultModel resultModel = gson.fromJson(jsonResultstring, ServerEventsUploadModel.ResultModel.class);
            uploadResultModel.success = resultModel.success;

            if (!uploadResultModel.success) {
                ServerBaseResponse timeClockSyncMainModel = gson.fromJson(jsonResultstring, ServerBaseResponse.class);
                uploadResultModel.errorMessage = timeClockSyncMainModel.code;
            }
        } catch (Exception ex) {
            //error
            uploadResultModel.success = false;
            uploadResultModel.errorMessage = ex.getMessage();
        }

        return uploadResultModel;
    }

    private String getServerUrlWithParams(Integer employeeIdPerformer, String syncTime) throws UnsupportedEncodingException {
        String serverURL = serverConnectionModel.apiServerUrl.startsWith("htt") ? "" : "https://";

        // Tenant code, clock code and token are trimmed and URL-encoded. The serial number is
        // encoded but not trimmed, and syncTime and the app version go in as given.
        String serverUrl = String.format("tenantCode=%s&timeClockCode=%s&authenticationToken=%s&deviceSerialNumber=%s&syncTime=%s&timeClockVersion=%s",
                URLEncoder.encode(serverConnectionModel.tenantCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.timeClockCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.authenticationToken.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.serialNumber, "utf-8"),
                syncTime,
                PreferencesHelper.getLocalAppVersion(context));

        if (employeeIdPerformer != null) {
            serverUrl += String.format("&employeeIdPerformer=%s", employeeIdPerformer);
        }

        // Result is scheme prefix + trimmed host + endpoint + query, joined with no extra
        // separators.
        serverUrl = String.format("%s%s%s%s", serverURL, serverConnectionModel.apiServerUrl.trim(), SERVER_SYNC_ENDPOINT, serverUrl);
        return serverUrl;
    }
    /**
     * Builds the same query as getServerUrlWithParams but targets the employee sync endpoint.
     */
    private String getSyncEmployeeServerUrlWithParams(Integer employeeIdPerformer, String syncTime) throws UnsupportedEncodingException {
        String serverURL = serverConnectionModel.apiServerUrl.startsWith("htt") ? "" : "https://";

        String serverUrl = String.format("tenantCode=%s&timeClockCode=%s&authenticationToken=%s&deviceSerialNumber=%s&syncTime=%s&timeClockVersion=%s",
                URLEncoder.encode(serverConnectionModel.tenantCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.timeClockCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.authenticationToken.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.serialNumber, "utf-8"),
                syncTime,
                PreferencesHelper.getLocalAppVersion(context));

        if (employeeIdPerformer != null) {
            serverUrl += String.format("&employeeIdPerformer=%s", employeeIdPerformer);
        }

        serverUrl = String.format("%s%s%s%s", serverURL, serverConnectionModel.apiServerUrl.trim(), SERVER_EMPLOYEE_SYNC_ENDPOINT, serverUrl);
        return serverUrl;
    }

    /**
     * GET URL for one employee's timesheet info; unlike the sync URLs it sends no sync time or app
     * version.
     */
    public String getEmployeeTimesheetInfoUrl(Integer employeeId) throws UnsupportedEncodingException {
        String serverURL = serverConnectionModel.apiServerUrl.startsWith("htt") ? "" : "https://";

        String serverUrl = String.format("tenantCode=%s&timeClockCode=%s&authenticationToken=%s&deviceSerialNumber=%s&employeeId=%s",
                URLEncoder.encode(serverConnectionModel.tenantCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.timeClockCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.authenticationToken.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.serialNumber, "utf-8"),
                employeeId);

        return String.format("%s%s%s%s", serverURL, serverConnectionModel.apiServerUrl.trim(), GET_EMPLOYEE_TIMESHEET_INFO_ENDPOINT, serverUrl);
    }

    /**
     * POST URL for a single punch. It carries only the four credential parameters, because the
     * punch itself travels in the body.
     */
    public String getPunchEmployeeUrl() throws UnsupportedEncodingException {
        String serverURL = serverConnectionModel.apiServerUrl.startsWith("htt") ? "" : "https://";

        String serverUrl = String.format("tenantCode=%s&timeClockCode=%s&authenticationToken=%s&deviceSerialNumber=%s",
                URLEncoder.encode(serverConnectionModel.tenantCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.timeClockCode.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.authenticationToken.trim(), "utf-8"),
                URLEncoder.encode(serverConnectionModel.serialNumber, "utf-8"));

        return String.format("%s%s%s%s", serverURL, serverConnectionModel.apiServerUrl.trim(), PUNCH_EMPLOYEE_ENDPOINT, serverUrl);
    }

    /**
     * Performs a GET with a 15-second connect timeout and returns the whole body on status 200. A
     * malformed URL returns "" and sets LAST_ERROR_MSG. Any other status also returns "", with the
     * server's error text stored in LAST_ERROR_MSG. Connection and SSL failures are logged and
     * rethrown, and the connection is disconnected in finally either way.
     */
    private static String getResponseFromHttpUrl(String stringUrl) throws Exception {
        Log.d(TAG, "getResponseFromHttpUrl " + stringUrl);

        Uri uri = Uri.parse(stringUrl).buildUpon().build();
        URL url;

        try {
            url = new URL(uri.toString());
        } catch (Exception ex) {
            Log.e(TAG, "getResponseFromHttpUrl ex: " + ex.getMessage());
            InetHelper.LAST_ERROR_MSG = "Wrong server URL";
            return "";
        }

        HttpsURLConnection urlConnection = null;
        StringBuilder serverOutput = new StringBuilder();

        try {
            // The cast needs an https URL; an http one throws ClassCastException, which the
            // generic catch logs and rethrows.
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setSSLSocketFactory(new TLSSocketFactory());

            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestProperty("Source", "TimeClock");

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == 200) {
                serverOutput.append(readStream(urlConnection.getInputStream()));
            } else {
                //get error
                InetHelper.LAST_ERROR_MSG = readServerErrorMsg(urlConnection);
                Log.d(TAG, "getResponseFromHttpUrl ERR: " + InetHelper.LAST_ERROR_MSG);
            }
        } catch (SSLException ex) {
            //SSLHandshakeException
            Log.e(TAG, "getResponseFromHttpUrl SSLException: " + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            Log.e(TAG, "getResponseFromHttpUrl Exception: " + ex.getMessage());
            throw ex;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Log.d(TAG, "getResponseFromHttpUrl server result: " + serverOutput.toString());
        return serverOutput.toString();
    }

    /**
     * Decodes as UTF-8 and joins the lines without separators, so line breaks in the body are
     * dropped.
     */
    private static String readStream(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                Charset.forName("UTF-8")));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }

        bufferedReader.close();

        return result.toString();
    }

    /**
     * Sends jsonInputString as a UTF-8 POST body. On 200 it returns the reply body and clears
     * LAST_ERROR_MSG. On any other status it returns the server's error text itself, which callers
     * then parse as if it were a normal reply. A malformed URL returns "".
     */
    private static String postJsonToServer(String stringUrl, String jsonInputString) throws Exception {
        Uri uri = Uri.parse(stringUrl).buildUpon().build();
        URL url;

        try {
            url = new URL(uri.toString());
        } catch (Exception ex) {
            Log.e(TAG, "getResponseFromHttpUrl ex: " + ex.getMessage());
            InetHelper.LAST_ERROR_MSG = "Wrong server URL";
            return "";
        }

        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setSSLSocketFactory(new TLSSocketFactory());
            //write POST method
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Source", "TimeClock");

            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(15000);
            // Headers, method and timeout are all set before connect(), as HttpURLConnection
            // requires; only the body write and response read come after it.
            urlConnection.connect();

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonInputString);
            // Closing the writer flushes the body, and that has to happen before getResponseCode,
            // which waits for the server's reply.
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();
            StringBuilder serverOutput;
            if(responseCode == 200) {
                //get result
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                serverOutput = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    serverOutput.append(line);
                }
                br.close();
                // Cleared only on this success path, so a stale message from an earlier GET is
                // wiped by the next successful POST.
                InetHelper.LAST_ERROR_MSG = "";
            } else {
                //get error
                InetHelper.LAST_ERROR_MSG = readServerErrorMsg(urlConnection);
                return InetHelper.LAST_ERROR_MSG;
            }

            return serverOutput.toString();

        } catch (UnsupportedEncodingException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Reads the connection's error stream in 1024-byte chunks and decodes each chunk with the
     * platform default charset.
     */
    private static String readServerErrorMsg(HttpURLConnection urlConnection) throws IOException {
        InputStream responseStream = urlConnection.getErrorStream();
        BufferedInputStream bufferedStream = new BufferedInputStream(responseStream);

        byte[] byteArray = new byte[1024];
        StringBuilder str = new StringBuilder();
        int readLength;
        while ((readLength = bufferedStream.read(byteArray)) != -1) {
            str.append(new String(byteArray, 0, readLength));
        }

        return  str.toString();
    }

    /**
     * Compares the integer text at url with the local code version: equal or older returns false,
     * newer returns true. For example, local 12 with server "13" gives true, while "12" or "11"
     * gives false. An empty reply fails parseInt and, like any request error, is logged and
     * treated as no update.
     */
    public boolean isNewAppVersionOnServer(String url) {
        int localAppVersion = PreferencesHelper.getLocalCodeVersion(context);

        try {
            String serverAnswer = getResponseFromHttpUrl(url);
            int serverAppVersion = Integer.parseInt(serverAnswer);

            if (localAppVersion == serverAppVersion) {
                return false;
            }
            if (localAppVersion > serverAppVersion) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            Log.e(TAG, "checkAppVersionFromServer parse EX: " + ex.getMessage());
        }

        return false;
    }

    public String downloadFileFromUrl(String urlPath, String fileName) {

        String saveApkPath = null;
        try {
            URL url = new URL(urlPath);
            // Saves under the app's external files directory; FileOutputStream opens without
            // append, so an earlier file with the same name is overwritten.
            saveApkPath = context.getExternalFilesDir(null) + "/" + fileName;
            Log.d(TAG, "downloadFileFromUrl saveApkPath: " + saveApkPath);

            File file = new File(saveApkPath);

            // This request uses the default connection settings and does not set TLSSocketFactory.
            InputStream inputStream = url.openConnection().getInputStream();

            BufferedInputStream bufferedinputstream = new BufferedInputStream(inputStream);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // The whole body is collected in memory through 50-byte reads and then written to the
            // file in one call.
            byte[] buffer = new byte[50];
            int len;
            while ((len = bufferedinputstream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.close();
        } catch (Exception ex) {
            Log.e(TAG, "downloadFileFromUrl EX: " + ex);
            // Any failure returns null, even when the path was already built.
            saveApkPath = null;
        }
        return saveApkPath;
    }
}
