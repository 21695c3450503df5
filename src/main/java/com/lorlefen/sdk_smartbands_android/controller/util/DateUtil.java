/*
 * Holds a calendar date and time with months counted 1 to 12, built from the current clock, from
 * numbers, or by parsing text, and printed in a fixed zero-padded form. The no-argument
 * constructor converts Calendar's zero-based month; the numeric constructors leave the second at 0
 * until setSecond is called, which valueOf does after building.
 */
package com.lorlefen.sdk_smartbands_android.controller.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间: year, month (1 to 12), day, hour, minute and second, as the band counts them.
 */
public class DateUtil {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    /**
     * 当前时间
     */
    public DateUtil() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March (2) is stored as 3.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    public DateUtil(int year, int month, int day) {
        // Gives midnight of that day: hour and minute 0, and the second keeps its default of 0.
        this(year, month, day, 0, 0);
    }

    /**
     * No range check on any part; the second stays 0.
     */
    public DateUtil(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Reads "yyyy-M-d H:mm:ss", e.g. "2024-3-5 10:05:00".
     */
    public static DateUtil valueOf(String text) {
        // Splitting on '-', ' ' and ':' turns "2024-3-5 10:05:00" into 2024, 3, 5, 10, 05, 00, and
        // parseInt reads "05" as 5. Fewer than six parts throws ArrayIndexOutOfBoundsException; a
        // doubled separator yields an empty part and a NumberFormatException.
        String[] parts = text.trim().split("[- :]");
        DateUtil date = new DateUtil(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
        // Needed because the five-number constructor has no second.
        date.setSecond(Integer.parseInt(parts[5]));
        return date;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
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

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the default locale; a 1-to-12 month prints as
        // is, e.g. 3 gives "03".
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
