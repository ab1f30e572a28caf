/*
 * Collects file names parsed from a comma-separated text payload whose length comes from an
 * attached ResultInfo. setResultData must be called before setData, or setData adds nothing.
 * getData writes nothing and returns the offset unchanged.
 */
package com.belrevo.sdk.model;

import com.belrevo.sdk.util.SvpUtil;

import java.util.ArrayList;

public class FileList extends SvpPayload {

    public ResultInfo resultInfo = null;
    public ArrayList<String> files;

    public FileList() {
        files = new ArrayList<String>();
    }

    public void setResultData(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    public void clearData() {
        files = new ArrayList<String>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FileList instance = (FileList)super.clone();
        instance.files = (ArrayList<String>)files.clone();
        return instance;
    }

    @Override
    public int getData(byte[] data, int offset) {
        return offset;
    }

    @Override
    public int setData(byte[] data, int offset) {
        if (resultInfo != null) {
            // Reads payloadLen bytes as text and splits on commas; for example "a.txt,b.txt" adds
            // two names to the list.
            String temp = SvpUtil.convertCharToString(data, offset, resultInfo.payloadLen);
            String[] fileList = temp.split(",");
            for (int i = 0; i < fileList.length; i++) {

                files.add(fileList[i]);
            }
        }
        // The offset is returned unchanged, so callers do not advance past the text here.
        return offset;
    }
}
