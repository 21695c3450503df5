/*
 * Feeds hand-built frames (23 FF, a command byte, a length, then the payload) to the model parsers
 * and checks their edge rules: missing dates, times past midnight, and frames whose stated length
 * disagrees with their content.
 */
package com.lorlefen.sdk_smartbands_android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.WristbandStandIn.frame;

import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import org.junit.Test;

import java.util.Iterator;

public class ModelRulesTest {

    @Test
    public void segmentsWithNoDateHaveNoTimes() {
        // Payload bytes 2 to 4 are FF, meaning no date, so both times stay null while duration 45,
        // from bytes 45 0 read low byte first, is still parsed.
        SleepData sleep = SleepData.parse(frame(0x28, 1, 0, 0xff, 0xff, 0xff, 0, 90, 0, 135, 0, 45, 0, 2));
        assertNull(sleep.getStartDateTime());
        assertNull(sleep.getEndDateTime());
        assertEquals(45, sleep.getDuration());
        SportData sport = SportData.parse(frame(0x28, 1, 0, 0xff, 0xff, 0xff, 2, 90, 0, 135, 0, 45, 0, 0, 0, 7, 0));
        assertNull(sport.getStartDateTime());
        assertEquals(7, (int) sport.getCount());
        assertNull(sport.getSteps());
        int[] payload = new int[37];
        payload[2] = 0xff;
        payload[3] = 0xff;
        payload[4] = 0xff;
        payload[5] = 1;
        HeartRateData heartRate = HeartRateData.parse(frame(0x55, payload));
        assertNull(heartRate.getStartDateTime());
        assertEquals(1, (int) heartRate.getType());
    }

    @Test
    public void segmentsEndingEarlierInTheDayEndOnTheNextDay() {
        // Date bytes 24 11 30 give 2024-12-31, with month and day counted from zero; start 0x0564
        // is minute 1380 (23:00), and end 0x0186 is minute 390 (06:30), earlier than the start, so
        // it falls on 2025-01-01.
        SleepData sleep = SleepData.parse(frame(0x28, 1, 0, 24, 11, 30, 0, 0x64, 0x05, 0x86, 0x01, 0xae, 0x01, 2));
        assertEquals("2024-12-31 23:00:00", sleep.getStartDateTime().toString());
        assertEquals("2025-01-01 06:30:00", sleep.getEndDateTime().toString());
        // The start is again 23:00, but the end is minute 30, so the sport ends at 00:30 the next
        // day.
        SportData sport = SportData.parse(frame(0x28, 2, 0, 24, 11, 30, 2, 0x64, 0x05, 30, 0, 90, 0, 0, 0, 7, 0));
        assertEquals("2025-01-01 00:30:00", sport.getEndDateTime().toString());
    }

    @Test
    public void heartRateDataGivesZonesAndTimesOnItsDate() {
        int[] payload = new int[37];
        payload[2] = 24;
        payload[4] = 4;
        payload[5] = 1;
        // Bytes 6 to 9 give start 0x025D, minute 605 (10:05), and end 0x02D5, minute 725 (12:05),
        // on 2024-01-05 from year 24, month 0 and day 4.
        payload[6] = 0x5d;
        payload[7] = 0x02;
        payload[8] = 0xd5;
        payload[9] = 0x02;
        payload[12] = 30;
        payload[32] = 150;
        HeartRateData data = HeartRateData.parse(frame(0x55, payload));
        assertEquals("2024-01-05 10:05:00", data.getStartDateTime().toString());
        assertEquals("2024-01-05 12:05:00", data.getEndDateTime().toString());
        assertEquals(30, (int) data.getR1Time());
        assertEquals(150, (int) data.getR1Hr());
    }

    @Test
    public void currentDataWithNoDateIsTodayAtMidnightWithUntruncatedCalories() {
        // FF date bytes make the date today at 00:00:00, and the raw 57 becomes a distance of
        // 0.57.
        CurrentData current = CurrentData.parse(frame(0x29, 0xff, 0xff, 0xff, 1, 123, 0, 0, 0, 10, 0, 0, 0, 57, 0, 0, 0));
        DateUtil today = new DateUtil();
        assertEquals(today.getDay(), current.getDate().getDay());
        assertEquals("00:00:00", current.getDate().toString().substring(11));
        assertEquals(1230.0, current.getCalories(), 1e-6);
        assertEquals(0.57, current.getDistance(), 1e-9);
    }

    @Test
    public void currentDataCountsOtherSportsAndNothingFrom128() {
        // Sport type 5 reports its total as a count rather than as steps; type 0x80 gives no count
        // at all.
        CurrentData count = CurrentData.parse(frame(0x29, 24, 0, 0, 5, 0, 0, 0, 0, 12, 0, 0, 0));
        assertEquals(12, (int) count.getCount());
        assertNull(count.getSteps());
        CurrentData none = CurrentData.parse(frame(0x29, 24, 0, 0, 0x80, 0, 0, 0, 0, 12, 0, 0, 0));
        assertNull(none.getCount());
    }

    @Test
    public void heartRateDetailWithNoDateIsThisHoursMinutes() {
        int[] payload = new int[66];
        // With no date, the 60 minute keys fall in the current hour, so the second key is minute
        // 1, second 0, in the present year.
        payload[2] = 0xff;
        payload[3] = 0xff;
        payload[4] = 0xff;
        HeartRateDetail detail = HeartRateDetail.parse(frame(0x53, payload));
        DateUtil now = new DateUtil();
        Iterator<DateUtil> minutes = detail.getDetails().keySet().iterator();
        minutes.next();
        DateUtil second = minutes.next();
        assertEquals(now.getYear(), second.getYear());
        assertEquals(1, second.getMinute());
        assertEquals(0, second.getSecond());
        assertEquals(60, detail.getDetails().size());
    }

    @Test
    public void deviceOptionsFromAShorterFrameLeaveLaterFieldsOff() {
        // Only seven payload bytes arrive, so the backlight end time and the disconnect flag stay
        // at their defaults, 0 and false.
        DeviceOptions options = DeviceOptions.parse(frame(0x19, 1, 1, 1, 1, 1, 1, 8));
        assertTrue(options.isAdv());
        assertEquals(8, options.getBacklightStartTime());
        assertEquals(0, options.getBacklightEndTime());
        assertFalse(options.isDisconnect());
    }

    @Test
    public void supportedSportsCountIsClampedToTheFrame() {
        byte[] declaresMore = frame(0x1A, 5, 1, 2);
        // The length byte claims 9 though only 3 payload bytes follow; parsing keeps only ids 1
        // and 2, which are actually present.
        declaresMore[3] = 9;
        assertArrayEquals(new int[]{1, 2}, SupportedSports.parse(declaresMore).getIds());
        byte[] declaresNegative = frame(0x1A, 5, 1, 2);
        // 0x90 is negative as a signed byte, so no ids are read.
        declaresNegative[3] = (byte) 0x90;
        assertArrayEquals(new int[0], SupportedSports.parse(declaresNegative).getIds());
    }
}
