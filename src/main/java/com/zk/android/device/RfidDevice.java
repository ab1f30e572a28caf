package com.zk.android.device;

import com.zk.android.constant.SdkDevice;
import com.zk.android.constant.SdkException;
import com.zk.android.rfid.Rfid;

/**
 * rfid reader device.
 */
public class RfidDevice implements SdkDevice {
    /**
     * mType and mIndex select the reader for every native call. mStatus is 1 while the reader is
     * open and 0 otherwise.
     */
    private int      mType   = 0;
    private int      mIndex  = 0;
    private int      mStatus = SdkDeviceStateClosed;
    private Rfid     mRfid   = null;

    /**
     * Create a rfid object.
     * @param type Rfid type.
     * @param index Rfid device index.
     */
    public RfidDevice(int type, int index) {
        mType   = type;
        mIndex  = index;
        mStatus = SdkDeviceStateClosed;
        mRfid   = new Rfid();
    }

    /**
     * Create a rfid object.
     * @param type Rfid type.
     */
    public RfidDevice(int type) {
       this(type, 0);
    }

    /**
     * Initialize rfid and open it.
     * @throws SdkException 
     */
    public void open() throws SdkException {
        // Calling open on an open reader does nothing, so init is never repeated.
        if (mStatus == SdkDeviceStateOpen) {
            return;
        }
        int rev;

        rev = mRfid.init(mType);
        // init fails only on a negative result, but open below must return exactly 0.
        if (rev < 0) {
            throw new SdkException(rev);
        }

        rev = mRfid.open(mType, mIndex);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        // The status is set only after both steps succeed, so a failed open leaves the object
        // closed.
        mStatus = SdkDeviceStateOpen;
    }

    /**
     * Close rfid and release resources.
     * @throws SdkException 
     */
    public void close() throws SdkException {
        if (mStatus != SdkDeviceStateOpen) {
            return;
        }
        int rev;

        if (mRfid != null) {
            // close must return 0 before free runs. On failure mStatus stays 1 and close can be
            // called again.
            rev = mRfid.close(mType, mIndex);
            if (rev != 0) {
                throw new SdkException(rev);
            }
            mRfid.free(mType);
        }
        mStatus = SdkDeviceStateClosed;
    }

    /**
     * Check if there were a cards nearby.
     *
     * @return UID of the card(Maximum 10 bytes).
     */
    public String checkCard() {
        // No result is checked here. The native value goes straight to the caller.
        return mRfid.checkCard(mType, mIndex);
    }

    /** 
     * Read data inside the rfid card.
     * @param address Read data address.
     * @param buffer Read data from the rfid card.
     * @return number of bytes read.
     * throws SdkException
     */
    public int readData(int address, byte[] buffer) throws SdkException {
        int rev = 0;

        // The whole buffer length is the requested size. A null buffer throws NullPointerException
        // here.
        rev = mRfid.readData(mType, mIndex, address, buffer.length, buffer);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /** 
     * Write data to the rfid card.
     * @param address Write data address.
     * @param buffer write data to the rfid.
     * @return Number of bytes written.
     * throws SdkException
     */
    public int  writeData(int address, byte[] buffer) throws SdkException {
        int rev;

        rev = mRfid.writeData(mType, mIndex, address, buffer.length, buffer);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Set the rfid parameter.
     * @param paramCode Set Parameter Code.
     * @param value Set value according to the "paramCode"..
     * @return Non-negative result code.
     * throws SdkException
     */
    public int setParameter(int paramCode, String value) throws SdkException {
        int rev = 0;

        rev = mRfid.setParameter(mType, mIndex, paramCode, value);
        // Only negative results are errors. Positive results are returned to the caller.
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Get the rfid parameter.
     * @param paramCode Get Parameter Code.
     * @return The value of the "paramCode".
     * throws SdkException
     */
    public String getParameter(int paramCode) throws SdkException {
        String value = null;

        value = mRfid.getParameter(mType, mIndex, paramCode);
        // A null or empty value counts as failure, and the exception carries the reader's last
        // error code.
        if (value == null || value.length() <= 0) {
            throw new SdkException(getLastError());
        }
        return value;
    }

    /**
     * Delete original data on the rfid card.
     * @return Non-negative result code.
     * throws SdkException
     */
    public int clearData() throws SdkException {
        int rev = 0;

        rev = mRfid.clearData(mType, mIndex);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Get last error code.
     *
     * @return Last error code.
     */
    public int getLastError() {
        return mRfid.getLastError(mType, mIndex);
    }
}
