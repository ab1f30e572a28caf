/*
 * Server connection settings; isOk tells whether the four values needed to connect are all
 * present.
 */
package com.obtavia.timeclock.model;

public class ServerConnectionModel
{
    public String apiServerUrl;
    public String tenantCode;
    public String timeClockCode;
    public String authenticationToken;
    /**
     * Used as 4 unless something assigns another value.
     */
    public int syncFrequency = 4;
    public String serialNumber;

    /**
     * True only when apiServerUrl, tenantCode, timeClockCode and authenticationToken are each
     * non-null and non-empty; syncFrequency and serialNumber are not checked.
     */
    public boolean isOk() {
        return apiServerUrl != null && !apiServerUrl.isEmpty() &&
                tenantCode != null && !tenantCode.isEmpty() &&
                timeClockCode != null && !timeClockCode.isEmpty() &&
                authenticationToken != null && !authenticationToken.isEmpty();
    }
}
