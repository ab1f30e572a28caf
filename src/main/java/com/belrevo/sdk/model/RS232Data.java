/*
 * Carries a fixed 1024-byte serial data block, copied whole to and from byte buffers so each
 * direction advances the offset by 1024. clone duplicates the block, and equality compares bytes.
 */
package com.belrevo.sdk.model;

import java.util.Arrays;

public class RS232Data extends SvpPayload implements Cloneable {

    public final static int RS232_DATA_SIZE = 1024;
    private byte [] rs232Data = new byte[RS232_DATA_SIZE];

    public Object clone() throws CloneNotSupportedException {
        RS232Data copy = (RS232Data)super.clone();
        copy.rs232Data = rs232Data.clone();
        return copy;
    }

    @Override
    public void clearData() {
        Arrays.fill(rs232Data, (byte)0);
    }

    @Override
    public int getData(byte[] data, int offset) {
        System.arraycopy(rs232Data, 0, data, offset, RS232_DATA_SIZE);
        offset += RS232_DATA_SIZE;
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        System.arraycopy(data, offset, rs232Data, 0, RS232_DATA_SIZE);
        offset += RS232_DATA_SIZE;
        return offset;
    }

    @Override
    public boolean equals(Object ob) {
        RS232Data target = (RS232Data)ob;
        return Arrays.equals(rs232Data, target.rs232Data);
    }

    public void setRS232Data(byte[] data) {
        // Copies data.length bytes, so input must be at most 1024 bytes; shorter input leaves the
        // remaining bytes as they were.
        System.arraycopy(data, 0, rs232Data, 0, data.length);
    }

    public byte[] getRS232Data() {
        // Returns the internal array, so changes made through it alter this object.
        return rs232Data;
    }

}
