package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

/**
 * 按键, sent by the band under command 0x40 (camera / manual mode control)
 */
@SuppressLint("ParcelCreator")
public class KeyModel extends Result {
    //按键值
    private int key;

    /**
     * The key code is the one byte at offset 4.
     */
    public static KeyModel parse(byte[] datas) {
        KeyModel keyModel = new KeyModel();
        keyModel.setKey(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));
        return keyModel;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "KeyModel\n" +
                "    key = " + key;
    }
}
