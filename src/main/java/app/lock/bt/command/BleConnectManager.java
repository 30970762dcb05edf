/*
 * Keeps one GATT connection to a lock and carries commands and replies over it. connect() opens
 * the link, and the callback discovers the service, takes the write and notify characteristics,
 * enables notifications and only then reports the link as connected. writeData hands bytes to a
 * WriteThread, which the callback wakes after each chunk is written; notified bytes are rebuilt by
 * ResponseAssembler and posted back as message 1. Every state change and result goes through the
 * main-looper handler by message code (1 data, 2 write failed, 3 disconnected, 4 connected, 5
 * connecting, 6 unusable). The handler updates deviceStatus, tells the manager's status listeners,
 * and gives the pending listener a single result, which clears it.
 */
package app.lock.bt.command;

import door.lock.ble.command.BleErrorMessages;

import com.zhuge.ApiResult;
import com.zhuge.CmdPayload;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.api.HereLinkAPI;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.core.listener.OnLockCmdExecuteListener;
import link.here.btprotocol.utils.BitConverter;
import link.here.btprotocol.utils.DateTimerUtils;

/**
 * 蓝牙连接管理类
 * <p>
 * 每把锁是一个蓝牙连接,根据device 地址区分
 *
 */
public class BleConnectManager {
    /**
     * Set by connect before it is validated; close() uses its address as the key for removing this
     * connection from the manager's map.
     */
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    /**
     * Only setDeviceStatus changes this, from handler cases 3 to 6; LockCommandExecutor writes
     * only while it equals CONNECT_CONNECTED.
     */
    public EnumDeviceStatus deviceStatus = EnumDeviceStatus.CONNECT_CONNECTING;
    /**
     * Stays null until onServicesDiscovered finds the service, and disconnectGatt clears it again;
     * writeData treats a null value as no link.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The pending callback for the command in flight; it is set on the caller's thread and read on
     * the main thread, so access goes through the synchronized accessors.
     */
    public OnLockCmdExecuteListener<ApiResult<CmdPayload>> listener;
    // 命令返回结果应答
    public ResponseAssembler responseAssembler;

    /**
     * Set when message 5 or 6 is handled; logConnectTiming subtracts it from the time the link
     * came up.
     */
    public long connectTime = 0;

    /**
     * The latest sender; onCharacteristicWrite wakes it on success and interrupts it on failure.
     */
    public WriteThread writeThread;

    /**
     * Runs on the main looper, so listener callbacks and status changes happen on one thread in
     * posting order; any exception is printed and swallowed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.d("herelinksdk20", "myHandler what = "+what);
            try {
                switch (what) {
                    // 收到数据
                    case 1:
                        if (getListener() != null) {
                            // msg.obj is the hex of one complete frame from ResponseAssembler; it
                            // is upper-cased and wrapped with code 0.
                            String hex = msg.obj.toString().toUpperCase();
                            ApiResult<CmdPayload> result = new ApiResult<>(0, "", new CmdPayload(hex));
                            deliverResult(result);
                        }
                        break;
                    // Failed to send data
                    case 2:
                        // After a failed chunk write the link is dropped first; the pending
                        // listener then gets error 300.
                        disconnectGatt();
                        if (getListener() != null) {
                            ApiResult<CmdPayload> result = new ApiResult<>(
                                    BleErrorMessages.BleErrorCode.e_300.getCode(),
                                    BleErrorMessages.BleErrorCode.e_300.getMessage(), null);
                            deliverResult(result);
                        }
                        break;
                    // 连接断开
                    case 3:
                        // Posted by close() and by writeData when there is no usable link; error
                        // 301 goes to any pending listener.
                        setDeviceStatus(EnumDeviceStatus.CONNECT_DISCONNECT);
                        if (getListener() != null) {
                            ApiResult<CmdPayload> result = new ApiResult<>(
                                    BleErrorMessages.BleErrorCode.e_301.getCode(),
                                    BleErrorMessages.BleErrorCode.e_301.getMessage(), null);
                            deliverResult(result);
                        }
                        for (int i = 0; i < HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().size(); i++) {
                            HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().get(i)
                                    .OnDeviceStatusChange(getDevice(), EnumDeviceStatus.CONNECT_DISCONNECT);
                        }
                        break;
                    // 连接成功
                    case 4:
                        // Measures the time since message 5 stamped connectTime, before the status
                        // flips to connected.
                        logConnectTiming();
                        setDeviceStatus(EnumDeviceStatus.CONNECT_CONNECTED);
                        for (int i = 0; i < HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().size(); i++) {
                            HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().get(i)
                                    .OnDeviceStatusChange(getDevice(), EnumDeviceStatus.CONNECT_CONNECTED);
                        }
                        break;
                    // 正在连接
                    case 5:
                        connectTime = System.currentTimeMillis();
                        setDeviceStatus(EnumDeviceStatus.CONNECT_CONNECTING);
                        for (int i = 0; i < HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().size(); i++) {
                            HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().get(i)
                                    .OnDeviceStatusChange(getDevice(), EnumDeviceStatus.CONNECT_CONNECTING);
                        }
                        break;
                    // 连接不可用
                    case 6:
                        // Case 6 is always followed by case 3, because the callback calls close()
                        // right after posting 6, so the final status is CONNECT_DISCONNECT.
                        connectTime = System.currentTimeMillis();
                        setDeviceStatus(EnumDeviceStatus.CONNECT_CONNECTFail);
                        for (int i = 0; i < HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().size(); i++) {
                            HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().get(i)
                                    .OnDeviceStatusChange(getDevice(), EnumDeviceStatus.CONNECT_CONNECTFail);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Throws IllegalArgumentException for a null device or a malformed address; autoConnect is
     * false, so this is a single direct attempt, and from Android O the LE transport is forced.
     */
    public void connect(BluetoothDevice device) {
        this.device = device;
        if (device == null) {
            throw new IllegalArgumentException(" is not a valid Bluetooth");
        }
        if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
            throw new IllegalArgumentException(this.device.getAddress()
                    + "It is not a valid Bluetooth address");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //不用自连
            gatt = device.connectGatt(HereLinkManager.getInstance().getContext(), false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(HereLinkManager.getInstance().getContext(), false, gattCallback);
        }
        // Stamps the start time and reports CONNECTING before any callback arrives.
        handler.sendEmptyMessage(5);
    }

    /**
     * 回调结果前先把监听器引用置空
     */
    public final void deliverResult(ApiResult<CmdPayload> result) {
        // The listener is taken and cleared before it is called: a listener that sends a follow-up
        // with writeData installs its own listener, and clearing afterwards would wipe that new
        // listener.
        OnLockCmdExecuteListener<ApiResult<CmdPayload>> listener = getListener();
        setListener(null);
        listener.result(result);
    }

    public synchronized void setListener(OnLockCmdExecuteListener<ApiResult<CmdPayload>> listener) {
        this.listener = listener;
    }

    public synchronized OnLockCmdExecuteListener<ApiResult<CmdPayload>> getListener() {
        return listener;
    }

    /**
     * Posts 3 (status to disconnected, error 301, status listeners), drops this connection from
     * the manager's map and closes the GATT; a failure, for example with no device, is printed.
     */
    public synchronized void close() {
        try {
            Log.d("herelinksdk20", "连接断开 name = " + device.getName() + ";" + " address = " + device.getAddress());
            handler.sendEmptyMessage(3);
            //把蓝牙连接从map中移除
            HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().remove(device.getAddress());
            gatt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only disconnects and keeps the GATT object; the STATE_DISCONNECTED callback that follows
     * leads to close(). Clearing writeCharacteristic makes later writes fail at once with message
     * 3.
     */
    public void disconnectGatt() {
        try {
            Log.d("herelinksdk20", "连接断开disconnected name = " + device.getName() + ";" + " address = " + device.getAddress());
            gatt.disconnect();
            writeCharacteristic = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is set first, so either the reply or the message-3 failure reaches it. An
     * earlier WriteThread is interrupted, which ends its wait and drops its unsent chunks.
     */
    public void writeData(byte[] data, OnLockCmdExecuteListener<ApiResult<CmdPayload>> listener) {
        setListener(listener);
        if (gatt != null && writeCharacteristic != null) {
            if (writeThread != null) {
                writeThread.interrupt();
            }
            writeThread = new WriteThread(gatt, writeCharacteristic, data);
            writeThread.start();
        } else {
            handler.sendEmptyMessage(3);
            Log.d("herelinksdk20", "writeData close name = " + device.getName() + ";" + " address = " + device.getAddress());
        }
    }

    public final void logConnectTiming() {
        long endTime = System.currentTimeMillis();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("连接设备:" + device.getAddress() + "\t\t")
                .append("耗时（毫秒）:" + (endTime - connectTime) + "\t\t")
                .append("开始时间:" + DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss:SSS", new Date(connectTime)) + "\t\t")
                .append("结束时间:" + DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss:SSS", new Date(endTime)) + "\n");
        Log.d("BTLeConnenctManager", stringBuffer.toString());
    }

    public EnumDeviceStatus getDeviceStatus() {
        return this.deviceStatus;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Private, so all status changes go through the handler cases.
     */
    private EnumDeviceStatus setDeviceStatus(EnumDeviceStatus status) {
        this.deviceStatus = status;
        return status;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Adopts the GATT instance the callback reports, so later calls on the field use that
            // instance.
            if (BleConnectManager.this.gatt != gatt) {
                BleConnectManager.this.gatt = gatt;
            }
            Log.d("herelinksdk20", "蓝牙状态 name = " + gatt.getDevice().getName() + ";"
                    + " address = " + gatt.getDevice().getAddress() + "; status = "+status+"; newState = "+newState);
            if (newState == BluetoothGatt.STATE_CONNECTING) {
                handler.sendEmptyMessage(5);
                Log.d("herelinksdk20", "蓝牙连接正在连接中 name = " + gatt.getDevice().getName() + ";"
                        + " address = " + gatt.getDevice().getAddress());
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                // A connected link is not reported here; message 4 comes only after services are
                // found and notifications are requested.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // 19: 对端断开, 8: 连接超时
                if (status == BluetoothGatt.GATT_SUCCESS || status == 19 || status == 8) {
                    Log.d("herelinksdk20", "蓝牙连接已经断开 name = " + gatt.getDevice().getName() + ";"
                            + " address = " + gatt.getDevice().getAddress());
                    // close() reports error 301 to the pending listener and removes the
                    // connection.
                    close();
                } else {
                    Log.d("herelinksdk20", "蓝牙不可用 name = " + gatt.getDevice().getName() + ";"
                            + " address = " + gatt.getDevice().getAddress());
                    // Any other status marks the device unusable, removes it from the scanned map
                    // and closes it; the re-add below runs on its own thread.
                    handler.sendEmptyMessage(6);

                    //不可用的设备从扫描列表中移除
                    HereLinkManager.getInstance().getScanLockMacMaps().remove(gatt.getDevice().getAddress());

                    close();

                    //2秒后重新加入连接设备
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                // After 2000 ms the address is queued for connection again through
                                // addConnectDevices, with an empty second argument.
                                Thread.sleep(2000);
                                HereLinkAPI.addConnectDevices(gatt.getDevice().getAddress(),"");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // Without the service the link is dropped, and the disconnect callback then closes it.
            BluetoothGattService findService = gatt.getService(GattUuids.SERVICE_UUID);
            if (findService != null) {
                BluetoothGattCharacteristic notifyChar;
                writeCharacteristic = findService.getCharacteristic(GattUuids.WRITE_CHAR_UUID);
                notifyChar = findService.getCharacteristic(GattUuids.NOTIFY_CHAR_UUID);
                BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(GattUuids.CLIENT_CONFIG_UUID);
                // If the notify characteristic lacks the notify property, indications are enabled
                // instead; both are written through the client configuration descriptor.
                if ((notifyChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                BleConnectManager.this.gatt.setCharacteristicNotification(notifyChar, true);
                BleConnectManager.this.gatt.writeDescriptor(descriptor);
                // 延迟400毫秒再通知已连接
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(400);
                            // The 400 ms is a fixed sleep; this callback does not override
                            // onDescriptorWrite, so message 4 does not wait for the descriptor
                            // write to finish.
                            handler.sendEmptyMessage(4);
                            Log.d("herelinksdk20", "蓝牙连接成功 name = " + gatt.getDevice().getName() + ";"
                                    + " address = " + gatt.getDevice().getAddress());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                Log.v("log", "service is null");
                disconnectGatt();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("herelinksdk20", "onCharacteristicWrite status = " + status + ";" + (status == BluetoothGatt.GATT_SUCCESS ? "发送成功" : "发送失败" )+ " ;内容是："
                    + BitConverter.toHexString(characteristic.getValue(), "").toUpperCase());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A local copy pins the monitor, so a writeData that replaces the field at the
                // same moment cannot split the lock from the notify.
                WriteThread current = writeThread;
                synchronized (current) {
                    // notify needs the WriteThread's monitor; the thread holds that monitor from
                    // its write until wait releases it, so this wake-up cannot come before the
                    // wait.
                    current.notify();
                }
            } else {
                // A failed chunk stops the sender; message 2 then drops the link and reports error
                // 300.
                writeThread.interrupt();
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d("herelinksdk20", "onCharacteristicChanged ;内容是："
                    + BitConverter.toHexString(characteristic.getValue(), "").toUpperCase());
            // One assembler per connection is created on first use and kept, so a frame can span
            // several notifications.
            if (responseAssembler == null) {
                responseAssembler = new ResponseAssembler(handler);
            }
            responseAssembler.onCharacteristicData(characteristic);
        }
    };
}
