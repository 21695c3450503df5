/*
 * Decodes a device-information frame into a model string, a firmware mode number, the firmware
 * version as dotted text and as a long, and a bleAddr string. parse reads all of them from fixed
 * offsets, and CallbackHandler passes the result to onDeviceInfoReceived.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.Util;

import java.util.Arrays;

/**
 * 设备信息
 */
@SuppressLint("ParcelCreator")
public class DeviceInfo extends Result {
    //型号
    private String model = "";
    //固件模式
    private int oadmode;
    //固件版本的字符描述
    private String swversion;
    //固件版本的整数描述
    private long intSwversion;
    /**
     * Text from ByteUtil.byteArrayToString over bytes 16 to 21; null until set.
     */
    private String bleAddr;

    public String getBleAddr() {
        return bleAddr;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public long getIntSwversion() {
        return intSwversion;
    }

    public void setIntSwversion(long intSwversion) {
        this.intSwversion = intSwversion;
    }

    public String getSwversion() {
        return swversion;
    }

    public void setSwversion(String swversion) {
        this.swversion = swversion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOadmode() {
        return oadmode;
    }

    public void setOadmode(int oadmode) {
        this.oadmode = oadmode;
    }

    @Override
    public String toString() {
        return "DeviceInfo" +
                "\n    model = " + model + ", " +
                "\n    oadmode = " + oadmode + ", " +
                "\n    swversion = " + swversion +
                "\n    intSwversion = " + intSwversion +
                "\n    bleAddr = " + bleAddr;
    }

    /**
     * Bytes 0 to 5 are not read. datas[15] is indexed directly, so the frame needs at least 16
     * bytes. A frame of 16 to 21 bytes has its bleAddr built partly from copyOfRange's zero
     * padding.
     */
    public static DeviceInfo parse(byte[] datas) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // Four bytes, 6 to 9, read as ASCII text through Util.ascii2String.
        deviceInfo.setModel(Util.ascii2String(Arrays.copyOfRange(datas, 6, 10)));
        // Bytes 10 and 11, unsigned and high byte first; for example, 1 and 2 give 258.
        deviceInfo.setOadmode((datas[10] & 0xff) * 256 + (datas[11] & 0xff));
        // Each part is an unsigned byte, so a byte of 200 shows as 200.
        deviceInfo.setSwversion((datas[12] & 0xff) + "." + (datas[13] & 0xff) + "." + (datas[14] & 0xff) + "." + (datas[15] & 0xff));
        // The same four bytes as swversion, combined by ByteUtil.bytesToIntForVersion into one
        // number.
        deviceInfo.setIntSwversion(ByteUtil.bytesToIntForVersion(Arrays.copyOfRange(datas, 12, 16)));
        deviceInfo.setBleAddr(ByteUtil.byteArrayToString(Arrays.copyOfRange(datas, 16, 22)));
        return deviceInfo;
    }


}
