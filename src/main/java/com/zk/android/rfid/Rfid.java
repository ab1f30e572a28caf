package com.zk.android.rfid;

import com.zk.android.jni.Device;

/**
 * This is a thin pass-through to Device. Arguments are forwarded by position, so the native
 * parameter names govern meaning, not the names used here.
 */
public class Rfid {
    public int init(int module) {
        return Device.native_rfid_init(module);
    }

    public void free(int module) {
        Device.native_rfid_free(module);
    }

    public int open(int module, int port) {
        return Device.native_rfid_open(module, port);
    }

    public int close(int module, int port) {
        return Device.native_rfid_close(module, port);
    }

    /**
     * seconds reaches the native call as its type argument.
     */
    public String checkCard(int module, int seconds) {
        return Device.native_rfid_checkCard(module, seconds);
    }

    /**
     * key is forwarded as the native timeout, and password as the data buffer.
     */
    public int readData(int module, int block, int keyType, int key, byte[] password) {
        return Device.native_rfid_readData(module, block, keyType, key, password);
    }

    public int writeData(int module, int block, int keyType, int key, byte[] password) {
        return Device.native_rfid_writeData(module, block, keyType, key, password);
    }

    public int setParameter(int module, int block, int keyType, String key) {
        return Device.native_rfid_setParameter(module, block, keyType, key);
    }

    public String getParameter(int module, int block, int keyType) {
        return Device.native_rfid_getParameter(module, block, keyType);
    }

    public int clearData(int module, int block) {
        return Device.native_rfid_clearData(module, block);
    }

    public int getLastError(int module, int block) {
        return Device.native_rfid_getLastError(module, block);
    }
}
