/*
 * Stand-in for the wristband, a Bluetooth LE device this machine lacks. It is not the band's
 * firmware: it answers over Robolectric's Bluetooth shadows, serving the band's GATT services,
 * recording each frame written to it and sending back only the frames its caller gives it. Like a
 * real stack, it takes one descriptor write at a time (OneWriteAtATime, set in
 * robolectric.properties).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WristbandStandIn {
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Map<Byte, byte[]> replies = new HashMap<>();
    private final List<byte[]> written = new ArrayList<>();
    private final Set<UUID> subscribed = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** Turns the adapter on and makes the band's BluetoothDevice. */
    public WristbandStandIn(String address, String name) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The band joins the adapter's bonded set. */
    public void bond() {
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** One advertisement, seen by each LE scan running on the adapter. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The frame 23 FF command length payload, sent each time a frame with this command is written. */
    public synchronized void reply(int command, int... payload) {
        replies.put((byte) command, frame(command, payload));
    }

    /** The frame 23 FF command length payload, sent now, unasked. */
    public void send(int command, int... payload) {
        notifyApp(frame(command, payload));
    }

    /** The frames that reached FF21, in order. */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    /** The characteristics whose notifications or indications the app has turned on. */
    public synchronized Set<UUID> subscribed() {
        return new HashSet<>(subscribed);
    }

    /** The frame 23 FF command length payload, as the band sends it. */
    public static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 0x23;
        frame[1] = (byte) 0xff;
        frame[2] = (byte) command;
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        return frame;
    }

    /** Sends on FF22 in 20-byte fragments, as the band does. */
    private synchronized void notifyApp(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String shortId, int property, ShadowBluetoothGatt shadowGatt) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortId), property, 0);
        if (property != BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService band = new BluetoothGattService(uuid("ff20"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(band, "ff21", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, shadowGatt);
        BluetoothGattCharacteristic ff22 = characteristic(band, "ff22", BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadowGatt);
        characteristic(band, "ff23", BluetoothGattCharacteristic.PROPERTY_INDICATE, shadowGatt);
        BluetoothGattService hid = new BluetoothGattService(uuid("1812"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(hid, "2a4d", BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadowGatt);
        shadowGatt.addDiscoverableService(band);
        shadowGatt.addDiscoverableService(hid);
        synchronized (this) {
            gatt = newGatt;
            notify = ff22;
            app = shadowGatt.getGattCallback();
        }
        shadowGatt.setGattCallback(new Link(app));
        shadowGatt.notifyConnection(device.getAddress());
    }

    /** Sees each write and passes every callback on to the app's. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A stack reports a disconnection later, not inside the call that caused it.
                new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(g, status, newState));
            } else {
                app.onConnectionStateChange(g, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (WristbandStandIn.this) {
                if (descriptor.getValue() != null && descriptor.getValue()[0] != 0) {
                    subscribed.add(descriptor.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            byte[] answer;
            synchronized (WristbandStandIn.this) {
                written.add(frame);
                boolean command = frame.length > 2 && (frame[0] == 0x21 || frame[0] == 0x22) && frame[1] == (byte) 0xff;
                answer = command ? replies.get(frame[2]) : null;
            }
            if (answer != null) {
                notifyApp(answer);
            }
        }
    }

    /**
     * A stack runs one GATT operation at a time: a descriptor write asked for while another is in
     * flight is refused, and each accepted one is answered later, on the main looper.
     */
    @Implements(BluetoothGatt.class)
    public static class OneWriteAtATime extends ShadowBluetoothGatt {
        private boolean writing;

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            if (writing) {
                return false;
            }
            writing = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                writing = false;
                super.writeDescriptor(descriptor);
            });
            return true;
        }
    }
}
