/*
 * Plain holder for a lock reply waiting to be reported again. PendingInstructionStore serializes
 * it with Gson under its seqNum, so two instances with the same seqNum overwrite each other there.
 */
package com.zhuge;

/**
 * A lock reply whose report to the platform failed, kept to be sent again.
 */
public class PendingInstruction {
    public String huid;
    public String seqNum;
    public String instructionNum;
    public String pid;
    public String lockmac;
    public String payload;

    /**
     * Stores the values as given, with no checks; the getters return those same references.
     */
    public PendingInstruction(String huid, String seqNum, String instructionNum, String pid, String lockmac, String payload) {
        this.huid = huid;
        this.seqNum = seqNum;
        this.instructionNum = instructionNum;
        this.pid = pid;
        this.lockmac = lockmac;
        this.payload = payload;
    }

    public String getHuid() {
        return huid;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public String getInstructionNum() {
        return instructionNum;
    }

    public String getPid() {
        return pid;
    }

    public String getLockmac() {
        return lockmac;
    }

    public String getPayload() {
        return payload;
    }
}
