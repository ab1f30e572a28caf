/*
 * Turns device messages into calls on one static DeviceListener. Native messages arrive through
 * callback, which uses getListenerType to map a Callback code to one of the local type constants.
 * It then decodes the bytes from offset 0 into a fresh Punch, Input, Event or Fingerprint and
 * calls the matching listener method. As an IDTechUsbHidMsg it also receives reader messages, but
 * only card data reaches the listener and the rest are only logged. addListener must run before
 * either path fires.
 */
package com.belrevo.sdk.service;

import android.util.Log;

import com.belrevo.sdk.callback.Event;
import com.belrevo.sdk.callback.Fingerprint;
import com.belrevo.sdk.callback.Input;
import com.belrevo.sdk.callback.Punch;
import com.belrevo.sdk.define.Callback;
import com.belrevo.sdk.define.ErrorCode;
import com.belrevo.sdk.msr.IDTechUsbHidMsg;
import com.belrevo.sdk.util.SvpUtil;

public final class SvpListener implements IDTechUsbHidMsg {
	private static final String TAG = "SvpListener";
	/**
	 * Static, so addListener on any instance replaces the single listener for the process.
	 * SvpAdapter's callbacks check it for null, but this class reads it without a check.
	 */
	public static DeviceListener mListener = null;
	
	public void addListener(DeviceListener listener) {
		mListener = listener;
	}

	// Callback msgType
	public static final int PUNCH_DETECTED				= 1;
	public static final int TTL_INPUT_DETECTED			= 2;
	public static final int TAMPER_INPUT_DETECTED		= 3;
	public static final int EVENT_DETECTED				= 4;
	public static final int CARD_SCAN_COMPLETED			= 5;
	public static final int FINGER_DETECTED				= 6;
	public static final int FINGER_SCAN_COMPLETED		= 7;
	public static final int FINGER_IDENTIFIED			= 8;
	public static final int FINGER_SCAN_PROGRESS		= 9;
	public static final int CARD_SCAN_PROGRESS			= 10;
	/**
	 * These are the values getListenerType returns, not native codes; its default of 0 matches
	 * none of them.
	 */
	public static final int UPGRADE_COMPLETED			= 11;
	
	/**
	 * Unmapped native codes become 0 and reach default, which only logs a warning.
	 */
	public static void callback(int msgType, byte[] data) {
		int type = getListenerType(msgType);
		Log.i(TAG, "callback - msgType:" + msgType
				+ ", listenerType:" + type);
		switch(type) {
		case PUNCH_DETECTED:
		{
			Punch punch = new Punch();
			punch.setData(data, 0);
			mListener.onPunchDetected(punch);			
		}
		break;
		case TTL_INPUT_DETECTED:
		{
			// The constructor argument tells TTL apart from tamper inputs, since both share
			// onInputDetected.
			Input input = new Input(Input.INPUT_TYPE_TTL);
			input.setData(data, 0);
			mListener.onInputDetected(input);			
		}
		break;
		case TAMPER_INPUT_DETECTED:
		{
			Input input = new Input(Input.INPUT_TYPE_TAMPER);
			input.setData(data, 0);
			mListener.onInputDetected(input);			
		}
		break;
		case EVENT_DETECTED:
		{
			Event event = new Event();
			event.setData(data, 0);
			mListener.onEventDetected(event);			
		}
		break;
		case CARD_SCAN_COMPLETED:
		{
			Punch punch = new Punch();
			punch.setData(data, 0);
			mListener.onCardScanCompleted(punch);			
		}
		break;
		case FINGER_DETECTED:
		{
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setData(data, 0);
			mListener.onFingerprintDetected(fingerprint);
		}
		break;
		case FINGER_SCAN_COMPLETED:
		{
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setData(data, 0);
			mListener.onFingerprintScanCompleted(fingerprint);
		}
		break;
		case FINGER_IDENTIFIED:
		{
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setData(data, 0);
			mListener.onFingerprintIdentified(fingerprint);
		}
		break;
		case FINGER_SCAN_PROGRESS:
		{
			// A full Fingerprint is decoded, but the listener receives only its scanTimeout field.
			Fingerprint fingerprint = new Fingerprint();
			fingerprint.setData(data, 0);
			mListener.onFingerprintScanProgress(fingerprint.scanTimeout);
		}
		break;
		case CARD_SCAN_PROGRESS:
		{
			Punch punch = new Punch();
			punch.setData(data, 0);
			mListener.onCardScanProgress(punch.scanTimeout);
		}
		break;
		case UPGRADE_COMPLETED:
		{
			// Upgrade completion is reported through onEventDetected, so a listener receives it
			// through the same method as any other event.
			Event event = new Event();
			event.setData(data, 0);
			mListener.onEventDetected(event);			
		}
		break;
		default:
		{
			Log.w(TAG, "Not supported callback data "
					+ "- msgType:" + msgType);
		}
		break;
		}
	}

	@Override
	public void onReceiveMsgCardData(byte[] buffer) 
	{
		Log.i(TAG, "-------- onReceiveMsgCardData ----------");
		// A buffer longer than PUNCH_DATA_SIZE is cut to that many bytes in data and dataLength.
		// displayString, however, is built from the whole buffer with the platform default
		// charset.
		int datalength = buffer.length;
		if (datalength > Punch.PUNCH_DATA_SIZE)
			datalength = Punch.PUNCH_DATA_SIZE;

		Punch punch = new Punch();
		System.arraycopy(buffer, 0, punch.data, 0, datalength);
		// Reader data is tagged magnetic and successful here, and the buffer is not parsed.
		punch.type = Punch.PUNCH_TYPE_MAGNETIC;
		punch.dataLength = datalength;
		punch.displayString = new String(buffer);
		punch.result = ErrorCode.SUCCESS;
		
		mListener.onPunchDetected(punch);
	}

	@Override
	public void onReceiveMsgCommandResult(int commandStatus, byte[] buffer) 
	{
		Log.i(TAG, "-------- onReceiveMsgCommandResult ----------");
		Log.i(TAG, "i:" + commandStatus);

		// Command results are only logged as hex, and nothing reaches the listener.
		String hex_string = SvpUtil.getHexStringFromBytes(buffer, buffer.length);
		Log.i(TAG, "hexString: " + hex_string);

	}

	/**
	 * Timeout, connection, disconnection and failure messages from the reader are logged and
	 * otherwise ignored.
	 */
	@Override
	public void onReceiveMsgCommandTimeout() 
	{
		Log.i(TAG, "-------- onReceiveMsgCommandTimeout ----------");
	}

	@Override
	public void onReceiveMsgConnected() 
	{
		Log.i(TAG, "-------- onReceiveMsgConnected ----------");
	}

	@Override
	public void onReceiveMsgDisconnected() 
	{
		Log.i(TAG, "-------- onReceiveMsgDisconnected ----------");
	}

	@Override
	public void onReceiveMsgFailureInfo(int errorCode) 
	{
		Log.i(TAG, "-------- onReceiveMsgFailureInfo ----------");
	}
	
	// Maps a native message code to a listener callback type
	public static int getListenerType(int msgType) {
		// Starts at 0, so any code not listed below stays unmapped.
		int type = 0;
		switch (msgType) {
		// Detection and identification both become PUNCH_DETECTED, so the listener gets
		// onPunchDetected for either one.
		case Callback.CARD_DETECTED:
		case Callback.CARD_IDENTIFIED:
			type = PUNCH_DETECTED;
			break;
		case Callback.FINGER_CAPTURED:
			type = FINGER_DETECTED;
			break;
		case Callback.CARD_SCAN_COMPLETED:
		// A timeout is reported as completion, so the listener gets the same onCardScanCompleted
		// call as for a finished scan.
		case Callback.CARD_SCAN_TIMEOUT:
			type = CARD_SCAN_COMPLETED;
			break;
		case Callback.FINGER_SCAN_COMPLETED:
		// In the same way, a fingerprint scan timeout arrives as onFingerprintScanCompleted.
		case Callback.FINGER_SCAN_TIMEOUT:
			type = FINGER_SCAN_COMPLETED;
			break;
		case Callback.FINGER_IDENTIFIED:
			type = FINGER_IDENTIFIED;
			break;
		case Callback.TTL_INPUT:
			type = TTL_INPUT_DETECTED;
			break;
		case Callback.TAMPER_INPUT:
			type = TAMPER_INPUT_DETECTED;
			break;
		case Callback.FINGER_SCAN_PROGRESS:
			type = FINGER_SCAN_PROGRESS;
			break;
		case Callback.CARD_SCAN_PROGRESS:
			type = CARD_SCAN_PROGRESS;
			break;
		case Callback.UPGRADE_COMPLETED:
			type = UPGRADE_COMPLETED;
			break;
		}
		return type;
	}
}
