/*
 * Assembles outgoing lock command frames as hex strings. Every builder follows the same order:
 * command byte, then payload fields, then a CRC16-DNP from DoorLockKit over everything before it.
 * The string-returning builders then run aesEncrypt2 over the whole frame, CRC included.
 * buildCmdPacket instead fills an HttpFrameBean and stores the CRC on it without encrypting.
 */
package door.lock.ble.command;

import app.lock.bt.command.LockCommand;

import com.zhuge.BindStateStore;
import com.zhuge.HttpFrameBean;

import android.util.Log;

import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

/**
 * packet builder
 */
public class CmdPacketBuilder {


    public static HttpFrameBean buildCmdPacket(LockCommand command, String dataStr) {


        HttpFrameBean httpFrameBean = new HttpFrameBean();
        httpFrameBean.setCmd(command.getCmd());

        // dataStr must be hex, and its byte count is half its length cast to a byte. For example,
        // a 20-character string gives a length of 10, written as one hex byte. Counts above 255
        // wrap.
        String dataLenStr = BitConverter.toHexString((byte) (dataStr.length() / 2));


        httpFrameBean.setDataLength(dataLenStr);


        httpFrameBean.setDataStr(dataStr);

        // The CRC is taken over whatever concatFields returns before setCrc is called, so it
        // covers the command, length and data set just above.
        String hexString = httpFrameBean.concatFields();
        byte[] crcBytes = BitConverter.fromHexString(hexString, "");
        byte[] bytesCrc = DoorLockKit.getInstance().crc16DNP(crcBytes);
        String crcStr = BitConverter.toHexString(bytesCrc, "").toUpperCase();
        httpFrameBean.setCrc(crcStr);

        Log.d("BlePackageUtil.class", "整包数据： " + httpFrameBean.concatFields().toUpperCase());


        return httpFrameBean;

    }

    /**
     * build encrypted command
     */
    public static String buildEncryptedCmd(String huid, String lockMac, short seqNo, String customPassword) {


        // A null password becomes empty and is then right-padded with F until it has at least 12
        // hex characters. For example, "12" becomes "12FFFFFFFFFF". A longer password is left
        // unchanged.
        customPassword = customPassword == null ? "" : customPassword;
        while (customPassword.length() < 12 ){
            customPassword = customPassword + "F";
        }
        StringBuilder sb = new StringBuilder();

        sb.append(LockCommand.CMD_A1.getCmd());
        // The sequence number's bytes, as hex, go in front of the padded password. That combined
        // plaintext is encrypted with the bind key stored for this huid and lock MAC.
        byte[] btserialArray = BitConverter.getBytes(seqNo);
        String serial = BitConverter.toHexString(btserialArray, "");
        byte[] bindKeyBytes = BitConverter.fromHexString(BindStateStore.getInstance().getBindKey(huid, lockMac));

        byte[] result = DoorLockKit.getInstance().aesEncrypt(BitConverter.fromHexString(serial + customPassword, ""),
                bindKeyBytes);

        sb.append(BitConverter.toHexString(result,""));

        // The CRC covers the command byte plus the inner ciphertext. The whole frame is then
        // encrypted once more with aesEncrypt2, which takes no key argument.
        String crcStr = BitConverter.toHexString(DoorLockKit.getInstance().crc16DNP(BitConverter.fromHexString(sb.toString(), "")), "");
        sb.append(crcStr);

        return BitConverter.toHexString(DoorLockKit.getInstance().aesEncrypt2(BitConverter.fromHexString(sb.toString(), "")), "");
    }


    /**
     * build time sync command
     * @return  command
     */
    public static String buildTimeSyncCmd() {

        int timestamp = Integer.parseInt(System.currentTimeMillis()/1000+"");
        StringBuilder sb = new StringBuilder();
        sb.append(LockCommand.CMD_76.getCmd());
        // The current time in whole seconds is written twice in a row after the command byte, with
        // the same value both times.
        sb.append(BitConverter.toHexString(BitConverter.getBytes(timestamp),""));

        sb.append(BitConverter.toHexString(BitConverter.getBytes(timestamp),""));

        // crc
        String crcStr = BitConverter.toHexString(DoorLockKit.getInstance().crc16DNP(BitConverter.fromHexString(sb.toString(), "")), "");
        sb.append(crcStr);
        // encrypt

        String enCyData = BitConverter.toHexString(DoorLockKit.getInstance().aesEncrypt2(BitConverter.fromHexString(sb.toString(), "")), "");


        return enCyData;
    }


    /**
     * build cmd 07
     * @return  command
     */
    public static String buildCmd07(String dataStr) {

        int timestamp = Integer.parseInt(System.currentTimeMillis()/1000+"");
        StringBuilder sb = new StringBuilder();
        sb.append(LockCommand.CMD_07.getCmd());
        sb.append(BitConverter.toHexString(BitConverter.getBytes(timestamp),""));

        // The second time field is the first plus 120, so the frame carries a two-minute window
        // starting now. dataStr is appended unchanged and must be hex for the CRC step to parse
        // it.
        sb.append(BitConverter.toHexString(BitConverter.getBytes(timestamp + 120),""));
        //载荷
        sb.append(dataStr);
        // crc
        String crcStr = BitConverter.toHexString(DoorLockKit.getInstance().crc16DNP(BitConverter.fromHexString(sb.toString(), "")), "");
        sb.append(crcStr);
        // encrypt
        String enCyData = BitConverter.toHexString(DoorLockKit.getInstance().aesEncrypt2(BitConverter.fromHexString(sb.toString(), "")), "");


        return enCyData;
    }





}
