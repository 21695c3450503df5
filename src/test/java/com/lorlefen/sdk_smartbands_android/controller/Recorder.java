/*
 * A CallbackHandler for tests that appends one entry to a single list for each callback, in the
 * order they arrive. Status callbacks add short text labels, and data callbacks add the delivered
 * object itself, so tests can search the list either by label or by type. last scans from the end,
 * so a test sees the newest entry of a given type.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import android.bluetooth.BluetoothDevice;

import com.lorlefen.sdk_smartbands_android.model.AlarmClock;
import com.lorlefen.sdk_smartbands_android.model.CurrentData;
import com.lorlefen.sdk_smartbands_android.model.DeviceInfo;
import com.lorlefen.sdk_smartbands_android.model.DeviceOptions;
import com.lorlefen.sdk_smartbands_android.model.HeartRateDetail;
import com.lorlefen.sdk_smartbands_android.model.KeyModel;
import com.lorlefen.sdk_smartbands_android.model.PowerInfo;
import com.lorlefen.sdk_smartbands_android.model.SedentaryReminder;
import com.lorlefen.sdk_smartbands_android.model.SleepData;
import com.lorlefen.sdk_smartbands_android.model.SportData;
import com.lorlefen.sdk_smartbands_android.model.SportGoals;
import com.lorlefen.sdk_smartbands_android.model.SupportedSports;
import com.lorlefen.sdk_smartbands_android.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's CallbackHandler that keeps every callback it receives, in order.
 */
public class Recorder extends CallbackHandler {
    /**
     * Package-visible so tests can read and clear it directly and compare it to expected lists.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * The found device itself goes in, so ConnectionTest can compare scan results with
     * band.device().
     */
    @Override public void onWristBandFindNewAgreement(BluetoothDevice device) { events.add(device); }
    @Override public void onCharacteristicWriteData() { events.add("write characteristic"); }
    @Override public void connectStatue(boolean isConnect) { events.add("connected " + isConnect); }
    /**
     * The raw frame goes in as a byte[], so last(byte[].class) finds the newest frame received,
     * whatever its command.
     */
    @Override public void dataFromWristband(int dataType, byte[] originDatas) { events.add(originDatas); }
    @Override public void heartTotalAndCur(int total, int current) { events.add("heart rate " + current + "/" + total); }
    @Override public void onDeviceInfoReceived(DeviceInfo deviceInfo) { events.add(deviceInfo); }
    @Override public void onPowerInfoReceived(PowerInfo powerInfo) { events.add(powerInfo); }
    /**
     * The list is stored whole, so tests look it up with last(ArrayList.class).
     */
    @Override public void onSedentaryRemindersReceived(ArrayList<SedentaryReminder> reminders) { events.add(reminders); }
    @Override public void onDeviceOptionsReceived(DeviceOptions deviceOptions) { events.add(deviceOptions); }
    @Override public void onKeyModelReceived(KeyModel keyModel) { events.add(keyModel); }
    @Override public void onHeartRateDetailReceived(HeartRateDetail heartRateDetail) { events.add(heartRateDetail); }
    @Override public void onSleepDataReceived(SleepData sleepData) { events.add(sleepData); }
    @Override public void onSportDataReceived(SportData sportData) { events.add(sportData); }
    @Override public void onCurrentDataReceived(CurrentData currentData) { events.add(currentData); }
    @Override public void onSupportedSportsReceived(SupportedSports supportedSports) { events.add(supportedSports); }
    @Override public void onSportGoalsReceived(SportGoals sportGoals) { events.add(sportGoals); }
    @Override public void onUserInfoReceived(UserInfo userInfo) { events.add(userInfo); }
    @Override public void onAlarmClockReceived(AlarmClock alarmClock) { events.add(alarmClock); }

    <T> T last(Class<T> type) {
        // Walks backwards so the newest match wins; a subclass of type also matches, because
        // isInstance is used; null when nothing matches.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }
}
