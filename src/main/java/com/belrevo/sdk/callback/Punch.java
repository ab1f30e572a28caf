/*
 * Decodes a card punch callback: a result, a 32-byte card field, a 32-byte display text field, and
 * type, length and scan timeout integers. The card bytes are copied into a 1024-byte data buffer
 * that toHexString renders.
 */
package com.belrevo.sdk.callback;

import com.belrevo.sdk.util.CodeMap;
import com.belrevo.sdk.util.SvpUtil;

import java.util.Arrays;

public class Punch extends CallbackData {
  public static final int CARD_DATA_SIZE = 32;
  public static final int PUNCH_DATA_SIZE = 1024;

  public static final int PUNCH_TYPE_UNKNOWN = 0;
  public static final int PUNCH_TYPE_CSN = 1;
  public static final int PUNCH_TYPE_SECURE = 2;
  public static final int PUNCH_TYPE_ACCESS = 3;
  public static final int PUNCH_TYPE_MAGNETIC = 4;
  public static final int PUNCH_TYPE_BARCODE = 5;
  public static final int PUNCH_TYPE_IC = 6;
  public static final int PUNCH_TYPE_WIEGAND = 10;

  public byte[] data;

  public String displayString;

  public int scanTimeout;

  public int type;

  public int dataLength;

  public Punch() {
    // data must be allocated before clearData fills it.
    this.data = new byte[PUNCH_DATA_SIZE];
    this.clearData();
  }

  @Override
  public int setData(byte[] data, int startIndex) {
    // Consumes 80 bytes from startIndex: 4 + 32 + 32 + 4 + 4 + 4.
    int index = 0;
    this.time = SvpUtil.getCurrentTime();

    this.result = SvpUtil.convertInt32ToInt(data, startIndex + index);
    this.result = CodeMap.toSdkErrorCode(this.result);
    index += 4;

    byte[] card = new byte[CARD_DATA_SIZE];
    Arrays.fill(card, (byte) 0);
    System.arraycopy(data, startIndex + index, card, 0, CARD_DATA_SIZE);
    index += CARD_DATA_SIZE;

    byte[] buffer = new byte[CARD_DATA_SIZE];
    Arrays.fill(buffer, (byte) 0);
    System.arraycopy(data, startIndex + index, buffer, 0, CARD_DATA_SIZE);
    index += CARD_DATA_SIZE;

    // Display text is decoded from the second 32-byte block.
    this.displayString = SvpUtil.convertCharToString(buffer, 0, CARD_DATA_SIZE);

    this.type = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    this.dataLength = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    this.scanTimeout = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    // Card bytes pass through hex text and back before landing in data, and the dataLength read
    // from the stream is replaced by the resulting length.
    String hexStr = SvpUtil.getHexStringFromBytes(card, card.length);
    byte[] dataArray = SvpUtil.getBytesFromHexString(hexStr);
    System.arraycopy(dataArray, 0, this.data, 0, dataArray.length);
    this.dataLength = dataArray.length;

    return startIndex + index;
  }

  @Override
  public int getData(byte[] buffer, int startIndex) {
    int nIndex = startIndex;
    nIndex = SvpUtil.convertInt32ToByte(this.result, buffer, nIndex);
    System.arraycopy(this.data, 0, buffer, nIndex, CARD_DATA_SIZE);
    nIndex += CARD_DATA_SIZE;

    byte[] displayData = new byte[CARD_DATA_SIZE];
    Arrays.fill(displayData, (byte) 0x00);
    System.arraycopy(displayData, 0, buffer, nIndex, CARD_DATA_SIZE);
    nIndex += CARD_DATA_SIZE;

    nIndex = SvpUtil.convertInt32ToByte(this.type, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.dataLength, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.scanTimeout, buffer, nIndex);

    return nIndex;
  }

  @Override
  public void clearData() {
    Arrays.fill(this.data, (byte) 0);
    this.type = 0;
    this.result = 0;
    this.dataLength = 0;
    this.scanTimeout = 0;
  }

  /**
   * Covers only the first dataLength bytes of data.
   */
  public String toHexString() {
    return SvpUtil.getHexStringFromBytes(this.data, this.dataLength);
  }
}
