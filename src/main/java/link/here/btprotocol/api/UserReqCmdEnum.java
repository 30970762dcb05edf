package link.here.btprotocol.api;

import android.text.TextUtils;

public enum UserReqCmdEnum {
    init("doorlockInit"),//锁初始化
    reset("doorlockReset"),//锁重置
    ota("doorlockOta"),//锁OTA
    firmwareInfo("queryDoorlockFirmware"),//查询锁固件

    bindIndex("bindIndex"),//绑定索引
    unbindIndex("unbindIndex"),//解绑索引
    editIndex("editIndex"),//编辑索引
    freezeIndex("freezeIndex"),//冻结索引
    unfreezeIndex("unfreezeIndex"),//解冻结索引

    delDynamicPwd("delDynamicPwd"),     //删除动态密码
    editDynamicPwdToCustom("editDynamicPwdToCustom"), //将动态密码改为自定义密码
    cleanCpuCard("cleanCpuCard"),     //清除CPU卡

    open("doorlockOpen"),            //开锁
    /**
     * close has its own string, "doorlockClose", so getEnumCommand tells it from open and
     * execInstruct queues it as close.
     */
    close("doorlockClose"),       //关锁
    resetTime("resetTime"),      //重置时间
    queryTimePower("queryTimePower"), //查询时间和权限
    queryLockLog("queryDoorlockLog"),  //查询锁日志

    obtainlockDetail("obtainlockDetail");


    public String command;
    UserReqCmdEnum(String command){
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Accepts the raw command or the same text with a "0x" prefix. Null or no match gives null.
     */
    public static UserReqCmdEnum getEnumCommand(String command){
        for(UserReqCmdEnum urc : UserReqCmdEnum.values()){
            //比较原始值判断是否正确
            if (TextUtils.equals(command, urc.getCommand())){
                return urc;
            }

            //有可能传入是0x 判断原始值也正确
            if (TextUtils.equals(command,"0x"+urc.getCommand())){
                return urc;
            }
        }

        return null;
    }
}
