/*
 * Holds a real-time activity reading parsed from one frame: a date, a sport type, calories, and
 * either steps and distance or a count. parse decodes fixed offsets and chooses fields by whether
 * the date bytes are all 255 and by the sport type. Fields it does not fill are left null, and
 * toString prints steps, distance and count only when they are set.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 实时数据
 */
@SuppressLint("ParcelCreator")
public class CurrentData extends Result {

    private DateUtil date;
    /**
     * Boxed so that null can mark a value parse did not fill, which toString checks.
     */
    private Integer steps;
    private Double distance;
    private Double calories;
    private Integer count;
    private Integer sportType;


    public Double getCalories() {
        return calories;
    }

    public void setCalories(Double calories) {
        this.calories = calories;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public DateUtil getDate() {
        return date;
    }

    public void setDate(DateUtil date) {
        this.date = date;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(Integer sportType) {
        this.sportType = sportType;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        // An unset date gets a "null" line, while absent steps, distance and count lines are
        // dropped entirely. sportType and calories always print, possibly as null.
        String date_str = "    date = null\n";
        String steps_str = "";
        String distance_str = "";
        String count_str = "";

        if (date != null) {
            date_str = "    date = " + date.toString() + "\n";
        }

        if (steps != null) {
            steps_str = "    steps = " + steps + "\n";
        }

        if (distance != null) {
            distance_str = "    distance = " + distance + "\n";
        }

        if (count != null) {
            count_str = "    count = " + count + "\n";
        }

        return "CurrentData\n" +
                "    sportType = " + sportType + "\n" +
                date_str +
                "    calories = " + calories + "\n" +
                steps_str +
                distance_str +
                count_str;
    }


    /**
     * 数据解析
     *
     * @param datasRes 原生数据
     */
    public static CurrentData parse(byte[] datasRes) {
        CurrentData currentData = new CurrentData();
        // The pattern ".0" keeps one decimal and forces no leading digit, so 0.5 formats as ".5",
        // which Double.valueOf still accepts. It uses the default locale's decimal separator,
        // hence the comma-to-dot replace below.
        DecimalFormat df = new DecimalFormat(".0");
        // Bytes 4 to 6 hold the year minus 2000 and a zero-based month and day, so a raw month of
        // 0 becomes 1.
        int year = ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 4, 5)) + 2000;
        int month = ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 5, 6)) + 1;
        int day = ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 6, 7)) + 1;
        int sport_type = ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 7, 8));

        currentData.setSportType(sport_type);
        // All three date bytes at 255 select this branch. It sets a DateUtil from the no-arg
        // constructor with its time zeroed, and it fills steps and distance whatever the sport
        // type, so count stays null.
        if (year - 2000 == 255 && (month - 1) == 255 && (day - 1) == 255) {
            DateUtil date = new DateUtil();
            date.setHour(0);
            date.setMinute(0);
            date.setSecond(0);
            currentData.setDate(date);
            // Bytes 8 to 11 are multiplied by 0.1f, turned into text and back, then multiplied by
            // 100: a raw 50 gives 5.0 and then 500.
            currentData.setCalories(
                    Double.valueOf(String.valueOf(
                            ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 8, 12)) * 0.1f)
                            .replace(",", "."))
                            * 100);
            currentData.setSteps(ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 12, 16)));
            // Bytes 16 to 19 are multiplied by 0.1f, rounded to one decimal by df, then divided by
            // 10. A raw 1234 gives 123.4 and then 12.34, and a raw 5 gives ".5", then 0.05.
            currentData.setDistance(Double.valueOf(df
                    .format(ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 16, 20)) * 0.1f)
                    .replace(",", "."))
                    / 10);
        } else {
            currentData.setDate(new DateUtil(year, month, day));
            // Calories are scaled as in the branch above, so a raw 123 gives about 1230.
            currentData.setCalories(
                    Double.valueOf(String.valueOf(
                            ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 8, 12)) * 0.1f))
                            * 100);
            // Sport type 1 reads steps and distance from bytes 12 to 19. Other values below 128
            // read bytes 12 to 15 as count, and 128 and above leave steps, distance and count
            // null.
            if (sport_type == 1) {
                currentData.setSteps(ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 12, 16)));
                currentData.setDistance(Double.valueOf(df
                        .format(ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 16, 20)) * 0.1f)
                        .replace(",", "."))
                        / 10);
            } else if (sport_type < 128) {
                currentData.setCount(ByteUtil.bytesToInt(Arrays.copyOfRange(datasRes, 12, 16)));
            }
        }

        return currentData;
    }

}
