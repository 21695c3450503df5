package com.lorlefen.sdk_smartbands_android.controller.util;

import java.nio.charset.StandardCharsets;

/**
 * 通用工具
 */
public class Util {

    /**
     * ASCII text of the bytes, ending at the first zero byte.
     */
    public static String ascii2String(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.US_ASCII);
    }
}
