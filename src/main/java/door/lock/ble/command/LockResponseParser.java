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

    public static  String ecPrivateEncryptHex(String lockId, String lockPid)
            throws Exception {

        ECPrivateKeyParameters lockPrivate = new ECPrivateKeyParameters(
                new BigInteger(1, ByteUtils.fromHexString(lockPid)), EcCrypto.domainParams);

        byte[] ourKeyBytes = ByteUtils.fromHexString("31323334353637383132333435363738");

        return ByteUtils.toHexString(EcCrypto.encodeResult(EcCrypto.sign(lockPrivate, ourKeyBytes, lockId.getBytes())));
    }


    public static void parseLockDetail(String command, LockApiExecuteCallBack<LockDetailBean> callback) {


        byte[] decryBytes = DoorLockKit.a().aesDecrypt2(BitConverter.fromHexString(command, ""));
        byte[] tempBytes = decryBytes;

        // 截取CRC
        if (tempBytes.length != 65) {
            callback.result(300, "数据解析错误", null);
            return;
        }


        byte[] crc = new byte[2];
        System.arraycopy(tempBytes, 63, crc, 0, crc.length);

        // 计算的CRC数据
        byte[] bytesForCRC = new byte[63];
        System.arraycopy(tempBytes, 0, bytesForCRC, 0, bytesForCRC.length);
        byte[] crc16 = DoorLockKit.a().crc16DNP(bytesForCRC);

        // 判断CRC
        if (!TextUtils.equals(BitConverter.toHexString(crc, ""), BitConverter.toHexString(crc16, ""))) {
            callback.result(301, "CRC校验失败", null);
            return;
        }

        //CMD
        byte cmd = tempBytes[0];

        int oneBinFileLen = 4;
        byte[] oneBinFileBytes1 = new byte[oneBinFileLen];
        System.arraycopy(tempBytes, 1, oneBinFileBytes1, 0, oneBinFileLen);

        byte shareRand = tempBytes[1 + oneBinFileLen];

        //电量
        byte battery = tempBytes[1 + oneBinFileLen + 1];

        //时间
        int twoBinFileLen = 4;
        byte[] twoBinFileBytes2 = new byte[twoBinFileLen];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1, twoBinFileBytes2, 0, twoBinFileLen);

        //固件版本号
        byte firmwareVersion = tempBytes[1 + oneBinFileLen + 1 + 1 + twoBinFileLen];

        //硬件版本号
        byte hardwareVersionOffset = tempBytes[1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1];

        //SDK版本号
        byte sdkVersionOffset = tempBytes[1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1];

        //锁类型
        byte twoBinFileLen7 = tempBytes[1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1];

        //品牌
        byte[] user = new byte[5];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1, user, 0, user.length);

        //锁状态
        byte twoBinFileBytes7 = tempBytes[1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1 + user.length];

        //锁初始化时间
        byte[] twoBinFileBytes = new byte[4];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1 + user.length + 1, twoBinFileBytes, 0, twoBinFileBytes.length);

        //ProductId
        byte[] productId = new byte[16];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1 + user.length + 1 + twoBinFileBytes.length, productId, 0, productId.length);

        //BleId
        byte[] binFileBytes = new byte[16];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1 + user.length + 1 + twoBinFileBytes.length + productId.length, binFileBytes, 0, binFileBytes.length);

        //Mac
        byte[] binFileBytes1 = new byte[6];
        System.arraycopy(tempBytes, 1 + oneBinFileLen + 1 + 1 + twoBinFileLen + 1 + 1 + 1 + 1 + user.length + 1 + 4 + productId.length + binFileBytes.length, binFileBytes1, 0, binFileBytes1.length);


        LockDetailBean lockDetailBean = new LockDetailBean();

        lockDetailBean.setPower(battery);
        lockDetailBean.setLockTime(BitConverter.toInt32(twoBinFileBytes2, 0));
        lockDetailBean.setFirmwareVersion(firmwareVersion);
        lockDetailBean.setHardwareVersion(hardwareVersionOffset);
        lockDetailBean.setSdkVersion(sdkVersionOffset);
        lockDetailBean.setLockModel(twoBinFileLen7);
        lockDetailBean.setLockBrand(BitConverter.toHexString(user, ""));
        lockDetailBean.setLockStatus(twoBinFileBytes7);
        lockDetailBean.setLockInitTime(BitConverter.toInt32(twoBinFileBytes, 0));
        lockDetailBean.setPid(BitConverter.toHexString(productId, ""));
        lockDetailBean.setBid(BitConverter.toHexString(binFileBytes, ""));
        lockDetailBean.setLockMac(BitConverter.toHexString(binFileBytes1, ":"));

        callback.result(1, "成功", lockDetailBean);

    }

    public static void parseKeyPacket(String command, LockApiExecuteCallBack<KeyPacketBean> callback) {

        try {

            byte[] decryBytes = DoorLockKit.a().aesDecrypt2(BitConverter.fromHexString(command, ""));
            // 截取CRC
            byte[] crc = new byte[2];
            System.arraycopy(decryBytes, decryBytes.length - 2, crc, 0, crc.length);

            // 计算的CRC数据
            byte[] bytesForCRC = new byte[decryBytes.length - 2];
            System.arraycopy(decryBytes, 0, bytesForCRC, 0, bytesForCRC.length);
            byte[] crc16 = DoorLockKit.a().crc16DNP(bytesForCRC);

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

    public static void parseTripleKeyPacket(String command, LockApiExecuteCallBack<TripleKeyBean> callback) {

        try {
            byte[] decryBytes = DoorLockKit.a().aesDecrypt2(BitConverter.fromHexString(command, ""));

            // 截取CRC
            byte[] crc = new byte[2];
            System.arraycopy(decryBytes, decryBytes.length - 2, crc, 0, crc.length);

            // 计算的CRC数据
            byte[] bytesForCRC = new byte[decryBytes.length - 2];
            System.arraycopy(decryBytes, 0, bytesForCRC, 0, bytesForCRC.length);
            byte[] crc16 = DoorLockKit.a().crc16DNP(bytesForCRC);

            // 判断CRC
            if (!TextUtils.equals(BitConverter.toHexString(crc, ""), BitConverter.toHexString(crc16, ""))) {
                callback.result(100, "CRC校验错误", null);
                return;
            }


            byte bytes1[] = new byte[decryBytes.length - 34];
            System.arraycopy(decryBytes, 0, bytes1, 0, bytes1.length);

            byte bytes2[] = new byte[16];
            System.arraycopy(decryBytes, bytes1.length, bytes2, 0, bytes2.length);

            byte bytes3[] = new byte[16];
            System.arraycopy(decryBytes, bytes1.length + bytes2.length, bytes3, 0, bytes3.length);

            TripleKeyBean tripleKeyBean = new TripleKeyBean();

            tripleKeyBean.setCipherData(BitConverter.toHexString(bytes1, "").toUpperCase());
            tripleKeyBean.setKeyA(BitConverter.toHexString(bytes2, "").toUpperCase());
            tripleKeyBean.setKeyB(BitConverter.toHexString(bytes3, "").toUpperCase());

            callback.result(1, "", tripleKeyBean);


        } catch (Exception e) {
            callback.result(200, "数据域解析错误", null);
            e.printStackTrace();
        }
    }

    public static void decryptAppString(String lockMac, String cmd, LockApiExecuteCallBack<String> callback) {

        try {
            SdkRegisgerBean sdkRegisgerBean = SdkManager.getInstance().getRegisterBean();
            byte[] resultBytes = null;

            if (sdkRegisgerBean.getLevel() == 1 || sdkRegisgerBean.getLevel() == 2) {
                String bindKey = BindStateStore.getInstance().getAppRandom(lockMac);

                byte[] result = DoorLockKit.a().aes10Decrypt(cmd.getBytes(), bindKey.getBytes());

                resultBytes = result;

            } else {
                String sessionKey = BindStateStore.getInstance().getSecretRandom(lockMac);

                byte[] result = DoorLockKit.a().aes10Decrypt(cmd.getBytes(), sessionKey.getBytes());

                String bindKey = BindStateStore.getInstance().getAppRandom(lockMac);

                byte[] result2 = DoorLockKit.a().aes10Decrypt(result, bindKey.getBytes());

                resultBytes = result2;

            }

            callback.result(1, "成功", new String(resultBytes));

        } catch (Exception e) {
            callback.result(100, e.getMessage(), "");
            e.printStackTrace();
        }

    }



}
