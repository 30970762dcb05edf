/*
 * Mutable holder with a getter and a setter per field; nothing here checks the key length or the
 * hex format the class comment describes.
 */
package com.zhuge;

/**
 * A lock's init reply: the cipher data for the platform and two 16-byte keys (hex).
 */
public class TripleKeyBean {
    public String cipherData;
    public String keyA;
    public String keyB;

    public String getCipherData() {
        return cipherData;
    }

    public void setCipherData(String cipherData) {
        this.cipherData = cipherData;
    }

    public String getKeyA() {
        return keyA;
    }

    public void setKeyA(String keyA) {
        this.keyA = keyA;
    }

    public String getKeyB() {
        return keyB;
    }

    public void setKeyB(String keyB) {
        this.keyB = keyB;
    }
}
