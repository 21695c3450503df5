/*
 * Turns messages posted to an Android Handler into callback calls on the thread of the Looper the
 * handler is bound to. handleMessage switches on msg.what, unpacks the Object[] in msg.obj and
 * calls the matching hook. For DATA_FLAG it first passes the command code and raw bytes to
 * dataFromWristband, then to parseData. parseData picks a model class by command code, calls its
 * static parse and hands the result to one of the on...Received hooks. Every hook has an empty
 * body here, so a subclass such as BluetoothDataParser overrides only the ones it needs and the
 * rest do nothing. No constructor is declared, so the implicit one calls Handler(), which binds to
 * the creating thread's Looper; an instance must therefore be created on a thread that has one.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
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

public class CallbackHandler extends Handler {
    private static final String TAG = CallbackHandler.class.getSimpleName();

    /**
     * Values of msg.what understood by handleMessage. A sender must also put an Object[] in
     * msg.obj laid out as the matching case below expects, or the casts there throw
     * ClassCastException.
     */
    public static final int SCAN_FLAG = 1;
    public static final int CHARACTIC_FLAG = 2;
    public static final int CONNECT_FLAG = 3;
    public static final int DATA_FLAG = 4;
    public static final int HEART_RATE_FLAG = 5;

    /**
     * Command codes compared with the first element of a DATA_FLAG payload in parseData; codes not
     * listed here reach only dataFromWristband.
     */
    private static final int CMD_DEVICE_INFO = 0;
    private static final int CMD_DEVICE_POWER = 1;
    private static final int CMD_DEVICE_ALARM = 21;
    private static final int CMD_SEDENTARY_REMINDER = 23;
    private static final int CMD_DEVICE_OPTIONS = 25;
    private static final int CMD_SUPPORTED_SPORTS = 26;
    private static final int CMD_SPORT_GOALS = 27;
    private static final int CMD_DEVICE_GET_USER = 33;
    private static final int CMD_SEGMENT_DATA = 40;
    private static final int CMD_DIALY_CURR_DATA = 41;
    private static final int CMD_MANUAL_MODE_CONTROL = 64;
    private static final int CMD_HEARTRATE_DETAIL = 83;

    /**
     * 发现 New Agreement Wrist Band
     *
     * @param device 手环
     */
    public void onWristBandFindNewAgreement(BluetoothDevice device) {

    }

    /**
     * 写入数据
     */
    public void onCharacteristicWriteData() {

    }

    /**
     * 连接状态
     *
     * @param isConnect 是否已经连接
     */
    public void connectStatue(boolean isConnect) {

    }

    /**
     * get Data from wristBand
     *
     * @param dataType 数据类型
     * @param originDatas 原始数据
     */
    public void dataFromWristband(int dataType, byte[] originDatas) {

    }

    /**
     * 总心率和当前心率
     *
     * @param totalHeartRate 总心率
     * @param curHeartRate   当前心率
     */
    public void heartTotalAndCur(int totalHeartRate, int curHeartRate) {

    }

    /**
     * Typed hooks, one per model, each called by parseData with the object the matching parse
     * returned; each does nothing unless a subclass overrides it.
     */
    public void onDeviceInfoReceived(DeviceInfo deviceInfo) {}
    public void onPowerInfoReceived(PowerInfo powerInfo) {}
    public void onSedentaryRemindersReceived(ArrayList<SedentaryReminder> sedentaryReminders) {}
    public void onDeviceOptionsReceived(DeviceOptions deviceOptions) {}
    public void onKeyModelReceived(KeyModel keyModel) {}
    public void onHeartRateDetailReceived(HeartRateDetail heartRateDetail) {}
    /**
     * Sleep and sport records share CMD_SEGMENT_DATA, and parseData chooses between these two
     * hooks by byte 9 of the frame.
     */
    public void onSleepDataReceived(SleepData sleepData) {}
    public void onSportDataReceived(SportData sportData) {}
    public void onCurrentDataReceived(CurrentData currentData) {}
    public void onSupportedSportsReceived(SupportedSports supportedSports) {}
    public void onSportGoalsReceived(SportGoals sportGoals) {}
    public void onUserInfoReceived(UserInfo userInfo) {}
    public void onAlarmClockReceived(AlarmClock alarmClock) {}

    /**
     * Each case must match the payload its sender packed. For example, SCAN_FLAG expects the
     * BluetoothDevice in objs[0], and HEART_RATE_FLAG expects two Integers, total then current.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SCAN_FLAG:
                // This objs local is reused by the later cases, since all cases share one switch
                // scope.
                Object[] objs = (Object[]) msg.obj;
                onWristBandFindNewAgreement((BluetoothDevice) objs[0]);
                break;
            case CHARACTIC_FLAG:
                onCharacteristicWriteData();
                break;
            case CONNECT_FLAG:
                objs = (Object[]) msg.obj;
                // Unboxes a Boolean, so a null element throws NullPointerException.
                connectStatue((Boolean) objs[0]);
                break;
            case DATA_FLAG:
                objs = (Object[]) msg.obj;
                // objs[0] must be a Byte. The (byte) cast unboxes it and the value is
                // sign-extended to int, so a code byte of 0x80 or more arrives negative; every
                // CMD_ code is below 128. dataFromWristband sees the raw frame before parseData
                // builds any typed object.
                dataFromWristband((byte) objs[0], (byte[]) objs[1]);
                parseData((byte) objs[0], (byte[]) objs[1]);
                break;
            case HEART_RATE_FLAG:
                objs = (Object[]) msg.obj;
                heartTotalAndCur((Integer) objs[0], (Integer) objs[1]);
                break;
            default:
                break;
        }

    }


    /**
     * 根据 数据类型 数据内容  来解析出 指定 的数据
     *
     * @param dataType 数据类型
     * @param datasRes 数据内容
     */
    private void parseData(int dataType, byte[] datasRes) {

        // Logs every frame, including frames whose codes are not handled below, as a readable
        // string from ByteUtil.
        Log.d(TAG, "GET Command = " + dataType + " Data = " + ByteUtil.byteArrayToString(datasRes));

        // Each case hands the whole frame, not a payload slice, to a model parse, which reads
        // fixed byte offsets from it.
        switch (dataType) {
            case CMD_DEVICE_INFO:
                DeviceInfo deviceInfo = DeviceInfo.parse(datasRes);
                onDeviceInfoReceived(deviceInfo);
                break;
            case CMD_DEVICE_POWER:
                PowerInfo powerInfo = PowerInfo.parse(datasRes);
                onPowerInfoReceived(powerInfo);
                break;
            case CMD_DEVICE_ALARM:
                AlarmClock alarmClock = AlarmClock.parse(datasRes);
                onAlarmClockReceived(alarmClock);
                break;
            case CMD_SEDENTARY_REMINDER:
                ArrayList<SedentaryReminder> sedentaryReminders = SedentaryReminder.parse(datasRes);
                onSedentaryRemindersReceived(sedentaryReminders);
                break;
            case CMD_DEVICE_OPTIONS:
                DeviceOptions deviceOptions = DeviceOptions.parse(datasRes);
                onDeviceOptionsReceived(deviceOptions);
                break;
            case CMD_SUPPORTED_SPORTS:
                SupportedSports supportedSports = SupportedSports.parse(datasRes);
                onSupportedSportsReceived(supportedSports);
                break;
            case CMD_SPORT_GOALS:
                SportGoals sportGoals = SportGoals.parse(datasRes);
                onSportGoalsReceived(sportGoals);
                break;
            case CMD_DEVICE_GET_USER:
                UserInfo userInfo = UserInfo.parse(datasRes);
                onUserInfoReceived(userInfo);
                break;
            case CMD_SEGMENT_DATA:
                // Byte 9 picks the record kind: 0x00 goes to SleepData and any other value to
                // SportData. The frame must hold at least 10 bytes, or this index throws.
                if (datasRes[9] == 0x00) {
                    SleepData sleepData = SleepData.parse(datasRes);
                    onSleepDataReceived(sleepData);
                } else {
                    SportData sportData = SportData.parse(datasRes);
                    // A sport record whose type equals 0xff (255) is dropped without a callback.
                    if (sportData.getSportType() != 0xff) {
                        onSportDataReceived(sportData);
                    }
                }
                break;
            case CMD_DIALY_CURR_DATA:
                CurrentData currentData = CurrentData.parse(datasRes);
                onCurrentDataReceived(currentData);
                break;
            case CMD_MANUAL_MODE_CONTROL:
                KeyModel keyModel = KeyModel.parse(datasRes);
                onKeyModelReceived(keyModel);
                break;
            case CMD_HEARTRATE_DETAIL:
                HeartRateDetail heartRateDetail = HeartRateDetail.parse(datasRes);
                onHeartRateDetailReceived(heartRateDetail);
                break;
            // Unknown codes are ignored here; the subclass has already seen them through
            // dataFromWristband.
            default:
                break;
        }
    }


}
