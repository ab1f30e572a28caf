/*
 * Two relay ports, where ordinal() matches each name's trailing digit: 0 or 1.
 */
package com.belrevo.sdk.define;

public enum Channel {
    RELAY_PORT_0, RELAY_PORT_1
}
