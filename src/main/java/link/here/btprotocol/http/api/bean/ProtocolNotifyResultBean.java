/*
 * Result of a protocol notification: an index, a sequence number, an instruction number and a
 * count of remaining log entries.
 */
package link.here.btprotocol.http.api.bean;

public class ProtocolNotifyResultBean {

    /**
     * index starts as "" while seqNum and instructionNum start as null, so their emptiness checks
     * differ.
     */
    public String index = "";
    public String seqNum;
    public String instructionNum;
    /**
     * Reads 0 when never set.
     */
    public int remainingLogQuantity;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public String getInstructionNum() {
        return instructionNum;
    }

    public void setInstructionNum(String instructionNum) {
        this.instructionNum = instructionNum;
    }

    public int getRemainingLogQuantity() {
        return remainingLogQuantity;
    }

    public void setRemainingLogQuantity(int remainingLogQuantity) {
        this.remainingLogQuantity = remainingLogQuantity;
    }
}
