/*
 * Base for decoded device callbacks, adding a result code and receive time.
 */
package com.belrevo.sdk.callback;

import com.belrevo.sdk.model.SvpPayload;

import java.util.Date;

public abstract class CallbackData extends SvpPayload {
  public int result;
  public Date time;
}
