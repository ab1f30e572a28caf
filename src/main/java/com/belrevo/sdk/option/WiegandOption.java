/*
 * Holds two output pulse settings and serializes them as two 4-byte ints, 8 bytes, written and
 * read in the same order. The constructor zeroes them, and setDefaultOption sets the width to 40
 * and the interval to 10000.
 */
package com.belrevo.sdk.option;

import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.SvpUtil;

public class WiegandOption extends SvpPayload {
	public static final int	DEFAULT_PULSE_WIDTH		= 40;
	public static final int	DEFAULT_PULSE_INTERVAL	= 10000;
	public int				outPulseWidth, outPulseInterval;

	public WiegandOption() {
		clearData();
	}

	public void setDefaultOption()
	{
		outPulseWidth = DEFAULT_PULSE_WIDTH;
		outPulseInterval = DEFAULT_PULSE_INTERVAL;
	}

	@Override
	public void clearData() {
		// Both fields reset to 0, not to the defaults, so a new instance carries zeros until
		// setDefaultOption or setData runs.
		outPulseWidth = outPulseInterval = 0;
	}

	@Override
	public int getData(byte[] buff, int offset) {
		offset = SvpUtil.convertInt32ToByte(outPulseWidth, buff, offset);
		offset = SvpUtil.convertInt32ToByte(outPulseInterval, buff, offset);

		return offset;
	}

	@Override
	public int setData(byte[] buff, int offset) {
		outPulseWidth = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		outPulseInterval = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;

		return offset;
	}

	@Override
	public boolean equals(Object obj) {
		WiegandOption target = (WiegandOption)obj;

		if (this.outPulseWidth != target.outPulseWidth ||
				this.outPulseInterval != target.outPulseInterval) {
			return false;
		}

		return true;
	}
}
