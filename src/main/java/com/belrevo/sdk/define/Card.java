/*
 * Small integer codes for a card's type (0x00 to 0x04) and for its RF kind (0x01 to 0x04).
 */
package com.belrevo.sdk.define;

public class Card {

    public static final int CARD_TYPE_UNKNOWN = 0x00;
    public static final int CARD_TYPE_CSN = 0x01;
    public static final int CARD_TYPE_SECURE = 0x02;
    public static final int CARD_TYPE_ACCESS = 0x03;
    public static final int CARD_TYPE_WIEGAND = 0x04;

    /**
     * These reuse 0x01 to 0x04 from the card types and have no 0x00 entry, so only the field a
     * value came from tells them apart.
     */
    public static final int RF_HIGH_FREQUENCY = 0x01;
    public static final int RF_HIGH_FREQUENCY_ICLASS = 0x02;
    public static final int RF_LOW_FREQUENCY = 0x03;
    public static final int RF_LOW_FREQUENCY_PROX = 0x04;
}
