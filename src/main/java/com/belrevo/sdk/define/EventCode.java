/*
 * Connection and upgrade event codes. The values 1000 to 1002 also appear in Command and
 * ErrorCode.
 */
package com.belrevo.sdk.define;

public class EventCode {

	public static final int EVENT_SDK_CONNECTED = 1000;
	public static final int EVENT_SDK_DISCONNECTED = 1001;

    public static final int EVENT_DEVICE_FIRMWARE_UPGRADED = 1002;

}
