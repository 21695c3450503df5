/*
 * Checks how the band's answers become model objects delivered through the callbacks. In most
 * tests the band is primed with a reply to one command before connecting; the test then makes the
 * request and waits for the delivered object. Other tests have the band send a frame without being
 * asked. Received multi-byte numbers come low byte first, and dates count the year from 2000 and
 * the month and day from zero.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;
import com.lorlefen.sdk_smartbands_android.model.AlarmClock;
import com.lorlefen.sdk_smartbands_android.model.CurrentData;
import com.lorlefen.sdk_smartbands_android.model.DeviceInfo;
import com.lorlefen.sdk_smartbands_android.model.DeviceOptions;
import com.lorlefen.sdk_smartbands_android.model.HeartRateDetail;
import com.lorlefen.sdk_smartbands_android.model.KeyModel;
import com.lorlefen.sdk_smartbands_android.model.SedentaryReminder;
import com.lorlefen.sdk_smartbands_android.model.SleepData;
import com.lorlefen.sdk_smartbands_android.model.SportData;
import com.lorlefen.sdk_smartbands_android.model.SportGoals;
import com.lorlefen.sdk_smartbands_android.model.SupportedSports;
import com.lorlefen.sdk_smartbands_android.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class RequestTest extends BandTestBase {

    @Test
    public void getDeviceInfoReadsLargeBytesUnsigned() {
        // 'B', '7', 'X' followed by a zero byte read as "B7X", since the text ends at the first
        // zero byte.
        band.reply(0x00, 0, 0, 'B', '7', 'X', 0, 1, 2, 200, 1, 2, 3, 0xC0, 0x11, 0x22, 0x33, 0x44, 0x55);
        connect();
        wristBand.getDeviceInfo();
        DeviceInfo info = awaitEvent(DeviceInfo.class);
        assertEquals("B7X", info.getModel());
        assertEquals(258, info.getOadmode());
        // A byte of 200 must read as 200, not as the signed value -56; the version joined high
        // byte first gives 0xC8010203 for 200.1.2.3.
        assertEquals("200.1.2.3", info.getSwversion());
        assertEquals(0xC8010203L, info.getIntSwversion());
        assertEquals("C0 11 22 33 44 55", info.getBleAddr());
        assertEquals(Arrays.asList("21 FF 00 00"), awaitFrames(1));
    }

    @Test
    public void getAlarm() {
        band.reply(0x15, 2, 1, 0x7f, 7, 30);
        connect();
        wristBand.getAlarm(2);
        AlarmClock alarm = awaitEvent(AlarmClock.class);
        assertEquals(2, alarm.getIndex());
        assertTrue(alarm.isSmart());
        assertEquals(0x7f, alarm.getWeek());
        assertEquals(7, alarm.getHour());
        assertEquals(30, alarm.getMinute());
        assertEquals(Arrays.asList("21 FF 15 01 02"), awaitFrames(1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getSedentaryReminderGivesThreeSlots() {
        // Three slots of six bytes: week days, start hour, end hour, duration and the goal low
        // byte first; 0x10 0x27 gives 10000, and 0xE8 0x03 gives 0x03E8 = 1000 in the third slot,
        // whose index is 2.
        band.reply(0x17, 0x1f, 9, 18, 60, 0x10, 0x27, 0, 0, 0, 0, 0, 0, 0x60, 8, 20, 30, 0xe8, 0x03);
        connect();
        wristBand.getSedentaryReminder();
        // The reminders arrive as a whole list, so the lookup is by ArrayList.
        ArrayList<SedentaryReminder> slots = awaitEvent(ArrayList.class);
        assertEquals(3, slots.size());
        assertEquals(0x1f, (int) slots.get(0).getWeekDays());
        assertEquals(9, (int) slots.get(0).getStartHour());
        assertEquals(18, (int) slots.get(0).getEndHour());
        assertEquals(60, slots.get(0).getDuration());
        assertEquals(10000, (int) slots.get(0).getGoal());
        assertEquals(2, (int) slots.get(2).getIndex());
        assertEquals(1000, (int) slots.get(2).getGoal());
    }

    @Test
    public void getOptions() {
        // The eleven bytes map in order to the eleven fields printed by toString: 1 is true, 0
        // false, and 7 and 22 are the backlight hours.
        band.reply(0x19, 1, 0, 1, 0, 1, 1, 7, 22, 0, 1, 1);
        connect();
        wristBand.getOptions();
        DeviceOptions options = awaitEvent(DeviceOptions.class);
        assertEquals("DeviceOptions\n    light = true\n    gesture = false\n    unitType = true\n    time = false\n"
                + "    sleep = true\n    adv = true\n    backlightStartTime = 7\n    backlightEndTime = 22\n"
                + "    color = false\n    language = true\n    disconnect = true", options.toString());
    }

    @Test
    public void getSupportedSports() {
        // The first byte is the maximum count, and the rest are the sport ids, in order.
        band.reply(0x1A, 5, 1, 2, 9);
        connect();
        wristBand.getSupportedSports();
        SupportedSports sports = awaitEvent(SupportedSports.class);
        assertEquals(5, sports.getMaxCant());
        assertArrayEquals(new int[]{1, 2, 9}, sports.getIds());
    }

    @Test
    public void getUserInfo() {
        band.reply(0x21, 175, 70, 1, 30, 0x40, 0x1f);
        connect();
        wristBand.getUserInfo();
        UserInfo user = awaitEvent(UserInfo.class);
        assertEquals(175, user.getHeight());
        assertEquals(70, user.getWeight());
        assertTrue(user.getGender());
        assertEquals(30, user.getAge());
        assertEquals(8000, user.getGoal());
    }

    @Test
    public void syncCurrentDataGivesTheDaysSteps() {
        // 24, 2, 9 give 2024-03-10 (year 2000 + 24, month and day plus one); 123 is expected as
        // 1230.0 calories; 0x88 0x13 give 0x1388 = 5000 steps; 57 is expected as 0.57 distance.
        band.reply(0x29, 24, 2, 9, 1, 123, 0, 0, 0, 0x88, 0x13, 0, 0, 57, 0, 0, 0);
        connect();
        wristBand.syncCurrentData(true);
        CurrentData current = awaitEvent(CurrentData.class);
        assertEquals("2024-03-10 00:00:00", current.getDate().toString());
        assertEquals(1, (int) current.getSportType());
        assertEquals(1230.0, current.getCalories(), 1e-6);
        assertEquals(5000, (int) current.getSteps());
        assertEquals(0.57, current.getDistance(), 1e-9);
    }

    @Test
    public void syncHeartRateDataGivesAnHourOfMinutes() throws Exception {
        // 66 bytes: index 3, year 24, month byte 0 and day byte 4 for 2024-01-05, hour 9, then
        // sixty per-minute values 60 to 119.
        int[] payload = new int[66];
        payload[0] = 3;
        payload[2] = 24;
        payload[4] = 4;
        payload[5] = 9;
        for (int i = 0; i < 60; i++) {
            payload[6 + i] = 60 + i;
        }
        band.reply(0x53, payload);
        connect();
        wristBand.syncHeartRateData(true);
        HeartRateDetail detail = awaitEvent(HeartRateDetail.class);
        assertEquals(3, (int) detail.getIndex());
        Map.Entry<DateUtil, Integer> first = detail.getDetails().entrySet().iterator().next();
        assertEquals("2024-01-05 09:00:00", first.getKey().toString());
        assertEquals(60, (int) first.getValue());
        JSONObject json = detail.getJson().getJSONObject("heartRateData");
        assertEquals(3, json.getInt("index"));
        JSONArray details = json.getJSONArray("details");
        assertEquals(60, details.length());
        // The sixtieth value belongs to minute 59 of the hour, and the JSON keeps the same order
        // as the map.
        assertEquals("2024-01-05 09:59:00", details.getJSONArray(59).getString(0));
        assertEquals(119, details.getJSONArray(59).getInt(1));
    }

    @Test
    public void cameraControlThenAKeyPress() {
        connect();
        wristBand.setCameraControl(true);
        assertEquals(Arrays.asList("21 FF 40 01 01"), awaitFrames(1));
        // The band sends key 3 on its own under command 0x40; it is read from the byte after the
        // length.
        band.send(0x40, 3);
        assertEquals(3, awaitEvent(KeyModel.class).getKey());
    }

    @Test
    public void activitySegmentsGiveSleepAndSportTimes() {
        connect();
        wristBand.syncActivityData(true);
        awaitFrames(1);
        // Sleep segment: 24, 5, 19 give 2024-06-20; 0x5D 0x02 = 605 minutes gives 10:05; 0xD5 0x02
        // = 725 gives 12:05; 120 is the duration and 2 the sleep type.
        band.send(0x28, 1, 0, 24, 5, 19, 0, 0x5d, 0x02, 0xd5, 0x02, 120, 0, 2);
        SleepData sleep = awaitEvent(SleepData.class);
        assertEquals("2024-06-20 10:05:00", sleep.getStartDateTime().toString());
        assertEquals("2024-06-20 12:05:00", sleep.getEndDateTime().toString());
        assertEquals(120, sleep.getDuration());
        assertEquals(2, (int) sleep.getSleepType());
        // Sport segment: 90 minutes gives 01:30 and 135 gives 02:15; 0xE8 0x03 = 1000 steps; 57
        // gives 0.57.
        band.send(0x28, 2, 0, 24, 5, 19, 1, 90, 0, 135, 0, 45, 0, 123, 0, 0xe8, 0x03, 57, 0);
        SportData sport = awaitEvent(SportData.class);
        assertEquals("2024-06-20 01:30:00", sport.getStartDateTime().toString());
        assertEquals("2024-06-20 02:15:00", sport.getEndDateTime().toString());
        assertEquals(1000, (int) sport.getSteps());
        assertEquals(0.57, sport.getDistance(), 1e-9);
    }

    @Test
    public void sportSegmentOfType0xffIsNotDelivered() {
        connect();
        band.send(0x28, 3, 0, 24, 5, 19, 0xff, 90, 0, 135, 0, 45, 0, 123, 0, 0, 0, 0, 0);
        // Waits for the raw frame first, so the missing SportData is checked only after the frame
        // has been handled.
        await(() -> recorder.last(byte[].class) != null);
        assertNull(recorder.last(SportData.class));
    }

    @Test
    public void everyReceivedFrameReachesDataFromWristband() {
        connect();
        band.send(0x30, 1, 2, 3);
        await(() -> recorder.last(byte[].class) != null);
        // The received frame starts 23 FF, then the command and the payload length.
        assertArrayEquals(new byte[]{0x23, (byte) 0xff, 0x30, 3, 1, 2, 3}, recorder.last(byte[].class));
    }

    @Test
    public void sportGoalsFrameGivesEachSportsGoal() {
        connect();
        // After a leading 0, each goal is followed by its sport: 0x10 0x27 = 10000 for sport 1,
        // and 0xE8 0x03 = 1000 for sport 2.
        band.send(0x1B, 0, 0x10, 0x27, 1, 0xe8, 0x03, 2);
        SportGoals goals = awaitEvent(SportGoals.class);
        assertEquals(10000, (int) goals.getGoals().get(1));
        assertEquals(1000, (int) goals.getGoals().get(2));
        assertEquals(2, goals.getGoals().size());
    }

    @Test
    public void heartRateUploadSendsEachLineAfterTheBandsReply() {
        band.reply(0x52, 0x01);
        connect();
        wristBand.startUpdateHeartRate(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Each line goes out as 01 plus its ASCII byte, "a" as 61; the next line is written only
        // after the band's reply to the one before.
        assertEquals(Arrays.asList("21 FF 52 02 01 61", "21 FF 52 02 01 62", "21 FF 52 02 01 63"), awaitFrames(3));
        await(() -> recorder.events.contains("heart rate 3/3"));
        // Progress is reported as current out of total, one event per reply, in order.
        assertTrue(recorder.events.indexOf("heart rate 1/3") < recorder.events.indexOf("heart rate 2/3"));
    }

    @Test
    public void emptyHeartRateUploadSendsNothingAndBlocksNothing() {
        connect();
        wristBand.startUpdateHeartRate(new ArrayList<>());
        // The restart frame reaching the band shows an empty upload leaves nothing in the queue
        // that would hold later commands.
        wristBand.restart();
        assertEquals(Arrays.asList("21 FF 02 01 00"), awaitFrames(1));
    }
}
