/*
 * Decodes an event callback made of two 32-bit fields, a result and an event code, each mapped
 * through CodeMap into SDK codes, with the local time stamped on receipt.
 */
package com.belrevo.sdk.callback;

import com.belrevo.sdk.util.CodeMap;
import com.belrevo.sdk.util.SvpUtil;

public class Event extends CallbackData {
  public int code;

  @Override
  public int setData(byte[] data, int startIndex) {
    int index = 0;
    this.time = SvpUtil.getCurrentTime();
    this.result = SvpUtil.convertInt32ToInt(data, startIndex + index);
    this.result = CodeMap.toSdkErrorCode(this.result);
    index += 4;

    this.code = SvpUtil.convertInt32ToInt(data, startIndex + index);
    this.code = CodeMap.toSdkEventCode(this.code);
    index += 4;

    return startIndex + index;
  }

  @Override
  public int getData(byte[] buffer, int startIndex) {
    int nIndex = startIndex;
    nIndex = SvpUtil.convertInt32ToByte(this.result, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.code, buffer, nIndex);
    return nIndex;
  }

  @Override
  public void clearData() {
    this.code = 0;
    this.result = 0;
  }

  public Event() {
    this.clearData();
  }
}
