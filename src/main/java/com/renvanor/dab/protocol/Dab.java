package com.renvanor.dab.protocol;

import com.renvanor.utils.ConvertUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * What the module reports: the playing state, its services and the scan progress, with their
 * payload layouts (numbers big-endian, texts UTF-8 behind a one-byte length).
 */
public class Dab {

    // Band III channel blocks and their centre frequencies in kHz
    private static final String[] BLOCKS = {"5A", "5B", "5C", "5D", "6A", "6B", "6C", "6D",
            "7A", "7B", "7C", "7D", "8A", "8B", "8C", "8D", "9A", "9B", "9C", "9D",
            "10A", "10N", "10B", "10C", "10D", "11A", "11N", "11B", "11C", "11D",
            "12A", "12N", "12B", "12C", "12D", "13A", "13B", "13C", "13D", "13E", "13F"};
    private static final int[] BLOCK_KHZ = {174928, 176640, 178352, 180064, 181936, 183648, 185360, 187072,
            188928, 190640, 192352, 194064, 195936, 197648, 199360, 201072, 202928, 204640, 206352, 208064,
            209936, 210096, 211648, 213360, 215072, 216928, 217088, 218640, 220352, 222064,
            223936, 224096, 225648, 227360, 229072, 230784, 232496, 234208, 235776, 237488, 239200};

    /**
     * 225648 gives "12B 225.648 MHz"; a frequency outside the block table gives the MHz alone.
     */
    static String frequency(int khz) {
        String mhz = String.format(Locale.US, "%.3f MHz", khz / 1000.0);
        for (int i = 0; i < BLOCK_KHZ.length; i++) {
            if (BLOCK_KHZ[i] == khz) {
                return BLOCKS[i] + " " + mhz;
            }
        }
        return mhz;
    }

    /**
     * Reads numbers and texts one after another from a payload.
     */
    private static class Reader {
        private final byte[] buf;
        private int pos;

        Reader(byte[] buf) {
            this.buf = buf;
        }

        int number(int size) {
            int v = (int) ConvertUtils.bytesToNumberLarge(buf, pos, size);
            pos += size;
            return v;
        }

        String text() {
            int len = number(1);
            String s = new String(buf, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }
    }

    /**
     * GET_CURRENT_STATE: index u16 | ptyId u8 | rssi u8 | frequency u32 kHz | ensemble.
     */
    public static class State {
        /** Programme type names by PTY id, filled from string resources. */
        public static final String[] PTY = new String[32];

        public int index;
        public int ptyId;
        public int rssi;
        public int frequency;
        public String ensemble;

        public void read(byte[] payload) {
            Reader r = new Reader(payload);
            index = r.number(2);
            ptyId = r.number(1);
            rssi = r.number(1);
            frequency = r.number(4);
            ensemble = r.text();
        }

        public String getPty() {
            return PTY[ptyId];
        }

        public String getFrequency() {
            return frequency(frequency);
        }
    }

    /**
     * One station: index u16 | ptyId u8 | favor u8 | frequency u32 kHz | name | ensemble. The
     * index is its position in the module's list.
     */
    public static class Service {
        public int index;
        public int ptyId;
        public int frequency;
        public String name;
        public String ensemble;
        private boolean favor;

        /**
         * GET_SERVICES: count u16, then that many services.
         */
        public static Service[] list(byte[] payload) {
            Reader r = new Reader(payload);
            Service[] services = new Service[r.number(2)];
            for (int i = 0; i < services.length; i++) {
                Service s = new Service();
                s.index = r.number(2);
                s.ptyId = r.number(1);
                s.favor = r.number(1) != 0;
                s.frequency = r.number(4);
                s.name = r.text();
                s.ensemble = r.text();
                services[i] = s;
            }
            return services;
        }

        public boolean isFavor() {
            return favor;
        }

        public void setFavor(boolean favor) {
            this.favor = favor;
        }

        public String getPty() {
            return State.PTY[ptyId];
        }

        public String getFrequency() {
            return frequency(frequency);
        }

        /**
         * The payload of PLAY and FAVOR.
         */
        public byte[] bytes() {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            byte[] e = ensemble.getBytes(StandardCharsets.UTF_8);
            byte[] b = new byte[10 + n.length + e.length];
            ConvertUtils.intToBytesLarge(index, 2, b, 0);
            b[2] = (byte) ptyId;
            b[3] = (byte) (favor ? 1 : 0);
            ConvertUtils.intToBytesLarge(frequency, 4, b, 4);
            b[8] = (byte) n.length;
            System.arraycopy(n, 0, b, 9, n.length);
            b[9 + n.length] = (byte) e.length;
            System.arraycopy(e, 0, b, 10 + n.length, e.length);
            return b;
        }
    }

    /**
     * SCAN: progress u8 (0..100) | stations found u16.
     */
    public static class ScanResult {
        public final int progress;
        public final int station;

        public ScanResult(byte[] payload) {
            Reader r = new Reader(payload);
            progress = r.number(1);
            station = r.number(2);
        }
    }
}
