/*
 * Parses a frame's hex text by fixed character offsets. The first four characters are skipped,
 * then one byte each is read for command, result and data length, then that many bytes of data;
 * the CRC after them is not read. For "55AA710103A1B2C3" that gives command 0x71, status 1, length
 * 3 and data "A1B2C3".
 */
package com.zhuge;

/**
 * One frame received from a lock: 55AA, command byte, result byte, data length, data (encrypted),
 * CRC16. The result byte is 1 when the lock did the command, otherwise a BleErrorMessages code.
 */
public class CmdPayload {
    public byte cmdType;
    public int status;
    public int type;
    public String hexData;
    public String payload;

    public CmdPayload(String hex) {
        cmdType = (byte) Integer.parseInt(hex.substring(4, 6), 16);
        status = Integer.parseInt(hex.substring(6, 8), 16);
        type = status;
        int len = Integer.parseInt(hex.substring(8, 10), 16);
        hexData = hex.substring(10, 10 + len * 2);
        payload = hexData;
    }
}
