/*
 * Decodes encrypted responses from the lock and reports them through LockApiExecuteCallBack. Each
 * parser runs aesDecrypt2 on the hex input and treats the last two bytes as a CRC. It recomputes
 * CRC16-DNP over the rest, compares, then cuts out fixed-width fields and passes a bean with code
 * 1, or an error code with null. The class also holds an EC signing helper, a random string
 * generator and a decrypt for app strings whose key order depends on the registered SDK level.
 */
package door.lock.ble.command;

import android.text.TextUtils;

import com.zhuge.BindStateStore;
import com.zhuge.EcCrypto;
import com.zhuge.KeyPacketBean;
import com.zhuge.SdkManager;
import com.zhuge.TripleKeyBean;

import java.math.BigInteger;
import java.security.SecureRandom;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.pqc.legacy.math.linearalgebra.ByteUtils;

public class LockResponseParser {

    /**
     * signKey is a hex private scalar, read as unsigned and paired with EcCrypto.domainParams.
     * content's bytes are signed together with the fixed byte value below, and the encoded
     * signature is returned as hex, so the output is a signature rather than a ciphertext.
     */
    public static  String ecPrivateEncryptHex(String content, String signKey)
            throws Exception {

        ECPrivateKeyParameters privateKey = new ECPrivateKeyParameters(
                new BigInteger(1, ByteUtils.fromHexString(signKey)), EcCrypto.domainParams);

        byte[] ourKeyBytes = ByteUtils.fromHexString("31323334353637383132333435363738");

        return ByteUtils.toHexString(EcCrypto.encodeResult(EcCrypto.sign(privateKey, ourKeyBytes, content.getBytes())));
    }


    public static void parseLockDetail(String command, LockApiExecuteCallBack<LockDetailBean> callback) {


        byte[] decryBytes = DoorLockKit.getInstance().aesDecrypt2(BitConverter.fromHexString(command, ""));

        // 截取CRC
        if (decryBytes.length != 65) {
            callback.result(300, "数据解析错误", null);
            return;
        }


        byte[] crc = new byte[2];
        System.arraycopy(decryBytes, 63, crc, 0, crc.length);

        // 计算的CRC数据
        byte[] bytesForCRC = new byte[63];
        System.arraycopy(decryBytes, 0, bytesForCRC, 0, bytesForCRC.length);
        byte[] crc16 = DoorLockKit.getInstance().crc16DNP(bytesForCRC);

        // 判断CRC
        if (!TextUtils.equals(BitConverter.toHexString(crc, ""), BitConverter.toHexString(crc16, ""))) {
            callback.result(301, "CRC校验失败", null);
            return;
        }

        //CMD
        byte cmd = decryBytes[0];

        // Offsets are the sum of the widths of earlier fields. Byte 0 is the command, 1–4 a
        // four-byte block, 5 shareRand, 6 battery and 7–10 lock time. Then come 11 firmware, 12
        // hardware, 13 SDK, 14 model, 15–19 brand, 20 status and 21–24 init time. Last are 25–40
        // product id, 41–56 BLE id and 57–62 MAC, which ends exactly where the CRC starts at 63.
        int oneBinFileLen = 4;
        byte[] oneBinFileBytes1 = new byte[oneBinFileLen];
        System.arraycopy(decryBytes, 1, oneBinFileBytes1, 0, oneBinFileLen);

        byte shareRand = decryBytes[1 + oneBinFileLen];

        //电量
        byte battery = decryBytes[1 + oneBinFileLen + 1];

        //时间
        int lockTimeLen = 4;
        byte[] lockTime = new byte[lockTimeLen];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1, lockTime, 0, lockTimeLen);

        //固件版本号
        byte firmwareVersion = decryBytes[1 + oneBinFileLen + 1 + 1 + lockTimeLen];

        //硬件版本号
        byte hardwareVersion = decryBytes[1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1];

        //SDK版本号
        byte sdkVersion = decryBytes[1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1];

        //锁类型
        byte lockModel = decryBytes[1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1];

        //品牌
        byte[] brand = new byte[5];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1, brand, 0, brand.length);

        //锁状态
        byte lockStatus = decryBytes[1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1 + brand.length];

        //锁初始化时间
        byte[] lockInitTime = new byte[4];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1 + brand.length + 1, lockInitTime, 0, lockInitTime.length);

        //ProductId
        byte[] productId = new byte[16];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1 + brand.length + 1 + lockInitTime.length, productId, 0, productId.length);

        //BleId
        byte[] bleId = new byte[16];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1 + brand.length + 1 + lockInitTime.length + productId.length, bleId, 0, bleId.length);

        //Mac
        byte[] mac = new byte[6];
        System.arraycopy(decryBytes, 1 + oneBinFileLen + 1 + 1 + lockTimeLen + 1 + 1 + 1 + 1 + brand.length + 1 + lockInitTime.length + productId.length + bleId.length, mac, 0, mac.length);


        LockDetailBean lockDetailBean = new LockDetailBean();

        lockDetailBean.setPower(battery);
        // Both times are read with BitConverter.toInt32 from their 4-byte copies. Brand, product
        // id and BLE id go out as plain hex, and the MAC as colon-separated hex.
        lockDetailBean.setLockTime(BitConverter.toInt32(lockTime, 0));
        lockDetailBean.setFirmwareVersion(firmwareVersion);
        lockDetailBean.setHardwareVersion(hardwareVersion);
        lockDetailBean.setSdkVersion(sdkVersion);
        lockDetailBean.setLockModel(lockModel);
        lockDetailBean.setLockBrand(BitConverter.toHexString(brand, ""));
        lockDetailBean.setLockStatus(lockStatus);
        lockDetailBean.setLockInitTime(BitConverter.toInt32(lockInitTime, 0));
        lockDetailBean.setPid(BitConverter.toHexString(productId, ""));
        lockDetailBean.setBid(BitConverter.toHexString(bleId, ""));
        lockDetailBean.setLockMac(BitConverter.toHexString(mac, ":"));

        callback.result(1, "成功", lockDetailBean);

    }

    /**
     * The CRC is the last two bytes whatever the length, and a mismatch gives 100. After it
     * passes, bytes 0–44 become keyData and 45–60 the IV. Copying the IV needs at least 61
     * decrypted bytes, so a shorter frame throws and, like any other exception, is reported as
     * 200.
     */
    public static void parseKeyPacket(String command, LockApiExecuteCallBack<KeyPacketBean> callback) {

        try {

            byte[] decryBytes = DoorLockKit.getInstance().aesDecrypt2(BitConverter.fromHexString(command, ""));
            // 截取CRC
            byte[] crc = new byte[2];
            System.arraycopy(decryBytes, decryBytes.length - 2, crc, 0, crc.length);

            // 计算的CRC数据
            byte[] bytesForCRC = new byte[decryBytes.length - 2];
            System.arraycopy(decryBytes, 0, bytesForCRC, 0, bytesForCRC.length);
            byte[] crc16 = DoorLockKit.getInstance().crc16DNP(bytesForCRC);

            // 判断CRC
            if (!TextUtils.equals(BitConverter.toHexString(crc, ""), BitConverter.toHexString(crc16, ""))) {
                callback.result(100, "CRC校验错误", null);
                return;
            }

            // 密钥数据
            byte[] keyData = new byte[45];
            System.arraycopy(decryBytes, 0, keyData, 0, keyData.length);

            // 密钥的IV

            byte[] keyDataIv = new byte[16];
            System.arraycopy(decryBytes, keyData.length, keyDataIv, 0, keyDataIv.length);

            KeyPacketBean keyPacketBean = new KeyPacketBean();
            keyPacketBean.setKeyData(BitConverter.toHexString(keyData, ""));
            keyPacketBean.setIv(BitConverter.toHexString(keyDataIv, ""));

            callback.result(1, "", keyPacketBean);


        } catch (Exception e) {
            callback.result(200, "数据域解析错误", null);
            e.printStackTrace();
        }
    }

    /**
     * Returns 16 characters drawn from the 62 letters and digits using SecureRandom. nextInt(62)
     * matches the alphabet length exactly, so every index is valid.
     */
    public static String generateRandomString() {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Fields are laid out from the end. The last 2 bytes are the CRC, the 32 before them are keyA
     * then keyB at 16 bytes each, and everything earlier is cipherData. For example, a 100-byte
     * frame gives 66 bytes of cipherData, keyA at 66–81, keyB at 82–97 and the CRC at 98–99. Fewer
     * than 34 bytes throws and is reported as 200.
     */
    public static void parseTripleKeyPacket(String command, LockApiExecuteCallBack<TripleKeyBean> callback) {

        try {
            byte[] decryBytes = DoorLockKit.getInstance().aesDecrypt2(BitConverter.fromHexString(command, ""));

            // 截取CRC
            byte[] crc = new byte[2];
            System.arraycopy(decryBytes, decryBytes.length - 2, crc, 0, crc.length);

            // 计算的CRC数据
            byte[] bytesForCRC = new byte[decryBytes.length - 2];
            System.arraycopy(decryBytes, 0, bytesForCRC, 0, bytesForCRC.length);
            byte[] crc16 = DoorLockKit.getInstance().crc16DNP(bytesForCRC);

            // 判断CRC
            if (!TextUtils.equals(BitConverter.toHexString(crc, ""), BitConverter.toHexString(crc16, ""))) {
                callback.result(100, "CRC校验错误", null);
                return;
            }


            byte cipherData[] = new byte[decryBytes.length - 34];
            System.arraycopy(decryBytes, 0, cipherData, 0, cipherData.length);

            byte keyA[] = new byte[16];
            System.arraycopy(decryBytes, cipherData.length, keyA, 0, keyA.length);

            byte keyB[] = new byte[16];
            System.arraycopy(decryBytes, cipherData.length + keyA.length, keyB, 0, keyB.length);

            TripleKeyBean tripleKeyBean = new TripleKeyBean();

            tripleKeyBean.setCipherData(BitConverter.toHexString(cipherData, "").toUpperCase());
            tripleKeyBean.setKeyA(BitConverter.toHexString(keyA, "").toUpperCase());
            tripleKeyBean.setKeyB(BitConverter.toHexString(keyB, "").toUpperCase());

            callback.result(1, "", tripleKeyBean);


        } catch (Exception e) {
            callback.result(200, "数据域解析错误", null);
            e.printStackTrace();
        }
    }

    /**
     * Levels 1 and 2 decrypt once with the app random stored for huid. Any other level first
     * decrypts with the secret random and then decrypts that result with the app random. Input and
     * keys are taken as raw string bytes in the default charset, not parsed as hex, and any
     * exception reports 100 with its message and an empty string.
     */
    public static void decryptAppString(String huid, String cmd, LockApiExecuteCallBack<String> callback) {

        try {
            SdkRegisgerBean sdkRegisgerBean = SdkManager.getInstance().getRegisterBean();
            byte[] resultBytes = null;

            if (sdkRegisgerBean.getLevel() == 1 || sdkRegisgerBean.getLevel() == 2) {
                String bindKey = BindStateStore.getInstance().getAppRandom(huid);

                resultBytes = DoorLockKit.getInstance().aes10Decrypt(cmd.getBytes(), bindKey.getBytes());

            } else {
                String sessionKey = BindStateStore.getInstance().getSecretRandom(huid);

                byte[] result = DoorLockKit.getInstance().aes10Decrypt(cmd.getBytes(), sessionKey.getBytes());

                String bindKey = BindStateStore.getInstance().getAppRandom(huid);

                resultBytes = DoorLockKit.getInstance().aes10Decrypt(result, bindKey.getBytes());

            }

            callback.result(1, "成功", new String(resultBytes));

        } catch (Exception e) {
            callback.result(100, e.getMessage(), "");
            e.printStackTrace();
        }

    }



}
