/*
 * Stand-in for a Bluetooth door lock, on Robolectric's Bluetooth shadows. It advertises as "HL..."
 * to the LE scanner, serves GATT service fee0 (write fee2, notify fee1 with its CCCD) and answers the
 * frames the app writes per the protocol in door.lock.ble.command and app.lock.bt.command:
 * in 55AA|cmd|len|data|crc16, out 55AA|cmd|result|len|data|crc16, data AES-sealed with the DoorLockKit
 * stand-in's built-in key. It checks each instruction's CRC and validity window against its own clock,
 * asks for the A1 challenge before open and close (checked with the bind key it handed out on add-user),
 * keeps keys, logs and firmware chunks. GATT callbacks reach the app from the stand-in's own thread,
 * as a real stack's binder thread would.
 */
package com.obterex.stub.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import link.here.iot.jni.DoorLockKit;

public class BluetoothLock {
    static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final DoorLockKit KIT = DoorLockKit.getInstance();
    static final SecureRandom RANDOM = new SecureRandom();

    public final String mac;
    public final String name;
    public final BluetoothDevice device;
    /** Seconds the lock's clock is ahead of the real one. */
    public volatile long clockOffset;
    public int battery = 87;
    public byte[] bindKey;
    public boolean opened;
    public final List<Integer> indexes = new ArrayList<>();
    public final List<Long> logs = new ArrayList<>();
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public final List<String> received = new ArrayList<>();
    /** A muted lock keeps the link but answers nothing. */
    public volatile boolean mute;

    final ExecutorService radio = Executors.newSingleThreadExecutor();
    final ByteArrayOutputStream inbound = new ByteArrayOutputStream();
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    BluetoothGattCharacteristic notifyChar;
    byte[] challenged;
    int challengeSeq;

    BluetoothLock(BluetoothAdapter adapter, String mac, String name) {
        this.mac = mac;
        this.name = name;
        this.device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Switches the adapter on and puts a lock in range, advertising its name. */
    public static BluetoothLock install(Context context, String mac, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLock lock = new BluetoothLock(adapter, mac, name);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[n.length + 2];
        adv[0] = (byte) (n.length + 1);
        adv[1] = 0x09;
        System.arraycopy(n, 0, adv, 2, n.length);
        // The signal strength is fixed at -50 dBm and the scanner gets this single result once,
        // whereas a real advertiser is heard again and again with a reading that changes with
        // distance.
        ScanResult result = new ScanResult(lock.device, ScanRecord.parseFromBytes(adv), -50, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return lock;
    }

    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                radio.execute(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                radio.execute(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                radio.execute(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue().clone();
                radio.execute(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    receive(chunk);
                });
            }
        });
        radio.execute(newGatt::connect);
    }

    void receive(byte[] chunk) {
        inbound.writeBytes(chunk);
        byte[] in = inbound.toByteArray();
        if (in.length < 4 || (in[3] & 0xFF) + 6 > in.length) {
            return;
        }
        inbound.reset();
        int cmd = in[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(in, 4, 4 + (in[3] & 0xFF));
        received.add(String.format("%02X", cmd));
        if (mute) {
            return;
        }
        byte[] reply = answer(cmd, data);
        for (int i = 0; i < reply.length; i += 20) {
            notifyChar.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
            // Notifications reach the app whether or not it has written the CCCD or called
            // setCharacteristicNotification, unlike a real link, where they arrive only after
            // both; here each 20-byte slice is handed over synchronously on the radio thread.
            app.onCharacteristicChanged(gatt, notifyChar);
        }
    }

    static boolean crcOk(byte[] plain) {
        byte[] body = Arrays.copyOf(plain, plain.length - 2);
        return Arrays.equals(KIT.crc16DNP(body), Arrays.copyOfRange(plain, plain.length - 2, plain.length));
    }

    static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }

    static byte[] le32(long v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Reply frame 55AA|cmd|result|len|sealed data|crc16. */
    static byte[] frame(int cmd, int result, byte[] plain) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(plain);
        body.writeBytes(KIT.crc16DNP(plain));
        byte[] sealed = KIT.aesEncrypt2(body.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x55, (byte) 0xAA, (byte) cmd, (byte) result, (byte) sealed.length});
        out.writeBytes(sealed);
        out.writeBytes(KIT.crc16DNP(out.toByteArray()));
        return out.toByteArray();
    }

    static byte[] status(int cmd, int result, byte... fields) {
        byte[] plain = new byte[2 + fields.length];
        plain[0] = (byte) cmd;
        plain[1] = (byte) result;
        System.arraycopy(fields, 0, plain, 2, fields.length);
        return frame(cmd, result, plain);
    }

    byte[] answer(int cmd, byte[] data) {
        byte[] plain;
        try {
            plain = KIT.aesDecrypt2(data);
        } catch (RuntimeException e) {
            return status(cmd, 0x04);
        }
        if (!crcOk(plain)) {
            return status(cmd, 0x03);
        }
        if (cmd == 0xA1) {
            return challengeAnswer(plain);
        }
        if (cmd == 0x76) {
            return detail();
        }
        if ((plain[0] & 0xFF) != cmd) {
            return status(cmd, 0x04);
        }
        // time sync is taken whatever the lock's clock says
        if (cmd != 0x74 && (now() < le32(plain, 1) || now() > le32(plain, 5))) {
            return status(cmd, 0x07);
        }
        if ((cmd == 0x71 || cmd == 0x72) && bindKey == null) {
            return status(cmd, 0x05);
        }
        if (cmd == 0x71 || cmd == 0x72) {
            challenged = plain;
            challengeSeq = RANDOM.nextInt(0x7FFF);
            return frame(0xA1, 1, new byte[]{(byte) 0xA1, (byte) challengeSeq, (byte) (challengeSeq >> 8)});
        }
        return run(cmd, plain);
    }

    /** A1: sealed [A1][AES(serial + id, bind key)][crc]; the serial must be the one asked for. */
    byte[] challengeAnswer(byte[] plain) {
        if (challenged == null || bindKey == null) {
            return status(0xA1, 0x06);
        }
        byte[] inner;
        try {
            inner = decrypt(Arrays.copyOfRange(plain, 1, plain.length - 2));
        } catch (RuntimeException e) {
            return status(challenged[0] & 0xFF, 0x06);
        }
        int serial = (inner[0] & 0xFF) | (inner[1] & 0xFF) << 8;
        byte[] command = challenged;
        challenged = null;
        if (serial != challengeSeq) {
            return status(command[0] & 0xFF, 0x06);
        }
        return run(command[0] & 0xFF, command);
    }

    byte[] decrypt(byte[] sealed) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(bindKey, "AES"));
            return cipher.doFinal(sealed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] run(int cmd, byte[] plain) {
        switch (cmd) {
            case 0x01: {
                ByteArrayOutputStream keys = new ByteArrayOutputStream();
                keys.writeBytes(macBytes());
                keys.writeBytes(random(16));
                keys.writeBytes(random(16));
                keys.writeBytes(random(16));
                return frame(cmd, 1, keys.toByteArray());
            }
            case 0x04:
                bindKey = null;
                indexes.clear();
                return status(cmd, 1);
            case 0x07:
                firmware.writeBytes(Arrays.copyOfRange(plain, 9, plain.length - 2));
                return status(cmd, 1);
            case 0x31: {
                bindKey = random(16);
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                packet.writeBytes(macBytes());
                packet.writeBytes(random(39));
                packet.writeBytes(bindKey);
                return frame(cmd, 1, packet.toByteArray());
            }
            case 0x33:
            case 0x45:
                indexes.add(plain[9] & 0xFF);
                return status(cmd, 1);
            case 0x71:
                opened = true;
                logs.add(now());
                return status(cmd, 1);
            case 0x72:
                opened = false;
                return status(cmd, 1);
            case 0x73: {
                byte[] t = le32(now());
                return status(cmd, 1, (byte) battery, t[0], t[1], t[2], t[3]);
            }
            case 0x74:
                clockOffset = le32(plain, 9) - System.currentTimeMillis() / 1000;
                return status(cmd, 1);
            case 0x75: {
                byte[] t = le32(logs.isEmpty() ? 0 : logs.remove(0));
                return status(cmd, 1, (byte) logs.size(), t[0], t[1], t[2], t[3]);
            }
            default:
                return status(cmd, 1);
        }
    }

    /** CMD_76 reply: 63 bytes of lock detail and their CRC, 65 in all. */
    byte[] detail() {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x76);
        d.writeBytes(random(4));
        d.write(RANDOM.nextInt(256));
        d.write(battery);
        d.writeBytes(le32(now()));
        d.write(3);
        d.write(2);
        d.write(1);
        d.write(5);
        d.writeBytes("HLBRD".getBytes(StandardCharsets.US_ASCII));
        d.write(bindKey == null ? 1 : 2);
        d.writeBytes(le32(1700000000L));
        d.writeBytes(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 16));
        d.writeBytes(Arrays.copyOf(("BLE" + mac.replace(":", "")).getBytes(StandardCharsets.US_ASCII), 16));
        d.writeBytes(macBytes());
        return frame(0x76, 1, d.toByteArray());
    }

    byte[] macBytes() {
        byte[] b = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
