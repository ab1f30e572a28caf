package com.belrevo.sdk.util;

import android.util.Log;

import java.util.HashMap;

/**
 * Translates native error and event codes to SDK codes through two static tables that are filled
 * on the first lookup.
 */
public class CodeMap {

	static HashMap<Integer, Integer> codeMap = new HashMap<Integer, Integer>();
	static HashMap<Integer, Integer> eventMap = new HashMap<Integer, Integer>();

	// native error code -> SDK error code
	private static void initCode() {
		codeMap.put(1, 1);
		codeMap.put(-802, 1000);
		codeMap.put(-805, 1001);
		codeMap.put(-800, 1002);

		codeMap.put(-1306, 2000);
		codeMap.put(-901, 2001);
		codeMap.put(-1307, 2002);

		codeMap.put(-305, 3000);
		codeMap.put(-304, 3001);
		codeMap.put(-308, 3002);
		codeMap.put(-309, 3003);
		codeMap.put(-311, 3004);
		codeMap.put(-722, 3005);
		codeMap.put(-723, 3007);
		codeMap.put(-301, 3008);
		codeMap.put(-302, 3009);
		codeMap.put(-307, 3010);
		codeMap.put(-300, 3011);
		codeMap.put(-900, 3012);
		codeMap.put(-306, 3013);
		codeMap.put(-319, 3014);
		codeMap.put(-320, 3015);
		codeMap.put(-321, 3016);
		codeMap.put(-322, 3017);
		codeMap.put(-323, 3018);
		codeMap.put(-312, 3019);
		codeMap.put(-313, 3020);

		codeMap.put(-906, 4003);
		codeMap.put(-902, 4004);
		codeMap.put(-903, 4005);
		codeMap.put(-904, 4006);
		codeMap.put(-905, 4007);
		codeMap.put(-907, 4008);
		codeMap.put(-500, 4009);
		codeMap.put(-507, 4010);

		codeMap.put(-708, 5000);
		codeMap.put(-705, 5001);
		codeMap.put(-716, 5002);
		codeMap.put(-707, 5003);

		codeMap.put(-600, 6000);
		codeMap.put(-601, 6001);
		codeMap.put(-2000, 6002);
		codeMap.put(-2002, 6003);
		codeMap.put(-2003, 6004);
		codeMap.put(-401, 6008);

		// Several native codes share 1002 with -800, so an SDK code cannot be mapped back to one
		// native code.
		codeMap.put(-200, 1002);
		codeMap.put(-201, 1002);
		// This identity entry returns the same value an unmapped code would.
		codeMap.put(3006, 3006);
	}

	private static void initEvent() {
		eventMap.put(24000, 1002);
	}

	// Unmapped codes are returned unchanged.
	public static int toSdkErrorCode(int type) {
		// An empty table is taken to mean not yet filled, so the first call fills it.
		if (codeMap.size() == 0) {
			initCode();
		}
		// For example, -802 returns 1000, while an unlisted code such as 42 returns 42.
		Integer key = new Integer(type);
		if (codeMap.get(key) != null) {
			key = codeMap.get(key);
		}
		Log.i("CodeMap", "toSdkErrorCode : " + type + " -> " + key.intValue());
		return key.intValue();
	}

	/**
	 * Same lookup for events. Only 24000 is listed (it becomes 1002), and every other code passes
	 * through unchanged.
	 */
	public static int toSdkEventCode(int type) {
		if (eventMap.size() == 0) {
			initEvent();
		}
		Integer key = new Integer(type);
		if (eventMap.get(key) != null) {
			key = eventMap.get(key);
		}
		Log.i("EventMap", "toSdkEventCode : " + type + " -> " + key.intValue());
		return key.intValue();
	}
}
