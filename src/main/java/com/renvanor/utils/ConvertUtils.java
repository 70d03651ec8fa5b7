/*
 * Static conversions between integers and byte arrays in both byte orders, plus a hex dumper, a
 * time formatter and two helpers for 16-bit little-endian PCM audio. Names ending in Large write
 * or read the most significant byte first, and the others the least significant first. The methods
 * keep no state.
 */
package com.renvanor.utils;

import java.util.Locale;

public class ConvertUtils {
    private ConvertUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static final char[] kHex = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * For each of the first len bytes, appends two lowercase hex digits and a space, so {0x0A,
     * 0xFF} gives "0a ff ". The masks take the high and low nibble as 0 to 15 even for negative
     * bytes.
     */
    public static StringBuilder dumpData(StringBuilder sb, byte[] bs, int len) {
        for (int i = 0; i < len; i++) {
            sb.append(kHex[(bs[i] & 0xF0) >> 4]);
            sb.append(kHex[bs[i] & 0x0F]);
            sb.append(' ');
        }
        return sb;
    }

    public static StringBuilder dumpData(byte[] bs, int len) {
        return dumpData(new StringBuilder(), bs, len);
    }

    public static byte[] intToBytesLarge(int v, byte[] buf, int off) {
        return intToBytesLarge(v, 4, buf, off);
    }

    /**
     * Writes the low size bytes of v most significant first, so v=0x1234 with size 2 gives 0x12,
     * then 0x34. Throws when off+size exceeds buf.length.
     */
    public static byte[] intToBytesLarge(int v, int size, byte[] buf, int off) {
        if (off + size > buf.length) {
            throw new ArrayIndexOutOfBoundsException("dst.length=" + buf.length);
        }

        for (int i = 0; i < size; ++i) {
            buf[off + i] = (byte) ((v >> (8 * (size - 1 - i))) & 0xFF);
        }
        return buf;
    }

    /**
     * Four bytes, least significant first: {0x01,0x00,0x00,0x00} gives 1.
     */
    public static int bytesToInt(byte[] bs, int off) {
        return (bs[off] & 0xFF) | ((bs[off + 1] & 0xFF) << 8) | ((bs[off + 2] & 0xFF) << 16) | ((bs[off + 3] & 0xFF) << 24);
    }

    /**
     * Four bytes, most significant first: {0x00,0x00,0x01,0x02} gives 258.
     */
    public static int bytesToIntLarge(byte[] bs, int off) {
        return ((bs[off] & 0xFF) << 24) | ((bs[off + 1] & 0xFF) << 16) | ((bs[off + 2] & 0xFF) << 8) | (bs[off + 3] & 0xFF);
    }

    /**
     * Accumulates size bytes, least significant first, into a long. 0xFFL keeps each byte unsigned
     * and allows shifts past 31, so {0x34,0x12} with size 2 gives 0x1234, and sizes under 8 never
     * sign-extend.
     */
    public static long bytesToNumber(byte[] bs, int off, int size) {
        if (off + size > bs.length) {
            throw new ArrayIndexOutOfBoundsException("src.length=" + bs.length);
        }

        long num = 0;
        for (int i = 0; i < size; i++) {
            num |= (bs[off + i] & 0xFFL) << (i * 8);
        }
        return num;
    }

    public static long bytesToLong(byte[] bs, int off) {
        return bytesToNumber(bs, off, 8);
    }

    /**
     * Big-endian counterpart: {0x12,0x34} with size 2 gives 0x1234.
     */
    public static long bytesToNumberLarge(byte[] bs, int off, int size) {
        if (off + size > bs.length) {
            throw new ArrayIndexOutOfBoundsException("src.length=" + bs.length);
        }

        long num = 0;
        for (int i = 0; i < size; i++) {
            num |= (bs[off + i] & 0xFFL) << ((size - 1 - i) * 8);
        }
        return num;
    }

    /**
     * Little-endian: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToBytes(int val) {
        byte[] b = new byte[4];
        b[3] = (byte) (val >> 24 & 0xFF);
        b[2] = (byte) (val >> 16 & 0xFF);
        b[1] = (byte) (val >> 8 & 0xFF);
        b[0] = (byte) (val & 0xFF);
        return b;
    }

    public static byte[] intToBytesLarge(int val) {
        byte[] b = new byte[4];
        b[0] = (byte) (val >> 24 & 0xFF);
        b[1] = (byte) (val >> 16 & 0xFF);
        b[2] = (byte) (val >> 8 & 0xFF);
        b[3] = (byte) (val & 0xFF);
        return b;
    }

    /**
     * Eight bytes, least significant first, matching the layout bytesToLong reads.
     */
    public static byte[] longToBytes(long val) {
        byte[] buf = new byte[8];
        for (int i = 0; i < 8; i++) {
            buf[i] = (byte) ((val >> (i * 8)) & 0xFF);
        }
        return buf;
    }

    /**
     * Truncates to whole seconds and drops the hours field when it is zero: 3725000 ms gives
     * "1:02:05", and 65000 ms gives "01:05".
     */
    public static String stringForTime(int msec) {
        int totalSeconds = msec / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /*
     * gain 增益量，可以是任意大于0的值，1表示音量保持不变，大于1表示音量变大，小于1表示音量变小
     */
    public static void amplifyPCM(byte[] buf, int off, int len, double gain) {
        short val;
        double v;

        // Each byte pair is a little-endian signed sample, scaled by gain and clamped to the short
        // range, so 20000 with gain 2 becomes 32767. The loop runs while i < len, so len acts as
        // an end index into buf, not a count from off.
        for (int i = off; i < len; i += 2) {
            val = (short) (((buf[i] & 0xFF) | (buf[i + 1] & 0xFF) << 8));
            v = (val * gain);
            // 防溢出（上溢出或下溢出）修饰
            if (v > Short.MAX_VALUE) {
                val = Short.MAX_VALUE;
            } else if (v < Short.MIN_VALUE) {
                val = Short.MIN_VALUE;
            } else {
                val = (short) v;
            }
            buf[i] = (byte) (val & 0xFF);
            buf[i + 1] = (byte) ((val >> 8) & 0xFF);
        }
    }

    /* 计算PCM数据的分贝值 */
    public static int calcPCMAmplify(byte[] buf, int len) {
        int i;
        short data;
        double db;
        double ave = 0d;

        // Each sample divided by 32768 lies in [-1, 1), and its square is summed.
        for (i = 0; i < len; i += 2) {
            data = (short) (((buf[i] & 0xFF) | (buf[i + 1] & 0xFF) << 8));
            db = data / 32768.0;
            ave += db * db;
        }
        // For an even len, i ends at len, so i / 2 is the sample count. The result is the RMS in
        // dB, truncated to int: a full-scale sample gives 0, and an RMS of 0.1 gives -20. All-zero
        // input gives log10(0), negative infinity, which the int cast turns into
        // Integer.MIN_VALUE.
        db = Math.log10(Math.sqrt(ave / (i / 2))) * 20;
        return (int) db;
    }


}
