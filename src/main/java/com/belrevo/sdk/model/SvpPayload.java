package com.belrevo.sdk.model;

/**
 * Base for byte payloads: setData decodes and getData encodes from offset, each returning where
 * the next field starts.
 */
public abstract class SvpPayload {

    /**
     * Parsing array of byte type data
     *
     * @param data          bytes array encoded
     * @param offset        offset of the array
     * @return              the next offset after calling this function
     */
    public abstract int setData(byte[] data, int offset);

    /**
     * Encode data to array of byte type
     *
     * @param data          bytes array encoded
     * @param offset        offset of the array
     * @return              the next offset after calling this function
     */
    public abstract int getData(byte[] data, int offset);


    /**
     * clear object data
     */
    public abstract void clearData();
}
