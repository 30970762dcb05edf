/*
 * Maps index states to the string codes "1" to "3", and getIndexStateEnum turns a code back into
 * its state.
 */
package link.here.btprotocol.api;

public enum  IndexStateEnum {
    Valid("1"),
    TimeOut("2"),
    WaitRemove("3");

    public String state;
    private IndexStateEnum(String state){
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * Matches the exact text only; null, unknown or padded codes give null.
     */
    public static IndexStateEnum getIndexStateEnum(String state){
        for(IndexStateEnum iet:IndexStateEnum.values()){
            if(iet.getState().equals(state)){
                return iet;
            }
        }
        return null;
    }
}
