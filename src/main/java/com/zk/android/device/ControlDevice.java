package com.zk.android.device;

import com.zk.android.constant.Const;
import com.zk.android.constant.SdkDevice;
import com.zk.android.constant.SdkException;
import com.zk.android.control.Control;
import com.zk.android.jni.Device;

/**
 * Control Device
 */
public class ControlDevice implements SdkDevice {
    /**
     * mType and mIndex select the native control on every call. mStatus is 1 while the control is
     * open and 0 otherwise.
     */
    private int mType = 0;
    private int mIndex = 0;
    private int mStatus = SdkDeviceStateClosed;

    private Control mControl = null;

    /**
     * ControlDevice constructor.
     * @param type Control type.
     * @param index Control device index.
     */
    public ControlDevice(int type, int index) {
        mType = type;
        mIndex = index;
        mStatus = SdkDeviceStateClosed;
        mControl = new Control();
    }

    /**
     * ControlDevice constructor.
     * @param type Control type.
     */
    public ControlDevice(int type) {
        this(type, 0);
    }

    /**
     * Initialize control and open it.
     * @throws SdkException 
     */
    public void open() throws SdkException {
        // Calling open on an open control does nothing, so init is never repeated.
        if (mStatus == SdkDeviceStateOpen) {
            return;
        }
        int rev = 0;

        rev = mControl.init(mType);
        // init fails only on a negative result, but open below must return exactly 0.
        if (rev < 0) {
            throw new SdkException(rev);
        }

        rev = mControl.open(mType, mIndex);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        // The status is set only after both steps succeed, so a failed open leaves the object
        // closed and open can be called again.
        mStatus = SdkDeviceStateOpen;
    }

    /**
     * Close control and release resources.
     * @throws SdkException 
     */
    public void close() throws SdkException {
        if (mStatus != SdkDeviceStateOpen) {
            return;
        }
        int rev = 0;
        rev = mControl.close(mType, mIndex);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        // free runs only after close returns 0. If close fails, mStatus stays 1 and close can be
        // called again.
        mControl.free(mType);
        mStatus = SdkDeviceStateClosed;
    }

    /**
     * Set the control parameter.
     * @param paramCode Set control's value.
     * @param value The string of values according to the "paramCode".
     * @return ZK_SUCCESS.
     * @throws SdkException 
     */
    public int set(int paramCode, String value) throws SdkException {
        int rev = 0;

        rev = mControl.set(mType, mIndex, paramCode, value);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     *Get the control parameter.
     * @param paramCode Get control's value.
     * @return The string of value according to the "paramCode".
     * @throws SdkException 
     */
    public String get(int paramCode) throws SdkException {
        String value;

        value = mControl.get(mType, mIndex, paramCode);
        // A null or empty value counts as failure unless the last error is one of the two
        // tolerated codes. In that case the empty value reaches the caller.
        if (value == null || value.length() <= 0) {
            int error = getLastError();
            if (error == Const.ERR_CONTROL_GET_NO_WIEGAND_IN || error == Const.ERR_RFID_NO_CARD) {
                // these error codes are tolerated: the empty value is returned
            } else {
                throw new SdkException(getLastError());
            }
        }
        return value;
    }

    /**
     * Get the version number.
     * @return API's version number.
     * @throws SdkException 
     */
    public String getAPIVersion() throws SdkException {
        String str = null;

        str = Device.native_control_getAPIVersion();
        if (str == null || str.length() <= 0) {
            throw new SdkException(getLastError());
        }
        return str;
    }

    /**
     * Get last error code.
     *
     * @return Last error code.
     */
    public int getLastError() {
        return mControl.getLastError(mType, mIndex);
    }
}
