/*
 * Represents one enrolled finger: an id, an index, an update flag and two fixed-size fingerprint
 * templates. getData and setData share one layout of two 32-bit ints, a one-byte flag with three
 * padding bytes, then both 384-byte templates, 780 bytes in all. clone gives the copy its own
 * template objects, and clearData zeroes template bytes in place rather than replacing the arrays.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

import java.util.Arrays;

public class Finger extends SvpPayload implements Cloneable {

    /**
     * The constructor, clone and both byte methods loop over exactly this many templates.
     */
    public final static int TEMPLATE_PER_FINGER = 2;
    public final static int MAX_NUM_OF_FINGER    = 20000;

    public int                   id;
    public int                   index;
    public boolean               isUpdated;
    public FingerprintTemplate[] templates;

    public Finger() {
        // Every slot is filled here, so later code can use each template without a null check.
        templates = new FingerprintTemplate[TEMPLATE_PER_FINGER];
        for (int i = 0; i < templates.length; i++) {
            templates[i] = new FingerprintTemplate();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Finger copy = (Finger)super.clone();
        // Builds a fresh array of cloned templates so the copy does not share template objects
        // with the original.
        copy.templates = new FingerprintTemplate[TEMPLATE_PER_FINGER];
        for (int i = 0; i < TEMPLATE_PER_FINGER; i++) {
            copy.templates[i] = (FingerprintTemplate)templates[i].clone();
        }
        return copy;
    }

    @Override
    public void clearData() {
        for (int i = 0; i < TEMPLATE_PER_FINGER; i++) {
            // Zeroes the existing arrays in place, so any reference returned earlier by
            // getTemplate sees the cleared bytes.
            Arrays.fill(templates[i].getTemplate(), (byte)0);
        }
        id = 0;
        index = 0;
        isUpdated = false;
    }

    @Override
    public int getData(byte[] data, int offset) {
        offset = SvpUtil.convertInt32ToByte(id, data, offset);
        offset = SvpUtil.convertInt32ToByte(index, data, offset);
        offset = SvpUtil.convertBooleanToByte(isUpdated, data, offset);
        offset += 3; // padding

        for (int i = 0; i < TEMPLATE_PER_FINGER; i++) {
            // Copies raw template bytes straight into the buffer; the bytes match what
            // FingerprintTemplate.getData would write.
            System.arraycopy(templates[i].getTemplate(), 0, data, offset, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;
        }
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        id = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        index = SvpUtil.convertInt32ToInt(data, offset);
        offset += 4;
        isUpdated = SvpUtil.convertBoolToBoolean(data, offset);
        // Steps over the flag byte and its three padding bytes, giving the same 12-byte header
        // that getData writes.
        offset += 1 + 3; // padding

        for (int i = 0; i < TEMPLATE_PER_FINGER; i++) {
            System.arraycopy(data, offset, templates[i].getTemplate(), 0, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;
        }
        return offset;
    }

    @Override
    public boolean equals(Object ob) {
        Finger target = (Finger)ob;
        if (id != target.id) {
            return false;
        }
        if (index != target.index) {
            return false;
        }
        if (isUpdated != target.isUpdated) {
            return false;
        }

        // Arrays.equals calls FingerprintTemplate.equals on each slot, so templates compare by
        // byte content.
        if (Arrays.equals(templates, target.templates) == false) {
            return false;
        }
        return true;
    }

    /**
     * set a template of the finger
     *
     * @param index   template index (0 ~ 1)
     * @param data    template data
     */
    public void setTemplate(int index, byte[] data) {

        // Indexes of 2 or more are ignored; a negative index throws at the array access, and data
        // must hold at least 384 bytes.
        if (index >= TEMPLATE_PER_FINGER) return;
        templates[index].setTemplate(data);
    }

    /**
     * get a template of the finger
     *
     * @param  index  template index
     * @return        template byte[] array, or null if the index is out of range
     */
    public byte[] getTemplate(int index) {
        // Returns the live array rather than a copy, so writes to it change this finger.
        if (index >= TEMPLATE_PER_FINGER) return null;
        return templates[index].getTemplate();
    }

}
