/*
 * Checks scanning, find-then-connect, service setup and disconnecting through the callbacks that
 * Recorder keeps. Every test begins from a new WristBandDevice and band, set up by BandTestBase,
 * and moves virtual time forward with idleFor so scan periods, connect timeouts and posted steps
 * run on the main looper.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlefen.sdk_smartbands_android.model.PowerInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import standin.WristbandStandIn;

public class ConnectionTest extends BandTestBase {

    @Test
    public void scanReportsTheBondedBandFirstThenAdvertisedOnesUntilItsPeriodEnds() {
        WristbandStandIn other = new WristbandStandIn("C0:11:22:33:44:66", "Other");
        // Bonding makes the band reportable without advertising, which is why it comes first in
        // the expected list.
        band.bond();
        wristBand.startLeScan(10000);
        other.advertise();
        idleFor(10000);
        // This second advertisement comes after the 10000 ms scan period has run out, so the
        // expected list ends with one report of other.
        other.advertise();
        idleFor(0);
        assertEquals(Arrays.asList(band.device(), other.device()), recorder.events);
    }

    @Test
    public void findToConnectConnectsOnceTheBandAdvertises() {
        wristBand.setBluetoothDevice(band.device());
        // Nothing connects until the band advertises; one second in, isConnected is still false.
        wristBand.findToConnect(10000);
        idleFor(1000);
        assertFalse(wristBand.isConnected());
        band.advertise();
        idleFor(2000);
        assertTrue(wristBand.isConnected());
        assertEquals("connected true", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void findToConnectGivesUpWhenNoBandIsInRange() {
        wristBand.setBluetoothDevice(band.device());
        wristBand.findToConnect(3000);
        // The 3000 ms search runs out before the band advertises, so the only event is the failure
        // report and the later advertisement connects nothing.
        idleFor(3000);
        band.advertise();
        idleFor(2000);
        assertEquals(Arrays.asList("connected false"), recorder.events);
        assertFalse(wristBand.isConnected());
    }

    @Test
    public void connectFindsTheServicesThenAsksForThePower() {
        band.reply(0x01, 87);
        connect();
        assertTrue(wristBand.isConnected());
        assertTrue(recorder.events.contains("write characteristic"));
        assertTrue(recorder.events.contains("connected true"));
        // The power request is queued by the library itself after connecting, not by the test; the
        // only frame written is 21 FF 01 00, and the reply of 87 comes back as a PowerInfo.
        idleFor(5000);
        assertEquals(87, awaitEvent(PowerInfo.class).getPower());
        assertEquals(Arrays.asList("21 FF 01 00"), awaitFrames(1));
    }

    @Test
    public void connectTurnsOnNotifyIndicateAndHidReportsOneDescriptorWriteAtATime() {
        connect();
        idleFor(0);
        // subscribed() is compared as a set, so the order in which the descriptor writes finish
        // does not matter, only that all three characteristics end up enabled.
        assertEquals(new HashSet<>(Arrays.asList(WristBandDevice.BAND_CHARACTERISTIC_NEW_NOTIFY,
                WristBandDevice.BAND_CHARACTERISTIC_NEW_INDICATE, WristBandDevice.HID_CHARACTERISTIC_UUID)),
                band.subscribed());
    }

    @Test
    public void disconnectReportsTheLinkDown() {
        connect();
        // Clearing first keeps the connect's own "connected true" from hiding what the disconnect
        // reports.
        recorder.events.clear();
        wristBand.disconnect();
        idleFor(0);
        assertFalse(wristBand.isConnected());
        assertTrue(recorder.events.contains("connected false"));
        assertFalse(recorder.events.contains("connected true"));
    }
}
