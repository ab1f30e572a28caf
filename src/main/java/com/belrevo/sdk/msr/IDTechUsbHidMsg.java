/*
 * Defines the callback contract between the reader SDK and the app, along with the numeric codes
 * it uses. IDTechUsbHid passes one of the cmd IDs with every command it sends. It reports connect,
 * disconnect and card data through the first three callbacks, and the ERROR_ codes are the values
 * meant for onReceiveMsgFailureInfo.
 */
package com.belrevo.sdk.msr;

public interface IDTechUsbHidMsg {
	/*************************************************************************************
	 * 	ERROR Type
	 *************************************************************************************/
	public static final int ERROR_CARD_DATA         = 103; // 刷卡检测错误
	/**
	 * The error codes run from 101 to 103 and do not overlap the command IDs, which run from 0 to
	 * 17.
	 */
	public static final int ERROR_DATA_FORMAT       = 102; //读取卡的数据有错误   
	public static final int ERROR_PERMISSION_DENIED = 101; //USB hid 设备权限没有被批准 
	
	/*************************************************************************************
	 * 	Notification Of Command Result
	 *************************************************************************************/
	public static final int cmdUnknown              = 0;
	/**
	 * These are fixed ints passed straight to UsbController.sendCommand, so changing a value
	 * changes which command IDTechUsbHid sends to the controller.
	 */
	public static final int cmdEnableTDES           = 1;
	public static final int cmdEnableAES            = 2;
	public static final int cmdGetVersion           = 3;
	public static final int cmdGetSettings          = 4;
	public static final int cmdSwipeCard            = 5;
	public static final int cmdDefaultGeneralSetting= 6;
	public static final int cmdGetSerialNumber      = 7;
	public static final int cmdGetNextKSN           = 8;
	public static final int cmdEnableErrorNotification  = 9;
	public static final int cmdDisableErrorNotification = 10;
	public static final int cmdEnableExpDate        = 11;
	public static final int cmdDisableExpDate       = 12;
	public static final int cmdEnableForceEncryption= 13;
	public static final int cmdDisableForceEncryption = 14;
	public static final int cmdSetPrePAN			= 15;
	public static final int cmdSwitchToHidMode		= 16;
	public static final int cmdSwitchToKeyboardMode = 17;
	
	/*************************************************************************************
	 * 	Callback Functions
	 *************************************************************************************/
	public abstract void onReceiveMsgConnected();
	public abstract void onReceiveMsgDisconnected();
	/**
	 * IDTechUsbHid forwards swipe data here only for reader types that isHIDDevice accepts, so its
	 * keyboard-mode and Unknown types never reach this callback.
	 */
	public abstract void onReceiveMsgCardData(byte[] arrayCardData);	
	public abstract void onReceiveMsgCommandResult(int commandID, byte[] cmdData);	

	/*************************************************************************************
	 * 	Called with one of the ERROR_* codes when a failure occurs.
	 *************************************************************************************/
	public abstract void onReceiveMsgFailureInfo(int errorCode);
	/*************************************************************************************
	 * 	Called when the device does not respond to a command in time.
	 *************************************************************************************/
	public abstract void onReceiveMsgCommandTimeout();
}
