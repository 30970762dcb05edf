/*
 * Holds a lock's pending task list: a pid, a remaining count, the lock MAC and a list of
 * InstructionBean entries. Each entry describes one instruction with its sequence number, index,
 * card data, content, status, password and order. The outer bean stores the MAC as given but
 * returns it upper-cased. The inner class is a plain record.
 */
package link.here.btprotocol.http.api.bean;

import java.util.List;

public class LockTaskBean {

    public String pid;
    public int numberRemaining;
    /**
     * Starts as "" so getLockMac on a fresh bean returns "" rather than failing; setLockMac must
     * receive a non-null value because the getter calls toUpperCase on it.
     */
    public String lockMac = "";
    /**
     * Null until set, so callers iterating it must check for null first.
     */
    public List<InstructionBean> instruction;

    public List<InstructionBean> getInstruction() {
        return instruction;
    }

    public void setInstruction(List<InstructionBean> instruction) {
        this.instruction = instruction;
    }

    public String getLockMac() {
        // Upper-cases on every read, so "a4:c1:38" comes back as "A4:C1:38"; reading the public
        // field directly returns the stored case.
        return lockMac.toUpperCase();
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getNumberRemaining() {
        return numberRemaining;
    }

    public void setNumberRemaining(int numberRemaining) {
        this.numberRemaining = numberRemaining;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * A non-static inner class, so creating one in Java code needs an enclosing instance, as in
     * task.new InstructionBean().
     */
    public class InstructionBean {
        public String seqNum;
        public String index;
        public String indexType;
        public String cardType;
        public String instructionNum;
        public String instructionContent;
        public String appNo;
        public String instructionStatus;
        public String cardId;
        public String password;
        /**
         * taskOrder is text: compared as strings, "10" sorts before "9", so parse it before
         * ordering instructions.
         */
        public String taskOrder;

        public String getSeqNum() {
            return seqNum;
        }

        public void setSeqNum(String seqNum) {
            this.seqNum = seqNum;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getIndexType() {
            return indexType;
        }

        public void setIndexType(String indexType) {
            this.indexType = indexType;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getInstructionNum() {
            return instructionNum;
        }

        public void setInstructionNum(String instructionNum) {
            this.instructionNum = instructionNum;
        }

        public String getInstructionContent() {
            return instructionContent;
        }

        public void setInstructionContent(String instructionContent) {
            this.instructionContent = instructionContent;
        }

        public String getAppNo() {
            return appNo;
        }

        public void setAppNo(String appNo) {
            this.appNo = appNo;
        }

        public String getInstructionStatus() {
            return instructionStatus;
        }

        public void setInstructionStatus(String instructionStatus) {
            this.instructionStatus = instructionStatus;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getTaskOrder() {
            return taskOrder;
        }

        public void setTaskOrder(String taskOrder) {
            this.taskOrder = taskOrder;
        }


    }
}
