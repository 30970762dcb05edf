/*
 * Stand-in for the HereLink vendor library link.here.iot.jni.DoorLockKit (a native JNI library that
 * cannot load on this JVM). CRC-16/DNP is computed for real; AES is real AES-128 (ECB, PKCS#5
 * padding). The "2" methods use a built-in key of this stand-in's own, shared by the lock and
 * platform stand-ins in the same way the vendor's key is built into its library.
 */
package link.here.iot.jni;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DoorLockKit {
    private static final byte[] BUILT_IN_KEY = "stand-in-aes-key".getBytes(StandardCharsets.US_ASCII);
    private static DoorLockKit instance;

    public static synchronized DoorLockKit getInstance() {
        if (instance == null) {
            instance = new DoorLockKit();
        }
        return instance;
    }

    /**
     * CRC-16/DNP (poly 0x3D65 reflected, init 0, xorout 0xFFFF), low byte first.
     */
    public byte[] crc16DNP(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA6BC : crc >>> 1;
            }
        }
        crc = ~crc & 0xFFFF;
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    public byte[] aesEncrypt2(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, BUILT_IN_KEY);
    }

    public byte[] aesDecrypt2(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, BUILT_IN_KEY);
    }

    public byte[] aesEncrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Decrypts text that holds the hex of an AES ciphertext; gives the plain bytes.
     */
    public byte[] aes10Decrypt(byte[] hexText, byte[] key) {
        String hex = new String(hexText, StandardCharsets.US_ASCII);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }
}
