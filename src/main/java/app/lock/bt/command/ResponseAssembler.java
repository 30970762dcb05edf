/*
 * Rebuilds one lock reply from notification chunks. A chunk starting with 55AA (5555AA is cut to
 * 55AA first) opens a frame: it clears the buffer and sets the frame length to its fifth byte plus
 * 7. Chunks without that header are appended only while a frame is open. Once enough bytes are
 * buffered, the first expectedLength bytes are posted as message 1 and the buffer is cleared.
 */
package app.lock.bt.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import link.here.btprotocol.utils.BitConverter;

/**
 * 拼接蓝牙通知分包,收齐一帧后交给handler
 */
public class ResponseAssembler {
    /**
     * Counted in bytes, while buffer holds hex characters, two per byte; hence the division by 2
     * below.
     */
    public int expectedLength = 0;
    public StringBuffer buffer = new StringBuffer();
    public Handler handler;

    public ResponseAssembler(Handler handler) {
        this.handler = handler;
    }

    public void onCharacteristicData(BluetoothGattCharacteristic characteristic) {
        try {
            String hex = BitConverter.toHexString(characteristic.getValue(),
                    "").toUpperCase();
            //将5555AA帧头统一为55AA
            if(hex.startsWith("5555AA")){
                hex = hex.substring(2);
                Log.d("BTRead", "收到了5555AA更新data数据：" + hex);
            }

            if (hex.startsWith("55AA", 0)) {
                buffer.delete(0, buffer.length());
                // Hex characters 8 to 10 are byte 4. For example, 0x0C gives 12 + 7 = 19 bytes; a
                // 20-byte chunk holds 40 characters, 20 ≥ 19, so the first 19 bytes are posted and
                // the extra byte is dropped.
                expectedLength = Integer.parseInt(hex.substring(8, 10), 16);
                expectedLength += 7;
            } else if (buffer.length() == 0) {
                // With no open frame a headerless chunk is ignored.
                return;
            }
            buffer.append(hex);

            if (expectedLength <= (buffer.length() / 2)) {
                byte[] by = BitConverter.fromHexString(buffer.toString(), "");
                byte[] toByes = new byte[expectedLength];
                System.arraycopy(by, 0, toByes, 0, toByes.length);
                Message msg = new Message();
                msg.obj = BitConverter.toHexString(toByes, "");
                msg.what = 1;
                // The frame is handed on once; chunks that follow without a header are dropped.
                buffer.delete(0, buffer.length());
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // A header chunk shorter than five bytes throws from substring; the error is printed
            // and that chunk is lost.
            e.printStackTrace();
        }
    }

}
