/*
 * Checks, byte for byte, the frames that each WristBandDevice setter makes the band receive. Every
 * test connects first, makes its calls, then waits for as many written frames as it expects and
 * compares their hex text. A frame starts 21 FF, then the command byte, then the count of payload
 * bytes that follow.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The exact frames each setter puts on the air.
 */
public class CommandFrameTest extends BandTestBase {

    /**
     * awaitFrames waits for at least the expected count, so the equality check also fails when
     * extra frames are written.
     */
    private void assertFrames(Runnable calls, String... expected) {
        connect();
        calls.run();
        assertEquals(Arrays.asList(expected), awaitFrames(expected.length));
    }

    @Test
    public void restart() {
        assertFrames(wristBand::restart, "21 FF 02 01 00");
    }

    @Test
    public void setDateSendsTheClockFrom2000AndMonthAndDayFromZero() {
        connect();
        Calendar before = Calendar.getInstance();
        wristBand.setDate();
        Calendar after = Calendar.getInstance();
        awaitFrames(1);
        byte[] frame = band.written().get(0);
        // Year is sent as year minus 2000, and month and day both from zero: Calendar.MONTH is
        // already zero-based, while the day of month needs minus 1; e.g. 2024-03-05 gives 18 02
        // 04.
        assertArrayEquals(new byte[]{0x21, (byte) 0xff, 0x10, 6, (byte) (before.get(Calendar.YEAR) - 2000),
                (byte) before.get(Calendar.MONTH), (byte) (before.get(Calendar.DAY_OF_MONTH) - 1)}, Arrays.copyOf(frame, 7));
        // The time bytes are read back as a second of the day and must fall between the clock
        // before and after the call, since the call reads the clock itself.
        int sent = frame[7] * 3600 + frame[8] * 60 + frame[9];
        assertTrue(sent >= secondOfDay(before) && sent <= secondOfDay(after));
    }

    private static int secondOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    @Test
    public void setAlarm() {
        assertFrames(() -> wristBand.setAlarm(1, true, 0x7f, 7, 30), "21 FF 14 05 01 01 7F 07 1E");
    }

    @Test
    public void setSedentaryReminderSendsFiveMinuteUnitsAndTheGoalLowByteFirst() {
        // 30 minutes goes out as 06 in five-minute units, 18 as 0x12, and 10000 = 0x2710 as 10 27.
        assertFrames(() -> wristBand.setSedentaryReminder(0, 9, 18, 0x1f, 30, 10000), "21 FF 16 07 00 1F 09 12 06 10 27");
    }

    @Test
    public void setOptions() {
        assertFrames(() -> wristBand.setOptions(true, false, true, false, true, false, 7, 22, true, false, true),
                "21 FF 18 0B 01 00 01 00 01 00 07 16 01 00 01");
    }

    @Test
    public void setSportsSendsEachGoalAsTwoNibblesThenItsSport() {
        LinkedHashMap<Integer, Integer> sports = new LinkedHashMap<>();
        sports.put(1, 37);
        sports.put(2, 300);
        // Each goal goes out as two nibbles, low one first, then its sport: 37 = 0x25 gives 05 02
        // 01.
        assertFrames(() -> wristBand.setSports(0, sports), "21 FF 1B 07 00 05 02 01 0C 02 02");
    }

    @Test
    public void setSchedule() {
        assertFrames(() -> {
            wristBand.setSchedule(2024, 3, 5, 9, 30, "Run");
            // The second payload byte counts text bytes, not characters: "Run" gives 03, "Café" is
            // 5 UTF-8 bytes with é as C3 A9, so the length byte is 0x0E = 14 rather than 0x0C.
            // 2024-3-5 goes out as 18 02 04, as in setDate.
            wristBand.setSchedule(2024, 3, 5, 9, 30, "Caf\u00e9");
        }, "21 FF 1D 0C 00 18 02 04 09 1E 00 00 03 52 75 6E", "21 FF 1D 0E 00 18 02 04 09 1E 00 00 05 43 61 66 C3 A9");
    }

    @Test
    public void clearAllSchedules() {
        assertFrames(wristBand::clearAllSchedules, "21 FF 1D 01 01");
    }

    @Test
    public void closeScheduleSendsNothingForAYearBefore2000() {
        assertFrames(() -> {
            // Only the 2024 call produces a frame, so one expected frame shows the 1999 call wrote
            // nothing.
            wristBand.closeSchedule(1999, 3, 5, 9, 30);
            wristBand.closeSchedule(2024, 3, 5, 9, 30);
        }, "21 FF 1D 06 02 18 02 04 09 1E");
    }

    @Test
    public void setUserInfo() {
        // 175 = 0xAF, 70 = 0x46, true = 01, 30 = 0x1E, and 8000 = 0x1F40 low byte first as 40 1F.
        assertFrames(() -> wristBand.setUserInfo(175, 70, true, 30, 8000), "21 FF 20 06 AF 46 01 1E 40 1F");
    }

    @Test
    public void syncSwitchesOnAndOff() {
        assertFrames(() -> {
            wristBand.syncActivityData(true);
            wristBand.syncActivityData(false);
            wristBand.syncCurrentData(true);
            wristBand.syncCurrentData(false);
            wristBand.syncHeartRateData(true);
            wristBand.syncHeartRateData(false);
        }, "21 FF 28 01 01", "21 FF 28 01 00", "21 FF 29 01 01", "21 FF 29 01 00", "21 FF 53 01 01", "21 FF 53 01 00");
    }

    @Test
    public void sendNotificationArrivesIn20BytePiecesThatJoinToTheFrame() {
        // 30 ASCII characters plus the two bytes 1 and FF make the length byte 32, and the 6-byte
        // header brings the whole frame to 36 bytes: one 20-byte piece and one of 16.
        String message = "Call from the office, line two";
        connect();
        wristBand.sendNotification(1, message);
        List<String> pieces = awaitFrames(2);
        assertEquals(2, pieces.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] piece : band.written()) {
            joined.write(piece, 0, piece.length);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(new byte[]{0x21, (byte) 0xff, 0x31, 32, 1, (byte) 0xff}, 0, 6);
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        whole.write(text, 0, text.length);
        assertEquals(20, band.written().get(0).length);
        assertArrayEquals(whole.toByteArray(), joined.toByteArray());
    }

    @Test
    public void commandsQueuedTogetherReachTheBandInCallOrder() {
        // The four requests are queued back to back without waiting, so only the queue's order
        // decides the order the band sees.
        assertFrames(() -> {
            wristBand.getDeviceInfo();
            wristBand.restart();
            wristBand.getAlarm(3);
            wristBand.getUserInfo();
        }, "21 FF 00 00", "21 FF 02 01 00", "21 FF 15 01 03", "21 FF 21 00");
    }
}
