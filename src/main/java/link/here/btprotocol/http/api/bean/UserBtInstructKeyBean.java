/*
 * Gson model for one user's Bluetooth instruction key: instruction content, number and status, app
 * number, card id and type, lock MAC, sequence number, index and type, custom password, huid and
 * pid. Every field is a String whose @SerializedName key equals its name, so the JSON key stays
 * fixed if the Java field is renamed. It shares most instruction fields with
 * LockTaskBean.InstructionBean. It carries lockmac, customPassword, huid and pid instead of
 * password and taskOrder.
 */
package link.here.btprotocol.http.api.bean;

import com.google.gson.annotations.SerializedName;

public class UserBtInstructKeyBean {

    /**
     * Gson turns JSON numbers and booleans into text for these String fields, so 3 reads back as
     * "3".
     */
    @SerializedName("instructionContent")
    public String instructionContent;
    @SerializedName("appNo")
    public String appNo;
    @SerializedName("cardId")
    public String cardId;
    @SerializedName("instructionStatus")
    public String instructionStatus;
    /**
     * Key and field are both lower-case "lockmac", so a JSON key spelled "lockMac" would not bind
     * here. The getter returns the MAC as stored, without the upper-casing that LockTaskBean
     * applies.
     */
    @SerializedName("lockmac")
    public String lockmac;
    @SerializedName("seqNum")
    public String seqNum;
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("instructionNum")
    public String instructionNum;
    @SerializedName("index")
    public String index;
    @SerializedName("indexType")
    public String indexType;
    /**
     * customPassword holds only what the JSON or a setter gives it; no other field feeds it.
     */
    @SerializedName("customPassword")
    public String customPassword;
    @SerializedName("huid")
    public String huid;
    @SerializedName("pid")
    public String pid;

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

    public String getLockmac() {
        return lockmac;
    }

    public void setLockmac(String lockmac) {
        this.lockmac = lockmac;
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

    public String getInstructionNum() {
        return instructionNum;
    }

    public void setInstructionNum(String instructionNum) {
        this.instructionNum = instructionNum;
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

    public String getCustomPassword() {
        return customPassword;
    }

    public void setCustomPassword(String customPassword) {
        this.customPassword = customPassword;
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
}
