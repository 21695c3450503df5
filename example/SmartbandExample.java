/*
 * Drives the library the way an app would, under Robolectric: a bonded WristbandStandIn is primed
 * with answers, a CallbackHandler adopts the device the scan reports, and the test connects, asks
 * for device info, power and user info, then disconnects. Delays the library posts run only when
 * the main looper is idled, so each step is followed by idleFor with the virtual time it needs.
 * Frames written by the background thread take real time, which the polling loop at the end
 * covers.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.lorlefen.sdk_smartbands_android.controller.CallbackHandler;
import com.lorlefen.sdk_smartbands_android.controller.WristBandDevice;
import com.lorlefen.sdk_smartbands_android.model.DeviceInfo;
import com.lorlefen.sdk_smartbands_android.model.PowerInfo;
import com.lorlefen.sdk_smartbands_android.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.WristbandStandIn;

/**
 * An app's use of the library, run under Robolectric against the stand-in band:
 * mvn -B test -Dtest=SmartbandExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SmartbandExample {
    private UserInfo userInfo;

    @Test
    public void run() throws InterruptedException {
        WristbandStandIn band = new WristbandStandIn("C0:11:22:33:44:55", "Band");
        band.bond();
        // Each reply registers the payload the band answers with for one command byte: 0x00 device
        // info, 0x01 power 87, 0x21 user info, whose bytes RequestTest reads back as 175, 70,
        // true, 30 and goal 0x1F40 = 8000.
        band.reply(0x00, 0, 0, 'B', '7', 0, 0, 0, 1, 1, 2, 0, 5, 0xC0, 0x11, 0x22, 0x33, 0x44, 0x55);
        band.reply(0x01, 87);
        band.reply(0x21, 175, 70, 1, 30, 0x40, 0x1f);

        WristBandDevice wristBand = WristBandDevice.getInstance(RuntimeEnvironment.getApplication());
        wristBand.setCallbackHandler(new CallbackHandler() {
            @Override public void onWristBandFindNewAgreement(BluetoothDevice device) {
                System.out.println("found " + device.getName() + " " + device.getAddress());
                // Adopts the reported device so that the later connect() call goes to it.
                wristBand.setBluetoothDevice(device);
            }
            @Override public void onCharacteristicWriteData() { System.out.println("write characteristic found"); }
            @Override public void connectStatue(boolean isConnect) { System.out.println("connected: " + isConnect); }
            @Override public void onDeviceInfoReceived(DeviceInfo deviceInfo) { System.out.println(deviceInfo); }
            @Override public void onPowerInfoReceived(PowerInfo powerInfo) { System.out.println(powerInfo); }
            @Override public void onUserInfoReceived(UserInfo info) {
                System.out.println(info);
                // Written here and read by the polling loop below, which stops as soon as it is
                // non-null.
                userInfo = info;
            }
        });

        // The bonded band is reported without advertising; idling 3000 ms of virtual time lets the
        // scan period end.
        wristBand.startLeScan(3000);
        idleFor(3000);
        wristBand.connect();
        // Two seconds of virtual time lets the posted service discovery run before any command is
        // queued.
        idleFor(2000);
        wristBand.getDeviceInfo();
        wristBand.getPower();
        wristBand.getUserInfo();
        // At most 500 rounds of 10 ms, about 5 s of real time, idling the looper each round so
        // answers posted to it reach the callbacks; user info is the last of the three queued
        // requests, so its arrival ends the wait.
        for (int i = 0; i < 500 && userInfo == null; i++) {
            Thread.sleep(10);
            idleFor(0);
        }
        wristBand.disconnect();
        // Idling delivers connectStatue(false) after the disconnect.
        idleFor(0);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
