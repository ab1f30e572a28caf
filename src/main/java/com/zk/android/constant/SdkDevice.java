/*
 * Device contract with closed/open states 0 and 1; both calls may throw SdkException.
 */
package com.zk.android.constant;

public interface SdkDevice {

	public static final int SdkDeviceStateClosed =0;
	public static final int SdkDeviceStateOpen =1;
	
	void open() throws SdkException;
	void close() throws SdkException;

}
