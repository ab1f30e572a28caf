/*
 * Integer codes for asynchronous notifications, grouped by thousands: 21000s for fingerprint
 * scanning, 22000s for card scanning, 23000s for the TTL and tamper inputs, and 24000 for upgrade
 * completion. No value here equals any Command, ErrorCode or EventCode value.
 */
package com.belrevo.sdk.define;

public class Callback {

    /**
     * In both the finger and card groups, the ready event takes offset 0 and progress takes offset
     * 7 (21000/21007 and 22000/22007), so the next free offset in each group is 8.
     */
    public static final int FINGER_SCAN_READY = 21000;
    public static final int FINGER_SCAN_COMPLETED = 21001;
    public static final int FINGER_CAPTURED = 21002;
    public static final int FINGER_TEMPLATIZED = 21003;
    public static final int FINGER_IDENTIFIED = 21004;
    public static final int FINGER_SCAN_TIMEOUT = 21005;
    public static final int FINGER_EXTRACTION_FAIL = 21006;
    public static final int FINGER_SCAN_PROGRESS = 21007;

    public static final int CARD_SCAN_READY = 22000;
    public static final int CARD_SCAN_COMPLETED = 22001;
    public static final int CARD_DETECTED = 22002;
    public static final int CARD_IDENTIFIED = 22003;
    public static final int CARD_SCAN_TIMEOUT = 22004;
    public static final int CARD_WRITE_READY = 22005;
    public static final int CARD_WRITE_COMPLETE = 22006;
    public static final int CARD_SCAN_PROGRESS = 22007;

    public static final int TTL_INPUT = 23000;
    public static final int TAMPER_INPUT = 23001;

    public static final int UPGRADE_COMPLETED = 24000;
}
