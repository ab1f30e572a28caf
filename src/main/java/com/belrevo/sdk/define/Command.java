/*
 * Integer command codes laid out in thousand-wide blocks: 1000 for options and device info, 2000
 * for cards, 3000 for fingerprints, 4000 for output, LED and RS232, 5000 for firmware, reboot and
 * debug log, and 6000 for status, tests and CPU info. Each value is written as a block base plus
 * an offset, so its slot can be read directly. Every value is distinct within this class, but
 * several equal codes in other classes; for example, 4000 is also
 * ErrorCode.ERR_CANNOT_EXECUTE_OUTPUT_ACTION.
 */
package com.belrevo.sdk.define;

public class Command {

	/**
	 * Connect and disconnect sit outside the thousand blocks, at 10 and 20.
	 */
	public static final int OMNIS_SERVICE_MSG_CONNECT = 10;
	public static final int OMNIS_SERVICE_MSG_DISCONNECT = 20;

	/**
	 * Option getters and setters come in pairs: each SET takes an even offset and its GET takes
	 * the next odd one. For example, SET_CONFIG is 1000 and GET_CONFIG is 1001, up to
	 * SET_WIEGAND_OPTION at 1008 and GET_WIEGAND_OPTION at 1009.
	 */
	public static final int OMNIS_SERVICE_GET_CONFIG = 1000 + 1;
	public static final int OMNIS_SERVICE_SET_CONFIG = 1000 + 0;
	public static final int OMNIS_SERVICE_GET_CARD_OPTION = 1000 + 3;
	public static final int OMNIS_SERVICE_SET_CARD_OPTION = 1000 + 2;
	public static final int OMNIS_SERVICE_GET_FINGERPRINT_OPTION = 1000 + 5;
	public static final int OMNIS_SERVICE_SET_FINGERPRINT_OPTION = 1000 + 4;
	public static final int OMNIS_SERVICE_GET_OUTPUT_OPTION = 1000 + 7;
	public static final int OMNIS_SERVICE_SET_OUTPUT_OPTION = 1000 + 6;
	public static final int OMNIS_SERVICE_GET_WIEGAND_OPTION = 1000 + 9;
	public static final int OMNIS_SERVICE_SET_WIEGAND_OPTION = 1000 + 8;

    /**
     * SET_APPLICATION_OPTION (1010) has no GET partner. The device-info codes start a sub-block at
     * offset 100 that breaks the even/odd pairing: GET_DEVICE_INFO is 1100 while SET_DEVICE_INFO
     * is 1104.
     */
    public static final int OMNIS_SERVICE_SET_APPLICATION_OPTION = 1000 + 10;
    public static final int OMNIS_SERVICE_GET_DEVICE_INFO = 1000 + 100;
    public static final int OMNIS_SERVICE_GET_SFCORE_VERSION = 1000 + 101;
    public static final int OMNIS_SERVICE_GET_RFCORE_VERSION = 1000 + 102;
    public static final int OMNIS_SERVICE_GET_FIRMWARE_VERSION = 1000 + 103;
    public static final int OMNIS_SERVICE_SET_DEVICE_INFO = 1000 + 104;

	/**
	 * Card codes fill offsets 0 to 7 with no gaps, and pause, resume and cancel take 2005 to 2007.
	 */
	public static final int OMNIS_SERVICE_SCAN_CARD = 2000 + 0;
	public static final int OMNIS_SERVICE_SCAN_MAGNETIC_CARD = 2000 + 1;
	public static final int OMNIS_SERVICE_SCAN_BARCODE = 2000 + 2;
	public static final int OMNIS_SERVICE_SCAN_IC_CARD = 2000 + 3;
	public static final int OMNIS_SERVICE_SCAN_WIEGAND = 2000 + 4;
	public static final int OMNIS_SERVICE_CARD_PAUSE = 2000 + 5;
	public static final int OMNIS_SERVICE_CARD_RESUME = 2000 + 6;
	public static final int OMNIS_SERVICE_CARD_CANCEL_SCAN = 2000 + 7;

	/**
	 * Fingerprint codes run without gaps from 3000 to 3010. Pause, resume and cancel sit at 3004
	 * to 3006, so they do not share offsets with the card trio.
	 */
	public static final int OMNIS_SERVICE_SCAN_FINGERPRINT = 3000 + 0;
	public static final int OMNIS_SERVICE_VERIFY_TEMPLATE = 3000 + 1;
	public static final int OMNIS_SERVICE_IDENTIFY_TEMPLATE = 3000 + 2;
	public static final int OMNIS_SERVICE_IS_SAME_FINGER = 3000 + 3;
	public static final int OMNIS_SERVICE_FINGERPRINT_PAUSE = 3000 + 4;
	public static final int OMNIS_SERVICE_FINGERPRINT_RESUME = 3000 + 5;
	public static final int OMNIS_SERVICE_FINGERPRINT_CANCEL_SCAN = 3000 + 6;
	public static final int OMNIS_SERVICE_SET_FINGERPRINT_TEMPLATE_CACHE = 3000 + 7;
	public static final int OMNIS_SERVICE_INSERT_FINGERPRINT_TEMPLATE = 3000 + 8;
	public static final int OMNIS_SERVICE_UPDATE_FINGERPRINT_TEMPLATE = 3000 + 9;
	public static final int OMNIS_SERVICE_DELETE_FINGERPRINT_TEMPLATE = 3000 + 10;

	/**
	 * Output codes fill 4000 to 4005, with the four RS232 codes contiguous from 4002.
	 */
	public static final int OMNIS_SERVICE_EXECUTE_OUTPUT_ACTION = 4000 + 0;
	public static final int OMNIS_SERVICE_EXECUTE_LED_ACTION = 4000 + 1;
	public static final int OMNIS_SERVICE_RS232_OPEN = 4000 + 2;
	public static final int OMNIS_SERVICE_RS232_CLOSE = 4000 + 3;
	public static final int OMNIS_SERVICE_RS232_READ = 4000 + 4;
	public static final int OMNIS_SERVICE_RS232_WRITE = 4000 + 5;

	public static final int OMNIS_SERVICE_GET_USB_FIRMWARE_FILE = 5000 + 0;
	public static final int OMNIS_SERVICE_UPGRADE_FIRMWARE = 5000 + 1;
	public static final int OMNIS_SERVICE_REBOOT_DEVICE = 5000 + 2;
    public static final int OMNIS_SERVICE_SAVE_DEBUG_LOG = 5000 + 3;

	/**
	 * Status and test codes fill 6000 to 6007, while CPU information stands alone at offset 200
	 * (6200).
	 */
	public static final int OMNIS_SERVICE_GET_CARD_SERVICE_STATUS = 6000 + 0;
	public static final int OMNIS_SERVICE_GET_FINGER_SERVICE_STATUS = 6000 + 1;
    public static final int OMNIS_SERVICE_TEST_CARD_DETECTED = 6000 + 2;
    public static final int OMNIS_SERVICE_TEST_FINGER_DETECTED = 6000 + 3;
    public static final int OMNIS_SERVICE_TEST_FINGER_MODE = 6000 + 4;
    public static final int OMNIS_SERVICE_TEST_CARD_MODE = 6000 + 5;
    public static final int OMNIS_SERVICE_TEST_LED_MODE = 6000 + 6;
    public static final int OMNIS_SERVICE_TEST_EXPORT_LOG_FILE = 6000 + 7;

    public static final int OMNIS_SERVICE_GET_CPU_INFORMATION = 6000 + 200;
}
