package com.belrevo.sdk.msr;

import android.content.Context;
import android.os.Environment;

import com.belrevo.sdk.util.SvpUtil;

import java.io.File;

/**
 * Helpers of the stripe reader classes: the check byte of a reader frame, hex text and the
 * folders that the reader's log goes to.
 */
public class Common {

	/** LRC of a reader frame: the XOR of its bytes. */
	public static byte getLRC(byte[] data) {
		byte lrc = 0;
		for (byte b : data) {
			lrc ^= b;
		}
		return lrc;
	}

	public static byte[] getBytesFromHexString(String hexString) {
		return SvpUtil.getBytesFromHexString(hexString);
	}

	public static String getHexStringFromBytes(byte[] bytes, int length) {
		return SvpUtil.getHexStringFromBytes(bytes, length);
	}

	/** The app's external files folder, or its internal one when no external storage is there. */
	public static File getDir_externalOrSandbox(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/** Root of the external storage; null when it is not mounted. */
	public static String getSDRootFilePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
