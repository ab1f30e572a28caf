/*
 * Holds an auto-start flag and two names, and moves them to and from a byte buffer in a fixed
 * layout: one flag byte, three padding bytes, then two fixed fields of APP_NAME_SIZE bytes each,
 * 516 bytes on read. getData and setData must keep the same field order so that a buffer written
 * by one is read back correctly by the other.
 */
package com.belrevo.sdk.option;

import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.SvpUtil;

public class ApplicationOption extends SvpPayload {
	public static final int	APP_NAME_SIZE = 256;
	public boolean				useAutoStart;
	public String				packageName, className;

	public ApplicationOption() {
		clearData();
	}

	public void setDefault()
	{
		useAutoStart = false;
		packageName = "";
		className = "";
	}

	@Override
	public void clearData() {
		useAutoStart = false;
		packageName = "";
		className = "";
	}

	@Override
	public int getData(byte[] buff, int offset) {
		offset = SvpUtil.convertBooleanToByte(useAutoStart, buff, offset);
		// Skipping 3 bytes puts the string fields at offset + 4 after the flag, the same positions
		// setData reads them from.
		offset += 3; // padding
		offset = SvpUtil.convertStringToByte(packageName, buff, offset, APP_NAME_SIZE);
		offset = SvpUtil.convertStringToByte(className, buff, offset, APP_NAME_SIZE);

		return offset;
	}

	@Override
	public int setData(byte[] buff, int offset) {
		useAutoStart = SvpUtil.convertBoolToBoolean(buff, offset);
		offset += 1+3; // padding
		packageName = SvpUtil.convertCharToString(buff, offset, APP_NAME_SIZE);
		offset += APP_NAME_SIZE;
		className = SvpUtil.convertCharToString(buff, offset, APP_NAME_SIZE);
		offset += APP_NAME_SIZE;

		return offset;
	}

	@Override
	public boolean equals(Object obj) {
		ApplicationOption target = (ApplicationOption)obj;

		if (this.useAutoStart != target.useAutoStart ||
				!this.packageName.equals(target.packageName)||
				!this.className.equals(target.className)) {
			return false;
		}

		return true;
	}
}
