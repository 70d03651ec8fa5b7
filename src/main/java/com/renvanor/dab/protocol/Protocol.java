/*
 * Holds byte codes in two parallel tables plus a head and a tail byte. Each message value equals
 * the command value of the same name with the high bit set (command + 0x80): GET_CURRENT_STATE is
 * 64 (0x40) and 0xC0, and SCAN is 1 and 0x81. GET_LINK_TAG pairs with LINK_TAG, and RESET has no
 * message entry. The classes only define constants; nothing here builds or parses bytes.
 */
package com.renvanor.dab.protocol;

public class Protocol {
    /**
     * The (byte) cast is needed because 0xAA is the int 170, which is outside the byte range. The
     * stored value is -86, so a received byte must be compared with this constant, not with the
     * int literal 0xAA.
     */
    public static final byte SYNC_HEAD = (byte) 0xAA;

    public static final byte SYNC_TAIL = (byte) 0xBB;

    public static final class message {
        /**
         * Every value from 0x80 up needs the cast, and each one is negative when read as a Java
         * byte; for example, 0xC0 is -64.
         */
        public static final byte GET_CURRENT_STATE = (byte) 0xC0;
        public static final byte GET_SERVICE = (byte) 0xC1;
        public static final byte SET_VOL = (byte) 0xC2;
        public static final byte GET_DAB_TIME = (byte) 0xC3;
        public static final byte PLAY = (byte) 0xC4;
        public static final byte SET_FREQ = (byte) 0xC5;
        public static final byte FAVOR = (byte) 0xC6;
        public static final byte GET_SERVICES = (byte) 0xC7;
        public static final byte SET_SLIDE_SHOW_TAG = (byte) 0xC8;
        public static final byte UPD_READY = (byte) 0xC9;
        public static final byte UPD_DATA = (byte) 0xCA;
        public static final byte POWER_ON_CHK = (byte) 0xCB;
        public static final byte FM_FREQ_CHG = (byte) 0xCC;
        public static final byte FM_SETUP = (byte) 0xCD;
        public static final byte GET_FM_STATE = (byte) 0xCE;
        public static final byte GET_FM_RDS = (byte) 0xCF;
        public static final byte GET_FM_LIST = (byte) 0xD0;
        public static final byte GET_FAVOR_SERVICES = (byte) 0xD1;
        public static final byte GET_VER = (byte) 0xB0;
        public static final byte GET_SLIDE_SHOW = (byte) 0xB1;
        public static final byte LINK_TAG = (byte) 0xB2;
        public static final byte SET_LINK_TAG = (byte) 0x8C;
        public static final byte GET_DLS = (byte) 0xA1;
        public static final byte SCAN = (byte) 0x81;
        public static final byte GET_MODULA_STATE = (byte) 0xE1;
        public static final byte SET_MODULA_STATE = (byte) 0xE0;
    }

    public static final class command {
        /**
         * These are decimal literals between 1 and 97, so none needs a cast. GET_CURRENT_STATE to
         * GET_FAVOR_SERVICES run without gaps from 64 to 81, matching 0xC0 to 0xD1 in message.
         */
        public static final byte GET_CURRENT_STATE = 64;
        public static final byte GET_SERVICE = 65;
        public static final byte SET_VOL = 66;
        public static final byte GET_DAB_TIME = 67;
        public static final byte PLAY = 68;
        public static final byte SET_FREQ = 69;
        public static final byte FAVOR = 70;
        public static final byte GET_SERVICES = 71;
        public static final byte SET_SLIDE_SHOW_TAG = 72;
        public static final byte UPD_READY = 73;
        public static final byte UPD_DATA = 74;
        public static final byte POWER_ON_CHK = 75;
        public static final byte FM_FREQ_CHG = 76;
        public static final byte FM_SETUP = 77;
        public static final byte GET_FM_STATE = 78;
        public static final byte GET_FM_RDS = 79;
        public static final byte GET_FM_LIST = 80;
        public static final byte GET_FAVOR_SERVICES = 81;
        public static final byte GET_VER = 48;
        public static final byte GET_SLIDE_SHOW = 49;
        public static final byte GET_LINK_TAG = 50;
        public static final byte SET_LINK_TAG = 12;
        public static final byte GET_DLS = 33;
        public static final byte SCAN = 1;
        public static final byte RESET = 15;
        public static final byte GET_MODULA_STATE = 97;
        public static final byte SET_MODULA_STATE = 96;
    }
}
