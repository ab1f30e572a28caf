/*
 * Bundles the fingerprint settings and moves them to and from a byte buffer as seven 4-byte ints
 * followed by two 1-byte flags, 30 bytes on read, with no padding after the flags. getData writes
 * and setData reads in the same field order, and equals compares all nine fields. A new instance
 * holds zeros and false, and setDefaultOption replaces those with the DEFAULT_ values.
 */
package com.belrevo.sdk.option;

import com.belrevo.sdk.model.SvpPayload;
import com.belrevo.sdk.util.SvpUtil;

public class FingerprintOption extends SvpPayload {
	public static final int	DEFAULT_SECURITY_LEVEL			= FingerprintOption.SECURITY_NORMAL;
	public static final int	DEFAULT_FAST_MODE				= FingerprintOption.FAST_MODE_AUTO;
	public static final int	DEFAULT_SENSOR_SENSITIVITY		= FingerprintOption.SENSOR_MOST_SENSITIVE;
	public static final int	DEFAULT_SENSOR_MODE				= FingerprintOption.SENSOR_MODE_PROXIMITY;
	public static final int	DEFAULT_TEMPLATE_FORMAT			= FingerprintOption.TEMPLATE_FORMAT_SUPREMA;
	public static final int DEFAULT_LFD_LEVEL				= FingerprintOption.LFD_LEVEL_OFF;
	public static final int	DEFAULT_SCAN_TIMEOUT			= 10;
	
	public static final int SECURITY_NORMAL			= 0;
	/**
	 * Security levels run from 0 to 2, each built as an offset from SECURITY_NORMAL.
	 */
	public static final int SECURITY_SECURE			= SECURITY_NORMAL + 1;
	public static final int SECURITY_MORE_SECURE	= SECURITY_NORMAL + 2;
	
	public static final int SENSOR_MODE_ALWAYS_ON	= 0;
	public static final int SENSOR_MODE_PROXIMITY	= 1;
	
	public static final int FAST_MODE_AUTO	 	    = 0;
	public static final int FAST_MODE_NORMAL		= 1;
	public static final int FAST_MODE_FASTER		= 2;
	public static final int FAST_MODE_FASTEST		= 3;
	
	public static final int TEMPLATE_FORMAT_SUPREMA	= 0;
	public static final int TEMPLATE_FORMAT_ISO		= 1;
	public static final int TEMPLATE_FORMAT_ANSI	= 2;
	
	public static final int LFD_LEVEL_OFF			= 0;
	public static final int LFD_LEVEL_LOW			= 1;
	public static final int LFD_LEVEL_MIDDLE		= 2;
	public static final int LFD_LEVEL_HIGH			= 3;
	
	/**
	 * Sensitivity runs from 0 (least) to 7 (most), and the default picks 7.
	 */
	public static final int SENSOR_MOST_SENSITIVE	= 7;
	public static final int SENSOR_SENSITIVE6		= 6;
	public static final int SENSOR_SENSITIVE5		= 5;
	public static final int SENSOR_SENSITIVE4		= 4;
	public static final int SENSOR_SENSITIVE3		= 3;
	public static final int SENSOR_SENSITIVE2		= 2;
	public static final int SENSOR_SENSITIVE1		= 1;
	public static final int SENSOR_LEAST_SENSITIVE	= 0;
	
	/**
	 * Each int is expected to hold one of the matching constants above, or a timeout count for
	 * scanTimeout; nothing in this class checks the range.
	 */
	public int 		securityLevel, fastMode, sensitivity, sensorMode, templateFormat, scanTimeout, lfdLevel;
	public boolean 	useAdvancedEnrollment, useBitmapImage;

	public FingerprintOption() {
		clearData();
	}
	
	public void setDefaultOption()
	{
		securityLevel = DEFAULT_SECURITY_LEVEL;
		fastMode = DEFAULT_FAST_MODE;
		sensitivity = DEFAULT_SENSOR_SENSITIVITY;
		sensorMode = DEFAULT_SENSOR_MODE;
		templateFormat = DEFAULT_TEMPLATE_FORMAT;
		scanTimeout = DEFAULT_SCAN_TIMEOUT;
		lfdLevel = DEFAULT_LFD_LEVEL;
		// Unlike clearData, the defaults turn both flags on.
		useAdvancedEnrollment = true;
		useBitmapImage = true;
	}

	@Override
	public void clearData() {
		// Zeroing is not the same as the defaults: sensitivity becomes 0, the least sensitive
		// setting, instead of 7; sensorMode becomes SENSOR_MODE_ALWAYS_ON instead of proximity;
		// and scanTimeout becomes 0 instead of 10.
		securityLevel = fastMode = sensitivity = sensorMode = templateFormat = scanTimeout = lfdLevel = 0;
		useAdvancedEnrollment = useBitmapImage = false;
	}

	@Override
	public int getData(byte[] buff, int offset) {
		offset = SvpUtil.convertInt32ToByte(securityLevel, buff, offset);
		offset = SvpUtil.convertInt32ToByte(fastMode, buff, offset);
		offset = SvpUtil.convertInt32ToByte(sensitivity, buff, offset);
		offset = SvpUtil.convertInt32ToByte(sensorMode, buff, offset);
		offset = SvpUtil.convertInt32ToByte(templateFormat, buff, offset);
		offset = SvpUtil.convertInt32ToByte(scanTimeout, buff, offset);
		offset = SvpUtil.convertInt32ToByte(lfdLevel, buff, offset);
		// The two flags follow the seventh int directly, so with a starting offset of 0 they land
		// at bytes 28 and 29.
		offset = SvpUtil.convertBooleanToByte(useAdvancedEnrollment, buff, offset);
		offset = SvpUtil.convertBooleanToByte(useBitmapImage, buff, offset);

		return offset;
	}

	@Override
	public int setData(byte[] buff, int offset) {
		
		// Each int field advances offset by Integer.SIZE/8, which is 4 bytes, mirroring the writes
		// in getData; reordering either method would shift every later field.
		securityLevel = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		fastMode = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		sensitivity = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		sensorMode = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		templateFormat = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		scanTimeout = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		lfdLevel = SvpUtil.convertInt32ToInt(buff, offset);
		offset += Integer.SIZE/8;
		// Each flag takes exactly one byte here, unlike ApplicationOption, which pads its flag to
		// four bytes.
		useAdvancedEnrollment = SvpUtil.convertBoolToBoolean(buff, offset);
		offset += 1;
		useBitmapImage = SvpUtil.convertBoolToBoolean(buff, offset);
		offset += 1;
		
		return offset;
	}

	@Override
	public boolean equals(Object obj) {
		FingerprintOption target = (FingerprintOption)obj;

		if (this.securityLevel != target.securityLevel || 
				this.fastMode != target.fastMode ||
				this.sensitivity != target.sensitivity ||
				this.sensorMode != target.sensorMode ||
				this.templateFormat != target.templateFormat ||
				this.scanTimeout != target.scanTimeout ||
				this.lfdLevel != target.lfdLevel ||
				this.useAdvancedEnrollment != target.useAdvancedEnrollment ||
				this.useBitmapImage != target.useBitmapImage) {
			return false;
		}

		return true;
	}
}
