/*
 * Groups four version strings, each starting empty, and treats two instances as equal when every
 * string matches by content.
 */
package com.belrevo.sdk.model;

public class Versions {
    public String sdkVersion;
    public String firmwareVersion;
    public String sfCoreVersion;
    public String rfCoreVersion;

    public Versions() {
        sdkVersion = "";
        firmwareVersion = "";
        sfCoreVersion = "";
        rfCoreVersion = "";
    }

    public boolean equals(Object ob) {
        Versions target = (Versions)ob;
        return (sdkVersion.equals(target.sdkVersion) &&
                firmwareVersion.equals(target.firmwareVersion) &&
                sfCoreVersion.equals(target.sfCoreVersion) &&
                rfCoreVersion.equals(target.rfCoreVersion));
    }
}
