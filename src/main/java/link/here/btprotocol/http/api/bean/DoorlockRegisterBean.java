/*
 * Flat record of a lock's registration data: firmware and hardware versions, brand number and
 * name, factory, model, SDK version, MAC, two status values, power, service and device times, name
 * and several identifiers. It has no annotations and no logic. Every accessor reads or writes the
 * public field of the same name.
 */
package link.here.btprotocol.http.api.bean;

public class DoorlockRegisterBean {

    /**
     * Versions here are Strings, unlike the byte fields of LockDetailBean, so copying from that
     * bean needs an explicit conversion such as String.valueOf; a byte holding 200 would print as
     * "-56".
     */
    public String firmVersion;
    public String hardVersion;
    public String lockBrandNo;
    public String bid;
    public String softId;
    public String lockMac;
    /**
     * lockStatus and status are two separate ints; both default to 0 when absent, so 0 cannot be
     * told apart from an unset value.
     */
    public int lockStatus;
    public String lockBrandName;
    public int status;
    public String id;
    public String pid;
    public String lockFactory;
    public String model;
    public String sdkVersion;
    public String tags;
    /**
     * devicePower is an int here while LockDetailBean keeps power as a byte; widening a signed
     * byte keeps its sign.
     */
    public int devicePower;
    /**
     * serviceTime and deviceTime are text with no parsing here, whereas LockDetailBean keeps
     * lockTime as an int.
     */
    public String serviceTime;
    public String deviceTime;
    public String lockName;
    /**
     * brandId sits beside lockBrandNo and lockBrandName as a third, independent brand field; the
     * bean keeps no link between them.
     */
    public String brandId;

    public String getFirmVersion() {
        return firmVersion;
    }

    public void setFirmVersion(String firmVersion) {
        this.firmVersion = firmVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getLockBrandNo() {
        return lockBrandNo;
    }

    public void setLockBrandNo(String lockBrandNo) {
        this.lockBrandNo = lockBrandNo;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getLockBrandName() {
        return lockBrandName;
    }

    public void setLockBrandName(String lockBrandName) {
        this.lockBrandName = lockBrandName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLockFactory() {
        return lockFactory;
    }

    public void setLockFactory(String lockFactory) {
        this.lockFactory = lockFactory;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getDevicePower() {
        return devicePower;
    }

    public void setDevicePower(int devicePower) {
        this.devicePower = devicePower;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }
}
