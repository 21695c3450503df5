package com.lorlefen.sdk_smartbands_android.controller;

import android.os.Build;

/**
 * blueTooth parse
 */
public class BluetoothDataParser extends CallbackHandler {
    private static final String TAG = BluetoothDataParser.class.getSimpleName();

    /**
     * The SDK version check has an empty body, so constructing this parser has no effect beyond
     * the Handler setup done by CallbackHandler.
     */
    public BluetoothDataParser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        }
    }

    /**
     * get Data from wristBand
     *
     * @param dataType    數據類型
     * @param originDatas 原始數據
     */
    @Override
    public void dataFromWristband(int dataType, byte[] originDatas) {
    }
}
