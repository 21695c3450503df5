/*
 * Decodes one sleep segment from a device byte array. parse reads the fields from fixed offsets
 * and builds the start time directly. It moves the end time to the next day when the end falls
 * earlier than the start. toString prints the result, with null for any time left unset.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One sleep segment from the device: a record index, a sleep type, a start time, an end time on
 * that date or the next, and a duration.
 */
@SuppressLint("ParcelCreator")
public class SleepData extends Result {

    private Integer index;

    private Integer sleepType;

    private DateUtil startDateTime;

    private DateUtil endDateTime;

    /**
     * Boxed, but exposed through an int getter, so getDuration throws NullPointerException when
     * called before parse or setDuration has filled it.
     */
    private Integer duration;

    public SleepData() {

    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public DateUtil getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateUtil endDateTime) {
        this.endDateTime = endDateTime;
    }

    public DateUtil getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateUtil startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Integer getSleepType() {
        return sleepType;
    }

    public void setSleepType(Integer sleepType) {
        this.sleepType = sleepType;
    }

    @Override
    public String toString() {

        String startDateTimeString = "    start_date_time = null" + "\n";
        String endDateTimeString   = "    end_date_time   = null" + "\n";

        if (startDateTime != null) {
            startDateTimeString = "    start_date_time = "  + startDateTime.toString() + "\n";
        }

        if (endDateTime != null) {
            endDateTimeString   = "    end_date_time = " + endDateTime.toString() + "\n";
        }

        return "SleepData\n" +
                "    index = "       + index + "\n" +
                "    sleepType = "      + sleepType + "\n" +
                startDateTimeString +
                endDateTimeString +
                "    duration = "     + duration;
    }

    /**
     * Byte 9 and bytes 0 to 3 are not read. When the three date bytes all read 0xFF, both times
     * stay null, but the duration and sleep type are still set. Arrays.copyOfRange pads a short
     * array with zeros until a start offset exceeds its length, and only then throws.
     */
    public static SleepData parse(byte[] datas) {

        SleepData sleepData = new SleepData();

        // 第5~6个字节索引值
        int index = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 6));
        sleepData.setIndex(index);

        // 第7个字节年
        int year = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7))+2000;

        // 第8个字节是月
        int month = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)) + 1;

        // 第9个字节日
        int day = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)) + 1;

        // 年月日不全是0xFF时才解析开始和结束时间
        if (year - 2000 != 0xFF || month - 1 != 0xFF || day - 1 != 0xFF) {
            // 第11~12字节，开始时间，时*60+分
            int start_minutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10, 12));
            // 605 minutes gives hour 10 and minute 5.
            sleepData.setStartDateTime(new DateUtil(year, month, day, start_minutes/60, start_minutes % 60));

            // 第13~14字节，结束时间，时*60+分
            int end_minutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 12, 14));
            // An end earlier in the day than the start falls on the next day, as in a night's sleep.
            Calendar end = new GregorianCalendar(year, month - 1, end_minutes < start_minutes ? day + 1 : day);
            sleepData.setEndDateTime(new DateUtil(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1,
                    end.get(Calendar.DAY_OF_MONTH), end_minutes/60, end_minutes % 60));
        }

        // 第15~16字节，时长
        sleepData.setDuration(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 14, 16)));

        // 第17字节，睡眠类型
        sleepData.setSleepType(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 16, 17)));

        return sleepData;
    }
}
