/*
 * Relay state, where OFF has ordinal 0 and ON has ordinal 1.
 */
package com.belrevo.sdk.define;

public enum Relay {
	OFF, ON
}
