package com.android.device;

import java.io.UnsupportedEncodingException;

/**
 * Parses the native name-value text into names and values, and renders them as "name,value;"
 * pairs.
 */
public class DevicesInfo {
    private String devId;
    private String names[];
    private String values[];
    private int entries;

    DeviceInfoSettings setting = new DeviceInfoSettings();

    /*
     * Get the representation of devices informations with format.
     *
     * @return presentation.
     *           <b>e.g.</b> "manufacturer,Google;model,Nexus4;"
     * */
    public String getDeviceInfo() {
        parseDeviceInfo();

        // to concatenate the devices information to string with the format
        // "key,value;key1,value1;key2,value2;..........;n+1k,n+1value;"
        StringBuilder s = new StringBuilder();
        for (int i=0; i<entries; i++) {
            s.append(names[i]);
            s.append(",");
            s.append(values[i]);
            s.append(";");
        }

        return s.toString();
    }

    /*
     *  to parse the devices informations, read from the native library,
     *  as name-value pairs separated by line breaks, e.g. "MANUFACTURER=Google".
    */
    private void parseDeviceInfo() {
        byte[] buffer = new byte[setting.MAX_LENGTH];
        byte[] idBuf = new byte[setting.ID_LENGTH];

        // On a non-zero result every field keeps whatever the previous call left.
        int ret = setting.getDevToolInfo(buffer, idBuf);
        if (ret != 0)
            return;

        String nativeInfoBuf = transcoding(buffer);
        // CR and LF each cause a split, so "\r\n" gives an empty element. Trailing zero bytes stay
        // in the last element.
        // A CR-LF pair ends one line, as a lone LF or CR does
        String splitInfo[] = nativeInfoBuf.split("\r\n|\n|\r");
        devId = transcoding(idBuf);

        entries = splitInfo.length;

        // E.g. "A=1\nB=2\n" plus zero padding splits into three elements, the last holding only
        // NULs, so entries becomes 2.
        if (splitInfo[entries - 1].contains("=")) {
            names = new String[entries];
            values = new String[entries];
        } else if (entries > 1) {
                names = new String[entries - 1];
                values = new String[entries - 1];
                entries -= 1;
        } else
            entries = 0;

        for (int i=0; i<entries; i++) {
            if (splitInfo[i] != null) {
                // Split at the first "=", so a value may hold "=" too; a line without any "="
                // leaves names[i] and values[i] null.
                String tags[] = splitInfo[i].split("=", 2);
                if (tags.length == 2) {
                    names[i] = dump(tags[0]);
                    values[i] = dump(tags[1]);
                }
            }
        }
    }

    /*
    * Get the trimed or desired string between dual quotation in the given string.
    *
    * @param info the source string.
    * @return {@code String} filtered.
    *         <b>e.g.</b> Nexus4 has been got with input "Nexus4 ".
    * */
    private String dump(String info) {
        int start = info.indexOf('\"');
        int end = info.lastIndexOf('\"');

        // ++start steps past the opening quote. E.g. "\"Nexus4\"" gives start 1 and end 7, so the
        // result is Nexus4. Without a closing quote past the opening one, the whole string is
        // kept.
        String result = (end >= 0 && end > ++start) ? info.substring(start, end) : info;

        return result.trim();
    }

    /*
    * Transcoding byte array to string with the specified charset.
    *
    * @param buf byte array.
    * @return {@code String} rebuilt.
    *        <b>e.g.</b> Nexus4 has been built upon ByteArray{78, 101, 120, 117, 115, 52}.
    * */
    private String transcoding(byte[] buf) {

        String info;

        try {
            // The zero padding of the buffer is decoded too, as NUL characters.
            info = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            info = new String(buf);
        }

        return info;
    }

}
