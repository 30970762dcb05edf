/*
 * Describes a firmware package: download address, force flag, current and new version numbers, MD5
 * digest, software id and package size. It implements Serializable, so the object can go through
 * Java serialization, for example in an Android Bundle.
 */
package link.here.btprotocol.http.api.bean;

import java.io.Serializable;

public class LockFirmwareBean implements Serializable {

    public String softAddress;
    public int force;
    /**
     * Versions are ints, so a numeric comparison such as firmVersionNew > firmVersionNow works
     * directly.
     */
    public int firmVersionNow;
    public int firmVersionNew;
    public String md5;
    public String softId;
    /**
     * packageSize is text and must be parsed before any size arithmetic.
     */
    public String packageSize;

    public String getSoftAddress() {
        return softAddress;
    }

    public void setSoftAddress(String softAddress) {
        this.softAddress = softAddress;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getFirmVersionNow() {
        return firmVersionNow;
    }

    public void setFirmVersionNow(int firmVersionNow) {
        this.firmVersionNow = firmVersionNow;
    }

    public int getFirmVersionNew() {
        return firmVersionNew;
    }

    public void setFirmVersionNew(int firmVersionNew) {
        this.firmVersionNew = firmVersionNew;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }
}
