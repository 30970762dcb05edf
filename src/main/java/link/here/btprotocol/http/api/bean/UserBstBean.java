/*
 * Groups an app id, a bst value and a huid, each a String with plain accessors.
 */
package link.here.btprotocol.http.api.bean;

public class UserBstBean {

    public String appId;
    /**
     * bst is stored and returned exactly as given; the bean does no check on it.
     */
    public String bst;
    public String huid;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBst() {
        return bst;
    }

    public void setBst(String bst) {
        this.bst = bst;
    }

    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }
}
