/*
 * A plain holder with getters and setters so that Gson or the caller can fill both hex strings;
 * nothing here checks their lengths.
 */
package com.zhuge;

/**
 * A lock's add-user reply: the key data for the platform (45 bytes, hex) and the lock's bind key
 * (16 bytes, hex).
 */
public class KeyPacketBean {
    public String keyData;
    public String iv;

    public String getKeyData() {
        return keyData;
    }

    public void setKeyData(String keyData) {
        this.keyData = keyData;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
