/*
 * Holds one alarm's index, smart flag, repeat value and time. These are set through the
 * constructor and setters, or read by parse from a frame that CallbackHandler routes to
 * onAlarmClockReceived. parse takes one byte per field at fixed offsets.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

/**
 * 每个实例代表一个闹钟
 */

@SuppressLint("ParcelCreator")
public class AlarmClock extends Result {
    //是否智能闹钟
    private boolean smart;
    //重复
    private int week;
    //小时
    private int hour;
    //分钟
    private int minute;
    //闹钟索引
    private int index;

    public AlarmClock() { }

    /**
     *
     * @param index 闹钟索引
     * @param smart true 为开启智能闹钟，反之为普通闹钟
     * @param week 重复
     * @param hour 闹钟时间（小时）
     * @param minute 闹钟时间（分钟）
     */
    public AlarmClock(int index, boolean smart, int week, int hour, int minute) {
        this.index = index;
        this.smart = smart;
        this.week = week;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Reads one byte each at offsets 4 to 8 (index, smart, week, hour, minute); bytes 0 to 3 are
     * not read. copyOfRange pads past the end with zeros and throws once the start passes the
     * length. So a frame under 8 bytes throws, and one of exactly 8 takes minute from the padding.
     */
    public static AlarmClock parse(byte[] datas) {
        AlarmClock alarmClock = new AlarmClock();
        alarmClock.setIndex(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));
        // smart is true when the decoded byte is greater than zero.
        alarmClock.setSmart(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5, 6)) > 0);
        alarmClock.setWeek(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7)));
        alarmClock.setHour(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)));
        alarmClock.setMinute(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)));
        return alarmClock;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSmart() {
        return smart;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public String toString() {
        // Builds a multi-line text with a four-space indent; the last line has no trailing
        // newline.
        return "AlarmClock\n" +
                "    index = " + index + "\n" +
                "    smart = " + smart + "\n" +
                "    week = " + week + "\n" +
                "    hour = " + hour + "\n" +
                "    minute = " + minute;
    }

}
