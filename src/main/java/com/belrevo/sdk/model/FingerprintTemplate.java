/*
 * Wraps a fixed 384-byte fingerprint template and copies it to and from byte buffers, each
 * direction advancing the offset by exactly 384. clone duplicates the byte array, and equality
 * compares bytes.
 */
package com.belrevo.sdk.model;

import java.util.Arrays;

public class FingerprintTemplate extends SvpPayload implements Cloneable {

    public final static int FINGERPRINT_TEMPLATE_SIZE = 384;
    /**
     * Only clone assigns a new array; clearData, setData and setTemplate all write into this one
     * in place.
     */
    private byte [] template = new byte[FINGERPRINT_TEMPLATE_SIZE];

    public Object clone() throws CloneNotSupportedException {
        FingerprintTemplate copy = (FingerprintTemplate)super.clone();
        copy.template = template.clone();
        return copy;
    }

    @Override
    public void clearData() {
        Arrays.fill(template, (byte)0);
    }

    @Override
    public int getData(byte[] data, int offset) {
        System.arraycopy(template, 0, data, offset, FINGERPRINT_TEMPLATE_SIZE);
        // As with every payload, the offset just past the template is returned.
        return offset + FINGERPRINT_TEMPLATE_SIZE;
    }

    @Override
    public int setData(byte[] data, int offset) {
        System.arraycopy(data, offset, template, 0, FINGERPRINT_TEMPLATE_SIZE);
        return offset + FINGERPRINT_TEMPLATE_SIZE;
    }

    @Override
    public boolean equals(Object ob) {
        FingerprintTemplate target = (FingerprintTemplate)ob;
        return Arrays.equals(template, target.template);
    }

    public void setTemplate(byte[] data) {
        // Always copies 384 bytes, so data must be at least that long; any bytes past 384 are
        // ignored.
        System.arraycopy(data, 0, template, 0, FINGERPRINT_TEMPLATE_SIZE);
    }

    public byte[] getTemplate() {
        // Returns the internal array itself; Finger and the list classes read and write template
        // bytes through this reference.
        return template;
    }
}
