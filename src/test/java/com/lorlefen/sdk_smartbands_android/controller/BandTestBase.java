package com.lorlefen.sdk_smartbands_android.controller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WristbandStandIn;

/**
 * An app's use of WristBandDevice against the stand-in band. The background thread writes each
 * frame after 240 ms of real time while WristBandDevice's delays run on the main looper, so the
 * tests wait for both.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BandTestBase {
    protected WristbandStandIn band;
    protected WristBandDevice wristBand;
    protected Recorder recorder;

    @Before
    public void startAsAnApp() throws Exception {
        // WristBandDevice is a process-wide singleton, while Robolectric gives each test a new
        // Bluetooth adapter: each test starts as an app's first getInstance call.
        Field instance = WristBandDevice.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        band = new WristbandStandIn("C0:11:22:33:44:55", "Band");
        wristBand = WristBandDevice.getInstance(RuntimeEnvironment.getApplication());
        recorder = new Recorder();
        wristBand.setCallbackHandler(recorder);
    }

    /** Connects to the band and lets WristBandDevice discover its services 2 s later. */
    protected void connect() {
        wristBand.setBluetoothDevice(band.device());
        wristBand.connect();
        idleFor(2000);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T> T awaitEvent(Class<T> type) {
        await(() -> recorder.last(type) != null);
        return recorder.last(type);
    }

    /** Waits for this many frames at the band and gives them as hex text. */
    protected List<String> awaitFrames(int count) {
        await(() -> band.written().size() >= count);
        List<String> frames = new ArrayList<>();
        for (byte[] frame : band.written()) {
            frames.add(ByteUtil.byteArrayToString(frame));
        }
        return frames;
    }
}
