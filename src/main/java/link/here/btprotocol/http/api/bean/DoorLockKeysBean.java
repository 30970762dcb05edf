/*
 * Gson model for one key record of a door lock: state, times, index and type, user details,
 * remark, MAC, tags and identifiers. Each field carries @SerializedName with a key equal to its
 * name, which keeps the JSON key fixed if the Java field is renamed. Apart from tagObject, every
 * value is a String. The getters and setters only read and write the public fields.
 */
package link.here.btprotocol.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DoorLockKeysBean {

    /**
     * Gson's String adapter also accepts JSON numbers and booleans, so a numeric state such as 1
     * reads back as "1".
     */
    @SerializedName("state")
    public String state;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("index")
    public String index;
    @SerializedName("indexType")
    public String indexType;
    /**
     * startTime and stopTime are kept as raw text; no format or time zone is parsed here.
     */
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("userName")
    public String userName;
    @SerializedName("remark")
    public String remark;
    @SerializedName("stopTime")
    public String stopTime;
    @SerializedName("passwdmac")
    public String passwdmac;
    /**
     * Gson fills an untyped map with nested maps, lists, strings, booleans and, by default,
     * numbers as Double, so 5 arrives as 5.0.
     */
    @SerializedName("tagObject")
    public Map<String, Object> tagObject;
    @SerializedName("userMobile")
    public String userMobile;
    @SerializedName("huid")
    public String huid;
    @SerializedName("enable")
    public String enable;
    /**
     * tags holds plain text while tagObject holds the structured map; they come from separate JSON
     * keys and neither is derived from the other.
     */
    @SerializedName("tags")
    public String tags;
    @SerializedName("pid")
    public String pid;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getPasswdmac() {
        return passwdmac;
    }

    public void setPasswdmac(String passwdmac) {
        this.passwdmac = passwdmac;
    }

    public Map<String, Object> getTagObject() {
        return tagObject;
    }

    public void setTagObject(Map<String, Object> tagObject) {
        this.tagObject = tagObject;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
