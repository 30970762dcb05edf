/*
 * Carries a lock's time and power report, together with the app, user and lock identifiers and a
 * sequence number. Fields are public, with plain accessors.
 */
package link.here.btprotocol.http.api.bean;

public class DoorlockTimePowerBean {

    public String appId;
    public String serviceTime;
    public String huid;
    /**
     * deviceTime and serviceTime stay as text with no parsing, so comparing them needs a known
     * shared format.
     */
    public String deviceTime;
    public String pid;
    public String seqNum;
    /**
     * status is a String here, whereas DoorlockRegisterBean stores status as an int, so copying
     * between them needs parsing.
     */
    public String status;
    public String lockMac;
    /**
     * devicePower is the only numeric field and reads 0 when never set.
     */
    public int devicePower;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String  status) {
        this.status = status;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getDevicePower() {
        return devicePower;
    }

    public void setDevicePower(int devicePower) {
        this.devicePower = devicePower;
    }
}
