/*
 * Holds the details of one lock: model, hardware, firmware and SDK versions, power, brand, two
 * times, status, MAC, and the bid and pid identifiers. Every field is public and also has a plain
 * getter and setter, so callers may use either path. Nothing is checked or converted on the way in
 * or out.
 */
package link.here.btprotocol.core.utils.bean;

public class LockDetailBean {
    /**
     * Java bytes are signed, so a raw reading above 127, such as 0xC8 (200), comes back as -56
     * here; mask with 0xFF to get the unsigned value.
     */
    public byte lockModel;
    public byte hardwareVersion;
    public byte firmwareVersion;
    public byte power;
    public byte sdkVersion;
    public String lockBrand;
    /**
     * lockTime and lockInitTime read 0 when never set, so 0 cannot be told apart from an unset
     * value.
     */
    public int lockTime;
    public int lockInitTime;
    public byte lockStatus;
    public String lockMac;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * Declared between accessors but public like the other fields; pid, at the end of the class,
     * is the same.
     */
    public String bid;
    public byte getLockModel() {
        return lockModel;
    }

    public void setLockModel(byte lockModel) {
        this.lockModel = lockModel;
    }

    public byte getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(byte hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public byte getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(byte firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public byte getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(byte sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getLockBrand() {
        return lockBrand;
    }

    public void setLockBrand(String lockBrand) {
        this.lockBrand = lockBrand;
    }

    public int getLockTime() {
        return lockTime;
    }

    public void setLockTime(int lockTime) {
        this.lockTime = lockTime;
    }

    public int getLockInitTime() {
        return lockInitTime;
    }

    public void setLockInitTime(int lockInitTime) {
        this.lockInitTime = lockInitTime;
    }

    public byte getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(byte lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String pid;
}
