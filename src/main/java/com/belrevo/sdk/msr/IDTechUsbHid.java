/*
 * Wraps a USB magnetic-stripe reader controller behind a callback API for an app. The main
 * constructor builds a UsbController with an inner callback object and registers for USB events at
 * once. When the controller initializes, the class marks itself connected, tells the app's
 * IDTechUsbHidMsg and enables swiping. Attach, detach and PID-found events from the controller
 * come back through UsbControllerMsgImpl, which updates the shared connection flag and reader type
 * and forwards card data. Each command method hands a command ID to the controller, plus one byte
 * for SetPrePAN, and returns the controller's result.
 */
package com.belrevo.sdk.msr;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class IDTechUsbHid
{
	// SDK LOG TAG
	private static final String TAG = "ID TECH USB-HID SDK";
	private static final String LOG_PREFIX = "IDT_USB_HID_Log_Txt_";
	
	/*************************************************************************************
	 * 	Parameters for SDK Initialize 
	 *************************************************************************************/
	/*
	 * Support Device for Product IDs of ID TECH Company <Vendor ID=2765> 
	 * SecureMag = 0x2010
     * ValueMag = 0x2110
     * MiniMag II = 0x0500
	 */
	private static final int VID = 2765;
	/**
	 * Decimal forms of the hex product IDs in the comment above; for example, 8208 is 0x2010. The
	 * _KB IDs map to the _KB reader types, which isHIDDevice treats as not HID.
	 */
	private static final int PID_SecureMag = 8208;
	private static final int PID_SecureMag_KB = 8240;
	private static final int PID_ValueMag = 8464;
	private static final int PID_ValueMag_KB = 8480;
	private static final int PID_MiniMagII = 1280;
	private static final int PID_MiniMagII_KB = 1312;
	/**
	 * getSupportedPIDs returns this same array, so a caller that writes into it changes the list
	 * for every instance.
	 */
	private static final int[] PID_LIST = {PID_SecureMag, PID_SecureMag_KB, PID_ValueMag, PID_ValueMag_KB, PID_MiniMagII, PID_MiniMagII_KB};
	
	/*
	 * Reader types
	 */
	public enum ReaderType
	{
		/**
		 * SecuRED and SecuRED_KB have no PID constant, so getReaderTypeByPid never yields them and
		 * getPID falls back to the SecureMag ID for them.
		 */
		SecureMag, SecureMag_KB, MiniMagII, MiniMagII_KB, ValueMag, ValueMag_KB, SecuRED, SecuRED_KB, Unknown
	}
	
	/*
	 * Instance of the callback class
	 */
	private final IDTechUsbHidMsg _msg;
	private Context _context = null;
	private UsbController _usb = null;
	/**
	 * Starts as SecureMag. onDeviceFoundPID replaces it with the type that matches the reported
	 * PID, or with Unknown for an unlisted ID.
	 */
	private ReaderType readerType = ReaderType.SecureMag;
	/**
	 * Set to true when any PID is reported and never cleared in this class.
	 */
	private boolean findDevice = false;
	
	// One of ID TECH UHI connection state
	private volatile boolean _state_isConnected;
	
	/**
	 * Registers for USB events before returning, so onReceiveMsgConnected can fire during
	 * construction if a reader is already attached. _msg is assigned first so that call has a
	 * target.
	 */
	public IDTechUsbHid (IDTechUsbHidMsg msg, Context context)
	{
		_msg = msg;
		_context = context;
		_usb = new UsbController(context, _msg, new UsbControllerMsgImpl());
		_state_isConnected = false;
		
		registerListen();
	}
	@Deprecated
	public IDTechUsbHid (IDTechUsbHidMsg msg, Context context, ReaderType readerType)
	{
		_msg = msg;
		_context = context;
		this.readerType = readerType;
		// Pins the controller to VID and the PID for the given type. Unlike the other constructor,
		// this one does not call registerListen, so the caller has to call it.
		_usb = new UsbController(context, _msg, new UsbControllerMsgImpl(), VID, getPID(this.readerType));
		
		_state_isConnected = false;
	}
	
	/**
	 * Decides whether swipe data is forwarded: the four _KB types and Unknown give false, and
	 * every other type gives true.
	 */
	private static boolean isHIDDevice(ReaderType t)
	{
		switch(t) {
		case SecureMag_KB :
		case MiniMagII_KB :
		case ValueMag_KB :
		case SecuRED_KB :
			return false;
		case Unknown:
			return false;
		default :
			return true;
		}
	}
	
	/**
	 * Reports the type only while connected. For example, after a detach it returns Unknown even
	 * though readerType still holds the last type found.
	 */
	public ReaderType getReaderType()
	{
		if (_state_isConnected) {
			return readerType;
		}
		
		return ReaderType.Unknown;
	}
	
	/**
	 * SecuRED, SecuRED_KB and Unknown match none of these checks and return PID_SecureMag.
	 */
	private int getPID(ReaderType type)
	{
		if (type == ReaderType.SecureMag) return PID_SecureMag;
		else if (type == ReaderType.SecureMag_KB) return PID_SecureMag_KB;
		else if (type == ReaderType.MiniMagII) return PID_MiniMagII;
		else if (type == ReaderType.MiniMagII_KB) return PID_MiniMagII_KB;
		else if (type == ReaderType.ValueMag) return PID_ValueMag;
		else if (type == ReaderType.ValueMag_KB) return PID_ValueMag_KB;
		
		return PID_SecureMag;
	}
	
	public boolean isFindDevice()
	{
		return findDevice;
	}
	
	public static int[] getSupportedPIDs()
	{
		return PID_LIST;
	}
	
	/*
	 * 获取PID对应的Reader类型
	 * */
	private static ReaderType getReaderTypeByPid(int pid)
	{
		
		switch (pid) {
		case PID_SecureMag: return ReaderType.SecureMag;
		case PID_SecureMag_KB : return ReaderType.SecureMag_KB;
		case PID_MiniMagII: return ReaderType.MiniMagII;
		case PID_MiniMagII_KB: return ReaderType.MiniMagII_KB;
		case PID_ValueMag: return ReaderType.ValueMag;
		case PID_ValueMag_KB : return ReaderType.ValueMag_KB;
		default: return ReaderType.Unknown;
		}
	}
	
	/*
	 *	为了便于调试，可以保存日志，但是，发行版本应用程序不应该开启日志的保存
	 * */
	public void setSaveLogEnable(boolean enable)
	{
		if(enable) 
		{
			// If Common returns no directory, no log file is opened, but verbose logging is still
			// switched on at the end.
			File file = Common.getDir_externalOrSandbox(_context); 
			if(file != null) {
				SDKLog.open(file, LOG_PREFIX); // 打开错误日志的路径
			}	
		} 
		else 
		{
			SDKLog.close(); // 关闭错误日志保存
		}	
		SDKLog.setEnableVerbose(enable);
	}
	
	public int deleteLogs()
	{
		// Deletes files with LOG_PREFIX under the SD root path and returns SDKLog.deleteLogs's
		// result, or 0 when that path is unavailable.
		String path = Common.getSDRootFilePath();
		if(path == null) return 0;
		File baseFile = new File(path);
		
		return SDKLog.deleteLogs(baseFile, LOG_PREFIX);
	}
	
	/*
	 * 注册USB接收器，如果读卡器已连接则通知连接并启动刷卡检测
	 * */
	public void registerListen()
	{
		// The receiver is registered before the init probe. The connect sequence that follows is
		// the same as in onDeviceAttached.
		_usb.registerReceiver();
		
		if (_usb.init()) {
			// The flag is set before the callback, so the app already sees isReaderConnected as
			// true inside onReceiveMsgConnected.
			_state_isConnected = true;
			_msg.onReceiveMsgConnected();
			_usb.enableSwipe();
		}
	}
	
	/*
	 * 在任何Activity中调用IDTUHIDSDK时需要 unregisterListen()
	 * */
	public void unregisterListen()
	{
		if (_usb != null) {
			_usb.unregisterReceiver();
		}
	}
	
	/*
	 * 当前ID TECH USB-HID Reader 连接状态。
	 * */
	public boolean isReaderConnected()
	{
		return _state_isConnected;
	}
	
	/*************************************************************************************
	* 	Swipe Card Commands 
	*************************************************************************************/
	/*
	 * 启动刷卡检测
	 * */
	@Deprecated
	public boolean startSwipeCard()
	{
		// Swipe is enabled only while connected; otherwise the method returns false without
		// touching the controller.
		if (!_state_isConnected) {
			return false;
		}
		_usb.enableSwipe();
		return true;
	}
	
	/*
	 * 停止刷卡检测 (无操作)
	 * */
	@Deprecated
	public void stopSwipeCard()
	{
	}
	
	/*
	 * 设置刷卡检测超时时间
	 * */
	@Deprecated
	public boolean setTimeoutOfSwipeCard(int timeout)
	{
		// Returns true whatever the controller does with the value.
		_usb.setTimeoutOfSwipeCard(timeout);
		return true;
	}
	
	/*************************************************************************************
	* 	Non-Swipe Commands 
	*************************************************************************************/
	public boolean switchToHidMode()
	{
		SDKLog.i(TAG, "To switch to USB-HID mode...");
		
		// Each command sends an empty payload. The command ID alone selects the operation, and the
		// return value is whatever sendCommand reports.
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdSwitchToHidMode);
		return result;		
	}
	public boolean switchToKeyboardMode()
	{
		SDKLog.i(TAG, "To switch to USB-Keyboard mode...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdSwitchToKeyboardMode);
		return result;	
	}
	public boolean sendCommandEnableTDES()
	{
		SDKLog.i(TAG, "To send EnableTDES command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdEnableTDES);
		return result;	
	}
	public boolean sendCommandEnableAES()
	{
		SDKLog.i(TAG, "To send EnableAES command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdEnableAES);
		return result;			
	}
	public boolean sendCommandGetVersion()
	{
		SDKLog.i(TAG, "To send GetVersion command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdGetVersion);
		return result;			
	}
	public boolean sendCommandGetSettings()
	{
		SDKLog.i(TAG, "To send GetSettings command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdGetSettings);
		return result;			
	}
	public boolean sendCommandDefaultGeneralSettings()
	{
		SDKLog.i(TAG, "To send SetDefaultSettings command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdDefaultGeneralSetting);
		return result;			
	}
	public boolean sendCommandGetSerialNumber()
	{
		SDKLog.i(TAG, "To send GetSerialNumber command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdGetSerialNumber);
		return result;			
	}
	public boolean sendCommandGetNextKSN()
	{
		SDKLog.i(TAG, "To send GetNextKSN command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdGetNextKSN);
		return result;			
	}
	public boolean sendCommandEnableErrNotification()
	{
		SDKLog.i(TAG, "To send EnableErrorNotification command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdEnableErrorNotification);
		return result;			
	}
	public boolean sendCommandDisableErrNotification()
	{
		SDKLog.i(TAG, "To send DisableErrorNotification command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdDisableErrorNotification);
		return result;			
	}
	public boolean sendCommandEnableExpDate()
	{
		SDKLog.i(TAG, "To send EnableExpirationDate command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdEnableExpDate);
		return result;			
	}
	public boolean sendCommandDisableExpDate()
	{
		SDKLog.i(TAG, "To send DisableExpirationDate command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdDisableExpDate);
		return result;			
	}
	public boolean sendCommandEnableForceEncryption()
	{
		SDKLog.i(TAG, "To send EnableForceEncryption command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdEnableForceEncryption);
		return result;			
	}
	public boolean sendCommandDisableForceEncryption()
	{
		SDKLog.i(TAG, "To send DisableForceEncryption command...");
		
		byte[] cmd = new byte[]{};		
		boolean result = _usb.sendCommand(cmd, IDTechUsbHidMsg.cmdDisableForceEncryption);
		return result;			
	}
	/*
	 * set pre-PAN bytes to be presented as plain text in the card data packet. Accepted values are 0 - 6.
	 * 设置要显示为数据包中的纯文本预PAN卡的字节。接受值:0 - 6
	 */
	public boolean sendCommandSetPrePAN(int p)
	{
		SDKLog.i(TAG, "To send SetPrePAN command...");
		
		// The cast comes before the clamp. For example, p=300 becomes (byte)44 and is clamped to
		// 6, p=200 wraps to -56 and becomes 0, and p=3 is sent unchanged as one byte.
		byte v = (byte)p;
		if(v < 0) v = 0;
		if(v > 6) v = 6;
		
		byte[] value = new byte[]{v};
		boolean result = _usb.sendCommand(value, IDTechUsbHidMsg.cmdSetPrePAN);
		return result;
	}	
	
	/**
	 * 通用SDK
	 * SDK版本信息
	 * */
	public static String getSDKVersionInfo()
	{
		return SDK_VER_STRING;
	}
	
	/********************************************************************
	 * 	ID TECH USB-HID Controller Callback Function 实现
	 ********************************************************************/
	private static final String SDK_VER_STRING = "ID TECH USB-HID SDK Ver 1.2.1";
	
	/**
	 * Callbacks from UsbController run here and write the outer instance's shared state: the
	 * connection flag, readerType and findDevice.
	 */
	private class UsbControllerMsgImpl implements UsbControllerMsg
	{
		public void onDeviceAttached() {
			// Only a successful init marks the reader connected, notifies the app and enables
			// swipe.
			if (_usb.init()) {
				_state_isConnected = true;
				_msg.onReceiveMsgConnected();
				_usb.enableSwipe();
			}
		}
		
		public void onDeviceDetached() {
			// The flag is cleared before the notification, so the app sees the reader as
			// disconnected inside onReceiveMsgDisconnected. Swipe is then disabled and the
			// controller is told to check for a reconnect.
			_state_isConnected = false;
			_msg.onReceiveMsgDisconnected();
			
			if (_usb != null) {
				_usb.disableSwipe();
				_usb.startCheckingConnection();
			}
		}
		
		public void onDeviceNotFound() {
			if (_usb != null) {
				// When no reader was found, connection checking starts again.
				_usb.startCheckingConnection();
			}
		}
		
		public void onDeviceFoundPID(int pid) {
			// An unlisted PID sets Unknown, and findDevice still becomes true.
			readerType = getReaderTypeByPid(pid);
			findDevice = true;
			
			Log.i(TAG, "Found device: " + readerType);
		}
		
		public void onDeviceMSRData(byte[] data) {
			// Data from keyboard-mode and Unknown types is dropped without any callback; only the
			// HID types reach onReceiveMsgCardData.
			if(isHIDDevice(readerType)) {
				_msg.onReceiveMsgCardData(data);
			}
		}
	}
}
