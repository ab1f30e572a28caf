/*
 * Holds a single request code constant used for Ethernet requests.
 */
package com.belrevo.sdk.define;

public class RequestCode {

    public final static int ETHERNET_REQUEST_CODE = 5000;
}
