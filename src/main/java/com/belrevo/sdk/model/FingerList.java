/*
 * Keeps an ordered list of Finger objects that callers add, replace or remove by matching both id
 * and index. Only encoding does any work: getData writes each finger in turn in the same 780-byte
 * layout as Finger.getData. setData leaves the list and offset unchanged.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class FingerList extends SvpPayload implements Cloneable {

    public final static int MAX_NUM_OF_FINGER_PER_USER = 2;

    public ArrayList<Finger> fingers;

    public FingerList() {
        fingers = new ArrayList<Finger>();
    }

    public void addFinger(Finger data) {
        fingers.add(data);
    }

    public void updateFinger(Finger data) {
        for (int i = 0; i < fingers.size(); i++) {
            Finger finger = fingers.get(i);
            // A match needs both id and index; the replacement goes back into the same position,
            // so list order is kept.
            if (finger.id == data.id && finger.index == data.index) {
                fingers.remove(i);
                fingers.add(i, data);
            }
        }
    }

    public void deleteFinger(Finger data) {
        for (int i = 0; i < fingers.size(); i++) {
            Finger finger = fingers.get(i);
            if (finger.id == data.id && finger.index == data.index) {
                fingers.remove(i);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FingerList instance = (FingerList) super.clone();
        // Only the list is copied; the original and the clone hold the same Finger objects.
        instance.fingers = (ArrayList<Finger>) fingers.clone();
        return instance;
    }

    @Override
    public void clearData() {
        fingers.clear();
    }

    @Override
    public int setData(byte[] data, int offset) {
        return offset;
    }

    @Override
    public int getData(byte[] data, int offset) {
        // For example, two fingers written from offset 0 end at 2 × 780 = 1560.
        Iterator<Finger> iter = fingers.listIterator();

        while(iter.hasNext()) {
            Finger finger = iter.next();
            offset = SvpUtil.convertInt32ToByte(finger.id, data, offset);
            offset = SvpUtil.convertInt32ToByte(finger.index, data, offset);
            offset = SvpUtil.convertBooleanToByte(finger.isUpdated, data, offset);
            offset += 3; // padding

            System.arraycopy(finger.templates[0].getTemplate(), 0, data, offset, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;

            System.arraycopy(finger.templates[1].getTemplate(), 0, data, offset, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;
        }
        return offset;
    }

    public Finger getFinger(int index) {
        // Indexes at or past the size return null; a negative index reaches ArrayList.get, which
        // throws.
        if (index >= fingers.size()) {
            return null;
        }
        return fingers.get(index);
    }
}
