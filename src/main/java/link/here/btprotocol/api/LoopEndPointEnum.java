/*
 * Lists the hours 0 to 23 as decimal-string codes; getCyclePwd sends the chosen code to
 * createPassword as the loop end point.
 */
package link.here.btprotocol.api;

import android.text.TextUtils;

public enum LoopEndPointEnum {
    Hour0("0"),
    Hour1("1"),
    Hour2("2"),
    Hour3("3"),
    Hour4("4"),
    Hour5("5"),
    Hour6("6"),
    Hour7("7"),
    Hour8("8"),
    Hour9("9"),
    Hour10("10"),
    Hour11("11"),
    Hour12("12"),
    Hour13("13"),
    Hour14("14"),
    Hour15("15"),
    Hour16("16"),
    Hour17("17"),
    Hour18("18"),
    Hour19("19"),
    Hour20("20"),
    Hour21("21"),
    Hour22("22"),
    Hour23("23");

    public String loopEndPoint;
    private LoopEndPointEnum(String loopEndPoint){
        this.loopEndPoint = loopEndPoint;
    }

    public String getLoopEndPoint() {
        return loopEndPoint;
    }

    /**
     * Exact text match through TextUtils.equals, which accepts null; null, "24" and "07" all
     * return null.
     */
    public static LoopEndPointEnum getLoopEndPoint(String loopEndPoint){
        for (LoopEndPointEnum let : LoopEndPointEnum.values()){
            if (TextUtils.equals(loopEndPoint,let.getLoopEndPoint())){
                return let;
            }
        }

        return null;
    }
}
