/*
 * Translates integer result codes from the native layer into the SDK's public error codes, and
 * callback codes into SDK event codes, using two static lookup tables. Each lookup method fills
 * its own table the first time it finds that table empty, so callers need no setup step. Both
 * lookups pass through unchanged any code that has no entry, and log every translation they make.
 */
package com.belrevo.sdk.util;

import android.util.Log;

import com.belrevo.sdk.define.Callback;
import com.belrevo.sdk.define.ErrorCode;
import com.belrevo.sdk.define.EventCode;
import com.belrevo.sdk.define.NativeCode;

import java.util.HashMap;

public class CodeMap {

	/**
	 * Keyed by native result code, with the SDK error code as the value. It stays empty until the
	 * first toSdkErrorCode call fills it. Several keys share one value, so a translated code
	 * cannot be mapped back to a single native code.
	 */
	static HashMap<Integer, Integer> codeMap = new HashMap<Integer, Integer>();
	/**
	 * Keyed by callback code, with the SDK event code as the value. It is filled on the first
	 * toSdkEventCode call and holds a single entry, so only Callback.UPGRADE_COMPLETED is ever
	 * translated.
	 */
	static HashMap<Integer, Integer> eventMap = new HashMap<Integer, Integer>();

	// native error code -> SDK error code
	private static void initCode() {
		codeMap.put(NativeCode.NATIVE_SUCCESS, ErrorCode.SUCCESS);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_READ_CONFIG_FILE, ErrorCode.ERR_GET_OPTION);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_WRITE_CONFIG_FILE, ErrorCode.ERR_SET_OPTION);
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_CONFIG, ErrorCode.ERR_INVALID_OPTION);

		codeMap.put(NativeCode.NATIVE_ERR_CARD_READ_TIMEOUT, ErrorCode.ERR_CARD_SCAN_TIMEOUT);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_SCAN_CARD, ErrorCode.ERR_CANNOT_SCAN_CARD);
		codeMap.put(NativeCode.NATIVE_ERR_CARD_READ_CANCELLED, ErrorCode.ERR_CARD_SCAN_CANCELLED);

		codeMap.put(NativeCode.NATIVE_ERR_FINGERPRINT_SCAN_TIMEOUT, ErrorCode.ERR_FINGERPRINT_SCAN_TIMEOUT);
		codeMap.put(NativeCode.NATIVE_ERR_FINGERPRINT_CAPTURE_FAIL, ErrorCode.ERR_FINGERPRINT_CAPTURE_FAIL);
		codeMap.put(NativeCode.NATIVE_ERR_EXTRACTION_LOW_QUALITY, ErrorCode.ERR_FINGERPRINT_EXTRACTION_LOW_QUALITY);
		codeMap.put(NativeCode.NATIVE_ERR_CAPTURE_LOW_QUALITY, ErrorCode.ERR_FINGERPRINT_CAPTURE_LOW_QUALITY);
		codeMap.put(NativeCode.NATIVE_ERR_FAKE_FINGER_DETECTED, ErrorCode.ERR_FAKE_FINGER_DETECTED);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_UPDATE_FINGERPRINT, ErrorCode.ERR_CANNOT_UPDATE_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_TEMPLATE_FORMAT_MISMATCH, ErrorCode.ERR_TEMPLATE_FORMAT_MISMATCH);
		codeMap.put(NativeCode.NATIVE_ERR_VERIFY_FAIL, ErrorCode.ERR_VERIFY_FAIL_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_IDENTIFY_FAIL, ErrorCode.ERR_IDENTIFY_FAIL_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_NOT_SAME_FINGERPRINT, ErrorCode.ERR_NOT_SAME_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_EXTRACTION_FAIL, ErrorCode.ERR_EXTRACTION_FAIL_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_SCAN_FINGER, ErrorCode.ERR_CANNOT_SCAN_FINGERPRINT);
		codeMap.put(NativeCode.NATIVE_ERR_FINGERPRINT_SCAN_CANCELLED, ErrorCode.ERR_FINGERPRINT_SCAN_CANCELLED);
		codeMap.put(NativeCode.NATIVE_ERR_SCAN_FEEDBACK_NON_CENTER_POSITION, ErrorCode.ERR_SCAN_FEEDBACK_NON_CENTER_POSITION);
		codeMap.put(NativeCode.NATIVE_ERR_SCAN_FEEDBACK_NON_FLAT, ErrorCode.ERR_SCAN_FEEDBACK_NON_FLAT);
		codeMap.put(NativeCode.NATIVE_ERR_SCAN_FEEDBACK_TOO_HUMID, ErrorCode.ERR_SCAN_FEEDBACK_TOO_HUMID);
		codeMap.put(NativeCode.NATIVE_ERR_SCAN_FEEDBACK_TOO_DRY, ErrorCode.ERR_SCAN_FEEDBACK_TOO_DRY);
		codeMap.put(NativeCode.NATIVE_ERR_SCAN_FEEDBACK_INTERNAL_ERROR, ErrorCode.ERR_SCAN_FEEDBACK_INTERNAL_ERROR);
		codeMap.put(NativeCode.NATIVE_ERR_FAKE_FINGER_TRY_AGAIN, ErrorCode.ERR_FAKE_FINGER_TRY_AGAIN);
		codeMap.put(NativeCode.NATIVE_ERR_FAKE_FINGER_SENSOR_ERROR, ErrorCode.ERR_FAKE_FINGER_SENSOR_ERROR);

		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_OPEN_DEVICE_DRIVER, ErrorCode.ERR_CANNOT_OPEN_DEVICE_DRIVER);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_OPEN_RTC, ErrorCode.ERR_CANNOT_OPEN_RTC);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_SET_RTC, ErrorCode.ERR_CANNOT_SET_RTC);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_GET_RTC, ErrorCode.ERR_CANNOT_GET_RTC);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_SET_LED, ErrorCode.ERR_CANNOT_SET_LED);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_FIND_DEVICE, ErrorCode.ERR_CANNOT_FIND_DEVICE);
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_RELAY, ErrorCode.ERR_INVALID_RELAY);
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_PORT, ErrorCode.ERR_INVALID_PORT);

		codeMap.put(NativeCode.NATIVE_ERR_FINGERPRINT_FULL, ErrorCode.ERR_FINGERPRINT_FULL);
		codeMap.put(NativeCode.NATIVE_ERR_DUPLICATE_ID, ErrorCode.ERR_DUPLICATE_ID);
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_USER_ID, ErrorCode.ERR_INVALID_ID);
		codeMap.put(NativeCode.NATIVE_ERR_DUPLICATE_TEMPLATE, ErrorCode.ERR_DUPLICATE_TEMPLATE);

		codeMap.put(NativeCode.NATIVE_ERR_NOT_SUPPORTED, ErrorCode.ERR_NOT_SUPPORTED);
		codeMap.put(NativeCode.NATIVE_ERR_TIMEOUT, ErrorCode.ERR_TIMEOUT);
		codeMap.put(NativeCode.NATIVE_ERR_FILE_IO, ErrorCode.ERR_FILE_IO);
		codeMap.put(NativeCode.NATIVE_ERR_ALLOC_MEM, ErrorCode.ERR_ALLOC_MEM);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_UPGRADE, ErrorCode.ERR_CANNOT_UPGRADE);
		codeMap.put(NativeCode.NATIVE_ERR_CANNOT_OPEN_FILE, ErrorCode.ERR_CANNOT_OPEN_FILE);

		// Bad parameters and bad packets report the same SDK code as an invalid configuration, so
		// callers cannot tell these three cases apart.
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_PARAM, ErrorCode.ERR_INVALID_OPTION);
		codeMap.put(NativeCode.NATIVE_ERR_INVALID_PACKET, ErrorCode.ERR_INVALID_OPTION);
		codeMap.put(ErrorCode.ERR_INVALID_FINGERPRINT_PARAM, ErrorCode.ERR_INVALID_FINGERPRINT_PARAM);
	}

	private static void initEvent() {
		eventMap.put(Callback.UPGRADE_COMPLETED, EventCode.EVENT_DEVICE_FIRMWARE_UPGRADED);
	}

	// Unmapped codes are returned unchanged.
	public static int toSdkErrorCode(int type) {
		// An empty map means nothing has been loaded yet, which is what makes the table load on
		// first use.
		if (codeMap.size() == 0) {
			initCode();
		}
		Integer key = type;
		if (codeMap.get(key) != null) {
			key = codeMap.get(key);
		}
		Log.i("CodeMap", "toSdkErrorCode : " + type + " -> " + key.intValue());
		return key.intValue();
	}

	/**
	 * Works the same way as toSdkErrorCode but against eventMap, so every code except
	 * Callback.UPGRADE_COMPLETED is returned as given.
	 */
	public static int toSdkEventCode(int type) {
		if (eventMap.size() == 0) {
			initEvent();
		}
		Integer key = type;
		if (eventMap.get(key) != null) {
			key = eventMap.get(key);
		}
		Log.i("EventMap", "toSdkEventCode : " + type + " -> " + key.intValue());
		return key.intValue();
	}
}
