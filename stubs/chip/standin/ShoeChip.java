/*
 * Stand-in for the smart shoe chip: the Bluetooth LE device in the shoe that service/BLEService talks to, run on
 * Robolectric's Bluetooth shadows. Written from the way the app's code writes and parses the chip's frames.
 *
 * install() turns the phone's Bluetooth on, makes bindService hand out a real BLEService (Robolectric does not
 * create bound services itself) and puts the chip in range under its MAC: every connectGatt to that MAC meets
 * the chip, which offers the two GATT services of WP3GattAttributes, connects, and answers each command written
 * to S2_1 (frame: [0]=0, [1]=command, [5]=payload length, [6..] payload) from its state:
 *   reads: S1_1 version at [6..7]; S1_2 product id (the sensor id) at [4..15].
 *   ACK  {0,1,0,0,0,2,reason,command} for 0x10 time sync, 0x11 set foot, 0x14 calibration, 0x15 run action
 *        (01 01 start run, 01 02 stop run, 01 03 / 01 04 accelerometer stream on / off), 0x23 dump range,
 *        0x32 fast connection, 0x33 OTA init, 0x30 OTA data (once, after the checksum), 0x31 OTA end.
 *   notify 0x13 battery [6]; 0x11 foot [8]; 0x17 device mode [7] (0 stop, 1 run, 2 stream);
 *        0x22 day record (day [6], slots [7..8], day time [9..12]); 0x21 then the 0x20 data items of a dump.
 * Slots are 32 bytes, one per minute of a run, stamped at the minute's end, holding the run's totals so far.
 * OTA data: the first packet holds the size at [2..5] and 14 bytes, the next ones 18 bytes each; the two low
 * checksum bytes follow the last data byte (in a packet of their own when the data fills the packet). After a
 * good end the chip restarts (drops the link) and runs the image, whose version is its first two bytes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.WMEGattAttributes;
import com.melrolia.smartsports.service.WP3GattAttributes;
import com.melrolia.smartsports.service.ble.CommandDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShoeChip {
    public static final String MAC = "A1:B2:C3:D4:E5:F6";

    public final String mac, sensor, name;
    /** The app's BLE service, as every bindService of the app gets it. */
    public final BLEService service;
    public int version = 3, battery = 80, foot = 1, mode, calibrations;
    /** Mid-stance of each step in stream mode, at least 90 ms. */
    public int stanceMs = 120;
    /** Commands answered with reason 1 (refused). */
    public final Set<Integer> refused = new HashSet<>();
    /** Every frame written to the chip, in order. */
    public final List<byte[]> written = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic s11, s21, s22;
    // ms the chip's clock is ahead of this machine's, set by the time sync command
    private long clockOffset;
    private final int[] dayTime = new int[4];
    private final List<List<byte[]>> days = new ArrayList<>();
    private byte[] dump;
    private long runStart;
    private final List<Integer> minutes = new ArrayList<>();
    private ByteArrayOutputStream image, tail;
    private int otaSize;
    private long otaSum;

    public static ShoeChip install(Context context) {
        return install(context, MAC);
    }

    public static ShoeChip install(Context context, String mac) {
        Application app = (Application) context.getApplicationContext();
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                service.onBind(null));
        // a command whose send was dropped with the last test's looper would hold the queue
        CommandDispatcher d = CommandDispatcher.getInstance(service);
        if (d.getCurrentRunningTask() != null) d.onTaskComplete(new byte[0]);
        return new ShoeChip(mac, service);
    }

    private ShoeChip(String mac, BLEService service) {
        this.mac = mac;
        this.service = service;
        String hex = mac.replace(":", "");
        sensor = "SN" + hex.substring(2);
        name = "WP3-" + hex.substring(8);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        for (int day = 0; day <= 3; day++) {
            days.add(new ArrayList<>());
            dayTime[day] = (int) (now() / 86400 * 86400 - (day - 1) * 86400L);
        }
    }

    /** The text of the chip's QR label: sensor id / MAC digits. */
    public String qrText() {
        return sensor + "/" + mac.replace(":", "");
    }

    /** Chip clock, UTC seconds (set by the time sync command); it runs in real time, as the app's run timer does. */
    public long now() {
        return (System.currentTimeMillis() + clockOffset) / 1000;
    }

    public boolean connected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** One advertisement to the phone's running LE scans; false when none runs. */
    public boolean advertise() {
        Set<BluetoothAdapter.LeScanCallback> scans = shadowOf(adapter).getLeScanCallbacks();
        for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(scans)) c.onLeScan(device, -60, new byte[0]);
        return !scans.isEmpty();
    }

    /** The link drops (out of range, or the chip restarts). */
    public void disconnect() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null && !shadowOf(g).isClosed()) {
            app.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * The wearer takes steps (0.8 m each). During a run they count into the run and the chip sends its real-time
     * totals on S2_2 (distance in 10 m, steps); with the stream on it sends accelerometer packets on S2_2: two
     * samples (x, y, z, little-endian) at [6..17], 10 ms apart: per step 100 ms in the air, then a ground contact on
     * x of 30 ms landing, stanceMs mid-stance and 50 ms push-off, and a peak on z.
     */
    public void walk(int steps) {
        if (mode == 1) {
            int m = (int) ((now() - runStart) / 60);
            while (minutes.size() <= m) minutes.add(minutes.isEmpty() ? 0 : minutes.get(minutes.size() - 1));
            int total = minutes.get(m) + steps;
            minutes.set(m, total);
            send(s22, new byte[]{0, 0, (byte) (total * 8 / 100 >> 8), (byte) (total * 8 / 100),
                    (byte) (total >> 8), (byte) total});
        } else if (mode == 2) {
            int n = 18 + stanceMs / 10;
            for (int i = 0; i <= steps * n; i += 2) {
                byte[] v = new byte[20];
                for (int k = 0; k < 2 && i + k < steps * n; k++) {
                    int j = (i + k) % n;
                    int x = j >= 10 && j <= 12 ? -900 : j >= n - 5 ? 300 : 0;
                    int z = j == n - 2 ? 200 : j == n - 1 ? 100 : 0;
                    v[6 + 6 * k] = (byte) x;
                    v[7 + 6 * k] = (byte) (x >> 8);
                    v[10 + 6 * k] = (byte) z;
                    v[11 + 6 * k] = (byte) (z >> 8);
                }
                send(s22, v);
            }
        }
    }

    /** Stores a run on device day 1..3: one slot per minute with the steps taken up to that minute's end. */
    public void addRun(int day, long startSec, int... cumulativeSteps) {
        List<byte[]> slots = days.get(day);
        for (int k = 0; k < cumulativeSteps.length; k++) {
            int steps = cumulativeSteps[k];
            byte[] s = new byte[32];
            put(s, 1, slots.size(), 2);
            put(s, 3, startSec + 60 * (k + 1), 4);
            s[7] = 1;
            put(s, 8, steps, 2);
            put(s, 10, steps * 8 / 100, 2);
            put(s, 12, 25, 2);
            put(s, 14, 40, 2);
            put(s, 16, 600, 2);
            put(s, 18, 900, 2);
            s[20] = 10;
            s[21] = 5;
            s[22] = 30;
            s[23] = 60;
            if (k == 0) s[30] = (byte) 0xAA;
            slots.add(s);
        }
    }

    public int slots(int day) {
        return days.get(day).size();
    }

    /** A firmware image of the given size that the chip runs as that version. */
    public static byte[] firmware(int version, int size) {
        byte[] b = new byte[size];
        for (int i = 2; i < size; i++) b[i] = (byte) (i * 7);
        put(b, 0, version, 2);
        return b;
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        sg.setGattCallback(new Link());
        BluetoothGattService info = new BluetoothGattService(WP3GattAttributes.SERVICE_ID_1,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService command = new BluetoothGattService(WP3GattAttributes.SERVICE_ID_2,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s11 = add(info, WP3GattAttributes.CHARACTERISTIC_ID_S1_1, BluetoothGattCharacteristic.PROPERTY_READ);
        s11.setValue(new byte[8]);
        byte[] pid = new byte[16];
        System.arraycopy(sensor.getBytes(), 0, pid, 4, Math.min(12, sensor.length()));
        add(info, WP3GattAttributes.CHARACTERISTIC_ID_S1_2, BluetoothGattCharacteristic.PROPERTY_READ).setValue(pid);
        s21 = add(command, WP3GattAttributes.CHARACTERISTIC_ID_S2_1,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        s22 = add(command, WP3GattAttributes.CHARACTERISTIC_ID_S2_2, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        sg.addDiscoverableService(info);
        sg.addDiscoverableService(command);
        sg.allowCharacteristicNotification(s21);
        sg.allowCharacteristicNotification(s22);
        gatt = g;
        main.post(() -> {
            if (gatt == g) app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService s, java.util.UUID id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(WMEGattAttributes.Descriptor_ID2,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return c;
    }

    /** Hands the app's GATT callbacks on, and takes each written command. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == s11) put(c.getValue(), 6, version, 2);
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> command(v));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }

    private void command(byte[] v) {
        written.add(v);
        if (v.length < 2 || v[0] != 0) return;
        int id = v[1] & 0xff;
        switch (id) {
            case 0x13:
                send(s21, new byte[]{0, 0x13, 0, 0, 0, 1, (byte) battery});
                return;
            case 0x11:
                if (v.length > 6 && v[6] == 0) {
                    send(s21, new byte[]{0, 0x11, 0, 0, 0, 3, 0, (byte) 0xAA, (byte) foot});
                    return;
                }
                boolean ok = v.length > 9 && v[7] == (byte) 0xAA && v[8] == 0x3C && (v[9] == 0 || v[9] == 1);
                if (ok && !refused.contains(id)) foot = v[9];
                ack(id, ok ? 0 : 1);
                return;
            case 0x14:
                calibrations++;
                ack(id, 0);
                return;
            case 0x10:
                clockOffset = num(v, 6, 4) * 1000 - System.currentTimeMillis();
                ack(id, 0);
                return;
            case 0x17:
                send(s21, new byte[]{0, 0x17, 0, 0, 0, 2, 0, (byte) mode});
                return;
            case 0x15:
                run(v[7]);
                ack(id, 0);
                return;
            case 0x22:
                int day = v[6];
                int[] info = day >= 1 && day <= 3 ? new int[]{slots(day), dayTime[day]} : new int[2];
                byte[] r = {0, 0x22, 0, 0, 0, 7, (byte) day, 0, 0, 0, 0, 0, 0};
                put(r, 7, info[0], 2);
                put(r, 9, info[1], 4);
                send(s21, r);
                return;
            case 0x23:
                dumpRange(v[6], (int) num(v, 7, 2), (int) num(v, 9, 2));
                return;
            case 0x21:
                if (v[6] == 1 && dump != null) transfer(dump);
                dump = null;
                return;
            case 0x32:
                ack(id, 0);
                return;
            case 0x33:
                otaSize = (int) num(v, 6, 4);
                image = new ByteArrayOutputStream();
                tail = new ByteArrayOutputStream();
                otaSum = 0;
                ack(id, 0);
                return;
            case 0x30:
                otaData(v);
                return;
            case 0x31:
                boolean good = image != null && image.size() == otaSize && num(v, 6, 4) == (otaSum & 0xffffffffL);
                ack(id, good ? 0 : 1);
                if (good) {
                    version = (int) num(image.toByteArray(), 0, 2);
                    image = null;
                    main.postDelayed(this::disconnect, 1000);
                }
                return;
            default:
                ack(id, 1);
        }
    }

    private void run(int action) {
        if (action == 1) {
            mode = 1;
            runStart = now() + 1; // counted from the next whole second, at or after the app's start time
            minutes.clear();
        } else if (action == 2) {
            if (mode == 1) {
                int n = (int) Math.max(1, (now() - runStart + 59) / 60);
                while (minutes.size() < n) minutes.add(minutes.isEmpty() ? 0 : minutes.get(minutes.size() - 1));
                int[] steps = new int[minutes.size()];
                for (int k = 0; k < steps.length; k++) steps[k] = minutes.get(k);
                addRun(1, runStart, steps);
            }
            mode = 0;
        } else {
            mode = action == 3 ? 2 : 0;
        }
    }

    private void dumpRange(int day, int start, int end) {
        boolean ok = day >= 1 && day <= 3 && start >= 0 && start < end && end <= slots(day);
        if (ok) {
            dump = new byte[(end - start) * 32];
            for (int i = start; i < end; i++) System.arraycopy(days.get(day).get(i), 0, dump, (i - start) * 32, 32);
        }
        ack(0x23, ok ? 0 : 1);
    }

    /** Head item: length at [2..5], 13 bytes at [7..]; body items 18 bytes at [2..]; then the checksum. */
    private void transfer(byte[] d) {
        List<byte[]> items = new ArrayList<>();
        byte[] head = item();
        put(head, 2, d.length, 4);
        System.arraycopy(d, 0, head, 7, 13);
        items.add(head);
        int pos = 13, sum = 0;
        for (byte b : d) sum += b & 0xff;
        for (; d.length - pos >= 18; pos += 18) {
            byte[] body = item();
            System.arraycopy(d, pos, body, 2, 18);
            items.add(body);
        }
        int r = d.length - pos;
        byte[] last = item();
        System.arraycopy(d, pos, last, 2, r);
        items.add(last);
        if (r > 16) {
            last = item();
            items.add(last);
            r = 0;
        }
        put(last, 2 + r, sum, 2);
        byte[] started = {0, 0x21, 0, 0, 0, 2, 0, 0};
        put(started, 6, items.size(), 2);
        send(s21, started);
        for (byte[] item : items) send(s21, item);
    }

    private void otaData(byte[] v) {
        if (image == null) {
            ack(0x30, 1);
            return;
        }
        for (int i = image.size() == 0 && tail.size() == 0 ? 6 : 2; i < v.length; i++) {
            if (image.size() < otaSize) {
                image.write(v[i]);
                otaSum += v[i] & 0xff;
            } else {
                tail.write(v[i]);
            }
        }
        if (image.size() == otaSize && tail.size() >= 2) {
            byte[] t = tail.toByteArray();
            ack(0x30, num(t, 0, 2) == (otaSum & 0xffff) ? 0 : 1);
        }
    }

    private static byte[] item() {
        return new byte[]{0, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    private void ack(int id, int reason) {
        send(s21, new byte[]{0, 1, 0, 0, 0, 2, (byte) (refused.contains(id) ? 1 : reason), (byte) id});
    }

    private void send(BluetoothGattCharacteristic c, byte[] v) {
        if (!connected() || c == null) return;
        c.setValue(v);
        app.onCharacteristicChanged(gatt, c);
    }

    private static void put(byte[] b, int at, long value, int n) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (value >> (8 * (n - 1 - i)));
    }

    private static long num(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (b[at + i] & 0xff);
        return v;
    }
}
