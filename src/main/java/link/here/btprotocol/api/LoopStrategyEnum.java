/*
 * Names each loop strategy by a string code from "1" to "10"; getCyclePwd sends that code to
 * createPassword.
 */
package link.here.btprotocol.api;

import android.text.TextUtils;

public enum LoopStrategyEnum {
    Monday("1"),
    Tuesday("2"),
    Wednesday("3"),
    Thursday("4"),
    Friday("5"),
    Saturday("6"),
    weekday("7"),
    WorkDay("8"),
    Weekend("9"),
    Everyday("10");

    public String loopstrategy;
    private LoopStrategyEnum(String loopstrategy){
        this.loopstrategy = loopstrategy;
    }

    public String getLoopstrategy() {
        return loopstrategy;
    }

    /**
     * Exact match only; a null or unlisted code, such as "0", returns null.
     */
    public static LoopStrategyEnum getLoopStrategyEnum(String loopstrategy){
        for (LoopStrategyEnum lse : LoopStrategyEnum.values()){
            if (TextUtils.equals(loopstrategy,lse.getLoopstrategy())){
                return lse;
            }
        }

        return null;
    }
}
