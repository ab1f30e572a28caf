/*
 * Defines paired name strings and integer type codes for two device kinds, OMNIS and NOVUS.
 */
package com.belrevo.sdk.define;

public class Type {

    // Device Name
    public final static String DEVICE_NAME_OMNIS = "OMNIS";
    public final static String DEVICE_NAME_NOVUS = "NOVUS";

    // Device Type
    public final static int DEVICE_TYPE_OMNIS = 1000;
    public final static int DEVICE_TYPE_NOVUS = 2000;
}
