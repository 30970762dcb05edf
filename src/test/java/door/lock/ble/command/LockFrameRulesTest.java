/*
 * Checks the frame layout the link uses and the reassembly of notifications. buildCmdPacket writes
 * 55AA, the command byte, the payload length, the payload and then a CRC16-DNP over all preceding
 * bytes, and CmdPayload splits a reply into cmdType, status and payload. ResponseAssembler joins
 * chunks that arrive through onCharacteristicData into whole frames and posts each frame once to
 * its handler.
 */
package door.lock.ble.command;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import app.lock.bt.command.LockCommand;
import app.lock.bt.command.ResponseAssembler;

import com.zhuge.CmdPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

/** The rules the link rests on: frame build (with its CRC) and parse, reassembly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockFrameRulesTest {

    @Test
    public void framesCarryTheirCrcAndParse() {
        // Worked example: CMD_76 with payload 0A0B0C gives 55AA, 76, length 03 for three payload
        // bytes, then 0A0B0C, and the CRC of those seven bytes is appended.
        String frame = CmdPacketBuilder.buildCmdPacket(LockCommand.CMD_76, "0A0B0C").concatFields();
        String crc = BitConverter.toHexString(DoorLockKit.getInstance().crc16DNP(BitConverter.fromHexString("55AA76030A0B0C")), "");
        assertEquals("55AA76030A0B0C" + crc, frame);

        // In "55AAA10103AABBCC1234", A1 is the cmdType, 01 the status, 03 the length and AABBCC
        // the payload; the last two bytes sit where the CRC goes and are not part of the payload.
        CmdPayload reply = new CmdPayload("55AAA10103AABBCC1234");
        assertEquals((byte) 0xA1, reply.cmdType);
        assertEquals(1, reply.status);
        assertEquals("AABBCC", reply.payload);
    }

    @Test
    public void assemblerHandsOnEachFrameOnce() {
        List<String> frames = new ArrayList<>();
        ResponseAssembler assembler = new ResponseAssembler(new Handler(Looper.getMainLooper(), m -> frames.add((String) m.obj)));
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        // This buffer holds 27 bytes, sent as a 20-byte chunk and then a 7-byte one; its header is
        // 55AA, 76, status 01 and length 05.
        byte[] frame = BitConverter.fromHexString("55AA760105" + "0102030405060708090A0B0C0D0E0F" + "00112233445566");
        c.setValue(java.util.Arrays.copyOfRange(frame, 0, 20));
        assembler.onCharacteristicData(c);
        c.setValue(java.util.Arrays.copyOfRange(frame, 20, frame.length));
        assembler.onCharacteristicData(c);
        // A stray three-byte chunk after the frame must not produce a second frame.
        c.setValue(new byte[]{1, 2, 3});
        assembler.onCharacteristicData(c);
        // The assembler posts frames to the main looper, so they arrive only when it is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, frames.size());
        // The 12 bytes are the 5 header bytes, the 5 payload bytes given by the length 05 and a
        // 2-byte CRC, so the extra bytes in the second chunk are left out of the frame.
        assertEquals(12, frames.get(0).length() / 2);
    }
}
