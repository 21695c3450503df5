/*
 * Wraps one Bluetooth LE wristband as a process-wide singleton. It scans, connects, discovers the
 * band's vendor service, enables notifications and exchanges framed command packets. Control runs
 * from startLeScan or findToConnect to connect, then through the GATT callbacks
 * onConnectionStateChange, onServicesDiscovered and searchCharactericByUUid, which find the write
 * characteristic and subscribe to notify and indicate. Outgoing commands are built by form_Header
 * and writeWristBandDataByte and queued as WriteOneDataTask objects, and onCharacteristicWrite
 * calls removeTask on that shared queue after each write. Incoming fragments are joined in
 * onCharacteristicChanged and passed to parseData. Every result reaches the app as a Message on
 * the CallbackHandler: what 1 for a found device, 2 when the write characteristic is found, 3 for
 * a connection flag, 4 for received data, 5 for heart rate upload progress.
 */
package com.lorlefen.sdk_smartbands_android.controller;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorlefen.sdk_smartbands_android.controller.task.ITask;
import com.lorlefen.sdk_smartbands_android.controller.task.NewAgreementBackgroundThreadManager;
import com.lorlefen.sdk_smartbands_android.controller.task.WriteOneDataTask;
import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The bluetooth device wrapper class.
 * Contains all bluetooth device operations
 */
@TargetApi(18) public class WristBandDevice extends BluetoothGattCallback {
    private final String TAG = WristBandDevice.class.getSimpleName();
    /**
     * The vendor service FF20 carries three characteristics. Commands are written only to FF21,
     * while FF22 and FF23 are both subscribed to and both feed onCharacteristicChanged.
     */
    public static final UUID BAND_SERVICE_MAIN_NEW = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    public static final UUID BAND_CHARACTERISTIC_NEW_WRITE = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    public static final UUID BAND_CHARACTERISTIC_NEW_NOTIFY = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    public static final UUID BAND_CHARACTERISTIC_NEW_INDICATE = UUID.fromString("0000ff23-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; setCharacteristicNotification
     * writes its enable value so the band starts pushing updates for a characteristic.
     */
    public static final UUID BAND_DES_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * HID service and report characteristic; the shown code only subscribes to them and never
     * writes to them.
     */
    public static final UUID HID_SERVICE_UUID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final UUID HID_CHARACTERISTIC_UUID = UUID.fromString("00002a4d-0000-1000-8000-00805f9b34fb");

    /**
     * Created lazily by getInstance and kept afterwards, so the Context passed on the first call
     * is the one used for every GATT connection and queued task.
     */
    private static WristBandDevice instance;

    // Used for delayed scan, connection and data tasks
    private Handler handler;
    /**
     * Fetched again from getDefaultAdapter() on every connect, and in startLeScan when it is null
     * or disabled.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by connect and again on STATE_CONNECTED, and cleared by disconnect; writes and
     * descriptor setup are skipped while it is null.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Replaced by the FF20 service's characteristic list on each successful discovery.
     * getCharacteristic searches only this list, and isConnected reports false while it is empty.
     */
    private List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    /**
     * Holds the HID service characteristics from the last discovery; they are used only to enable
     * notifications.
     */
    private List<BluetoothGattCharacteristic> characteristicsHid = new ArrayList<>();
    /**
     * Descriptor writes in order; the head is in flight and the stack takes no other until
     * onDescriptorWrite.
     */
    private final LinkedList<BluetoothGattDescriptor> descriptorWrites = new LinkedList<>();

   /**
     * If the device is connected.
     */
    private boolean isConnected = false;

    /**
     * Whether the device is scanning or not
     */
    private boolean isScanning = false;

    /**
     * Whether the device is searching to connect or not
     */
    private boolean isFindingToConnect = false;

    /**
     * Flag that indicates if the data is all correctly received or not
     */
    private boolean isDataOver = true;

    /**
     * Buffer for the data (in bytes) received from the smartband
     */
    private byte[] datas = null;

    /**
     * Expected payload length, read from byte 3 of a packet's first fragment. The buffer counts as
     * one full packet once it holds at least this many bytes past its four header bytes.
     */
    private int dataLength;
    /**
     * Receives every outward event as a Message; while it is null, scan results, connection flags
     * and received data are dropped without notice.
     */
    private CallbackHandler callbackHandler;
    /**
     * While true, writeDataToWristBand passes on only packets whose command byte is 0x52.
     * parseData clears it when a 0x52 reply carries 0x00, 0x02 or 0x06 in byte 4.
     */
    private boolean heartrate_flag = false;
    /**
     * Passed to connectGatt and to every WriteOneDataTask; because the singleton holds it, it
     * stays referenced as long as the instance exists.
     */
    private Context context;

    /**
     * The bluetooth device to connect to
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Static function to get the singleton instance
     * (Implement the Singleton Pattern, with lazy instantiation)
     *
     * @param context to create the device/instance for
     * @return the singleton instance
     */
    public static WristBandDevice getInstance(Context context) {

        // Later calls return the existing instance and ignore their context argument.
        if(instance == null){
            instance = new WristBandDevice(context);
        }
        return instance;
    }

    /**
     * Creates a WristBandDevice object out of a Context
     *
     * @param context
     */
    private WristBandDevice(Context context) {

        // A no-argument Handler binds to the Looper of the constructing thread, so scan timeouts,
        // delayed discovery and the delayed getPower all run on that thread. The first getInstance
        // call must therefore come from a thread that has a Looper.
        handler = new Handler();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }

    /**
     * sets the callback handler
     * @param callbackHandler
     */
    public void setCallbackHandler(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
    /**
     * Must be called before findToConnect or connect, because both read this device's address or
     * call connectGatt on it.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Scans the vicinity for bluetooth devices.
     * The bonded devices are reported first.
     * The scan will last scanPeriod in millisecond
     * Sends out the discovered devices through the Callback Handler
     *
     * @param scanPeriod the time in milliseconds to scan for
     */
    public void startLeScan(long scanPeriod){
        Log.d(TAG, "------> startLeScan");
        /* The already paired devices have to be processed and published to the UI */
        Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
        // Bonded devices are reported before any scan result. Each goes out as a what=1 Message
        // whose obj is a one-element array holding the device, the same shape scanCallback sends.
        for(BluetoothDevice device : set){

            if (callbackHandler != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{device};
                msg.what = CallbackHandler.SCAN_FLAG;
                callbackHandler.sendMessage(msg);
            }
        }

        if(bluetoothAdapter==null || !bluetoothAdapter.isEnabled()){
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // The stop timer runs only if isScanning is still true, so a stopLeScan made earlier by
        // hand or by connect leaves the timer nothing to do.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isScanning){
                    stopLeScan();
                }
            }
        }, scanPeriod);

        // The flag is set before the scan starts so that connect and the timer see it as active.
        // From here scanCallback reports every advertisement, and the same device can arrive many
        // times.
        isScanning = true;
        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * Stops any ongoing scan or search for new WristBand Devices
     */
    public void stopLeScan(){
        Log.d(TAG, "------> stopLeScan");

        // Clearing the flag disarms the pending timer from startLeScan. The adapter needs the same
        // scanCallback instance it was started with, which is why the callback is held in a field.
        isScanning = false;
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * Sets the callback for discovering devices
     * Adds the discovered devices into the callback handler's queue
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every advertisement is forwarded unfiltered; no check on name or address is made
            // here.
            Log.d(TAG, "------> scanCallback deviceName: " + device.getName() + ", deviceAddress: " + device.getAddress());
            if (callbackHandler != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{device};
                msg.what = CallbackHandler.SCAN_FLAG;
                callbackHandler.sendMessage(msg);        // send the discovered device
            }
        }
    };

    /**
     * Looks for the device set with setBluetoothDevice(). If it is bonded or found by the scan, connect to it.
     * If not found after scanPeriod, stop searching and disconnect.
     *
     * @param scanPeriod the time in milliseconds to scan for
     */
    public void findToConnect(long scanPeriod){
        // When Bluetooth is off, the else branch calls disconnect, which closes any open GATT and
        // reports what=3 with false.
        if(bluetoothAdapter.isEnabled()){
            Log.d(TAG, "------> findToConnect");

            isFindingToConnect = true;

            /* The already paired devices have to be processed if matched the wristband */
            Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
            // A bonded device with a matching address is connected at once. The return skips both
            // the scan and the timeout.
            for(BluetoothDevice device : set){
                if(device.getAddress().equals(bluetoothDevice.getAddress())){
                    stopFindToConnect();
                    connect();

                    return;
                }
            }

            // Only advertisements whose address equals the stored device lead to connect, through
            // findToConnectCallback.
            bluetoothAdapter.startLeScan(findToConnectCallback);

            //after scanPeriod time millis, stop searching and disconnect if the device was not found
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFindingToConnect){
                        stopFindToConnect();
                        disconnect();
                    }
                }
            }, scanPeriod);

        } else{
            Log.d(TAG, "------> Connection refused adapter not enabled");
            disconnect();
        }
    }

    /**
     * Stops searching for the device
     */
    public void stopFindToConnect() {
        Log.d(TAG, "------> stopFindToConnect");

        isFindingToConnect = false;
        bluetoothAdapter.stopLeScan(findToConnectCallback);
    }

    /**
     * Sets the callback for discovering devices during find-to-connect
     * Only calls connect() if the device is within range
     */
    private BluetoothAdapter.LeScanCallback findToConnectCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "------> findToConnectCallback deviceName: " + device.getName() + ", deviceAddress: " + device.getAddress());

            // stopFindToConnect runs before connect so the scan ends and the timeout is disarmed
            // before the GATT connection begins.
            if (device.getAddress().equals(bluetoothDevice.getAddress())) {
                stopFindToConnect();
                connect();
            }
        }
    };

    /**
     * Returns if connected to the Bluetooth device
     *
     * @return if connected to device
     */
    public boolean isConnected(){
        // All three must hold: an open GATT, a non-empty FF20 list from discovery, and the flag
        // set on STATE_CONNECTED. So true means the vendor service was found, not only that the
        // link is up.
        try {
            if (bluetoothGatt == null) {
                return false;
            }

            /*Check for the new service of this wristband*/
            if (characteristics.size() == 0) {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return this.isConnected;
    }

    /**
     * Connects to the device
     *
     * @return boolean that indicates if the connection was started
     */
    public boolean connect(){
        // Exceptions, such as those from a device that was never set, are printed and the method
        // returns false.
        try {
            // The default adapter is fetched again so a change since construction is seen. Any
            // running scan is stopped before the connection request.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter.isEnabled()){
                if(isScanning){
                    stopLeScan();
                }

                Log.d(TAG, "------> Connecting to " + this.bluetoothDevice.getName()  + " " +  this.bluetoothDevice.getAddress());

                // A GATT still open from an earlier connect is closed before it is replaced.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                //connect to the GATT server on the device
                bluetoothGatt = this.bluetoothDevice.connectGatt(context, false, this);
                // The cache refresh is requested right after the connection request; its result is
                // only logged.
                refreshDeviceCache(bluetoothGatt);

                return true;
            }else{
                Log.d(TAG, "------> Connection refused adapter not enabled");
                disconnect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

        /**
     * Refreshes the device cache.
     *
     * @param gatt the bluetooth GATT object
     * @return true if successful, false otherwise
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // refresh is not part of the public BluetoothGatt API, so it is looked up by
            // reflection. If the lookup or the call throws, the exception is logged and false is
            // returned.
            Method refresh = BluetoothGatt.class.getMethod(
                    "refresh");
            if (refresh == null) {
                return false;
            }
            boolean result = (Boolean) refresh.invoke(gatt);
            Log.d(TAG, "Refreshing result: " + result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Disconnects from the connected device
     */
    public void disconnect() {
        // The order is disconnect, refresh, close, then clear. A closed GATT object is not reused,
        // which is why the field is set to null. A what=3 false flag is sent even when no GATT was
        // open.
        if(bluetoothGatt != null){
            bluetoothGatt.disconnect();
            refreshDeviceCache(bluetoothGatt);
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        sendConnectFlag(false);
    }

    /**
     * Concatenates two byte array to one
     *
     * @param a the first byte array
     * @param b the second byte array
     * @return the concatenated byte array. If one input array is null, the other one is returned.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        // With a null input, the other array itself is returned, not a copy;
        // onCharacteristicChanged relies on this while its buffer is still null. Example: a 4-byte
        // a and a 2-byte b give a 6-byte array with b starting at index 4.
        if (a == null) return b;
        if (b == null) return a;
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Searches only the FF20 list from the last discovery. Null means discovery has not found the
     * UUID, and writeCharacteristicNewAPI then skips the write.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        try {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (characteristic.getUuid().equals(uuid)) {
                    return characteristic;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "------> onConnectionStateChange(final BluetoothGatt gatt, status " + status + ", newState " + newState + ")");
        // The switch is on status, not newState. Only GATT_SUCCESS looks at newState; every other
        // status, including 8, 19 and 133, clears isConnected and calls disconnect, and only 8 and
        // 19 also reset isDataOver.
        switch(status){
            case BluetoothGatt.GATT_SUCCESS:
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The GATT object handed to this callback replaces the field, so later writes
                    // use the connected instance.
                    this.bluetoothGatt = gatt;
                    isConnected = true;
                    isDataOver = true;     //whether the data transmission is over, prepare to receive new data

                    Log.d(TAG, "------> Connected deviceName: " + this.bluetoothDevice.getName() + ", deviceAddress: " + this.bluetoothDevice.getAddress());

                    //pause for 2s to begin discovering and connecting to services
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();
                        }
                    }, 2000);

                } else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    Log.d(TAG, "------> Disconnected deviceName: " + this.bluetoothDevice.getName() + ", deviceAddress: " + this.bluetoothDevice.getAddress());

                    // A clean disconnect also resets the reassembly state; disconnect then closes
                    // the GATT and reports what=3 false.
                    isConnected = false;
                    isDataOver = true;     //whether the data transmission is over, prepare to receive new data
                    disconnect();
                }
                break;
            case 8:
            case 19:
                isConnected = false;
                isDataOver = true;     //whether the data transmission is over, prepare to receive new data
                disconnect();
                break;
            case 133:
                isConnected = false;
                disconnect();
                break;
            default:
                isConnected = false;
                disconnect();
                break;
        }
    }

    /**
     * A what=3 Message carries a Boolean in obj[0]. False comes from disconnect, true from every
     * notification setup.
     */
    private void sendConnectFlag(boolean flag) {
        if (callbackHandler != null) {
            Message msg = Message.obtain();
            msg.obj = new Object[]{flag};
            msg.what = CallbackHandler.CONNECT_FLAG;
            callbackHandler.sendMessage(msg);
        }
    }

    @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try{
            // One pass checks both the vendor and HID services; each match replaces its list and
            // runs its own setup.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                synchronized (descriptorWrites) {
                    descriptorWrites.clear();
                }
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService bluetoothGattService : services) {
                    if (bluetoothGattService.getUuid().equals(BAND_SERVICE_MAIN_NEW)) {
                        characteristics = bluetoothGattService.getCharacteristics();
                        searchCharactericByUUid();
                    }
                    if (bluetoothGattService.getUuid().equals(HID_SERVICE_UUID)) {
                        characteristicsHid = bluetoothGattService.getCharacteristics();
                        searchHidCharactericByUUid();
                    }
                }
            } else {
                // On failure this callback's thread sleeps 2000 ms, then asks for discovery again.
                // The retry arrives here once more, so it repeats until a discovery succeeds.
                Thread.sleep(2000);
                gatt.discoverServices();
                Log.e(TAG, String.format("%s：（%s）Discover and connect to the service fails，status %d，re- discover and connect...", bluetoothDevice.getName(), bluetoothDevice.getAddress(), status));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the vendor characteristics once. Finding FF21 sends a what=2 Message. FF22 and FF23
     * get notifications enabled, with one unconditional retry when the first attempt returns
     * false. A successful FF22 setup queues getPower 5000 ms later.
     */
    private void searchCharactericByUUid() {
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
            if (BAND_CHARACTERISTIC_NEW_WRITE.equals(bluetoothGattCharacteristic.getUuid())) {
                if (callbackHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = CallbackHandler.CHARACTIC_FLAG;
                    callbackHandler.sendMessage(msg);
                }
                continue;
            }
            if (BAND_CHARACTERISTIC_NEW_INDICATE.equals(bluetoothGattCharacteristic.getUuid())) {
                boolean res = setCharacteristicNotification(bluetoothGattCharacteristic, true);
                if (res) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 5000);

                } else {
                    setCharacteristicNotification(bluetoothGattCharacteristic, true);
                }
                continue;
            }
            if (BAND_CHARACTERISTIC_NEW_NOTIFY.equals(bluetoothGattCharacteristic.getUuid())) {
                boolean res = setCharacteristicNotification(bluetoothGattCharacteristic, true);
                if (res) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPower();
                        }
                    }, 5000);

                } else {
                    setCharacteristicNotification(bluetoothGattCharacteristic, true);
                }
                continue;
            }
            // A HID report characteristic listed inside the vendor service is subscribed to, and a
            // bond is requested by reflection; exceptions from bonding are only printed.
            if (HID_CHARACTERISTIC_UUID.equals(bluetoothGattCharacteristic.getUuid())) {
                    setCharacteristicNotification(bluetoothGattCharacteristic, true);
                try {
                    createBond(bluetoothGatt.getDevice().getClass(), bluetoothGatt.getDevice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subscribes to the report characteristics of the HID service; the result of
     * setCharacteristicNotification is ignored.
     */
    private void searchHidCharactericByUUid() {
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristicsHid) {
            if (HID_CHARACTERISTIC_UUID.equals(bluetoothGattCharacteristic.getUuid())) {
                setCharacteristicNotification(bluetoothGattCharacteristic, true);
            }
        }
    }


    /**
     * createBond is called by reflection on the device's class and its Boolean result is unboxed.
     * A failure to find or invoke the method is thrown to the caller.
     */
    private boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws Exception
    {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Lines sent to the band one per 0x52 reply by parseData; index selects the line to send next.
     */
    private ArrayList<String> lineLists = new ArrayList<String>();
    /**
     * Advanced on each 0x52 reply, and set back to 0 15000 ms after it reaches lineLists.size().
     */
    private int index = 0;

    /**
     * Handles what to do with received data
     *
     * @param datas the payload/message received
     */
    private void parseData(byte[] datas) {
        // Packets shorter than three bytes have no command byte and are dropped. Every complete
        // packet is first forwarded as what=4 with obj holding the command byte and the whole
        // packet.
        if (datas.length < 3) {
            return;
        }
        // passes the received data to the caller
        if (callbackHandler != null) {
            Message msg = Message.obtain();
            msg.obj = new Object[]{datas[2], datas};
            msg.what = CallbackHandler.DATA_FLAG;
            callbackHandler.sendMessage(msg);
        }
        if (datas[2] == 0x52) {
            index++;

            if (index == lineLists.size()) {
                if (callbackHandler != null) {
                    Message msg = Message.obtain();
                    msg.obj = new Object[]{datas[2], datas};
                    msg.what = CallbackHandler.DATA_FLAG;
                    callbackHandler.sendMessage(msg);
                }
                handler.postDelayed(new Runnable() {
                    public void run() {
                        index = 0;
                    }
                }, 15000);
            }

            if (index < lineLists.size()) {
                updateHeartRate(lineLists.get(index));
            }

            // Reports progress as what=5 with obj holding the total line count and the current
            // index.
            if (callbackHandler != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{lineLists.size(), index};
                msg.what = CallbackHandler.HEART_RATE_FLAG;
                callbackHandler.sendMessage(msg);
            }

            // Byte 4 is the first payload byte after the four-byte header.
            if (datas[4] == 0x02 || datas[4] == 0x00 || datas[4] == 0x06) {
                heartrate_flag = false;
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notify and indicate share one reassembly buffer, so fragments from either characteristic
        // are appended in arrival order.
        if (BAND_CHARACTERISTIC_NEW_NOTIFY.equals(characteristic.getUuid()) || BAND_CHARACTERISTIC_NEW_INDICATE.equals(characteristic.getUuid())) {
            byte[] data = characteristic.getValue();
            if(data == null || data.length == 0) {
                return;
            }
            // A new length is read only when the previous packet has finished and the fragment
            // starts with 0x23 or 0x22. Any other fragment is treated as a continuation, and the
            // old dataLength stays in force.
            if (isDataOver && (data[0] == 0x23 || data[0] == 0x22)) {
                dataLength = data[3] & 0xFF;
            }
            datas = concat(datas, data);

            try {
                // A packet is complete once the bytes past the four header bytes reach dataLength.
                // Example: with dataLength 30, a 20-byte first fragment gives 16, so isDataOver
                // becomes false. A 14-byte second fragment makes 34 − 4 = 30, and the packet is
                // parsed.
                if (datas.length - 4 >= dataLength) {
                    isDataOver = true;
                    parseData(datas);
                    // The buffer is reset to an empty array after parsing, so any bytes past
                    // dataLength in the last fragment are dropped with it.
                    datas = new byte[0];
                } else {
                    isDataOver = false;
                }
            } catch (Exception e) {
                // If parsing throws, isDataOver is set so the next 0x22 or 0x23 fragment reads a
                // fresh length, and the buffer is emptied for it.
                isDataOver = true;
                datas = new byte[0];
                e.printStackTrace();
            }
        }
    }

/************************************************EXECUTE COMMANDS********************************************************************** */

    /**
     * Prepares a data packet for writing - packs the payload into a byte array
     *
     * @param is_command selects the first byte of the packet (0x21 if true, 0x22 otherwise)
     * @param command sets the command byte to send
     * @param datas - the payload (what is sent) array to write
     */
    private byte[] writeWristBandDataByte(boolean is_command, byte command, ArrayList<Byte> datas){
        // Every packet starts with a four-byte header: type byte, 0xff, command byte, payload
        // length. Example: getPower gives 21 FF 01 00, and setCameraControl(true) gives 21 FF 40
        // 01 01.
        byte[] command_data = new byte[]{0x00, (byte) 0xff, 0x00, 0x00};

        if(is_command){
            command_data[0] = 0x21;
        }
        else{
            command_data[0] = 0x22;
        }
        command_data[2] = command;

        // Extract and append data from the data array
        if(datas != null){
            // The payload size is cast to a byte, so only its low eight bits are stored. A null
            // list gives length 0 and no payload.
            command_data[3] = (byte) datas.size();
            byte[] mdata = new byte[datas.size()];
            for(int i = 0; i < datas.size(); i++)
            {
                mdata[i] = datas.get(i);
            }
            command_data = concat(command_data, mdata);

            return command_data;
        }else{
            command_data[3] = 0;
        }

        return command_data;
    }

    /**
     * Initialise the payload for a command
     *
     * @param group The command group (first part of the command byte)
     * @param param The command parameter (second part of the command byte)
     * @return returns the command byte
     */
    private byte form_Header(int group, int param){
        // creation of the header
        byte subheader = (byte)group;
        byte subheader1 = (byte)param;

        // Each argument keeps only its low four bits: group goes to the high nibble and param to
        // the low nibble. Example: group 1 with param 4 gives 0x10 | 0x04 = 0x14, and group 5 with
        // param 2 gives 0x52.
        subheader = (byte) ((subheader  & 0x0F) << 4);
        subheader1 = (byte) (subheader1 & 0x0F);

        return (byte) (subheader | subheader1);
    }

    /**
     * Basic writing function - writes a certain command and a payload to the device
     * While the heart rate flag is set, only heart rate packets (0x52) are written
     *
     * @param data to write
     */
    public  void writeDataToWristBand(byte[] data){
        // check if currently uploading heart rate data
        if(heartrate_flag) {
            // checks the command byte
            if (data[2] == 0x52) {
                writeCharacteristicNewAPI(BAND_CHARACTERISTIC_NEW_WRITE, data);
            }
        }else {
            // Without the flag every packet goes to FF21; with it, any command other than 0x52 is
            // dropped without notice.
            writeCharacteristicNewAPI(BAND_CHARACTERISTIC_NEW_WRITE, data);
        }
    }

    /**
     * Writes the data to the device.
     * Internal function, not to be used by external classes (i.e. any classes different than WristBandDevice)
     *
     * @param uuid to the chosen characteristic
     * @param bytes to write to the device
     */
    private synchronized void writeCharacteristicNewAPI(UUID uuid, byte[] bytes) {

        try {
            // Does nothing when discovery has not found FF21 or no GATT is open; exceptions are
            // only printed. Being synchronized, two callers never set the value and write at the
            // same moment.
            BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
            if (characteristic != null && bluetoothGatt != null) {
                // Uses write without response. A false result from writeCharacteristic tears down
                // the link and clears the flag, so later isConnected calls report false.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(bytes);
                boolean result = bluetoothGatt.writeCharacteristic(characteristic);
                if (!result) {
                    if (isConnected()) {
                        disconnect();
                    }
                    isConnected = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the notifications for the specific characteristic
     *
     * @param characteristic the specific characteristic for which to set the notifications
     * @param enable whether to enable or disable them
     * @return if the operation was successful
     */
    private boolean setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enable) {

        // Needs an open GATT, so it returns false before discovery or after disconnect.
        if(bluetoothAdapter == null || bluetoothGatt == null){
            return false;
        }

        boolean res = true;
        // Both steps are needed: the local call lets this process receive changes, and the
        // descriptor write tells the band to send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BAND_DES_UUID);

        // Indication is chosen when the characteristic supports it, notification otherwise.
        // Disabling writes two zero bytes in every case.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : new byte[] { 0x00, 0x00 });
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : new byte[] { 0x00, 0x00 });
        } else {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : new byte[] { 0x00, 0x00 });
        }
        // The stack takes one descriptor write at a time, so one asked for while another is in
        // flight waits in descriptorWrites until onDescriptorWrite starts it.
        synchronized (descriptorWrites) {
            descriptorWrites.add(descriptor);
            res = descriptorWrites.size() > 1 || bluetoothGatt.writeDescriptor(descriptor);
            if (!res) {
                descriptorWrites.remove(descriptor);
            }
        }

        // Sends what=3 true on every call, whether or not the descriptor write was accepted, so
        // the app sees one true per subscribed characteristic.
        sendConnectFlag(true);
        return res;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The finished write leaves the queue and the next one waiting is started.
        synchronized (descriptorWrites) {
            descriptorWrites.poll();
            if (!descriptorWrites.isEmpty()) {
                gatt.writeDescriptor(descriptorWrites.peek());
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        try {
            // removeTask is called on every write callback whatever the status. If it throws, it
            // is called once more before the exception is printed.
            NewAgreementBackgroundThreadManager.getInstance().removeTask();
        } catch (Exception e) {
            NewAgreementBackgroundThreadManager.getInstance().removeTask();
            e.printStackTrace();
        }

    }

    /**
     * Executes "Get device info" command
     */
    public void getDeviceInfo(){
        // Command 0x00 with no payload gives the packet 21 FF 00 00.
        byte command = form_Header(0, 0);

        byte[] txBuffer = writeWristBandDataByte(true, command, null);


        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);
        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
    }

    /**
     * Executes "Get power" command
     */
    public void getPower(){
        // Besides direct calls, this is also queued 5000 ms after FF22 notifications are enabled.
        byte command = form_Header(0, 1);
        byte[] txBuffer = writeWristBandDataByte(true, command, null);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);
        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x01\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Executes "Restart" system command
     */
    public void restart(){
        // Command 0x02 with one zero payload byte gives the packet 21 FF 02 01 00.
        byte command = form_Header(0, 2);

        ArrayList<Byte> param = new ArrayList<>();
        param.add((byte) 0x00);
        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x02\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Sets the date for the device to the current date
     */
    public void setDate(){
        // Command 0x10 carries six bytes: year minus 2000, month minus 1, day minus 1, then hour,
        // minute and second, all as returned by DateUtil.
        byte command = form_Header(1, 0);
        byte[] txBuffer;
        DateUtil date = new DateUtil();

        int year = date.getYear()-2000;

        ArrayList<Byte> data = new ArrayList<>();
        data.add((byte)year);
        data.add((byte)(date.getMonth()-1));
        data.add((byte)(date.getDay()-1));
        data.add((byte)date.getHour());
        data.add((byte)date.getMinute());
        data.add((byte)date.getSecond());

        txBuffer = writeWristBandDataByte(true, command, data);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x06\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     *
     * Sets an alarm on the wristband
     *
     * @param index Index of the alarm
     * @param enable sent as 1 if true, 0 otherwise
     * @param day The day bitmap for which to set the alarm
     * @param hour The hour [0,23]
     * @param minute The minute [0,59]
     */
    public void setAlarm(int index, boolean enable, int day, int hour, int minute){
        // Command 0x14 carries five bytes: index, enable flag, day bitmap, hour, minute. Each int
        // is cast to a byte, so only its low eight bits are kept.
        byte command = form_Header(1, 4);

        ArrayList<Byte> param = new ArrayList<>();
        param.add((byte)index);
        if(enable){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }
        param.add((byte)day);
        param.add((byte)hour);
        param.add((byte)minute);

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x14\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Reads the current settings of a specific alarm
     * @param index the index of the alarm to read
     */
    public void getAlarm(int index){
        // Command 0x15 with the alarm index as its only byte; the band's answer arrives later as a
        // what=4 Message.
        byte command = form_Header(1, 5);

        ArrayList<Byte> param = new ArrayList<>();
        param.add((byte)index);

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 21\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Sets the sedentary reminder to the device
     *
     * @param index Index of the Sedentary Reminder
     * @param startHour
     * @param endHour
     * @param day The day bitmap for which to set the reminder
     * @param intervalMinutes sent in units of 5 minutes
     * @param goal (Number of steps between intervals of alarm)
     */
    public void setSedentaryReminder(Integer index, Integer startHour, Integer endHour, Integer day, Integer intervalMinutes, Integer goal){
        // Command 0x16. The payload order is index, day, startHour, endHour, interval, goal low,
        // goal high, which differs from the argument order.
        byte command = form_Header(1, 6);

        ArrayList<Byte> param = new ArrayList<>();
        param.add(index.byteValue());
        param.add(day.byteValue());
        param.add(startHour.byteValue());
        param.add(endHour.byteValue());

        byte mint = 0;
        // The interval is sent in five-minute units, rounded down, and any nonzero value is raised
        // to at least 1. Example: 30 gives 6, 7 gives 1, 3 gives 1, and 0 stays 0.
        if (intervalMinutes == 0) mint = 0;
        else mint = (byte)Math.max(intervalMinutes/5, 1);
        param.add(mint);

        // The goal is split low byte first. Example: 10000 gives low 16 and high 39, since 39 ×
        // 256 + 16 = 10000.
        int lowerByte = goal % 256;
        int upperByte = (goal - lowerByte)/256;

        param.add((byte)lowerByte);
        param.add((byte)upperByte);


        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 22\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Gets information on the sedentary reminder from the device
     */
    public void getSedentaryReminder(){
        // Command 0x17 with no payload.
        byte command = form_Header(1, 7);

        byte[] txBuffer = writeWristBandDataByte(true, command, null);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 23\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Sets info on the device options (wristband)
     *
     * @param backlightSwitch
     * @param gesture
     * @param unitType
     * @param timeFormat
     * @param dayHandT
     * @param caller
     * @param backLightStartTime
     * @param backLightEndTime
     * @param mode
     * @param language
     * @param offscreen
     */
    public void setOptions(boolean backlightSwitch, boolean gesture, boolean unitType, boolean timeFormat, boolean dayHandT, boolean caller, int backLightStartTime, int backLightEndTime, boolean mode, boolean language, boolean offscreen) {
        // Command 0x18 carries eleven bytes in parameter order: six booleans as 0 or 1, the two
        // backlight times as bytes, then three more booleans.
        byte command = form_Header(1, 8);

        ArrayList<Byte> param = new ArrayList<>();
        if(backlightSwitch){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(gesture){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(unitType){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(timeFormat){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(dayHandT){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(caller){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        param.add((byte)backLightStartTime);
        param.add((byte)backLightEndTime);

        if(mode){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(language){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        if(offscreen){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x18\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Gets the options from the device
     */
    public void getOptions(){
        // Command 0x19 with no payload.
        byte command = form_Header(1, 9);

        byte[] txBuffer = writeWristBandDataByte(true, command, null);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x19\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Requests the supported sports from the device
     */
    public void getSupportedSports(){
        // Command 0x1A with no payload.
        byte command = form_Header(1, 10);
        byte[] txBuffer = writeWristBandDataByte(true, command, null);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x1A\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Sets the sport goals to the device, from a map of sport: goal
     *
     * @param unitType the first byte of the payload
     * @param sports a map of sport type to goal
     */
    public void setSports(int unitType, LinkedHashMap<Integer, Integer> sports){
        // The payload starts with unitType, then three bytes per entry in the map's insertion
        // order, which is why a LinkedHashMap is taken.
        ArrayList<Byte> txBuffer = new ArrayList<>();

        txBuffer.add((byte) unitType);

        for(Map.Entry<Integer, Integer> entry : sports.entrySet()){
            int sport = entry.getKey();
            int goal = entry.getValue();
            // Only the low eight bits of the goal are sent, split into two nibbles with the low
            // nibble first. Example: goal 37 (0x25) gives 0x05 then 0x02, and goal 300 (0x12C)
            // gives 0x0C then 0x02.
            txBuffer.add((byte)(0x0f&goal)); //the lowest four bits
            txBuffer.add((byte)(0x0f&(goal >> 4))); //the next four bits
            txBuffer.add((byte) sport);
        }
        setSport(txBuffer);
    }

    /**
     * Extracts the byte array to send to the device
     * Sends out the data to the smartband
     *
     * @param datas
     */
    private void setSport(ArrayList<Byte> datas){
        // Command 0x1B followed by the payload built in setSports.
        byte command = form_Header(1, 11);
        byte[] txBuffer = writeWristBandDataByte(true, command, datas);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x1B\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Adds a new scheduled event to the device
     * Does nothing if the year is before 2000
     *
     * @param year , from 2000
     * @param month , between 1 and 12 inclusive
     * @param day , between 1 and 31 inclusive
     * @param hour , between 0 and 23 inclusive
     * @param minute , between 0 and 59 inclusive
     * @param title , the title of the event
     */
    public void setSchedule(int year, int month, int day, int hour, int minute, String title){
        // Command 0x1D is shared by setSchedule, clearAllSchedules and closeSchedule. The first
        // payload byte is 0x00 here, 0x01 in clearAllSchedules and 0x02 in closeSchedule.
        byte command = form_Header(1, 13);
        ArrayList<Byte> param = new ArrayList<>();

        param.add((byte)0x00);

        // A year before 2000 returns before anything is queued, so nothing is sent.
        if(year < 2000){
            return;
        }

        param.add((byte)(year-2000));
        param.add((byte)(month - 1));
        param.add((byte)(day - 1));
        param.add((byte)hour);
        param.add((byte)minute);
        // Two zero bytes follow the minute, then the title length and the title bytes.
        param.add((byte)0);
        param.add((byte)0);
        // The length byte is the title's byte count in getBytes(), which uses the platform default
        // charset, and the loop copies those bytes.
        byte[] str_byte = title.getBytes();

        param.add((byte)str_byte.length);

        for(int i = 0; i < str_byte.length; i++){
            param.add(str_byte[i]);
        }

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);

        Log.d(TAG, "POST\nCommand = 29\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Removes all of the scheduled events on the device
     * DOES NOT check whether it was successful or not
     */
    public void clearAllSchedules(){
        byte command = form_Header(1, 13);
        ArrayList<Byte> param = new ArrayList<>();

        // Only the selector byte 0x01 is sent, giving the packet 21 FF 1D 01 01.
        param.add((byte) 0x01);
        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);

        Log.d(TAG, "POST\nCommand = 29\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Removes a specific scheduled event from the device
     * DOES NOT check whether it was successful or not
     *
     * @param year , from 2000
     * @param month , between 1 and 12 inclusive
     * @param day , between 1 and 31 inclusive
     * @param hour , between 0 and 23 inclusive
     * @param minute , between 0 and 59 inclusive
     */
    public void closeSchedule(int year, int month, int day, int hour, int minute){
        byte command = form_Header(1, 13);
        ArrayList<Byte> param = new ArrayList<>();
        // Selector 0x02 is followed by the five date and time bytes in setSchedule's layout,
        // without the zero bytes or a title.
        param.add((byte)0x02);

        if(year < 2000){
            return;
        }

        param.add((byte)(year-2000));
        param.add((byte)(month - 1));
        param.add((byte)(day - 1));
        param.add((byte)hour);
        param.add((byte)minute);

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);

        Log.d(TAG, "POST\nCommand = 29\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /** Set user information
     * Command ID = 32
     * Group = 2
     * Param = 0
     * 
     * @param height
     * @param weight
     * @param isMale
     * @param age
     * @param stepgoal
     */
    public void setUserInfo(int height, int weight, boolean isMale, int age, int stepgoal){
        // Command 0x20 carries height, weight, sex flag, age, then the step goal low and high
        // bytes.
        byte command = form_Header(2, 0);
        ArrayList<Byte> param = new ArrayList<>();

        param.add((byte)height);
        param.add((byte)weight);
        if(isMale){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }
        param.add((byte) age);

        // Example: stepgoal 8000 gives low 64 and high 31, since 31 × 256 + 64 = 8000.
        int lowpart = stepgoal % 256;
        int highpart = (stepgoal - lowpart)/256;
        param.add((byte)lowpart);
        param.add((byte)highpart);

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x20\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /** Get user information
     * Command ID = 33
     * Group = 2
     * Param = 1
     */
    public void getUserInfo(){
        // Command 0x21 with no payload.
        byte command = form_Header(2, 1);
        byte[] txBuffer = writeWristBandDataByte(true, command, null);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x21\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /** 
     * Activate/deactivate activity data sync
     * Command ID = 40
     * Group = 2
     * Param = 8
     *
     * @param on
     */
    public void syncActivityData(boolean on){
        // Command 0x28 with one on/off byte.
        byte command = form_Header(2, 8);
        ArrayList<Byte> param = new ArrayList<>();
        if(on){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }
        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x28\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /** 
     * Activate/deactivate current data sync
     * Command ID = 41
     * Group = 2
     * Param = 9
     */
    public void syncCurrentData(boolean on){
        // Command 0x29 with one on/off byte.
        byte command = form_Header(2, 9);
        ArrayList<Byte> param = new ArrayList<>();
        if(on){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }

        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x29\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Sends out a notification to the smartband
     * The packet is written in 20 byte chunks
     *
     * @param type the type of notification
     * @param message the String message to send
     */
    public void sendNotification(int type, String message){
        // The payload is the type, 0xff, then the UTF-8 bytes of the message.
        ArrayList<Byte> param = new ArrayList<>();
        param.add((byte)type);
        param.add((byte)0xff);
        try {
            for(byte b: message.getBytes("utf-8")){
                param.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Command 0x31. The whole packet, header included, is built first and only then split.
        byte command = form_Header(3, 1);
        byte[] data = writeWristBandDataByte(true, command, param);

        List<ITask> tasks = new ArrayList<>();

        // The packet is cut into 20-byte chunks with a shorter last piece, and all chunks are
        // queued in one addAllTask call. Example: a 30-byte message gives a 36-byte packet, sent
        // as 20 bytes then 16. The length byte counts the whole payload, not one chunk.
        for (int i = 0; i < data.length; i+=20) {
            byte[] writeData;
            if (i + 20 > data.length) {
                writeData = Arrays.copyOfRange(data, i, data.length);
            } else {
                writeData = Arrays.copyOfRange(data, i, i + 20);
            }
            WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, writeData);
            tasks.add(writeOneDataTask);
        }
 
        NewAgreementBackgroundThreadManager.getInstance().addAllTask(tasks);
        Log.d(TAG, "POST\nCommand = 0x31\nData = " + ByteUtil.byteArrayToString(data));
    }

    /**
     * Open or close the camera on the smartband
     * 
     * @param on
     */
    public void setCameraControl(boolean on){
        byte command = form_Header(4, 0);
        ArrayList<Byte> param = new ArrayList<>();
        if(on){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }
        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x40\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

    /**
     * Starts uploading heart rate lines: the first line is sent now, and each later one after the
     * band's 0x52 reply to the one before. An empty list sends nothing.
     *
     * @param lines the lines to upload, in order
     */
    public void startUpdateHeartRate(ArrayList<String> lines) {
        if (lines.isEmpty()) {
            return;
        }
        lineLists = lines;
        index = 0;
        heartrate_flag = true;
        updateHeartRate(lineLists.get(0));
    }

    /**
     * Uploads one heart rate line to the device in 20 byte chunks
     * @param upload
     */
    private void updateHeartRate(String upload) {
        // The payload is 0x01 followed by the line's UTF-8 bytes, sent under command 0x52.
        ArrayList<Byte> param = new ArrayList<>();

        param.add((byte)0x01);

        byte command = form_Header(5, 2);
        try {
            for(byte b: upload.getBytes("utf-8")){
                param.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] data = writeWristBandDataByte(true, command, param);

        // Split into 20-byte chunks as in sendNotification, but each chunk is queued on its own
        // with setFlag(false).
        for (int i = 0; i < data.length; i+= 20) {
            byte[] txBuffer;
            if (i + 20 > data.length) {
                txBuffer = Arrays.copyOfRange(data, i, data.length);
            } else {
                txBuffer = Arrays.copyOfRange(data, i, i + 20);
            }
            WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);
            writeOneDataTask.setFlag(false);
            NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
            Log.d(TAG, "POST\nCommand = 0x52\nData = " + ByteUtil.byteArrayToString(data));
        }
    }

    /**
     * Activate/deactivate heart rate data sync
     * @param on
     */
    public void syncHeartRateData(boolean on){
        // Command 0x53 with one on/off byte.
        byte command = form_Header(5, 3);
        ArrayList<Byte> param = new ArrayList<>();
        if(on){
            param.add((byte)0x01);
        }else{
            param.add((byte)0x00);
        }
        byte[] txBuffer = writeWristBandDataByte(true, command, param);

        WriteOneDataTask writeOneDataTask = new WriteOneDataTask(context, txBuffer);

        NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneDataTask);
        Log.d(TAG, "POST\nCommand = 0x53\nData = " + ByteUtil.byteArrayToString(txBuffer));
    }

}
