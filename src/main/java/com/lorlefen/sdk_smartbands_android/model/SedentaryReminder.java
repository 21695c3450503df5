/*
 * Holds one sedentary reminder setting and decodes a device response into a list of exactly three
 * of them. parse reads each record in the same order: week-day mask, start hour, end hour,
 * duration and a two-byte step goal. The object performs no range checks, so each value is
 * whatever its bytes decode to.
 */
package com.lorlefen.sdk_smartbands_android.model;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SedentaryReminder {

    /**
     * A primitive long, so an unset reminder reports 0 here while the Integer fields report null.
     */
    private long duration;
    private Integer weekDays;
    private Integer startHour;
    private Integer endHour;
    private Integer index;
    private Integer goal;

    public SedentaryReminder() {
    }

    /**
     * The parameter order is weekDays, duration, endHour, index, startHour, goal, which differs
     * from the field order. Swapped Integer arguments still compile, so callers must match this
     * order by position.
     */
    public SedentaryReminder(Integer weekDays, long duration, Integer endHour, Integer index, Integer startHour, Integer goal) {
        this.duration = duration;
        this.weekDays = weekDays;
        this.endHour = endHour;
        this.index = index;
        this.startHour = startHour;
        this.goal = goal;
    }

    public Integer getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(Integer weekDays) {
        this.weekDays = weekDays;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Integer getEndHour() {
        return endHour;
    }

    public void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getStartHour() {
        return startHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public Integer getGoal() {
        return goal;
    }

    public void setGoal(Integer goal) {
        this.goal = goal;
    }

    public static ArrayList<SedentaryReminder> parse(byte[] datas) {
        ArrayList<SedentaryReminder> response = new ArrayList<>();

        for (int i = 0; i < 3; i++) {

            // 从第5个字节开始，每条记录6个字节
            int loopIndex = 4 + 6*i;

            SedentaryReminder sedentaryReminder = new SedentaryReminder();
            // The index is the record's position 0 to 2 in the response, not a value read from the
            // bytes.
            sedentaryReminder.setIndex(i);

            // 日期段，一位代表一天
            sedentaryReminder.setWeekDays(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, loopIndex, loopIndex+1)));

            // 开始时间，小时
            sedentaryReminder.setStartHour(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, loopIndex+1, loopIndex+2)));

            // 结束时间，小时
            sedentaryReminder.setEndHour(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, loopIndex+2, loopIndex+3)));

            // 久坐时长，分钟
            sedentaryReminder.setDuration(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, loopIndex+3, loopIndex+4)));

            // 步数目标
            sedentaryReminder.setGoal(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, loopIndex+4, loopIndex+6)));

            response.add(sedentaryReminder);
        }

        return response;
    }

    @Override
    public String toString() {
        // Any Integer field left unset prints as null.
        return "SedentaryReminder\n" +
                "    index = "     + index +  ", \n"+
                "    week = " + weekDays + ", \n"+
                "    startHour = "  + startHour +  ", \n"+
                "    endHour = "  + endHour +  ", \n"+
                "    duration = "  + duration+  ", \n"+
                "    goal = "  + goal ;
    }
}
