/*
 * Java front end to the native control layer: most calls pass deviceType, idx and paramType
 * straight to Device's native_control_ methods. Type 3 (Device_TYPE_WIFI) is handled in Java on an
 * EthernetInterface, whose instance and selected interface name live in two fields shared by open,
 * set, get and close. open must come first for that type, since it creates the interface and picks
 * the first listed device; until then set returns ERR_SENSOR_NO_INIT and get returns null. set
 * also validates Ethernet IP strings and RTC timestamps, and get answers some device-information
 * queries in Java.
 */
package com.zk.android.control;

import android.util.Base64;
import android.util.Log;

import com.zk.android.constant.Const;
import com.zk.android.jni.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class Control {
	
	private static final String ALARM_PATH = "/dev/alarm";
	private static final String TAG = "Control";
	/**
	 * Both stay null until open for type 3 creates the interface; init for that type resets them,
	 * so the next open lists devices again.
	 */
	private EthernetInterface ethernetInterface = null;
	private String ethernetDeviceName = null;

	/**
	 * For type 3 this returns 1, not 0, without touching native code; other types return whatever
	 * native init reports.
	 */
	public int init(int deviceType) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			ethernetInterface = null;
			ethernetDeviceName = null;
			return 1;
		} 
		return Device.native_control_init(deviceType);
	}

	public void free(int deviceType) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			return;
		}
		Device.native_control_free(deviceType);

	}

	public int open(int deviceType, int idx) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			if (idx != 0) {
				return Const.ERR_PARAMETER_ERROR;
			}
			// The interface is created once; later opens return 0 at once and keep any name chosen
			// through set.
			if (null == ethernetInterface) {
				ethernetInterface = new EthernetInterface();
				if (null == ethernetInterface.listDevices()) {
					return Const.ERR_SENSOR_OPEN_FAIL;
				}

				// default to the first listed device
				ethernetDeviceName = ethernetInterface.listDevices().get(0)
						.toString();
			}
			return 0;
		} else if (deviceType==Const.CONTROL_TYPE_DEVICES) {
			if (idx != 0) {
				return Const.ERR_PARAMETER_ERROR;
			}

			return 0;
		}
		return Device.native_control_open(deviceType, idx);
	}

	public int close(int deviceType, int idx) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			if (null == ethernetInterface) {
				return Const.ERR_SENSOR_NO_INIT;
			}
			// freeze is called but both fields stay set, so later set and get calls still pass
			// their null checks.
			ethernetInterface.freeze();
			return 0;
		}
		return Device.native_control_close(deviceType, idx);
	}
        private static String parseIDCard(String idCardInfo){
            String res="";
        return res;
        }
	public int set(int deviceType, int idx, int paramType,
			String parameterValue) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			if (null == ethernetInterface) {
				return Const.ERR_SENSOR_NO_INIT;
			}
			if (idx != 0) {
				return Const.ERR_PARAMETER_ERROR;
			}
			// Reset and IP configuration act on ethernetDeviceName, the first listed device unless
			// CONTROL_PARAM_ETH_NAME replaced it; that name is stored without checking it exists.
			if (paramType == Const.CONTROL_PARAM_ETH_RESET) {
				return ethernetInterface.reset(this.ethernetDeviceName)?0:Const.ERR_CONTROL_RESET_ETH_FAIL;
			} else if (paramType == Const.CONTROL_PARAM_ETH_NAME) {
				this.ethernetDeviceName = parameterValue;
				return 0;
			} else if (paramType == Const.CONTROL_PARAM_ETH_IP_INFO) {
				EthernetInterface.IpInfo ipinfo = null;
				// A null value skips parsing and hands a null IpInfo to configure.
				if (null != parameterValue) {
					// expected format: "ip prefixLen gateway [dns1] [dns2]"
					String[] splits = parameterValue.trim().split(" +");
					// Each token must be one to four dot-separated groups of one to three digits,
					// each at most 255, so a prefix length such as "24" passes the same test as an
					// address and "300" fails. An empty value splits into one empty token, which
					// is skipped and then fails the three-token check.
					for(int i=0;i<splits.length;i++){
						if (splits[i].trim().isEmpty()) {
							continue;
						}
						if (!splits[i].matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
							Log.e(TAG, "parameterValue["+i+"]: "+splits[i]);
							return Const.ERR_PARAMETER_ERROR;

						}
						String[] strs=splits[i].split("\\.");
						for(int j=0;j<strs.length;j++){
							if (Integer.valueOf(strs[j])>255) {
								Log.e(TAG, "Number "+strs[j]+" > 255, splits: "+splits[i]);
								return Const.ERR_PARAMETER_ERROR;
							}
						}
					}
					if (splits.length < 3) {
						return Const.ERR_PARAMETER_ERROR;
					}
					if (EthernetInterface.getIpType(splits[0])!=Integer.parseInt(splits[1])) {
						Log.e(TAG, "getIpType "+EthernetInterface.getIpType(splits[0])+", PrefixLen: "+Integer.parseInt(splits[1]));
						return Const.ERR_PARAMETER_ERROR;
					}
					ipinfo = ethernetInterface.new IpInfo();
					ipinfo.setIp(splits[0]);
					ipinfo.setPrefixLen(Integer.parseInt(splits[1]));
					ipinfo.setGateway(splits[2]);
					if (splits.length>3) {
						ipinfo.setDns1(splits[3]);
					}
					if (splits.length>4) {
						ipinfo.setDns2(splits[4]);
					}
				}
				return ethernetInterface.configure(this.ethernetDeviceName, ipinfo)?0:Const.ERR_CONTROL_SETIP_ETH_FAIL;
			}    
			return Const.ERR_PARAM_TYPE_NOT_SUPPORT;
		}else if (deviceType == Const.CONTROL_TYPE_RTC) {
			// parameterValue must not be null here, since trim is called on it without a check;
			// values that pass are still sent to native set untrimmed.
			Log.e(TAG,"parameterValue=: "+parameterValue);
			// yyyyMMddHHmmss
			String reg = "[1|2]\\d{1}\\d{2}[0|1]\\d{1}[0|1|2|3]\\d{1}[0|1|2]\\d{1}[0-5]{1}\\d{1}[0-5]{1}\\d{1}";
			String parameterValue1 =parameterValue.trim();
			if (parameterValue1.equals("") || parameterValue1.length() == 0) {
                Log.e(TAG,"parameterValue=1: "+parameterValue);
				return Const.ERR_PARAMETER_ERROR;
            }
			if(!Pattern.compile(reg).matcher(parameterValue1).matches()){
				Log.e(TAG,"parameterValue=2: "+parameterValue);
				return Const.ERR_PARAMETER_ERROR;	
			}
           if ((parameterValue.trim()).length() != 14) {
        	   Log.e(TAG,"parameterValue=3: "+parameterValue);
			return Const.ERR_PARAMETER_ERROR;
		   }
          // The pattern only fixes 14 digits in yyyyMMddHHmmss order, so the year is bounded here:
          // a value starting 1999 matches the pattern but is rejected.
          int year = Integer.parseInt(parameterValue1.substring(0, 4), 10);
          if (2037 < year || year < 2000) {
        	  Log.e(TAG,"parameterValue=4: "+parameterValue);
			return Const.ERR_PARAMETER_ERROR;
		 }
		}
		return Device.native_control_set(deviceType, idx, paramType,parameterValue);
	}

	public String get(int deviceType, int idx, int paramType) {
		if (deviceType==Const.Device_TYPE_WIFI) {
			if (idx != 0 || null == ethernetInterface) {
				return null;
			}
			// Listing overwrites ethernetDeviceName with the first device, discarding a name set
			// earlier, and returns only that one name.
			if (paramType == Const.CONTROL_PARAM_ETH_LIST) {
				this.ethernetDeviceName = ethernetInterface.listDevices().get(0)
						.toString();
				return this.ethernetDeviceName;
			} else if (paramType == Const.CONTROL_PARAM_ETH_IP_INFO) {
				return ethernetInterface.getIpInfo(this.ethernetDeviceName).toString();
			}else if (paramType == Const.CONTROL_PARAM_ETH_MAC_INFO) {
				return ethernetInterface.getHwInfo(this.ethernetDeviceName);
			}else if (paramType == Const.CONTROL_PARAM_ETH_NAME) {
				return this.ethernetDeviceName;
			}else if(paramType == Const.CONTROL_PARAM_ETH_STATUE){
				return ethernetInterface.getStatue(this.ethernetDeviceName)+"";
			}else if(paramType == Const.CONTROL_PARAM_ETH_CAPACITY){
				return ethernetInterface.queryCapacity(0)+"";
			}
			return null;
		}else if(deviceType==Const.CONTROL_TYPE_DEVICES){
			// Besides the fixed manufacturer string, model and serial are fetched; other
			// parameters of this type go to native get at the end.
			if(paramType == Const.CONTROL_PARAM_DEVICES_MANUFACTURER){
				return "QuaneTia Inc.";
			}else if(paramType == Const.CONTROL_PARAM_DEVICES_MODEL){
				String temp=Device.native_control_get(deviceType,
						idx, paramType);
				// A null or empty model is logged and falls through to the final native call,
				// which queries the same parameter again.
				if (null==temp || temp.equals("")) {
					Log.e("DDK", "DEVICES_MODEL get failed");
				}else{
					return temp;
				}
			}else if(paramType == Const.CONTROL_PARAM_DEVICES_SERIALNUMBER){     
				String serialNumber="";
				// The file is read fully in 256-byte chunks and Base64-decoded; a missing file or
				// read error yields an empty string, not null.
				File file = new File("system/etc/QuaneTia/serial_number");
				if(file.exists()&&!file.isDirectory()){
					InputStream inputStream;
					try {
						inputStream = new FileInputStream(file);

						byte[] buffer = new byte[256];
						StringBuffer stringBuffer = new StringBuffer();
						int length;
						while ((length = inputStream.read(buffer)) != -1) {
							String str = new String(buffer, 0, length);
							stringBuffer.append(str);
						}
						inputStream.close();
						// the file holds the serial number Base64-encoded
						serialNumber = new String(Base64.decode(stringBuffer.toString(), Base64.DEFAULT));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}     
				}else{
					Log.e("DDK", "system/etc/QuaneTia/serial_number file not exists");
				}
				return serialNumber;
			}
		}else if(deviceType == Const.CONTROL_TYPE_WIEGAND){
			if(paramType == Const.CONTROL_PARAM_WIEGAND_IN){
				String  wiegandIn=Device.native_control_get(deviceType,
						idx, paramType);	
				// An empty reading falls through to the final native call, which reads once more
				// and returns that result as is.
				if (null!=wiegandIn && !wiegandIn.equals("")) {
					return wiegandIn;
				}
			}
		}
		return Device.native_control_get(deviceType, idx, paramType);
	}

	public String getAPIVersion() {
		return Device.native_control_getAPIVersion();
	}

	public int getLastError(int deviceType, int idx) {
		return Device.native_control_getLastError(deviceType, idx);
	}
	
	/**
	 * Expands each hex digit to four zero-padded bits: "A3" gives "1010" then "0011", so
	 * "10100011". Null or odd-length input returns null, and a non-hex character makes parseInt
	 * throw NumberFormatException.
	 */
	private static String hexString2binaryString(String hexString) {
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "", tmp;
		for (int i = 0; i < hexString.length(); i++) {
			tmp = "0000"
					+ Integer.toBinaryString(Integer.parseInt(hexString
							.substring(i, i + 1), 16));
			bString += tmp.substring(tmp.length() - 4);
		}
		return bString;
	}

}
