/*
 * Packs and unpacks fixed-width little-endian integers, booleans and fixed-length strings in byte
 * buffers, and adds hex, bitmap and time helpers. Readers take a buffer and an offset and return
 * the value. Writers store a value at an offset and return the offset just past the field, so a
 * record is built by threading one offset through successive calls. Strings always take their
 * declared field width, whatever their actual length.
 */
package com.belrevo.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.math.BigInteger;
import java.util.Date;

public class SvpUtil {
	private static final String TAG = "SvpUtil";

	/**
	 * Reads four bytes, least significant first, as an unsigned value. Byte 3 is widened to long
	 * before its shift, so bytes 00 00 00 80 give 2147483648 rather than a negative number.
	 */
	public static long convertUint32Tolong(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset+1] & 0xff)<<8 | (data[offset+2] & 0xff)<<16 | ((long)data[offset+3] & 0xff)<<24;
	}

	/**
	 * Reads eight bytes, least significant first; byte 7 supplies the sign bit.
	 */
	public static long convertInt64ToInt64(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset+1] & 0xff)<<8 | (data[offset+2] & 0xff)<<16| ((long)data[offset+3] & 0xff)<<24
				| ((long)data[offset+4] & 0xff)<<32 | ((long)data[offset+5] & 0xff)<<40 | ((long)data[offset+6] & 0xff)<<48 | ((long)data[offset+7] & 0xff)<<56;
	}

	/**
	 * Unlike convertUint32Tolong, byte 3 lands in the int sign bit, so FF FF FF FF gives -1.
	 */
	public static int convertInt32ToInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset+1] & 0xff)<<8 | (data[offset+2] & 0xff)<<16 | (data[offset+3] & 0xff)<<24;
	}

	/**
	 * Masking both bytes keeps the result between 0 and 65535; FF FF gives 65535.
	 */
	public static int convertUint16ToInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset+1] & 0xFF)<<8;
	}

	public static int convertInt16ToInt(byte[] data, int offset) {
		// Narrowed to short so byte 1 carries the sign: FF FF gives -1.
		return (short) ((data[offset] & 0xff) | (data[offset+1] & 0xFF)<<8);
	}

	public static boolean convertBoolToBoolean(byte[] data, int offset) {
		return data[offset] != 0;
	}

	/**
	 * Decodes with the platform default charset. The trim drops leading and trailing NUL padding
	 * and spaces, so a field holding AB followed by two zero bytes gives "AB".
	 */
	public static String convertCharToString(byte[] data, int offset, int length) {
		return new String(data, offset, length).trim();
	}

	/**
	 * Unlike the readers above, BigInteger reads the array most significant byte first, as two's
	 * complement. {0x01, 0x00} gives 256, a leading byte of 0x80 or more gives a negative value,
	 * and an empty array throws NumberFormatException.
	 */
	public static BigInteger convertToCardData(byte[] data) {
		return new BigInteger(data);
	}

	/**
	 * Writes only the low 32 bits of data, least significant first.
	 */
	public static int convertUint32ToByte(long data, byte[] buff, int offset) {
		buff[offset] = (byte) (data >> 0 & 0xff);
		buff[offset+1] = (byte) (data >> 8 & 0xff);
		buff[offset+2] = (byte) (data >> 16 & 0xff);
		buff[offset+3] = (byte) (data >> 24 & 0xff);
		return offset+4;
	}

	public static int convertInt64ToByte(long data, byte[] buff, int offset) {
		buff[offset] = (byte) ((data >> 0) & 0xFF);
		buff[offset+1] = (byte) ((data >> 8) & 0xFF);
		buff[offset+2] = (byte) ((data >> 16) & 0xFF);
		buff[offset+3] = (byte) ((data >> 24) & 0xFF);
		buff[offset+4] = (byte) ((data >> 32) & 0xFF);
		buff[offset+5] = (byte) ((data >> 40) & 0xFF);
		buff[offset+6] = (byte) ((data >> 48) & 0xFF);
		buff[offset+7] = (byte) ((data >> 56) & 0xFF);
		return offset+8;
	}

	public static int convertInt32ToByte(int data, byte[] buff, int offset) {
		buff[offset] = (byte) ((data >> 0) & 0xFF);
		buff[offset+1] = (byte) ((data >> 8) & 0xFF);
		buff[offset+2] = (byte) ((data >> 16) & 0xFF);
		buff[offset+3] = (byte) ((data >> 24) & 0xFF);
		return offset+4;
	}

	/**
	 * Writes the low 16 bits exactly as convertInt16ToByte does; signedness only matters when the
	 * value is read back.
	 */
	public static int convertUint16ToByte(int data, byte[] buff, int offset) {
		buff[offset] = (byte) ((data >> 0) & 0xFF);
		buff[offset+1] = (byte) ((data >> 8) & 0xFF);
		return offset+2;
	}
	public static int convertInt16ToByte(int data, byte[] buff, int offset) {
		buff[offset] = (byte) ((data >> 0) & 0xFF);
		buff[offset+1] = (byte) ((data >> 8) & 0xFF);
		return offset+2;
	}

	public static int convertBooleanToByte(boolean data, byte[] buff, int offset) {
		buff[offset] = (byte) (data ? 1 : 0);
		return offset+1;
	}

	/**
	 * A null string or buffer still advances the offset by the full width, so later fields keep
	 * their positions. A shorter string leaves the rest of the field untouched, and the width is
	 * counted in default-charset bytes, not characters.
	 */
	public static int convertStringToByte(String str, byte[] buff, int offset, int length) {
		if (str == null) {
			Log.e(TAG, "convertStringToByte : value is null");
			return offset+length;
		}
		if (buff == null) {
			Log.e(TAG,"convertStringToByte : data is null");
			return offset+length;
		}
		byte[] temp = str.getBytes();
		// A longer string is cut to the field, so the next field is not overwritten
		System.arraycopy(temp, 0, buff, offset, Math.min(temp.length, length));

		return offset+length;
	}

	public static int convertStringBufferToByte(StringBuffer str, byte[] buff, int offset, int length) {
		if (str == null) {
			Log.e(TAG,"convertStringBufferToByte : value is null");
			return offset+length;
		}
		if (buff == null) {
			Log.e(TAG, "convertStringBufferToByte : data is null");
			return offset+length;
		}
		byte[] temp = str.toString().getBytes();
		// A longer string is cut to the field, so the next field is not overwritten
		System.arraycopy(temp, 0, buff, offset, Math.min(temp.length, length));

		return offset+length;
	}

	public static Date getCurrentTime() {
		return new Date(System.currentTimeMillis());
	}

	public static Bitmap byteArrayToBitmap(byte[] input) {
		return BitmapFactory.decodeByteArray(input, 0, input.length);
	}

	/**
	 * Writes two lowercase digits per byte for the first length bytes, so {0x0A, 0xFF} gives
	 * "0aff". A length of zero or less gives null, not an empty string.
	 */
	public static String getHexStringFromBytes(byte[] bytes, int length) {
		String hexResult;

		if (length <= 0) {
			hexResult = null;
		} else {
			StringBuffer sb = new StringBuffer();
			String hex;

			for (int i = 0; i < length; i++) {
				hex = Integer.toHexString(bytes[i] & 0xFF);

				if (hex.length() == 1) {
					hex = '0' + hex;
				}

				sb.append(hex);
			}

			hexResult = sb.toString();
		}

		return hexResult;
	}

	/**
	 * Reverses getHexStringFromBytes: "0aff" gives {0x0A, (byte) 0xFF}. An odd-length string, or
	 * any pair that Integer.parseInt rejects, gives null.
	 */
	public static byte[] getBytesFromHexString(String hexString) {
		byte[] bytes = null;
		if (1 == (hexString.length() % 2)) {
			return bytes;
		}
		bytes = new byte[hexString.length() / 2];
		try {
			for (int i = 0; i < (hexString.length() / 2); i++) {
				// Two hex digits parse to a value from 0 to 255, and the byte cast turns 255 into
				// -1, which holds the same bits.
				bytes[i] = (byte) Integer.parseInt(
						hexString.substring(2 * i, 2 * (i + 1)), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bytes;
	}

}
