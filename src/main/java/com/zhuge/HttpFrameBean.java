/*
 * Holds one frame's fields as strings, starting with the fixed head "55AA", and joins them into
 * one string in frame order: head, command, data length, data, then CRC. toString prints each
 * field with a label.
 */
package com.zhuge;

import android.text.TextUtils;

public class HttpFrameBean {
    public String head = "55AA";
    public String cmd;
    public String dataLength;
    public String dataStr;
    public String crc;

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDataLength(String dataLength) {
        this.dataLength = dataLength;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }


    @Override
    public String toString() {
        return "FromHttpBean{" +
                "head='" + head + '\'' +
                ", cmd='" + cmd + '\'' +
                ", dataLength='" + dataLength + '\'' +
                ", dataStr='" + dataStr + '\'' +
                ", CRC='" + crc + '\'' +
                '}';
    }

    //拼接字段
    public String concatFields() {
        // Empty or null fields are skipped, not padded, so the field order alone sets the layout.
        // E.g. cmd "01", dataLength "02", dataStr "ABCD" and a null crc give "55AA0102ABCD".
        StringBuilder concatenatedString = new StringBuilder();
        // 检查每个字段是否为空，如果不为空，则将其拼接到字符串中
        if (!TextUtils.isEmpty(head)) {
            concatenatedString.append(head);
        }
        if (!TextUtils.isEmpty(cmd)) {
            concatenatedString.append(cmd);
        }
        if (!TextUtils.isEmpty(dataLength)) {
            concatenatedString.append(dataLength);
        }
        if (!TextUtils.isEmpty(dataStr)) {
            concatenatedString.append(dataStr);
        }

        if (!TextUtils.isEmpty(crc)) {
            concatenatedString.append(crc);
        }

        return concatenatedString.toString();
    }

}
