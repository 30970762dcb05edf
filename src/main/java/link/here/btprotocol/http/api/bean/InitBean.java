/*
 * Result of an init step: a sequence number plus a lock id and a lock status, both typed as
 * Object.
 */
package link.here.btprotocol.http.api.bean;

public class InitBean {

    public String seqNum;
    /**
     * lockId and lockStatus accept any value, so readers must check the runtime type with
     * instanceof before casting.
     */
    public Object lockId;
    public Object lockStatus;

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public Object getLockId() {
        return lockId;
    }

    public void setLockId(Object lockId) {
        this.lockId = lockId;
    }

    public Object getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Object lockStatus) {
        this.lockStatus = lockStatus;
    }
}
