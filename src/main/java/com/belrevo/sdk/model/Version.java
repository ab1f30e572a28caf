/*
 * Holds a four-part version: major, minor, extension and reserved, each a 32-bit int. getData and
 * setData use the same 16-byte order, so encoding and then decoding from the same offset restores
 * every field.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

public class Version extends SvpPayload {

    public int major;       ///< major version
    public int minor;       ///< minor version
    public int ext;         ///< extension version
    public int reserved;    ///< reserved

    @Override
    public void clearData() {
        major = 0;
        minor = 0;
        ext = 0;
        reserved = 0;
    }

    @Override
    public int getData(byte[] data, int offset) {
        // From offset 0 this fills bytes 0 to 15 and returns 16.
        offset = SvpUtil.convertInt32ToByte(major, data, offset);
        offset = SvpUtil.convertInt32ToByte(minor, data, offset);
        offset = SvpUtil.convertInt32ToByte(ext, data, offset);
        offset = SvpUtil.convertInt32ToByte(reserved, data, offset);
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        major = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        minor = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        ext = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        reserved = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        return offset;
    }
}
