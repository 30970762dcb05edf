/*
 * Carries one run instruction from LockTaskThread into LockCommandSender.sendToLock: the task pid,
 * the lock MAC, the instruction's seqNum and the decoded command. The lock's reply is reported
 * against it, and every field is final and set once in the constructor.
 */
package com.zhuge;

import app.lock.bt.command.LockCommand;

/**
 * One synced lock task instruction as it is reported after running on the lock.
 */
public class LockRequest {
    public final String pid;
    public final String lockmac;
    public final String seqNum;
    public final LockCommand instruction;

    public LockRequest(String pid, String lockmac, String seqNum, LockCommand instruction) {
        this.pid = pid;
        this.lockmac = lockmac;
        this.seqNum = seqNum;
        this.instruction = instruction;
    }

    public String getPid() {
        return pid;
    }

    public String getLockmac() {
        return lockmac;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public LockCommand getInstruction() {
        return instruction;
    }
}
