/*
 * Forwards calls to a native library: the static block loads it when the class initializes, and
 * each public method passes its arguments unchanged to a private native method and returns that
 * method's int result.
 */
package com.android.device;

public class DeviceInfoSettings {

    static {
        System.loadLibrary("device_info");
    }

    /**
     * Byte sizes callers use for the two arrays given to getDevToolInfo.
     */
    public final int MAX_LENGTH = 32768;
    public final int ID_LENGTH = 64;

    public final String MANUFACTURER = "manufacturer";
    public final String MODEL = "model";
    public final String SERIAL_NUMBER = "serialnumber";

    public DeviceInfoSettings() {
    }

    public int getDevToolInfo(byte[] value, byte[] id) {
        return getDeviceInfos(value, id);
    }

    public int setDevToolInfo(String tag,String value) {
        return setDeviceInfo(tag, value);
    }

    public int setDevToolSplash(String value) {
        return setDeviceSplash(value);
    }

    private native int setDeviceInfo(String tag,String value);
    private native int getDeviceInfos(byte[] value, byte[] id);
    private native int setDeviceSplash(String value);
}
