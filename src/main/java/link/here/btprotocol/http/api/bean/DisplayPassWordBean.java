package link.here.btprotocol.http.api.bean;

/**
 * A decrypted offline password with its validity, ready to show.
 */
public class DisplayPassWordBean {
    public String passwd;
    public String startTime;
    public String stopTime;

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }
}
