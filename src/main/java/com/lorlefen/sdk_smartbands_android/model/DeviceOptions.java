/*
 * Carries the band's display and behaviour switches plus backlight start and end hours. An
 * instance is built through the full constructor or the setters, or read by parse from a frame
 * that CallbackHandler routes to onDeviceOptionsReceived. parse always reads five flags, then
 * reads each later field only if the frame reaches that far. This lets frames of different lengths
 * be parsed, and absent fields keep their defaults, false or 0.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

/**
 * 設備選項
 */
@SuppressLint("ParcelCreator")
public class DeviceOptions extends Result {

    // 开关
    //是否开背光
    private boolean light;
    //是否开举手亮灯
    private boolean gesture;
    //计量单位
    private boolean unitType;
    //是否弹时间页
    private boolean time;
    //是否开启详细睡眠
    private boolean sleep;
    //是否开启广播
    private boolean adv;
    //背光开始 /小时
    private int backlightStartTime;
    //背光结束/小时
    private int backlightEndTime;
    //彩色显示
    private boolean color;
    //语言
    private boolean language;
    //断开连接后是否清除配对信息
    private boolean disconnect;

    /**
     * Every field starts at false or 0, and parse relies on this for the fields a short frame
     * lacks.
     */
    public DeviceOptions() { }

    /**
     * Arguments follow the order parse reads the frame, from light at byte 4 to disconnect at byte
     * 14.
     */
    public DeviceOptions(boolean light, boolean gesture, boolean unitType, boolean time, boolean sleep, boolean adv, int backlightStartTime, int backlightEndTime, boolean color, boolean language, boolean disconnect) {
        this.light = light;
        this.gesture = gesture;
        this.unitType = unitType;
        this.time = time;
        this.sleep = sleep;
        this.adv = adv;
        this.backlightStartTime = backlightStartTime;
        this.backlightEndTime = backlightEndTime;
        this.color = color;
        this.language = language;
        this.disconnect = disconnect;
    }

    /**
     * Bytes 4 to 8 are read without a length check, and bytes 0 to 3 are not read. copyOfRange
     * throws when the start passes the end, so the frame must hold at least 8 bytes; at exactly 8,
     * the sleep flag comes from a zero-padded slice.
     */
    public static DeviceOptions parse(byte[] datas) {
        DeviceOptions deviceOptions = new DeviceOptions();
        // Each flag is true when its decoded byte is greater than zero.
        deviceOptions.setLight(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)) > 0);
        deviceOptions.setGesture(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5, 6)) > 0);
        deviceOptions.setUnitType(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7)) > 0);
        deviceOptions.setTime(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)) > 0);
        deviceOptions.setSleep(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)) > 0);
        //adv
        if (datas.length > 9) {
            deviceOptions.setAdv(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9, 10)) > 0);
        }
        if (datas.length > 10) {
            // Backlight hours are stored as decoded, with no range check.
            deviceOptions.setBacklightStartTime(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10, 11)));
        }

        if (datas.length > 11) {
            deviceOptions.setBacklightEndTime(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 11, 12)));
        }

        if (datas.length > 12) {
            deviceOptions.setColor(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 12, 13)) > 0);
        }

        if (datas.length > 13) {
            deviceOptions.setLanguage(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 13, 14)) > 0);
        }

        if (datas.length > 14) {
            deviceOptions.setDisconnect(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 14, 15)) > 0);
        }
        return deviceOptions;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isGesture() {
        return gesture;
    }

    public void setGesture(boolean gesture) {
        this.gesture = gesture;
    }

    public boolean isUnitType() {
        return unitType;
    }

    public void setUnitType(boolean unitType) {
        this.unitType = unitType;
    }

    public boolean isTime() {
        return time;
    }

    public void setTime(boolean time) {
        this.time = time;
    }

    public boolean isSleep() {
        return sleep;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public boolean isAdv() {
        return adv;
    }

    public void setAdv(boolean adv) {
        this.adv = adv;
    }

    public int getBacklightStartTime() {
        return backlightStartTime;
    }

    public void setBacklightStartTime(int backlightStartTime) {
        this.backlightStartTime = backlightStartTime;
    }

    public int getBacklightEndTime() {
        return backlightEndTime;
    }

    public void setBacklightEndTime(int backlightEndTime) {
        this.backlightEndTime = backlightEndTime;
    }

    public boolean isColor() {
        return color;
    }

    public void setColor(boolean color) {
        this.color = color;
    }

    public boolean isLanguage() {
        return language;
    }

    public void setLanguage(boolean language) {
        this.language = language;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public void setDisconnect(boolean disconnect) {
        this.disconnect = disconnect;
    }

    @Override
    public String toString() {
        // Lists every field, including ones parse left at their defaults, so a false here may mean
        // the frame was too short.
        return "DeviceOptions" +
                "\n    light = " + light +
                "\n    gesture = " + gesture +
                "\n    unitType = " + unitType +
                "\n    time = " + time +
                "\n    sleep = " + sleep +
                "\n    adv = " + adv +
                "\n    backlightStartTime = " + backlightStartTime +
                "\n    backlightEndTime = " + backlightEndTime +
                "\n    color = " + color +
                "\n    language = " + language +
                "\n    disconnect = " + disconnect;
    }

}
