/*
 * Plain pair of a lock MAC and a name, each stored as given and returned unchanged by the getters.
 */
package com.zhuge;

/**
 * One lock the SDK reconnects to: its MAC and the name it was added under (LockCmdTask adds a lock
 * under its pid).
 */
public class StoredLockMac {
    public String mac;
    public String name;

    public StoredLockMac(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
