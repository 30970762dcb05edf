/*
 * Registration record holding an id, app id, app key, bid, level and public key. The six-argument
 * constructor sets every field in declaration order. The no-argument one leaves the Strings null
 * and level at 0, for later setters or reflective filling.
 */
package link.here.btprotocol.http.api.bean;

public class SdkRegisgerBean {

    public String id;
    public String appId;
    public String appKey;
    public String bid;
    public int level;
    public String pubKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    /**
     * Argument order matches field order, so swapping appId and appKey at a call site compiles but
     * stores each value in the other field.
     */
    public SdkRegisgerBean(String id, String appId, String appKey, String bid, int level, String pubKey) {
        this.id = id;
        this.appId = appId;
        this.appKey = appKey;
        this.bid = bid;
        this.level = level;
        this.pubKey = pubKey;
    }

    public SdkRegisgerBean() {
    }
}
