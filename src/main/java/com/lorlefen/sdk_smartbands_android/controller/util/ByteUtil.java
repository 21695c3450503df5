package com.lorlefen.sdk_smartbands_android.controller.util;

/**
 * 字节工具: the band sends numbers low byte first, except the firmware version.
 */
public class ByteUtil {

    /**
     * Unsigned value of 1 to 4 bytes, low byte first; an empty array gives 0.
     * Example: 10 27 gives 0x2710 = 10000.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * The version bytes high byte first, so 1.2.3.4 gives 0x01020304 and versions compare as
     * numbers.
     */
    public static long bytesToIntForVersion(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Two upper-case hex digits a byte, with spaces between, e.g. "21 FF 01 00".
     */
    public static String byteArrayToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
