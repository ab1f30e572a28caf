/*
 * Wraps the fingerprint group of Device in stateless instance methods that forward every argument
 * and return the native result unchanged.
 */
package com.zk.android.sensor;

import com.zk.android.jni.Device;

public class FingerprintSensor {
    public int init() {
        return Device.native_fp_init();
    }

    public void free() {
        Device.native_fp_free();
    }

    /**
     * Open, getSensorName and getLastError take a device location, while close, capture and the
     * parameter calls take a sensor number; this class does no conversion between the two, so the
     * caller must track which value each call needs.
     */
    public int open(int deviceLocation) {
        return Device.native_fp_open(deviceLocation);
    }

    public int close(int sensorNo) {
        return Device.native_fp_close(sensorNo);
    }

    public int sensorCapture(int sensorNo, byte[] image, int size) {
        return Device.native_fp_sensorCapture(sensorNo, image, size);
    }

    public int setParameter(int sensorNo, int key, String value) {
        return Device.native_fp_setParameter(sensorNo, key, value);
    }

    public String getParameter(int sensorNo, int key) {
        return Device.native_fp_getParameter(sensorNo, key);
    }

    public int getCount() {
        return Device.native_fp_getCount();
    }

    public String getSensorName(int deviceLocation) {
        return Device.native_fp_getSensorName(deviceLocation);
    }

    public int getLastError(int deviceLocation) {
        return Device.native_fp_getLastError(deviceLocation);
    }
}
