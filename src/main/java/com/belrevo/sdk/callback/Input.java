/*
 * Decodes a digital input callback whose layout depends on the type given at construction: TTL
 * inputs carry a port and status, tamper inputs only a status.
 */
package com.belrevo.sdk.callback;

import com.belrevo.sdk.util.SvpUtil;

public class Input extends CallbackData {
  public static final int INPUT_TYPE_UNKNOWN = 0x00;
  public static final int INPUT_TYPE_TAMPER = 0x02;
  public static final int INPUT_TYPE_TTL = 0x01;

  public static final int INPUT_STATUS_OFF = 0x00;
  public static final int INPUT_STATUS_ON = 0x01;

  public int port;
  public int status;
  public int type;

  public Input(int type) {
    // clearData zeros type, so the type is set after it.
    this.clearData();
    this.type = type;
  }

  @Override
  public int setData(byte[] data, int startIndex) {
    int index = 0;
    // No result code is read; it is always set to 1.
    this.result = 1;
    this.time = SvpUtil.getCurrentTime();
    if (this.type == INPUT_TYPE_TTL) {
      this.port = SvpUtil.convertInt32ToInt(data, startIndex + index);
      index += 4;
      this.status = SvpUtil.convertInt32ToInt(data, startIndex + index);
      index += 4;
    } else if (this.type == INPUT_TYPE_TAMPER) {
      this.port = 0;
      this.status = SvpUtil.convertInt32ToInt(data, startIndex + index);
      index += 4;
    }
    // Any other type reads nothing and returns startIndex unchanged; TTL consumes 8 bytes, tamper
    // 4.
    return startIndex + index;
  }

  @Override
  public int getData(byte[] buffer, int startIndex) {
    int nIndex = startIndex;
    nIndex = SvpUtil.convertInt32ToByte(this.port, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.status, buffer, nIndex);
    return nIndex;
  }

  @Override
  public void clearData() {
    this.port = 0;
    this.result = 0;
    this.status = 0;
    this.type = 0;
  }
}
