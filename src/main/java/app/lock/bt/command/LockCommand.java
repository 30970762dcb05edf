/*
 * Lists the lock's command codes as two-character hex strings.
 */
package app.lock.bt.command;

import android.text.TextUtils;

/**
 * 门锁蓝牙指令类型
 */
public enum LockCommand {
    CMD_A1("A1"), CMD_01("01"), CMD_04("04"), CMD_06("06"), CMD_07("07"), CMD_08("08"), CMD_31("31"),
    CMD_33("33"), CMD_34("34"), CMD_35("35"), CMD_36("36"), CMD_39("39"), CMD_41("41"), CMD_42("42"), CMD_43("43"), CMD_44("44"),
    CMD_45("45"), CMD_71("71"), CMD_72("72"), CMD_73("73"), CMD_74("74"), CMD_75("75"), CMD_76("76");

    public String cmd;

    LockCommand(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Matches exactly and is case-sensitive, with the bare code or a 0x or 0X prefix; for example
     * "0x31" gives CMD_31, while "a1" or "31 " gives null.
     */
    public static LockCommand getEnumCmd(String cmd) {
        for(LockCommand enumCmd : values()) {
            if(TextUtils.equals(cmd, enumCmd.getCmd())) {
                return enumCmd;
            }else if(TextUtils.equals(cmd, "0x" + enumCmd.getCmd())) {
                return enumCmd;
            }else if(TextUtils.equals(cmd, "0X" + enumCmd.getCmd())) {
                return enumCmd;
            }
        }
        return null;
    }
}
