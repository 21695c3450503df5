/*
 * Decodes one heart-rate record from a raw device byte array into a Result subclass. The record
 * holds a type, a start and end time on a single date, a total energy, and five numbered groups R1
 * to R5, each with a duration, an energy and a heart rate. The static parse builds a fresh
 * instance by reading fixed byte offsets through ByteUtil.bytesToInt and filling it through the
 * setters. toString then renders every field. All fields start as null, so getters return null
 * until parse or the setters fill them.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.util.Arrays;

@SuppressLint("ParcelCreator")
public class HeartRateData extends Result {

    /**
     * Read from byte 9 by parse and stored as the decoded number, with no mapping to named kinds.
     */
    private Integer type;

    /**
     * Stays null when parse finds the year, month and day bytes all reading 0xFF, and toString
     * then prints null.
     */
    private DateUtil startDateTime;

    private DateUtil endDateTime;

    private Double energy;

    /**
     * The r1 to r5 time, energy and heart-rate fields form five parallel groups. For group n,
     * parse reads the duration from the two bytes at 16 + 2(n-1), the energy from the two bytes at
     * 26 + 2(n-1), and the heart rate from the single byte at 36 + (n-1).
     */
    private Integer r1Time;

    private Integer r2Time;

    private Integer r3Time;

    private Integer r4Time;

    private Integer r5Time;

    private Double r1Energy;

    private Double r2Energy;

    private Double r3Energy;

    private Double r4Energy;

    private Double r5Energy;

    private Integer r1Hr;

    private Integer r2Hr;

    private Integer r3Hr;

    private Integer r4Hr;

    private Integer r5Hr;

    public HeartRateData() {

    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public DateUtil getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateUtil startDateTime) {
        this.startDateTime = startDateTime;
    }

    public DateUtil getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateUtil endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Double getEnergy() {
        return energy;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public Double getR1Energy() {
        return r1Energy;
    }

    public void setR1Energy(Double r1Energy) {
        this.r1Energy = r1Energy;
    }

    public Integer getR1Hr() {
        return r1Hr;
    }

    public void setR1Hr(Integer r1Hr) {
        this.r1Hr = r1Hr;
    }

    public Integer getR1Time() {
        return r1Time;
    }

    public void setR1Time(Integer r1Time) {
        this.r1Time = r1Time;
    }

    public Double getR2Energy() {
        return r2Energy;
    }

    public void setR2Energy(Double r2Energy) {
        this.r2Energy = r2Energy;
    }

    public Integer getR2Hr() {
        return r2Hr;
    }

    public void setR2Hr(Integer r2Hr) {
        this.r2Hr = r2Hr;
    }

    public Integer getR2Time() {
        return r2Time;
    }

    public void setR2Time(Integer r2Time) {
        this.r2Time = r2Time;
    }

    public Double getR3Energy() {
        return r3Energy;
    }

    public void setR3Energy(Double r3Energy) {
        this.r3Energy = r3Energy;
    }

    public Integer getR3Hr() {
        return r3Hr;
    }

    public void setR3Hr(Integer r3Hr) {
        this.r3Hr = r3Hr;
    }

    public Integer getR3Time() {
        return r3Time;
    }

    public void setR3Time(Integer r3Time) {
        this.r3Time = r3Time;
    }

    public Double getR4Energy() {
        return r4Energy;
    }

    public void setR4Energy(Double r4Energy) {
        this.r4Energy = r4Energy;
    }

    public Integer getR4Hr() {
        return r4Hr;
    }

    public void setR4Hr(Integer r4Hr) {
        this.r4Hr = r4Hr;
    }

    public Integer getR4Time() {
        return r4Time;
    }

    public void setR4Time(Integer r4Time) {
        this.r4Time = r4Time;
    }

    public Double getR5Energy() {
        return r5Energy;
    }

    public void setR5Energy(Double r5Energy) {
        this.r5Energy = r5Energy;
    }

    public Integer getR5Hr() {
        return r5Hr;
    }

    public void setR5Hr(Integer r5Hr) {
        this.r5Hr = r5Hr;
    }

    public Integer getR5Time() {
        return r5Time;
    }

    public void setR5Time(Integer r5Time) {
        this.r5Time = r5Time;
    }

    @Override
    public String toString() {

        // These defaults keep toString from calling toString() on a null DateUtil, which would
        // throw NullPointerException.
        String startDateTimeString = "    start_date_time = null" + "\n";
        String endDateTimeString   = "    end_date_time   = null" + "\n";

        if (startDateTime != null) {
            startDateTimeString = "    start_date_time = "  + startDateTime.toString() + "\n";
        }

        if (endDateTime != null) {
            endDateTimeString   = "    end_date_time   = " + endDateTime.toString() + "\n";
        }

        return "HeartRateData\n" +
                "    type = " + type + "\n" +
                startDateTimeString +
                endDateTimeString +
                "    energy = " + energy + "\n" +
                "    R1    duration = " + r1Time + "    energy = " + r1Energy + "    heart rate = " + r1Hr + "\n" +
                "    R2    duration = " + r2Time + "    energy = " + r2Energy + "    heart rate = " + r2Hr + "\n" +
                "    R3    duration = " + r3Time + "    energy = " + r3Energy + "    heart rate = " + r3Hr + "\n" +
                "    R4    duration = " + r4Time + "    energy = " + r4Energy + "    heart rate = " + r4Hr + "\n" +
                "    R5    duration = " + r5Time + "    energy = " + r5Energy + "    heart rate = " + r5Hr;
    }

    /**
     * Bytes 6 to 8 hold year minus 2000, month minus 1 and day minus 1, so bytes 24, 2, 6 give
     * 2024-3-7. Bytes before offset 6 are not read, and a null array throws NullPointerException.
     * Arrays.copyOfRange pads with zeros past the array's end and throws only when a start offset
     * exceeds the length. A short array therefore yields zero fields instead of failing, until
     * some start offset goes past its end.
     */
    public static HeartRateData parse(byte[] datas) {
        HeartRateData heartRateData = new HeartRateData();

        // 第7个字节年
        int year = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7))+2000;

        // 第8个字节是月
        int month = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)) + 1;

        // 第9个字节日
        int day = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)) + 1;

        // 第10个字节，类型
        int type = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9, 10));
        // The type is set before the date check, so it is filled even when both times are left
        // null.
        heartRateData.setType(type);

        // 年月日不全是0xFF时才解析开始和结束时间
        if (year - 2000 != 0xFF || month - 1 != 0xFF || day - 1 != 0xFF) {
            // 第11~12字节，开始时间，时*60+分
            int start_minutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10, 12));
            String startMinute = String.valueOf(start_minutes % 60);
            if (startMinute.length() == 1) {
                startMinute = "0" + startMinute;
            }
            // Both times reuse the same year, month and day, and only the minute is zero-padded.
            // With date 2024-3-7, 605 minutes gives 605/60 = 10 and 605 % 60 = 5, so
            // DateUtil.valueOf receives "2024-3-7 10:05:00". By the same rule, 65 minutes gives
            // "2024-3-7 1:05:00".
            String startDateTimeString = year + "-" + month + "-" + day + " " + String.valueOf(start_minutes/60) + ":" + startMinute + ":" + "00";
            heartRateData.setStartDateTime(DateUtil.valueOf(startDateTimeString));

            // 第13~14字节，结束时间，时*60+分
            int end_minutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 12, 14));
            String endMinute = String.valueOf(end_minutes % 60);
            if (endMinute.length() == 1) {
                endMinute = "0" + endMinute;
            }
            String endDateTimeString = year + "-" + month + "-" + day + " " + String.valueOf(end_minutes/60) + ":" + endMinute + ":" + "00";
            heartRateData.setEndDateTime(DateUtil.valueOf(endDateTimeString));
        }

        // 第15~16字节，卡路里
        heartRateData.setEnergy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 14, 16))*0.1*10)*10d);

        // 第17~26字节，5个分环的时长
        heartRateData.setR1Time(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 16, 18)));
        heartRateData.setR2Time(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 18, 20)));
        heartRateData.setR3Time(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 20, 22)));
        heartRateData.setR4Time(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 22, 24)));
        heartRateData.setR5Time(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 24, 26)));

        // 第27~36字节，5个分环的卡路里
        heartRateData.setR1Energy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 26, 28))*0.1*10f)*10d);
        heartRateData.setR2Energy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 28, 30))*0.1*10f)*10d);
        heartRateData.setR3Energy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 30, 32))*0.1*10f)*10d);
        heartRateData.setR4Energy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 32, 34))*0.1*10f)*10d);
        heartRateData.setR5Energy(Math.round(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 34, 36))*0.1*10f)*10d);

        // 第37~41字节，5个分环的心率
        heartRateData.setR1Hr(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 36, 37)));
        heartRateData.setR2Hr(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 37, 38)));
        heartRateData.setR3Hr(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 38, 39)));
        heartRateData.setR4Hr(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 39, 40)));
        heartRateData.setR5Hr(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 40, 41)));

        return heartRateData;
    }
}
