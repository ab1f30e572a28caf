/*
 * Describes a firmware upgrade request: a file name, host, user name and password in fixed-size
 * byte fields, then a port and an upgrade type as 4-byte ints. The layout is 256 + 128 + 32 + 32 +
 * 4 + 4 = 456 bytes on read, and getData and setData must keep that order. A new or cleared
 * instance has empty strings, port 0 and type FTP_UPGRADE.
 */
package com.belrevo.sdk.option;

import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.SvpUtil;

public class FirmwareOption extends SvpPayload {
	public static final int	FW_NAME_SIZE				= 256;
	public static final int		HOST_SIZE				= 128;
	public static final int		BS2_USER_NAME_SIZE		= 32;
	public static final int	    BS2_PASSWORD_SIZE		= 32;

	public static final int			FTP_UPGRADE				= 1;
	/**
	 * USB_UPGRADE is 2, one past FTP_UPGRADE.
	 */
	public static final int			USB_UPGRADE				= FTP_UPGRADE + 1;
	
	public String				fileName, host, username, password;
	public int					port, type;

	public FirmwareOption() {
		clearData();
	}

	@Override
	public void clearData() {
		fileName = host = username = password = "";
		port = 0;
		// type resets to FTP_UPGRADE (1) rather than 0, so a cleared object still names a defined
		// upgrade type.
		type = FTP_UPGRADE;
	}

	@Override
	public int getData(byte[] buff, int offset) {
		offset = SvpUtil.convertStringToByte(fileName, buff, offset, FW_NAME_SIZE);
		offset = SvpUtil.convertStringToByte(host, buff, offset, HOST_SIZE);
		offset = SvpUtil.convertStringToByte(username, buff, offset, BS2_USER_NAME_SIZE);
		offset = SvpUtil.convertStringToByte(password, buff, offset, BS2_PASSWORD_SIZE);
		offset = SvpUtil.convertInt32ToByte(port, buff, offset);
		offset = SvpUtil.convertInt32ToByte(type, buff, offset);

		return offset;
	}

	@Override
	public int setData(byte[] buff, int offset) {
		
		// Each string is read from a field of its fixed size, and offset moves by that full size
		// whatever the length of the text.
		this.fileName = SvpUtil.convertCharToString(buff, offset, FW_NAME_SIZE);
		offset += FW_NAME_SIZE;
		this.host = SvpUtil.convertCharToString(buff, offset, HOST_SIZE);
		offset += HOST_SIZE;
		this.username = SvpUtil.convertCharToString(buff, offset, BS2_USER_NAME_SIZE);
		offset += BS2_USER_NAME_SIZE;
		this.password = SvpUtil.convertCharToString(buff, offset, BS2_PASSWORD_SIZE);
		offset += BS2_PASSWORD_SIZE;
		this.port = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		this.type = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		
		return offset;
	}

	@Override
	public boolean equals(Object obj) {
		FirmwareOption target = (FirmwareOption)obj;

		if (this.port != target.port ||
				this.type != target.type ||
				!this.fileName.equals(target.fileName) ||
				!this.host.equals(target.host) ||
				!this.username.equals(target.username) ||
				!this.password.equals(target.password)) {
			return false;
		}

		return true;
	}
}
