package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

/**
 * Decodes a response header of four 32-bit ints, 16 bytes in all, from a buffer. getData writes
 * nothing and returns the offset unchanged.
 */
public class ResultInfo extends SvpPayload {

    public int result;
    public int payloadLen;          ///< length of the following payload
    public int param1;
    public int param2;

    @Override
    public void clearData() {
        // clearData sets result to -1 rather than 0.
        result = -1;
        payloadLen = 0;
        param1 = 0;
        param2 = 0;
    }

    @Override
    public int setData(byte[] data, int offset) {
        result = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        // FileList.setData reads this many bytes as its comma-separated text.
        payloadLen = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        param1 = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        param2 = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        return offset;
    }

    @Override
    public int getData(byte[] data, int offset) {
        return offset;
    }
}
