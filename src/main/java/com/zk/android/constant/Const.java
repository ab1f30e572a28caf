/*
 * Shared integer and string codes for the hardware SDK. Control types pick a peripheral, control
 * parameters pick what to read or write on it, device and RFID card types name the hardware, and
 * negative values report failures. Error codes are grouped by thousands: -1xxx general, -2xxx
 * fingerprint, -3xxx control and -4xxx RFID. Control compares its deviceType and paramType
 * arguments against these constants and returns the ERR_ values, with 0 for success. Parameter
 * codes from 1001 upward are reused by the control, RFID and fingerprint groups, so a parameter
 * code only has meaning together with the type it is passed with.
 */
package com.zk.android.constant;

public class Const {

	/**
	 * Kept as strings because Control.set takes every parameter value as a String.
	 */
	public static final String CONTROL_ON = "1";
	public static final String CONTROL_OFF = "0";

	/**
	 * Control type codes 1 to 15; Control tests a few of them itself and hands the rest unchanged
	 * to the native layer.
	 */
	public static final int CONTROL_TYPE_LED =1;
	public static final int CONTROL_TYPE_RTC =2;
	/**
	 * Value 3 equals Device_TYPE_WIFI, the value Control tests for its Java-side Ethernet branch,
	 * so passing this constant reaches that branch.
	 */
	public static final int CONTROL_TYPE_ETHERNET =3;
	public static final int CONTROL_TYPE_WIEGAND =4;
	public static final int CONTROL_TYPE_DOOR_CONTACT =5;
	public static final int CONTROL_TYPE_RELAY =6;
	/**
	 * Same value 6 as CONTROL_TYPE_RELAY, so a comparison against either matches both; the further
	 * relays use 14 and 15.
	 */
	public static final int CONTROL_TYPE_RELAY1 =6;
	public static final int CONTROL_TYPE_GPIO =7;
	public static final int CONTROL_TYPE_INFO =8;
	public static final int CONTROL_TYPE_DEVICES =9;
	public static final int CONTROL_TYPE_KEY =10;
	public static final int CONTROL_TYPE_INFRARED =11;
	public static final int CONTROL_TYPE_DOOR =12;
	public static final int CONTROL_TYPE_RESTART_AM10 =13;
	public static final int CONTROL_TYPE_RELAY2 =14;
	public static final int CONTROL_TYPE_RELAY3 =15;


	/**
	 * Control parameter codes, numbered 1001 to 1031 without gaps.
	 */
	public static final int CONTROL_PARAM_LED_GREEN = 1001;
	public static final int CONTROL_PARAM_LED_RED =1002;
	public static final int CONTROL_PARAM_RTC = 1003;
	public static final int CONTROL_PARAM_ETH_LIST   =1004; //READ_ONLY   STRING
	public static final int CONTROL_PARAM_ETH_IP_INFO =1005;  //READ_WRITE   STRING 
	public static final int CONTROL_PARAM_ETH_MAC_INFO =1006; //READ_ONLY    STRING
	public static final int CONTROL_PARAM_ETH_STATUE =1007;   //READ_ONLY    STRING
	public static final int CONTROL_PARAM_ETH_RESET =1008;    //WRITE_ONLY  STRING
	public static final int CONTROL_PARAM_ETH_NAME =1009;    //READ_WRITE   STRING 
	public static final int CONTROL_PARAM_DOOR_CONTACT =1010;
	public static final int CONTROL_PARAM_RELAY_ONE =1011;
	public static final int CONTROL_PARAM_RELAY_TWO =1012;
       public static final int CONTROL_PARAM_RELAY_THREE =1013;
	public static final int CONTROL_PARAM_WIEGAND_IN =1014;
	public static final int CONTROL_PARAM_WIEGAND_OUT =1015;
	public static final int CONTROL_PARAM_ETH_CAPACITY =1016;   //READ_ONLY    STRING  
       public static final int CONTROL_PARAM_WIEGAND_INTERVAL =1017;
	public static final int CONTROL_PARAM_WIEGAND_WIDTH =1018;
	public static final int CONTROL_PARAM_WIEGAND_LENGTH =1019;
	public static final int CONTROL_PARAM_WIEGAND_CHANNEL =1020;
	public static final int CONTROL_PARAM_RS485_GPIO =1021;
	public static final int CONTROL_PARAM_USB_POWER_GPIO =1022;
	public static final int CONTROL_PARAM_AM10_VERSION =1023;
	public static final int CONTROL_PARAM_DEVICES_MANUFACTURER =1024;    //STRING  QuaneTia Inc.
	public static final int CONTROL_PARAM_DEVICES_MODEL =1025;
	public static final int CONTROL_PARAM_DEVICES_SERIALNUMBER =1026;
	public static final int CONTROL_PARAM_KEY_KEYBOARD =1027;
    public static final int CONTROL_PARAM_INFRARED_SENSORS =1028;
    public static final int CONTROL_PARAM_LED_BLUE =1029;
    public static final int CONTROL_PARAM_DOOR_SENSORS =1030;
    public static final int CONTROL_PARAM_RESTART_AM10 =1031;

	/**
	 * Errors for any device, listed out of numeric order, covering -1001 to -1006.
	 */
	public static final int ERR_SENSOR_NO_INIT   =-1002;
	public static final int ERR_NOT_SUPPORT      =-1001;
	public static final int ERR_DEVICE_TYPE_NOT_SUPPORT= -1004;
	public static final int ERR_PARAM_TYPE_NOT_SUPPORT =-1005;
	public static final int ERR_PARAMETER_ERROR  =-1003;//PARAMETER ERROR
	public static final int ERR_SENSOR_OPEN_FAIL = -1006;//SENSOR OPEN FAIL
	public static final int ERR_FP_CAPTURE_FAIL  =-2001;//CAPTURE FAIL
	public static final int ERR_FP_DETECT_FAIL   =-2002;//DETECT FAIL
	public static final int ERR_FP_WRITE_SENSOR_FAIL  =-2003;//WRITE SENSOR PARAMETER FAIL
	public static final int ERR_FP_READ_SENSOR_FAIL  =-2004;//READ SENSOR PARAMETER FAIL

	/**
	 * RFID card errors, -4001 to -4005, kept apart from the -3xxx control errors below.
	 */
	public static final int ERR_RFID_NO_CARD         =-4001;//NO CARD
	public static final int ERR_RFID_READ_DATA_FAIL  =-4002;//READ CARD DATA FAIL
	public static final int ERR_RFID_WRITE_DATA_FAIL =-4003;//WRITE CARD DATA FAIL
	public static final int ERR_RFID_MF_KEY_VERIFY_FAIL =-4004;//MF VERIFY KEY VERIFY FAIL
	public static final int ERR_RFID_CLOSE_FAIL      =-4005;//CARD CLOSE FAIL
	
	/**
	 * Control.set returns -3005 when an Ethernet reset fails and -3006 when applying IP settings
	 * fails.
	 */
	public static final int ERR_CONTROL_SET_RTC_FAIL =-3001;//SET RTC FAIL
	public static final int ERR_CONTROL_GET_RTC_FAIL =-3002;//GET RTC FAIL
	public static final int ERR_CONTROL_SET_GPIO_FAIL=-3003;//SET GPIO FAIL
	public static final int ERR_CONTROL_GET_GPIO_FAIL=-3004;//GET GPIO FAIL
	public static final int ERR_CONTROL_RESET_ETH_FAIL=-3005;//RESET ETHERNET FAIL
	public static final int ERR_CONTROL_SETIP_ETH_FAIL=-3006;//SET ETHERNET IP FAIL
	public static final int ERR_CONTROL_SET_WIEGAND_FAIL=-3007;//SET WIEGAND PARAMETER FAIL
	public static final int ERR_CONTROL_GET_NO_WIEGAND_IN=-3008;//NO WIEGAND IN
       public static final int ERR_CONTROL_GET_NO_KEY_EVENT=-3009;//NO KEY EVENT

	/**
	 * Device type codes 1 to 15 form a numbering separate from CONTROL_TYPE_, so one integer can
	 * name different hardware in the two sets: 9 is Device_TYPE_RELAY3 here and
	 * CONTROL_TYPE_DEVICES above.
	 */
	public static final int Device_TYPE_FP          = 1;//finger
	public static final int Device_TYPE_LED         = 2;
	public static final int Device_TYPE_WIFI        = 3;
	public static final int Device_TYPE_GPS         = 4;
	public static final int Device_TYPE_3G          = 5;
	public static final int Device_TYPE_RFID        = 6;
	public static final int Device_TYPE_RELAY1      = 7;//relay
	public static final int Device_TYPE_RELAY2       = 8;
	public static final int Device_TYPE_RELAY3      = 9;
	public static final int Device_TYPE_CAMERA      = 10;
	public static final int Device_TYPE_DOORSENSOR  = 11;
	public static final int Device_TYPE_WIEGANDIN   = 12;
	public static final int Device_TYPE_WIEGANDOUT   = 13;
	public static final int Device_TYPE_INFRARED    = 14;
	public static final int Device_TYPE_SERIAL    = 15;

	public static final int RFID_TYPE_ID         =1;
	public static final int RFID_TYPE_HID        =2;
	public static final int RFID_TYPE_MF         =3;
	public static final int RFID_TYPE_ICLASS     =4;
	public static final int RFID_TYPE_MS         =5;
	public static final int RFID_TYPE_BARCODE    =6;
	public static final int RFID_TYPE_SIM        =7;
	public static final int RFID_TYPE_NFC        =8;
	public static final int RFID_TYPE_DESFIRE    =9;

	/**
	 * RFID parameter codes start at 1001 like the control parameters, so the two groups overlap
	 * numerically.
	 */
	public static final int RFID_PARAM_MF_CARD_KEY    		=1001;
	public static final int RFID_PARAM_MF_AUTH_MODE    		=1002;
	public static final int RFID_PARAM_MF_REQUEST_MODE    	=1003;
	public static final int RFID_PARAM_MF_WRITE_LAST_BLOCK  =1004;
	public static final int RFID_PARAM_BINARY_DIGIT         =1005;
	public static final int RFID_PARAM_PULSE_INTERVALL      =1006;
	public static final int RFID_PARAM_PULSE_WIDTH          =1007;
	public static final int RFID_PARAM_SIM_DIRECTORY_INFO   =1008;
	public static final int RFID_PARAM_SIM_SMS_INFO         =1009;
	public static final int RFID_PARAM_SIM_DIRECTORY        =1010;
	public static final int RFID_PARAM_SIM_SMS              =1011;

	public static final int FP_REALTIME_MODEL=0;
	public static final int FP_DETECT_MODEL=1;

	/**
	 * The capture-mode and log codes sit below 1000 at 999 and 998, while the image and sensor
	 * codes start at 1001 and overlap the other parameter groups.
	 */
	public static final int FP_PARAM_CAPTURE_MODEL      =999;
	public static final int FP_PARAM_LOG                =998;
	public static final int FP_PARAM_IMAGE_WIDTH        =1001;
	public static final int FP_PARAM_IMAGE_HEIGHT       =1002;
	public static final int FP_PARAM_BACKLIGHT          =1003;
	public static final int FP_PARAM_SENSOR_TYPE        =1004;

	public static final int FP_PARAM_SENSOR_TYPE_FP     =0;
	public static final int FP_PARAM_SENSOR_TYPE_VEIN   =1;

}
