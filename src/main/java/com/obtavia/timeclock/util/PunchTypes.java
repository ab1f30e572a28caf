/*
 * Integer codes for the three punch directions: out 0, in 1, transfer 2.
 */
package com.obtavia.timeclock.util;

public class PunchTypes {

    public static final int OUT = 0;
    public static final int IN = 1;
    public static final int TRANSFER = 2;

    public PunchTypes() {
        super();
    }
}
