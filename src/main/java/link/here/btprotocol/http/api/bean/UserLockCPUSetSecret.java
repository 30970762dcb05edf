/*
 * Five-String record of an instruction's content, card id, status, sequence number and card type,
 * with plain accessors and no annotations.
 */
package link.here.btprotocol.http.api.bean;

public class UserLockCPUSetSecret {

    /**
     * Same field names as in LockTaskBean.InstructionBean, so values can be copied field by field
     * without conversion.
     */
    public String instructionContent;
    public String cardId;
    public String instructionStatus;
    public String seqNum;
    /**
     * cardType is text; no set of allowed values is checked here.
     */
    public String cardType;

    public String getInstructionContent() {
        return instructionContent;
    }

    public void setInstructionContent(String instructionContent) {
        this.instructionContent = instructionContent;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getInstructionStatus() {
        return instructionStatus;
    }

    public void setInstructionStatus(String instructionStatus) {
        this.instructionStatus = instructionStatus;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
