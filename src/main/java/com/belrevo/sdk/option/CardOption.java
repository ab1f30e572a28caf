/*
 * Carries a scan timeout and a byte-order code, serialized as two 4-byte ints, 8 bytes in all,
 * written and read in the same order. The constructor zeroes both fields, so callers that want the
 * timeout of 10 must call setDefaultOption.
 */
package com.belrevo.sdk.option;

import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.SvpUtil;

public class CardOption extends SvpPayload {
	public static final int	DEFAULT_SCAN_TIMEOUT	= 10;
	/**
	 * BYTE_ORDER_MSB is a compile-time constant, so this reference to a field declared below still
	 * yields 0.
	 */
	public static final int	DEFAULT_BYTE_ORDER		= CardOption.BYTE_ORDER_MSB;
	public static final int	BYTE_ORDER_MSB			= 0;
	public static final int	BYTE_ORDER_LSB			= 1;
	
	public int				scanTimeout, byteOrder;

	public CardOption() {
		clearData();
	}
	
	public void setDefaultOption()
	{
		scanTimeout = DEFAULT_SCAN_TIMEOUT;
		byteOrder = DEFAULT_BYTE_ORDER;
	}

	@Override
	public void clearData() {
		scanTimeout = byteOrder = 0;
	}

	@Override
	public int getData(byte[] buff, int offset) {
		offset = SvpUtil.convertInt32ToByte(scanTimeout, buff, offset);
		offset = SvpUtil.convertInt32ToByte(byteOrder, buff, offset);

		return offset;
	}

	@Override
	public int setData(byte[] buff, int offset) {
		scanTimeout = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		byteOrder = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;

		return offset;
	}

	@Override
	public boolean equals(Object obj) {
		CardOption target = (CardOption)obj;

		if (this.scanTimeout != target.scanTimeout ||
				this.byteOrder != target.byteOrder) {
			return false;
		}

		return true;
	}

}
