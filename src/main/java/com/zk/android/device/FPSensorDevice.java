package com.zk.android.device;

import com.zk.android.constant.Const;
import com.zk.android.constant.SdkDevice;
import com.zk.android.constant.SdkException;
import com.zk.android.sensor.FingerprintSensor;

/**
 * Fingerprint Sensor device.
 */
public class FPSensorDevice implements SdkDevice {
    /**
     * mIndex selects the sensor for every native call. mStatus is 1 while the sensor is open and 0
     * otherwise.
     */
    private int             mIndex  = 0;
    private int             mStatus = SdkDeviceStateClosed;
    private FingerprintSensor mFingerprintSensor = null;

    /**
     * Creating fingerprinter object.
     * @param index Fingerprinter device index.
     */
    public FPSensorDevice(int index) {
        mIndex            = index;
        mStatus           = SdkDeviceStateClosed;
        mFingerprintSensor = new FingerprintSensor();
    }

    /**
     * Creating fingerprinter object.
     */
    public FPSensorDevice() {
        this(0);
    }

    /**
     * Initialize fingerprinter and open it.
     * @throws SdkException 
     */
    public void open() throws SdkException {
        // Calling open on an open sensor does nothing, so init is not repeated.
        if (mStatus == SdkDeviceStateOpen) {
            return;
        }

        int rev = 0;

        rev = mFingerprintSensor.init();
        // init fails only on a negative result, while open must return exactly 0.
        if (rev < 0) {
            throw new SdkException(rev);
        }

        rev = mFingerprintSensor.open(mIndex);
        if (rev != 0) {
            throw new SdkException(rev);
        }

        // The status is set only after init and open both succeed, so a failed open leaves the
        // object closed.
        mStatus = SdkDeviceStateOpen;
    }

    /**
     * Close fingerprinter and release resources.
     * @throws SdkException 
     */
    public void close() throws SdkException {
        if (mStatus != SdkDeviceStateOpen) {
            return;
        }

        int rev = 0;

        if (mFingerprintSensor != null) {
            // close must return 0 before free runs. On failure mStatus stays 1 and close can be
            // called again.
            rev = mFingerprintSensor.close(mIndex);
            if (rev != 0) {
                throw new SdkException(rev);
            }

            mFingerprintSensor.free();
        }

        mStatus = SdkDeviceStateClosed;
    }

    /**
     * Capture the image of a fingerprinter, return a template of an fingerprint image.
     * @param templateBuffer Template of an fingerprint image.
     * @return 0 = ZK_SUCCESS, -2002 = no data fetched.
     * @throws SdkException 
     * @code
     *      if (null != mSensor1) {
     *         byte[] mTemplateBuffer = new byte[1024];
     *         // Fingerprint collection workflow
     *         int mRev = mSensor1.sensorCapture(mTemplateBuffer);
     *      }
     * @endcode
     */
    public int sensorCapture(byte[] templateBuffer) throws SdkException {
        // The whole array length is passed as capacity, so the caller chooses the buffer size,
        // such as 1024 bytes in the example above. A null buffer throws NullPointerException here.
        int rev = mFingerprintSensor.sensorCapture(mIndex, templateBuffer, templateBuffer.length);

        // -2002 means no data was fetched. It is returned instead of thrown, so a capture with no
        // finger present is not an exception.
        if (rev != 0 && rev != Const.ERR_FP_DETECT_FAIL) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Set parameters for a fingerprinter object,Parameters include images, templates, and so on.
     * @param paramCode Set sensor's parameters.
     * @param value The string of values according to the "paramCode".
     * @return ZK_SUCCESS
     * @throws SdkException 
     */
    public int setParameter(int paramCode, String value) throws SdkException {
        int rev = 0;

        rev = mFingerprintSensor.setParameter(mIndex, paramCode, value);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Get the fingerprinter parameter or parameter of the treated protocol,include the image information, regular information, algorithm version number, and so on.
     * @param paramCode Get sensor's parameters.
     * @return The string of values according to the "paramCode".
     * @throws SdkException 
     */
    public String getParameter(int paramCode) throws SdkException {
        String value = null;

        value = mFingerprintSensor.getParameter(mIndex, paramCode);
        // A null or empty value counts as failure, and the exception carries the sensor's last
        // error code.
        if (value == null || value.length() <= 0) {
            throw new SdkException(getLastError());
        }
        return value;
    }

    /**
     * Get the number of fingerprint sensors.
     * @return The number of fingerprint sensors.
     * @throws SdkException 
     */
    public int getCount() throws SdkException {
        int number = 0;

        number = mFingerprintSensor.getCount();
        // A count of zero is valid. Only negative values are errors.
        if (number < 0) {
            throw new SdkException(number);
        }
        return number;
    }

    /**
     * Get the name of the fingerprinter.
     * @return The name of the fingerprinter.
     * @throws SdkException 
     */
    public String getSensorName() throws SdkException {
        String rev = null;

        rev = mFingerprintSensor.getSensorName(mIndex);
        if (rev == null || rev.length() <= 0) {
            throw new SdkException(getLastError());
        }
        return rev;
    }

    /**
     * Get last error code.
     *
     * @return Last error code.
     */
    public int getLastError() {
        return mFingerprintSensor.getLastError(mIndex);
    }
}
