/*
 * Exposes the RFID group of Device as instance methods, each forwarding its arguments in the same
 * order and returning the native result untouched. The class holds no fields, so separate
 * instances separate nothing: every call reaches the same static natives, and the first call
 * through any instance loads the native library.
 */
package com.zk.android.rfid;

import com.zk.android.jni.Device;

/**
 * This is a thin pass-through to Device.
 */
public class Rfid {
    public int init(int module) {
        return Device.native_rfid_init(module);
    }

    public void free(int module) {
        Device.native_rfid_free(module);
    }

    /**
     * The index argument is passed as the native channel, so it must follow whatever channel
     * numbering Device expects.
     */
    public int open(int module, int index) {
        return Device.native_rfid_open(module, index);
    }

    public int close(int module, int index) {
        return Device.native_rfid_close(module, index);
    }

    public String checkCard(int module, int index) {
        return Device.native_rfid_checkCard(module, index);
    }

    public int readData(int module, int index, int address, int length, byte[] buffer) {
        return Device.native_rfid_readData(module, index, address, length, buffer);
    }

    public int writeData(int module, int index, int address, int length, byte[] buffer) {
        return Device.native_rfid_writeData(module, index, address, length, buffer);
    }

    public int setParameter(int module, int index, int paramCode, String value) {
        return Device.native_rfid_setParameter(module, index, paramCode, value);
    }

    public String getParameter(int module, int index, int paramCode) {
        return Device.native_rfid_getParameter(module, index, paramCode);
    }

    public int clearData(int module, int index) {
        return Device.native_rfid_clearData(module, index);
    }

    public int getLastError(int module, int index) {
        return Device.native_rfid_getLastError(module, index);
    }
}
