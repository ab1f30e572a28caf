/*
 * Upload outcome: an overall success flag, per-punch results and an error message.
 */
package com.obtavia.timeclock.model;

import java.util.ArrayList;

public class ServerEventsUploadResultModel {
    public boolean success;
    public ArrayList<OfflinePunchResult> result;
    public String errorMessage;
}
