/*
 * Immutable set of the four values that start a lock command request; UserReqIndexCmdBean copies
 * them in its constructor and leaves the other request fields unset.
 */
package com.zhuge;

import link.here.btprotocol.api.UserReqCmdEnum;

/**
 * Who sends which basic command to which lock.
 */
public class UserCmdInfo {
    public final String huid;
    public final String pid;
    public final String lockMac;
    public final UserReqCmdEnum command;

    public UserCmdInfo(String huid, String pid, String lockMac, UserReqCmdEnum command) {
        this.huid = huid;
        this.pid = pid;
        this.lockMac = lockMac;
        this.command = command;
    }
}
