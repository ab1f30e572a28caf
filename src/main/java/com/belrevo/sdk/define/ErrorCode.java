/*
 * Result codes grouped by thousands, plus four special values. The groups are 1000 for options,
 * 2000 for card scanning, 3000 for fingerprints, 4000 for devices and outputs, 5000 for template
 * storage, and 6000 for general, file, FTP and Ethernet failures. Every value here is distinct,
 * yet some equal codes in other classes; for example, 1000 is also EventCode.EVENT_SDK_CONNECTED.
 * The context an int came from therefore decides which table applies.
 */
package com.belrevo.sdk.define;

public class ErrorCode {

	/**
	 * There are two non-failure values: NO_ERROR is 0 and SUCCESS is 1. SUCCESS has the same
	 * number as NativeCode.NATIVE_SUCCESS, so a test for success cannot just compare against zero.
	 */
	public static final int NO_ERROR = 0;
	public static final int SUCCESS = 1;

	/**
	 * These are the only negative values in this class.
	 */
	public static final int SDK_INTERNAL_ERROR = -1;
	public static final int SDK_SERVICE_STOPPED = -2;

	public static final int ERR_GET_OPTION = 1000;
	public static final int ERR_SET_OPTION = 1001;
	public static final int ERR_INVALID_OPTION = 1002;

	/**
	 * The card group is contiguous from 2000 to 2002.
	 */
	public static final int ERR_CARD_SCAN_TIMEOUT = 2000;
	public static final int ERR_CANNOT_SCAN_CARD = 2001;
	public static final int ERR_CARD_SCAN_CANCELLED = 2002;

	/**
	 * The fingerprint group is contiguous from 3000 to 3020, so the next free value is 3021.
	 */
	public static final int ERR_FINGERPRINT_SCAN_TIMEOUT = 3000;
	public static final int ERR_FINGERPRINT_CAPTURE_FAIL = 3001;
	public static final int ERR_FINGERPRINT_EXTRACTION_LOW_QUALITY = 3002;
	public static final int ERR_FINGERPRINT_CAPTURE_LOW_QUALITY = 3003;
	public static final int ERR_FAKE_FINGER_DETECTED = 3004;
	public static final int ERR_CANNOT_UPDATE_FINGERPRINT = 3005;
	public static final int ERR_INVALID_FINGERPRINT_PARAM = 3006;
	public static final int ERR_TEMPLATE_FORMAT_MISMATCH = 3007;
	public static final int ERR_VERIFY_FAIL_FINGERPRINT = 3008;
	public static final int ERR_IDENTIFY_FAIL_FINGERPRINT = 3009;
	public static final int ERR_NOT_SAME_FINGERPRINT = 3010;
	public static final int ERR_EXTRACTION_FAIL_FINGERPRINT = 3011;
	public static final int ERR_CANNOT_SCAN_FINGERPRINT = 3012;
	public static final int ERR_FINGERPRINT_SCAN_CANCELLED = 3013;
	public static final int ERR_SCAN_FEEDBACK_NON_CENTER_POSITION = 3014;
	public static final int ERR_SCAN_FEEDBACK_NON_FLAT = 3015;
	public static final int ERR_SCAN_FEEDBACK_TOO_HUMID = 3016;
	public static final int ERR_SCAN_FEEDBACK_TOO_DRY = 3017;
	public static final int ERR_SCAN_FEEDBACK_INTERNAL_ERROR = 3018;
	public static final int ERR_FAKE_FINGER_TRY_AGAIN = 3019;
	public static final int ERR_FAKE_FINGER_SENSOR_ERROR = 3020;

	/**
	 * Template storage codes span 5000 to 5003 and are declared before the 6000 group.
	 */
	public static final int ERR_FINGERPRINT_FULL = 5000;
	public static final int ERR_DUPLICATE_ID = 5001;
	public static final int ERR_INVALID_ID = 5002;
	public static final int ERR_DUPLICATE_TEMPLATE = 5003;

	/**
	 * The 6000 group runs without gaps up to 6012.
	 */
	public static final int ERR_NOT_SUPPORTED = 6000;
	public static final int ERR_TIMEOUT = 6001;
	public static final int ERR_FILE_IO = 6002;
	public static final int ERR_ALLOC_MEM = 6003;
    public static final int ERR_CANNOT_UPGRADE = 6004;
    public static final int ERR_CANNOT_CONNECT_FTP_SERVER = 6005;
    public static final int ERR_CANNOT_DOWNLOAD_FIRMWARE_FILE = 6006;
    public static final int ERR_CANNOT_GET_FIRMWARE_FILE_LIST = 6007;
    public static final int ERR_CANNOT_OPEN_FILE = 6008;
    public static final int ERR_ETHERNET_UNKNOWN_HOST = 6009;
    public static final int ERR_ETHERNET_ILLEGAL_STATE = 6010;
    public static final int ERR_ETHERNET_ILLEGAL_ARGUMENTS = 6011;
    public static final int ERR_ETHERNET_UNKNOWN_EXCEPTION = 6012;

    /**
     * The 4000 group is declared after the 6000 group; declaration order carries no meaning, only
     * the values do. It runs without gaps from 4000 to 4010.
     */
    public static final int ERR_CANNOT_EXECUTE_OUTPUT_ACTION = 4000;
    public static final int ERR_CANNOT_EXECUTE_LED_ACTION = 4001;
    public static final int ERR_CAMERA_CAPTURE_FAIL = 4002;
    public static final int ERR_CANNOT_OPEN_DEVICE_DRIVER = 4003;
    public static final int ERR_CANNOT_OPEN_RTC = 4004;
    public static final int ERR_CANNOT_SET_RTC = 4005;
    public static final int ERR_CANNOT_GET_RTC = 4006;
    public static final int ERR_CANNOT_SET_LED = 4007;
    public static final int ERR_CANNOT_FIND_DEVICE = 4008;
    public static final int ERR_INVALID_RELAY = 4009;
    public static final int ERR_INVALID_PORT = 4010;
}
