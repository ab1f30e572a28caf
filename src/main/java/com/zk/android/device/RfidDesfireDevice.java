package com.zk.android.device;

import com.zk.android.constant.SdkDevice;
import com.zk.android.constant.SdkException;
import com.zk.android.rfid.Rfid;

/**
 * mifare rfid/nfc reader device.
 */
public class RfidDesfireDevice implements SdkDevice {
    /**
     * mType and mIndex select the reader for every native call. mStatus is 1 while the reader is
     * open and 0 otherwise.
     */
    private int      mType   = 0;
    private int      mIndex  = 0;
    private int      mStatus = SdkDeviceStateClosed;
    private Rfid     mRfid   = null;

    /**
     * Create a rfid desfire object.
     * @param type Rfid type.
     * @param index Rfid device index.
     */
    public RfidDesfireDevice(int type, int index) {
        mType   = type;
        mIndex  = index;
        mStatus = SdkDeviceStateClosed;
        mRfid   = new Rfid();
    }

    /**
     * Create a rfid object.
     */
    public RfidDesfireDevice(int type) {
        this(type, 0);
    }

    /**
     * Initialize rfid desfire and open it.
     * @throws SdkException 
     */
    public void open() throws SdkException {
        // Calling open on an open reader does nothing, so init is not repeated.
        if (mStatus == SdkDeviceStateOpen) {
            return;
        }
        int rev;

        rev = mRfid.init(mType);
        // init fails only on a negative result, while open must return exactly 0.
        if (rev < 0) {
            throw new SdkException(rev);
        }

        rev = mRfid.open(mType, mIndex);
        if (rev != 0) {
            throw new SdkException(rev);
        }
        mStatus = SdkDeviceStateOpen;
    }

    /**
     * Close rfid desfire and release resources.
     * @throws SdkException 
     */
    public void close() throws SdkException {
        if (mStatus != SdkDeviceStateOpen) {
            return;
        }
        int rev;

        if (mRfid != null) {
            // close must return 0 before free runs. On failure mStatus stays 1.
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
        // No result is checked here. Whatever the native call returns goes straight to the caller.
        return mRfid.checkCard(mType, mIndex);
    }

    /** 
     * Read data inside the desfire card with required permission.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @param address Read data address.
     * @param buffer Read data from the desfire.
     * @return number of bytes read, or the permission result if permission was not granted.
     * @throws SdkException 
     */
    public int readData(byte keyType, byte[] keyContent, int address, byte[] buffer) throws SdkException {
        int rev            = 0;
        int permissionFlag = 0;
        StringBuilder builder = new StringBuilder();
        
        builder.append(keyType);
        // The permission string is the key type as signed decimal digits, followed by the key
        // bytes decoded with the platform default charset. For example, keyType 1 with key bytes
        // "ABC" gives "1ABC", and keyType -1 gives "-1ABC".
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());
        // Negative permission results have already been thrown by setParameter. Any other value
        // except 1 is returned as is, so callers must not read it as a byte count.
        rev = permissionFlag;

        // 1 represents to get permission
        if (permissionFlag == 1) {
            // Reads up to buffer.length bytes starting at address into the caller's buffer.
            rev = mRfid.readData(mType, mIndex, address, buffer.length, buffer);
            if (rev < 0) {
                throw new SdkException(rev);
            }
        }
        return rev;
    }

    /** 
     * Write data inside the desfire card with required permission.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @param address Write data address.
     * @param buffer Write data to the desfire.
     * @return number of bytes written, or the permission result if permission was not granted.
     * @throws SdkException 
     */
    public int writeData(byte keyType, byte[] keyContent, int address, byte[] buffer) throws SdkException {
        int rev            = 0;
        int permissionFlag = 0;
        StringBuilder builder = new StringBuilder();
        
        builder.append(keyType);
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());
        // When permission is not granted, nothing is written and the permission result is returned
        // instead.
        rev = permissionFlag;

        // 1 represents to get permission
        if (permissionFlag == 1) {
            rev = mRfid.writeData(mType, mIndex, address, buffer.length, buffer);
            if (rev < 0) {
                throw new SdkException(rev);
            }
        }
        return rev;
    }

    /** 
     * Set keys on the desfire card.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @param keyNum key number.
     * @param newKeyContent New key content.
     * @return Result of setting the keys, or the permission result if permission was not granted.
     * @throws SdkException 
     */
    public int setKey(byte keyType, byte[] keyContent, byte keyNum, byte[] newKeyContent) throws SdkException {
        int rev            = 0;
        int permissionFlag = 0;
        
        StringBuilder builder = new StringBuilder();
        
        builder.append(keyType);
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());
        // When permission is not granted, the permission result is returned and no key is changed.
        rev = permissionFlag;

        // A new builder holds the key string: keyNum as decimal digits followed by the new key
        // bytes. For example, keyNum 0 with key bytes "K" gives "0K".
        builder = new StringBuilder();
        // 1 represents to get permission
        if (permissionFlag == 1) {
            builder.append(keyNum);
            builder.append(new String(newKeyContent));
            // 1013: set keys
            rev = mRfid.setParameter(mType, mIndex, 1013, builder.toString());
            if (rev < 0) {
                throw new SdkException(rev);
            }
        }
        return rev;
    }

    /** 
     * Delete file on the desfire card.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @param fileId file id.
     * @return Result of the deletion, or the permission result if permission was not granted.
     * @throws SdkException 
     */
    public int deleteFile(byte keyType, byte[] keyContent, int fileId) throws SdkException {
        int rev            = 0;
        int permissionFlag = 0;
        StringBuilder builder = new StringBuilder();

        builder.append(keyType);
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());
        // When permission is not granted, no file is deleted and the permission result is
        // returned.
        rev = permissionFlag;

        // 1 represents to get permission
        if (permissionFlag == 1) {
            // 1015: delete file
            rev = mRfid.setParameter(mType, mIndex, 1015, Integer.toString(fileId));
            if (rev < 0) {
                throw new SdkException(rev);
            }
        }
        return rev;
    }

    /** 
     * Get free memory on the desfire card.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @return The free memory value, or null if permission was not granted.
     * @throws SdkException 
     */
    public String getFreeMem(byte keyType, byte[] keyContent) throws SdkException {
        String value           = null;
        int permissionFlag = 0;
        StringBuilder builder = new StringBuilder();

        builder.append(keyType);
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());

        // 1 represents to get permission
        if (permissionFlag == 1) {
            // 1016: get free memory
            value = mRfid.getParameter(mType, mIndex, 1016);
            if (value == null) {
                throw new SdkException(getLastError());
            }
        }
        // value keeps its initial null when permission is not granted, so callers must check for
        // null.
        return value;
    }

    /** 
     * Delete original data on the desfire card.
     * @param keyType Set card init key type.
     * @param keyContent Set card init key content.
     * @return Result of clearing, or the permission result if permission was not granted.
     */
    public int clearData(byte keyType, byte[] keyContent) throws SdkException {
        int rev            = 0;
        int permissionFlag = 0;
        StringBuilder builder = new StringBuilder();

        builder.append(keyType);
        builder.append(new String(keyContent));
        // 1012: require permission
        permissionFlag = setParameter(1012, builder.toString());
        // When permission is not granted, nothing is cleared and the permission result is
        // returned.
        rev = permissionFlag;

        // 1 represents to get permission
        if (permissionFlag == 1) {
            // 1014: clear data
            rev = mRfid.setParameter(mType, mIndex, 1014, null);
            if (rev < 0) {
                throw new SdkException(rev);
            }
        }
        return rev;
    }

    /**
     * Set the rfid desfire parameter.
     * @param paramCode Set Parameter Code.
     * @param value Set value according to the "paramCode".
     * @return Non-negative result code.
     * @throws SdkException 
     */
    public int setParameter(int paramCode, String value) throws SdkException {
        int rev = 0;

        rev = mRfid.setParameter(mType, mIndex, paramCode, value);
        // Positive results are returned, not thrown. The permission methods above rely on this to
        // receive the value 1.
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Get the rfid desfire parameter.
     * @param paramCode Get Parameter Code.
     * @return The value of the "paramCode".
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
     * Delete original data on the desfire card.
     * @return Non-negative result code.
     */
    public int clearData() throws SdkException {
        int rev = 0;

        // This overload asks for no permission before clearing.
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
