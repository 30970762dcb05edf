/*
 * Writes one byte array to a characteristic in 20-byte chunks. After each write it waits on itself
 * until the GATT callback notifies it of success. An interrupt, from a newer writeData or a failed
 * write, ends the loop.
 */
package app.lock.bt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * 发送数据线程,按20字节分包,每包写成功后再发下一包
 *
 */
public class WriteThread extends Thread {
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    public byte[] data;

    public WriteThread(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            boolean flag = data.length % 20 == 0;
            // For example, 45 bytes give 2 full chunks plus 1, so 3 chunks of 20, 20 and 5; empty
            // data gives 0 chunks and nothing is sent.
            int msgCnt = data.length / 20 + (flag ? 0 : 1);
            for (int i = 0; i < msgCnt; i++) {
                synchronized (this) {
                    byte[] sendBuffer = new byte[20];
                    if (msgCnt == 1) {
                        // A single chunk takes exactly the data length, which may be under 20 or
                        // exactly 20.
                        sendBuffer = new byte[data.length];
                    } else {
                        // 是否是最后一个数据包
                        if (i == msgCnt - 1) {
                            int endLen = data.length % 20;
                            if (endLen == 0) {
                                endLen = 20;
                            }
                            sendBuffer = new byte[endLen];
                        }
                    }
                    System.arraycopy(data, i * 20, sendBuffer, 0, sendBuffer.length);
                    characteristic.setValue(sendBuffer);
                    gatt.writeCharacteristic(characteristic);
                    wait();
                }
            }
        } catch (Exception e) {
            // An interrupt during wait lands here and ends the thread with the rest of the chunks
            // unsent.
            Log.d("BTWrite", "The BTWrite is kill");
        }
    }
}
