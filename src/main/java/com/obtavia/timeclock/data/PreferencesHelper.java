/*
 * Stores and reads the time clock's server connection settings, sync status and theme color in the
 * app's default SharedPreferences, and adds static device, version, file and bitmap helpers. Each
 * typed getter goes through one private load helper that returns null or a default when a key was
 * never written, and each setter commits at once. getServerConnectionModel gathers the stored
 * settings plus a freshly read device serial. getMainColor turns the stored color text into an
 * int, and updateSavedBackgroundColors paints it onto a view's layered background. The file
 * helpers work on paths under the external storage root.
 */
package com.obtavia.timeclock.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.model.ServerConnectionModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Date;

public class PreferencesHelper {
    /**
     * Default preferences store for the context, so every instance built from the same app reads
     * and writes one shared set of keys.
     */
    private SharedPreferences sPref;
    /**
     * Kept for resource lookups, such as the fallback color in getMainColor.
     */
    private Context context;

    private final static String TAG = "PreferencesHelper";

    public final static String API_SERVER_URL = "API_SERVER_URL";
    public final static String TENANT_CODE = "TENANT_CODE";
    public final static String TIME_CLOCK_CODE = "TIME_CLOCK_CODE";
    public final static String AUTHENTICATION_TOKEN = "AUTHENTICATION_TOKEN";
    public final static String SYNC_FREQUENCY = "SYNC_FREQUENCY";
    public final static String SERVER_HELLO_MSG = "SERVER_HELLO_MSG";
    public final static String MAIN_COLOR = "MAIN_COLOR";
    public final static String LAST_SYNC_TIME = "LAST_SYNC_TIME";
    public final static String APP_ICON_PATH = "APP_ICON_PATH";

    public final static int[] WAIT_TIMES = {1, 4, 24};

    public PreferencesHelper (Context context) {
        this.context = context;
        sPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isZpad80Device() {
        return Build.PRODUCT.equals("zpad80");
    }

    /**
     * commit() writes to disk before returning, so a load straight after sees the new value.
     */
    private void saveStringPref (String key, String value) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(key, value);
        ed.commit();
    }

    /**
     * Returns null for a key that was never saved, which every String getter below passes on
     * unchanged.
     */
    private String loadStringPref (String key) {
        return sPref.getString(key, null);
    }

    private void saveIntPref (String key, int value) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    private int loadIntPref (String key, int defaultValue) {
        return sPref.getInt(key, defaultValue);
    }

    public void saveApiServerUrl (String url) { saveStringPref(API_SERVER_URL, url); }

    public String getApiServerUrl () { return loadStringPref(API_SERVER_URL); }

    public void saveTenantCode (String tenantCode) {
        saveStringPref(TENANT_CODE, tenantCode);
    }

    public String getTenantCode () { return loadStringPref(TENANT_CODE); }

    public void saveTimeClockCode (String timeClockCode) { saveStringPref(TIME_CLOCK_CODE, timeClockCode); }

    public String getTimeClockCode () { return loadStringPref(TIME_CLOCK_CODE); }

    public void saveAuthenticationToken (String authenticationToken) { saveStringPref(AUTHENTICATION_TOKEN, authenticationToken); }

    public String getAuthenticationToken () { return loadStringPref(AUTHENTICATION_TOKEN); }

    public void saveSyncFrequency (int syncFrequency) { saveIntPref(SYNC_FREQUENCY, syncFrequency); }

    /**
     * An unset frequency reads as 4.
     */
    public int getSyncFrequency () { return loadIntPref(SYNC_FREQUENCY, 4); }

    /**
     * Reads properties through the hidden android.os.SystemProperties.get(String) by reflection,
     * which gives "" for an unset key. Four property keys are tried in order, then Build.SERIAL.
     * Any reflection failure, or all sources empty, yields null.
     */
    public String getSerialNumber () {
        String retSerial = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // get is static, so the receiver passed to invoke is ignored.
            String serialnum = (String)(get.invoke(c, "gsm.sn1"));
            if (serialnum.equals(""))
                serialnum = (String)(get.invoke(c, "ril.serialnumber"));
            if (serialnum.equals(""))
                serialnum = (String)(get.invoke(c, "ro.serialno"));
            if (serialnum.equals(""))
                serialnum = (String)(get.invoke(c, "sys.serialnumber"));
            if (serialnum.equals(""))
                serialnum = Build.SERIAL;

            if (!serialnum.equals("")) {
                retSerial = serialnum;
            }
        }catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return retSerial;
    }

    public void saveServerHelloMsg (String msg) { saveStringPref(SERVER_HELLO_MSG, msg); }

    /**
     * Never null: an unset message becomes "".
     */
    public String getServerHelloMsg () {
        String ret = loadStringPref(SERVER_HELLO_MSG);
        if (ret == null)
            ret = "";
        return ret;
    }

    public void saveLastSyncTime (Date date) { saveStringPref(LAST_SYNC_TIME, SqlHelper.DATE_FORMATTER.format(date)); }

    /**
     * Parsing a missing (null) or malformed stored value throws; the catch turns both into a null
     * result.
     */
    public Date getLastSyncTime () {
        String lastSyncTimeStr = loadStringPref(LAST_SYNC_TIME);
        Date lastSyncTime = null;
        try {
            lastSyncTime = SqlHelper.DATE_FORMATTER.parse(loadStringPref(LAST_SYNC_TIME));
        } catch (Exception e) {
        }
        return lastSyncTime;
    }

    /**
     * True when the last sync is more than the given number of hours old, or when no parseable
     * sync time is stored.
     */
    public boolean getLastSyncLongTimeAgo (int hours) {
        String lastSyncTimeStr = loadStringPref(LAST_SYNC_TIME);
        Date lastSyncTime = null;
        try {
            lastSyncTime = SqlHelper.DATE_FORMATTER.parse(loadStringPref(LAST_SYNC_TIME));
        } catch (Exception e) {
        }
        boolean ret = true;
        if (lastSyncTime != null) {
            Date curTime = new Date();
            long diff = curTime.getTime() - lastSyncTime.getTime();
            // Elapsed time is cut to whole minutes before comparing. For example, 4h30m elapsed
            // with hours=4 gives 16200 s, hrs=4, mnts=30, and 270 > 240 is true. At 4h0m59s it is
            // 240 > 240, which is false. A stored time in the future gives a negative diff and
            // false.
            diff /= 1000;
            long hrs = diff / 3600;
            int mnts = (int) (diff % 3600 / 60);
            if ((mnts + hrs * 60) > hours * 60)
                ret = true;
            else
                ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Every field but the serial comes from the stored preferences, and the serial is queried
     * again on each call.
     */
    public ServerConnectionModel getServerConnectionModel () {
        ServerConnectionModel ret = new ServerConnectionModel();

        ret.apiServerUrl = getApiServerUrl();
        ret.tenantCode = getTenantCode();
        ret.authenticationToken = getAuthenticationToken();
        ret.timeClockCode = getTimeClockCode();
        ret.syncFrequency = getSyncFrequency();
        ret.serialNumber = getSerialNumber();
        return ret;
    }

    /**
     * Returns the installed versionCode, 0 if the package lookup fails, and 1000000000 when no
     * context is given.
     */
    public static int getLocalCodeVersion(Context context) {
        if (context != null) {
            PackageManager m = context.getPackageManager();
            String appPackageName = context.getPackageName();
            int retVersionCode = 0;
            try {
                PackageInfo p = m.getPackageInfo(appPackageName, 0);
                retVersionCode = p.versionCode;
            } catch (Exception e) {
            }
            return retVersionCode;
        } else
            return 1000000000;
    }

    /**
     * Returns the installed versionName, or "" when the context is null or the lookup fails.
     */
    public static String getLocalAppVersion(Context context) {
        if (context != null) {
            PackageManager m = context.getPackageManager();
            String appPackageName = context.getPackageName();
            String retVersionName = "";
            try {
                PackageInfo p = m.getPackageInfo(appPackageName, 0);
                retVersionName =  p.versionName;
            } catch (Exception e) {
            }
            return retVersionName;
        } else
            return "";
    }

    public void saveMainColor (String mainColor) {
        saveStringPref(MAIN_COLOR, mainColor);
    }

    /**
     * Accepts hex with or without a leading '#': "1E88E5" becomes "#1E88E5" before parsing. An
     * unset value (null) or text Color.parseColor rejects falls back to R.color.main_bkg_color.
     */
    public int getMainColor () {
        String mainColorStr = loadStringPref(MAIN_COLOR);
        int ret = 0;
        try {
            if (!mainColorStr.startsWith("#"))
                mainColorStr = "#" + mainColorStr;
            ret = Color.parseColor(mainColorStr);
        } catch (Exception ex) {
            ret = context.getResources().getColor(R.color.main_bkg_color);
        }
        return ret;
    }

    /**
     * Expects the view's background to be a LayerDrawable whose layers with the two sign-in
     * background ids are GradientDrawables. Any other background makes the casts or calls throw
     * here, uncaught. Both layers get the same main color.
     */
    public void updateSavedBackgroundColors(View view){

        //getting reference to gradient drawable
        Drawable background = view.getBackground();
        LayerDrawable layerDrawable = (LayerDrawable) background;
        GradientDrawable gradientDrawableMain =
                (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.emp_number_sign_in_background_main_id);
        GradientDrawable gradientDrawableShadow =
                (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.emp_number_sign_in_background_shadow_id);

        //setting preferred color as background color
        gradientDrawableMain.setColor(getMainColor());
        gradientDrawableShadow.setColor(getMainColor());
    }

    /**
     * Creates or overwrites the file directly under the external storage root, using the platform
     * default charset. Failures are only logged.
     */
    public static void saveStringToFile(String filename, String content) {
        String fileName = Environment.getExternalStorageDirectory() + "/" + filename;
        File logFile = new File(fileName);

        try (FileOutputStream s = new FileOutputStream(logFile)) {
            s.write(content.getBytes());
        } catch(Exception e) {
            Log.d(TAG, "writeStringToFile EX: " + e);
        }
    }

    /**
     * Returns "" if the file cannot be opened or read. The buffer is sized from available() at
     * open time, which holds at least as many chars as the file has bytes; only the chars read
     * are kept.
     */
    public static String loadStringFromFile(String filename) {
        String fileName = Environment.getExternalStorageDirectory() + "/" + filename;
        File logFile = new File(fileName);
        String ret = "";

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(logFile);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                // For an empty file, available() is 0, the zero-length read returns 0 and the loop
                // ends with "".
                char[] inputBuffer = new char[inputStream.available()];
                StringBuilder text = new StringBuilder();
                int length;
                while ((length = inputStreamReader.read(inputBuffer)) > 0) {
                    text.append(inputBuffer, 0, length);
                }
                inputStream.close();
                ret = text.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null for null input, for text that is not valid Base64 without line wrapping (the
     * decode throws and is logged), or for bytes BitmapFactory cannot decode.
     */
    public static Bitmap getIconFromBase64(String encodedImage) {
        Bitmap ret = null;
        if (encodedImage != null) {
            try {
                byte[] data = Base64.decode(encodedImage, Base64.NO_WRAP);
                ret = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                Log.d(TAG, "getIconFromBase64 EX: " + e);
            }
        }

        return ret;
    }

    /**
     * Scales so the longer side equals maxBorderSize and keeps the aspect ratio. For 800x600 with
     * max 200, ratio is about 1.333, width becomes 200 and height (int)(200/1.333) = 150. A square
     * image takes the else branch and both sides become maxBorderSize.
     */
    public static Bitmap getResizedBitmap (Bitmap srcBitmap, int maxBorderSize) {
        float ratio = (float)srcBitmap.getWidth()/srcBitmap.getHeight();
        int nWidth = 0, nHeight = 0;
        if (ratio > 1.0f) {
            nWidth = maxBorderSize;
            nHeight = (int)(nWidth/ratio);
        } else {
            nHeight = maxBorderSize;
            nWidth = (int)(nHeight*ratio);
        }
        return Bitmap.createScaledBitmap(srcBitmap, nWidth, nHeight, true);
    }
}
