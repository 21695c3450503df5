/*
 * Pins ByteUtil's byte-order rules: bytesToInt reads unsigned bytes low byte first,
 * bytesToIntForVersion reads high byte first so larger versions compare larger, and
 * byteArrayToString writes upper-case hex separated by spaces.
 */
package com.lorlefen.sdk_smartbands_android.controller.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void bytesToIntReadsUnsignedLowByteFirst() {
        // Bytes 10 27 give 0x2710, which is 10000.
        assertEquals(10000, ByteUtil.bytesToInt(new byte[]{0x10, 0x27}));
        assertEquals(200, ByteUtil.bytesToInt(new byte[]{(byte) 200}));
        // The result is an int, so 0xF0 in the top byte makes it negative; masking with
        // 0xffffffffL recovers 0xF0030201.
        assertEquals(0xF0030201L, ByteUtil.bytesToInt(new byte[]{1, 2, 3, (byte) 0xF0}) & 0xffffffffL);
        assertEquals(0, ByteUtil.bytesToInt(new byte[0]));
    }

    @Test
    public void versionReadsHighByteFirstSoVersionsCompare() {
        assertEquals(0x01020304L, ByteUtil.bytesToIntForVersion(new byte[]{1, 2, 3, 4}));
        assertEquals(0xC8000000L, ByteUtil.bytesToIntForVersion(new byte[]{(byte) 200, 0, 0, 0}));
    }

    @Test
    public void byteArrayToStringWritesUpperCaseHexWithSpaces() {
        assertEquals("21 FF 01 00", ByteUtil.byteArrayToString(new byte[]{0x21, (byte) 0xff, 0x01, 0x00}));
        assertEquals("", ByteUtil.byteArrayToString(new byte[0]));
    }

    @Test
    public void ascii2StringEndsAtTheFirstZeroByte() {
        assertEquals("B7", Util.ascii2String(new byte[]{'B', '7', 0, 'X'}));
    }
}
