/*
 * Mutable request bean. The UserCmdInfo constructor fills in who sends, which lock and which
 * command. Setters add the rest as each command needs: time window, index type, index number,
 * password, dynamicPwd, cardNo, remark and extras. getTaskKey ties the request to its lock.
 */
package com.zhuge;

import java.util.Map;

import link.here.btprotocol.api.IndexTypeEnum;
import link.here.btprotocol.api.UserReqCmdEnum;

/**
 * One lock command request as HereLinkAPI builds it and the presenter runs it.
 */
public class UserReqIndexCmdBean {
    public String huid;
    public String pid;
    public String lockMac;
    /**
     * startTime and endTime are kept as strings, with no format check here.
     */
    public String startTime;
    public String endTime;
    public UserReqCmdEnum command;
    public IndexTypeEnum indexType;
    public String remark;
    public Map<String, String> extraParams;
    public String indexNo;
    public String password;
    public String dynamicPwd;
    public String cardNo;

    /**
     * Leaves every field null, for callers that fill the request through setters alone.
     */
    public UserReqIndexCmdBean() {
    }

    /**
     * Copies huid, pid, lockMac and command from the info; every other field stays null until it
     * is set.
     */
    public UserReqIndexCmdBean(UserCmdInfo info) {
        this.huid = info.huid;
        this.pid = info.pid;
        this.lockMac = info.lockMac;
        this.command = info.command;
    }

    /**
     * Requests are queued and timed per lock, so the lock MAC is the task key.
     */
    public String getTaskKey() {
        // Two requests for the same MAC share one key whatever their command or user; a null MAC
        // gives a null key.
        return lockMac;
    }

    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public UserReqCmdEnum getCommand() {
        return command;
    }

    public void setCommand(UserReqCmdEnum command) {
        this.command = command;
    }

    public IndexTypeEnum getIndexType() {
        return indexType;
    }

    public void setIndexType(IndexTypeEnum indexType) {
        this.indexType = indexType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it show up in this bean.
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map are seen
     * here.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public String getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDynamicPwd() {
        return dynamicPwd;
    }

    public void setDynamicPwd(String dynamicPwd) {
        this.dynamicPwd = dynamicPwd;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
