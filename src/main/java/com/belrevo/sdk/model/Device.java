/*
 * Pairs a numeric device id with a model name and converts them to and from a fixed byte record.
 * The record is a 32-bit id, a 32-byte name field and 8 trailing bytes that neither method fills,
 * 44 bytes in all.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

public class Device extends SvpPayload {

    public static final int MODEL_NAME_SIZE = 32;

    public int    deviceId;
    public String modelName;

    @Override
    public void clearData() {
        deviceId = 0;
        modelName = "";
    }

    @Override
    public int getData(byte[] data, int offset) {
        offset = SvpUtil.convertInt32ToByte(deviceId, data, offset);
        offset = SvpUtil.convertStringToByte(modelName, data, offset, MODEL_NAME_SIZE);
        // Steps over the 8 trailing bytes so the returned offset matches setData.
        offset += 8;
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        deviceId = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        modelName = SvpUtil.convertCharToString(data, offset, MODEL_NAME_SIZE);
        offset += MODEL_NAME_SIZE + 8;
        return offset;
    }

    @Override
    public boolean equals(Object ob) {
        Device target = (Device) ob;
        // Equality is by id first, then by model name content.
        if (deviceId != target.deviceId) {
            return false;
        }
        if (modelName.equals(target.modelName)== false) {
            return  false;
        }
        return true;
    }
}
