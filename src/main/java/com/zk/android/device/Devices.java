package com.zk.android.device;

import com.zk.android.constant.SdkException;
import com.zk.android.jni.Device;

/**
 * Device
 */
public class Devices {

    /**
     * Devices constructor. 
     */
    public Devices() {
    }

    /**
     * Determine if there is a module.
     *
     * @param type Need to check if the Module type exists.
     * @return Non-negative module state reported by the native layer.
     * @throws SdkException 
     */
    public int isModuleExisted(int type) throws SdkException {
        int rev = -1;

        // Negative results are error codes and are thrown. Zero and positive values are returned
        // unchanged.
        rev = Device.native_device_isModuleExisted(type);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * To set up a Module if it exists.
     *
     * @param type To set up the Module that exists.
     * @param value 0 on behalf of non-existent, 1 on behalf of the presence of Module.
     * @return Non-negative result reported by the native layer.
     * @throws SdkException 
     */
    public int setModuleExisted(int type, int value) throws SdkException {
        int rev = -1;

        // The value is passed to the native layer as given. Only a negative result raises an
        // exception.
        rev = Device.native_device_setModuleExisted(type, value);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }
}
