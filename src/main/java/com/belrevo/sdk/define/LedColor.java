package com.belrevo.sdk.define;

/**
 * Declaration order fixes ordinal(), from OFF at 0 to WHITE at 7.
 */
public enum LedColor {
    LED_COLOR_OFF, 		// all led turn off
    LED_COLOR_RED, 		// red led turn on
    LED_COLOR_YELLOW, 	// yellow led turn on
    LED_COLOR_GREEN, 	// green led turn on
    LED_COLOR_CYAN,		// cyan led turn on
    LED_COLOR_BLUE, 	// blue led turn on
    LED_COLOR_MAGENTA, 	// magenta led turn on
    LED_COLOR_WHITE,	// all led turn on
}
