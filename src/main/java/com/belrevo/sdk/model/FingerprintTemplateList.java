/*
 * Holds a list of fingerprint templates and moves their bytes to and from a buffer, 384 bytes per
 * template in list order. Decoding only fills templates already in the list, so callers must add
 * as many as they expect to read before calling setData. An empty list reads or writes nothing and
 * returns the offset unchanged.
 */
package com.belrevo.sdk.model;

import java.util.ArrayList;
import java.util.Iterator;

public class FingerprintTemplateList extends SvpPayload implements Cloneable {

    public final static int MAX_NUM_OF_FINGER_TEMPLATE_PER_USER = 4;

    public ArrayList<FingerprintTemplate> templates;

    public FingerprintTemplateList() {
        templates = new ArrayList<FingerprintTemplate>();
    }

    public void addFingerprintTemplate(FingerprintTemplate data) {
        templates.add(data);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FingerprintTemplateList instance = (FingerprintTemplateList) super.clone();
        // Only the list is copied; both lists hold the same FingerprintTemplate objects.
        instance.templates = (ArrayList<FingerprintTemplate>)templates.clone();
        return instance;
    }

    @Override
    public void clearData() {
        templates.clear();
    }

    @Override
    public int setData(byte[] data, int offset) {
        Iterator<FingerprintTemplate> iter = templates.listIterator();

        while(iter.hasNext()) {
            FingerprintTemplate temp = iter.next();
            // Fills each template's own array; for example, three templates read from offset 16
            // end at 16 + 3 × 384 = 1168.
            System.arraycopy(data, offset, temp.getTemplate(), 0, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;
        }
        return offset;
    }

    @Override
    public int getData(byte[] data, int offset) {
        Iterator<FingerprintTemplate> iter = templates.listIterator();

        while(iter.hasNext()) {
            FingerprintTemplate temp = iter.next();
            // Writes templates in list order, so decoding must use a list of the same length and
            // order.
            System.arraycopy(temp.getTemplate(), 0, data, offset, FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE);
            offset += FingerprintTemplate.FINGERPRINT_TEMPLATE_SIZE;
        }
        return offset;
    }

}
