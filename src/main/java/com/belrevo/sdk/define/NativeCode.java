/*
 * Status codes where 1 is success and the rest are negative, grouped by hundreds or thousands:
 * -200 parameters and packets, -300 fingerprints, -400 files and system info, -500 I/O, LCD and
 * queues, -600 support and timeout, -700 storage, users and credentials, -800 configuration, -900
 * scanning and hardware, -1300 card I/O, -1500 camera and JPEG, -2000 memory, upgrade and server.
 * Constants are not declared in value order, so look them up by value. Every value is distinct
 * except -304, which two names share.
 */
package com.belrevo.sdk.define;

public class NativeCode {

	/**
	 * This is the only positive value, and it equals ErrorCode.SUCCESS.
	 */
	public static final int NATIVE_SUCCESS = 1;

	/**
	 * These two are negative but name test-service states rather than failures, so a caller cannot
	 * treat every negative result as an error.
	 */
	public static final int NATIVE_TEST_SERVICE_STATUS_RESUME = -10;
	public static final int NATIVE_TEST_SERVICE_STATUS_PAUSE = -11;

	/**
	 * I/O packet and input codes run without gaps from -500 to -508.
	 */
	public static final int NATIVE_ERR_INVALID_RELAY = -500;
	public static final int NATIVE_ERR_CANNOT_WRITE_IO_PACKET = -501;
	public static final int NATIVE_ERR_CANNOT_READ_IO_PACKET = -502;
	public static final int NATIVE_ERR_CANNOT_READ_INPUT = -503;
	public static final int NATIVE_ERR_READ_INPUT_TIMEOUT = -504;
	public static final int NATIVE_ERR_CANNOT_ENABLE_INPUT = -505;
	public static final int NATIVE_ERR_CANNOT_SET_INPUT_DURATION = -506;
	public static final int NATIVE_ERR_INVALID_PORT = -507;
	public static final int NATIVE_ERR_INVALID_INTERPHONE_TYPE = -508;
	/**
	 * The LCD codes cover -510 to -513, but -510 is declared after -513.
	 */
	public static final int NATIVE_ERR_CANNOT_WRITE_LCD_PACKET = -511;
	public static final int NATIVE_ERR_CANNOT_READ_LCD_PACKET = -512;
	public static final int NATIVE_ERR_INVALID_LCD_PACKET = -513;
	public static final int NATIVE_ERR_INVALID_LCD_PARAM = -510;
	/**
	 * Queue-full and queue-empty codes are contiguous from -520 to -524.
	 */
	public static final int NATIVE_ERR_INPUT_QUEUE_FULL = -520;
	public static final int NATIVE_ERR_WIEGAND_QUEUE_FULL = -521;
	public static final int NATIVE_ERR_MISC_INPUT_QUEUE_FULL = -522;
	public static final int NATIVE_ERR_WIEGAND_DATA_QUEUE_FULL = -523;
	public static final int NATIVE_ERR_WIEGAND_DATA_QUEUE_EMPTY = -524;

	/**
	 * Parameter, packet and device identity codes span -200 to -203.
	 */
	public static final int NATIVE_ERR_INVALID_PARAM = -200;
	public static final int NATIVE_ERR_INVALID_PACKET = -201;
	public static final int NATIVE_ERR_INVALID_DEVICE_ID = -202;
	public static final int NATIVE_ERR_INVALID_DEVICE_TYPE = -203;

	/**
	 * File and system-info codes are contiguous from -400 to -407.
	 */
	public static final int NATIVE_ERR_CANNOT_OPEN_DIR = -400;
	public static final int NATIVE_ERR_CANNOT_OPEN_FILE = -401;
	public static final int NATIVE_ERR_CANNOT_WRITE_FILE = -402;
	public static final int NATIVE_ERR_CANNOT_SEEK_FILE = -403;
	public static final int NATIVE_ERR_CANNOT_READ_FILE = -404;
	public static final int NATIVE_ERR_CANNOT_GET_STAT = -405;
	public static final int NATIVE_ERR_CANNOT_GET_SYSINFO = -406;
	public static final int NATIVE_ERR_DATA_MISMATCH = -407;

	/**
	 * Configuration codes are contiguous from -800 to -806.
	 */
	public static final int NATIVE_ERR_INVALID_CONFIG = -800;
	public static final int NATIVE_ERR_CANNOT_OPEN_CONFIG_FILE = -801;
	public static final int NATIVE_ERR_CANNOT_READ_CONFIG_FILE = -802;
	public static final int NATIVE_ERR_INVALID_CONFIG_FILE = -803;
	public static final int NATIVE_ERR_INVALID_CONFIG_DATA = -804;
	public static final int NATIVE_ERR_CANNOT_WRITE_CONFIG_FILE = -805;
	public static final int NATIVE_ERR_INVALID_CONFIG_INDEX = -806;

	/**
	 * These span -901 to -907. The value -900 is declared further down, among the fingerprint
	 * codes.
	 */
	public static final int NATIVE_ERR_CANNOT_SCAN_CARD = -901;
	public static final int NATIVE_ERR_CANNOT_OPEN_RTC = -902;
	public static final int NATIVE_ERR_CANNOT_SET_RTC = -903;
	public static final int NATIVE_ERR_CANNOT_GET_RTC = -904;
	public static final int NATIVE_ERR_CANNOT_SET_LED = -905;
	public static final int NATIVE_ERR_CANNOT_OPEN_DEVICE_DRIVER = -906;
	public static final int NATIVE_ERR_CANNOT_FIND_DEVICE = -907;

	/**
	 * Only two values, -600 and -601, are assigned in this hundred.
	 */
	public static final int NATIVE_ERR_NOT_SUPPORTED = -600;
	public static final int NATIVE_ERR_TIMEOUT = -601;

	/**
	 * Camera and JPEG codes span -1500 to -1506, but -1502 is declared separately after the -2000
	 * group.
	 */
	public static final int NATIVE_ERR_CAMERA_INIT_FAIL = -1500;
	public static final int NATIVE_ERR_JPEG_ENCODER_INIT_FAIL = -1501;
	public static final int NATIVE_ERR_JPEG_ENCODER_NOT_INITIALIZED = -1503;
	public static final int NATIVE_ERR_JPEG_ENCODER_DEINIT_FAIL = -1504;
	public static final int NATIVE_ERR_CAMERA_CAPTURE_TIMEOUT = -1505;
	public static final int NATIVE_ERR_CANNOT_DETECT_FACE = -1506;

	/**
	 * These credential and user-field codes fill -734 to -740, between the holiday codes and the
	 * -741 entries declared with storage.
	 */
	public static final int NATIVE_ERR_NO_CREDENTIAL = -734;
	public static final int NATIVE_ERR_NO_BIOMETRIC_CREDENTIAL = -735;
	public static final int NATIVE_ERR_NO_CARD_CREDENTIAL = -736;
	public static final int NATIVE_ERR_NO_PIN_CREDENTIAL = -737;
	public static final int NATIVE_ERR_NO_BIOMETRIC_PIN_CREDENTIAL = -738;
	public static final int NATIVE_ERR_NO_USER_NAME = -739;
	public static final int NATIVE_ERR_NO_USER_IMAGE = -740;

	/**
	 * The value -745 sits between -744 and -746, and those two are declared in other groups.
	 */
	public static final int NATIVE_ERR_TIMER_CANCELED = -745;

	/**
	 * The value -2001 is unassigned here; this group uses -2000 and -2002 to -2005.
	 */
	public static final int NATIVE_ERR_FILE_IO = -2000;
	public static final int NATIVE_ERR_ALLOC_MEM = -2002;
	public static final int NATIVE_ERR_CANNOT_UPGRADE = -2003;
	public static final int NATIVE_ERR_DEVICE_LOCKED = -2004;
	public static final int NATIVE_ERR_CANNOT_SEND_TO_SERVER = -2005;

	/**
	 * This fills the -1502 slot in the camera and JPEG range.
	 */
	public static final int NATIVE_ERR_CANNOT_ENCODE_JPEG = -1502;

	/**
	 * Card codes span -1300 to -1308 plus -1310; -1309 is unassigned.
	 */
	public static final int NATIVE_ERR_CARD_IO = -1300;
	public static final int NATIVE_ERR_CARD_INIT_FAIL = -1301;
	public static final int NATIVE_ERR_CARD_NOT_ACTIVATED = -1302;
	public static final int NATIVE_ERR_CARD_CANNOT_READ_DATA = -1303;
	public static final int NATIVE_ERR_CARD_CIS_CRC = -1304;
	public static final int NATIVE_ERR_CARD_CANNOT_WRITE_DATA = -1305;
	public static final int NATIVE_ERR_CARD_READ_TIMEOUT = -1306;
	public static final int NATIVE_ERR_CARD_READ_CANCELLED = -1307;
	public static final int NATIVE_ERR_CARD_CANNOT_SEND_DATA = -1308;
	public static final int NATIVE_ERR_CANNOT_FIND_CARD = -1310;

	/**
	 * Fingerprint results run from -300 to -313, with -310 declared last.
	 */
	public static final int NATIVE_ERR_EXTRACTION_FAIL = -300;
	public static final int NATIVE_ERR_VERIFY_FAIL = -301;
	public static final int NATIVE_ERR_IDENTIFY_FAIL = -302;
	public static final int NATIVE_ERR_IDENTIFY_TIMEOUT = -303;
	/**
	 * NATIVE_ERR_FINGERPRINT_CAPTURE_FAIL and NATIVE_ERR_NO_FINGER_DETECTED are both -304. A -304
	 * value therefore cannot tell them apart, and the two names cannot both be case labels in one
	 * switch.
	 */
	public static final int NATIVE_ERR_FINGERPRINT_CAPTURE_FAIL = -304;
	public static final int NATIVE_ERR_NO_FINGER_DETECTED = -304;
	public static final int NATIVE_ERR_FINGERPRINT_SCAN_TIMEOUT = -305;
	public static final int NATIVE_ERR_FINGERPRINT_SCAN_CANCELLED = -306;
	public static final int NATIVE_ERR_NOT_SAME_FINGERPRINT = -307;
	public static final int NATIVE_ERR_EXTRACTION_LOW_QUALITY = -308;
	public static final int NATIVE_ERR_CAPTURE_LOW_QUALITY = -309;
	public static final int NATIVE_ERR_FAKE_FINGER_DETECTED = -311;
	public static final int NATIVE_ERR_FAKE_FINGER_TRY_AGAIN = -312;
	public static final int NATIVE_ERR_FAKE_FINGER_SENSOR_ERROR = -313;
	public static final int NATIVE_ERR_CANNOT_FIND_FINGERPRINT = -310;

	/**
	 * Scan feedback codes skip -314 to -318 and run from -319 to -323.
	 */
	public static final int NATIVE_ERR_SCAN_FEEDBACK_NON_CENTER_POSITION = -319;
	public static final int NATIVE_ERR_SCAN_FEEDBACK_NON_FLAT = -320;
	public static final int NATIVE_ERR_SCAN_FEEDBACK_TOO_HUMID = -321;
	public static final int NATIVE_ERR_SCAN_FEEDBACK_TOO_DRY = -322;
	public static final int NATIVE_ERR_SCAN_FEEDBACK_INTERNAL_ERROR = -323;
	/**
	 * Numerically this belongs to the -900 hardware block, just above -901.
	 */
	public static final int NATIVE_ERR_CANNOT_SCAN_FINGER = -900;

	/**
	 * These user capacity codes interleave numerically with the storage list below; for example,
	 * -706 is here while -705 and -707 are there.
	 */
	public static final int NATIVE_ERR_USER_FULL = -706;
	public static final int NATIVE_ERR_USER_IMAGE_FULL = -719;
	public static final int NATIVE_ERR_USER_NAME_FULL = -718;
	public static final int NATIVE_ERR_USER_IMAGE_SIZE_TOO_BIG = -720;
	public static final int NATIVE_ERR_USER_JOB_FULL = -746;
	
    /**
     * Holiday and time-period codes cover -731 to -733 but are declared out of order.
     */
    public static final int NATIVE_ERR_HOLIDAY_FULL = -732;
	public static final int NATIVE_ERR_HOLIDAY_GROUP_FULL = -731;
	public static final int NATIVE_ERR_TIME_PERIOD_FULL = -733;

	/**
	 * Card capacity and duplicate codes take -710 and -709.
	 */
	public static final int NATIVE_ERR_CARD_FULL = -710;
	public static final int NATIVE_ERR_DUPLICATE_CARD = -709;
	
	/**
	 * These three fill the -705, -717 and -730 slots of the -700 range.
	 */
	public static final int NATIVE_ERR_DUPLICATE_ID = -705;
	public static final int NATIVE_ERR_BLACKLIST_FULL = -717;
	public static final int NATIVE_ERR_ACCESS_SCHEDULE_FULL = -730;

	/**
	 * Storage and database codes. Across the whole -700 range, -713 and -729 are the only
	 * unassigned values between -700 and -746.
	 */
	public static final int NATIVE_ERR_INVALID_DATA_FILE = -700;
	public static final int NATIVE_ERR_TOO_LARGE_DATA_FOR_SLOT = -701;
	public static final int NATIVE_ERR_INVALID_SLOT_NO = -702;
	public static final int NATIVE_ERR_INVALID_SLOT_DATA = -703;
	public static final int NATIVE_ERR_CANNOT_INIT_DB = -704;
	public static final int NATIVE_ERR_DUPLICATE_TEMPLATE = -707;
	public static final int NATIVE_ERR_FINGERPRINT_FULL = -708;
	public static final int NATIVE_ERR_NO_VALID_HDR_FILE = -711;
	public static final int NATIVE_ERR_INVALID_LOG_FILE = -712;
	public static final int NATIVE_ERR_CANNOT_FIND_USER = -714;
	public static final int NATIVE_ERR_ACCESS_LEVEL_FULL = -715;
	public static final int NATIVE_ERR_INVALID_USER_ID = -716;
	public static final int NATIVE_ERR_SLOT_DATA_CHECKSUM = -721;
	public static final int NATIVE_ERR_CANNOT_UPDATE_FINGERPRINT = -722;
	public static final int NATIVE_ERR_TEMPLATE_FORMAT_MISMATCH = -723;
	public static final int NATIVE_ERR_NO_ADMIN_USER = -724;
	public static final int NATIVE_ERR_CANNOT_FIND_LOG = -725;
	public static final int NATIVE_ERR_DOOR_SCHEDULE_FULL = -726;
	public static final int NATIVE_ERR_DB_SLOT_FULL = -727;
	public static final int NATIVE_ERR_ACCESS_GROUP_FULL = -728;
	/**
	 * These run from -741 to -744, after the credential codes and just before -745.
	 */
	public static final int NATIVE_ERR_READER_FULL = -741;
	public static final int NATIVE_ERR_CACHE_MISSED = -742;
	public static final int NATIVE_ERR_OPERATOR_FULL = -743;
	public static final int NATIVE_ERR_INVALID_LINK_ID = -744;

}
