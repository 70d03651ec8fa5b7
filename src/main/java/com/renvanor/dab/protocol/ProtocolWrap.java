/*
 * Defines a second head and tail byte and two codes; unlike in Protocol, the message and command
 * values here are equal (0x10 is 16 and 0x20 is 32).
 */
package com.renvanor.dab.protocol;

public class ProtocolWrap {
    public static final byte SYNC_HEAD = (byte) 0x55;

    public static final byte SYNC_TAIL = (byte) 0x11;

    public static final class message {
        public static final byte SPI = (byte) 0x10;
        public static final byte I2S = (byte) 0x20;
    }

    public static final class command {
        public static final byte SPI = 16;
        public static final byte I2S = 32;
    }
}
