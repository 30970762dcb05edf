/*
 * Pairs a password string with the sequence number it belongs to.
 */
package link.here.btprotocol.http.api.bean;

public class DynamicPasswordBean {

    public String password;
    /**
     * seqNum is text, like the seqNum fields in the other beans of this package.
     */
    public String seqNum;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }
}
