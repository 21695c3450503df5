package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

/**
 * 电量信息, the band's answer to getPower (command 0x01)
 */
@SuppressLint("ParcelCreator")
public class PowerInfo extends Result {
    //电量
    private int power;

    /**
     * The battery level is the one byte at offset 4.
     */
    public static PowerInfo parse(byte[] datas) {
        PowerInfo powerInfo = new PowerInfo();
        powerInfo.setPower(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));
        return powerInfo;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return "PowerInfo\n" +
                "    power = " + power;
    }
}
