/*
 * Checks ConvertUtils by example: little- and big-endian packing and unpacking of integers at
 * offsets, bounds failures, hex dumps, time strings and gain on 16-bit PCM samples.
 */
package com.renvanor.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConvertUtilsTest {
    @Test
    public void convertsFormatsAndAmplifies() {
        // The plain methods are little-endian and the Large ones big-endian.
        assertArrayEquals(new byte[]{4, 3, 2, 1}, ConvertUtils.intToBytes(0x01020304));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ConvertUtils.intToBytesLarge(0x01020304));
        // The offset argument skips the leading 9.
        assertEquals(0x01020304, ConvertUtils.bytesToInt(new byte[]{9, 4, 3, 2, 1}, 1));
        assertEquals(0x01020304, ConvertUtils.bytesToIntLarge(new byte[]{9, 1, 2, 3, 4}, 1));
        assertEquals(-2L, ConvertUtils.bytesToLong(ConvertUtils.longToBytes(-2L), 0));
        assertEquals(0x1234L, ConvertUtils.bytesToNumber(new byte[]{0x34, 0x12}, 0, 2));
        // A byte of -1 reads as 255, so bytes are taken unsigned.
        assertEquals(255L, ConvertUtils.bytesToNumber(new byte[]{-1}, 0, 1));
        assertEquals(0x12345L, ConvertUtils.bytesToNumberLarge(new byte[]{1, 0x23, 0x45}, 0, 3));
        byte[] buf = new byte[3];
        // Only the low 2 bytes, 03 04, go to buf[1..2], and the same array comes back.
        assertArrayEquals(new byte[]{0, 3, 4}, ConvertUtils.intToBytesLarge(0x01020304, 2, buf, 1));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 2, 3, 4}, ConvertUtils.intToBytesLarge(0x01020304, new byte[7], 3));
        // Three bytes from index 1 overrun the 3-byte buf, and the next assert shows nothing was
        // written before the throw.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ConvertUtils.intToBytesLarge(-1, 3, buf, 1));
        assertArrayEquals(new byte[]{0, 3, 4}, buf);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ConvertUtils.bytesToNumber(buf, 1, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ConvertUtils.bytesToNumberLarge(buf, 0, 4));
        // Only the first 2 bytes are dumped, in lowercase hex, each followed by a space.
        assertEquals("1a ff ", ConvertUtils.dumpData(new byte[]{0x1A, -1, 7}, 2).toString());
        // 3723000 ms is 1 h 2 min 3 s; without hours the minutes get two digits, so 65 s gives
        // 01:05.
        assertEquals("1:02:03", ConvertUtils.stringForTime(3723000));
        assertEquals("01:05", ConvertUtils.stringForTime(65000));
        byte[] pcm = {9, 9, 0x20, 0x4E, (byte) 0xE0, (byte) 0xB1, (byte) 0xE8, 0x03}; // 20000, -20000, 1000
        ConvertUtils.amplifyPCM(pcm, 2, pcm.length, 2);
        // Little-endian samples are doubled and clipped: 40000 becomes 32767, -40000 becomes
        // -32768 and 1000 becomes 2000 (0x07D0), while the two bytes before offset 2 stay 9.
        assertArrayEquals(new byte[]{9, 9, -1, 0x7F, 0, (byte) 0x80, (byte) 0xD0, 0x07}, pcm);
        // Samples at half of full scale in both signs give -6.
        assertEquals(-6, ConvertUtils.calcPCMAmplify(new byte[]{0, 0x40, 0, (byte) 0xC0}, 4));
    }
}
