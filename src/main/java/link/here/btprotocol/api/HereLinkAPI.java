/*
 * Builds lock command requests and runs each one through a single shared path, execInstruct. Every
 * exec method fills a UserReqIndexCmdBean with the user, lock and command fields it needs, then
 * calls execInstruct. execInstruct checks Bluetooth permission, wraps the request in a LockCmdTask
 * with a per-command wait time, and puts it on the LockCmdManager queue. Results reach the
 * caller's callback either from the request's own callback or from the task's timeout; both paths
 * stop the task's threads, except a 400 result, which restarts its wait. addConnectDevices
 * separately keeps HereLinkManager's list of lock MACs and either connects at once or restarts
 * scanning.
 */
package link.here.btprotocol.api;

import door.lock.ble.command.LockCmdTask;

import android.content.Context;
import android.text.TextUtils;

import com.zhuge.InstructRequest;
import com.zhuge.LockCmdManager;
import com.zhuge.UserCmdInfo;
import com.zhuge.UserReqIndexCmdBean;

import java.util.Map;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.utils.HereLinkBTUtils;
import link.here.btprotocol.utils.store.SDKDataUtilStore;

/**
 * Has only static methods and keeps no fields. The state they use sits in HereLinkManager and
 * LockCmdManager, reached through getInstance(), and in SDKDataUtilStore.
 */
public final class HereLinkAPI {

    // -------------1------------- SDK 必须要的函数-----------------------------

    /**
     * 获取锁详情
     * @param huid
     * @param lockmac
     * @param callback
     */
    public static void obtainLockDetail(Context context, String huid, String lockmac, LockApiExecuteCallBack<LockDetailBean> callback){
        // Sends the obtainlockDetail command with an empty pid through execBasicInstruct;
        // registerDoorlock in HLBusinessAPI calls this and treats result code 1 as success.
        HereLinkAPI.execBasicInstruct(context,huid,"",lockmac, UserReqCmdEnum.obtainlockDetail,callback);
    }

    /**
     * 添加要连接的设备，mac 会转为大写
     */
    public static void addConnectDevices(String mac, String bluetoothName) {
        // A null or empty mac returns at once: nothing is cached, listed, connected or scanned.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // Upper-casing first means the store, list and scan-map calls below all see the same form,
        // so one address given in lower and in upper case counts as a single entry in the list
        // check.
        mac = mac.toUpperCase();

        // The name is stored only when HereLinkManager's cache flag is on and a non-empty
        // bluetoothName is given; the listing and connecting below happen either way.
        if (HereLinkManager.getInstance().isCacheLockMac() && !TextUtils.isEmpty(bluetoothName)) {
            SDKDataUtilStore.addMacAddress(mac, bluetoothName);
        }

        //添加到缓存中
        if (!(HereLinkManager.getInstance().getUserLockMac().contains(mac))) {
            // New MACs go to index 0, so the latest one added comes first; a MAC already present
            // is neither duplicated nor moved.
            HereLinkManager.getInstance().getUserLockMac().add(0, mac);
        }

        //已扫描到则直接连接，否则重新开启扫描
        if (HereLinkManager.getInstance().getScanLockMacMaps().containsKey(mac)) {
            // A mac already in the scan map is connected directly, without a new scan.
            HereLinkManager.getInstance().connect(mac);
        } else {
            // Otherwise auto-connect is switched on before scanning restarts, and by this point
            // the mac is already in the user list.
            HereLinkManager.getInstance().setAutoConncet(true);
            HereLinkManager.getInstance().resStartScan();
        }
    }

// ---------------2---------------业务协议 需要先判断连接和蓝牙权限问题-----------------------


    /**
     * 执行锁指令
     *
     * @param userReqIndexCmdBean
     * @param lockApiExecuteCallBack
     */
    public final static <T> void execInstruct(final Context context, final UserReqIndexCmdBean userReqIndexCmdBean, final LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // With no callback the method returns before the permission check, so no command is sent
        // and nothing is reported.
        if (lockApiExecuteCallBack == null) {
            return;
        }

        HereLinkBTUtils.BTPermissions(context, new SdkExecuteCallBack() {
            @Override
            public void result(int code, String msg) {
                // A non-zero permission result is handed to the caller with null, and no task is
                // created.
                if (code != 0) {
                    lockApiExecuteCallBack.result(code, msg, null);
                    return;
                }

                // Creates one LockCmdTask per request, bound to its lock MAC and pid, with a wait
                // time that HereLinkBTUtils picks from the command.
                LockCmdTask lockCmdTask = new LockCmdTask(userReqIndexCmdBean.getLockMac(), userReqIndexCmdBean.getPid(),
                        HereLinkBTUtils.userTaskWiatTimeout(userReqIndexCmdBean.getCommand())) {
                    @Override
                    public void doInBackground() {
                        //往硬件指令队列中执行请求

                        InstructRequest instructRequest = new InstructRequest();
                        // The bean is sent as the request, and the queue answers through the
                        // request's own callback below, which relays to the caller's.
                        instructRequest.setRequest(userReqIndexCmdBean);
                        instructRequest.setCallback(new LockApiExecuteCallBack<T>() {
                            @Override
                            public void result(int code, String msg, T t) {
                                // The caller hears every result first, 400 included, and only then
                                // is the task's thread handling decided below.
                                lockApiExecuteCallBack.result(code, msg, t);

                                if (code == 400) {  //结果为400时重置当前线程的等待时间
                                    // No thread is interrupted for 400, so the task stays open: a
                                    // later result or doTimeOut still ends it, and if another
                                    // result arrives, the caller's callback runs again for the
                                    // same request.
                                    long updateTimeOut = System.currentTimeMillis();
                                    setCurrThreadTimes(updateTimeOut);
                                } else {            //否则直接中断线程
                                    // Any code other than 400, success or failure alike, counts as
                                    // final for this task and stops both of its threads.
                                    currCmdThread.interrupt();
                                    currObserverThread.interrupt();
                                }
                            }
                        });
                        /**
                         * 开锁指令与其他指令分别入队
                         */
                        if (TextUtils.equals(userReqIndexCmdBean.getCommand().getCommand(), UserReqCmdEnum.open.getCommand())){
                            // Open requests join the back of the queue and all others go to the
                            // front, so a pending open waits behind later non-open commands.
                            LockCmdManager.getInstance().enqueueCmd(instructRequest);
                        } else {
                            LockCmdManager.getInstance().enqueueCmdFront(instructRequest);
                        }
                    }

                    @Override
                    public void doTimeOut(int code, String msg) {
                        // On timeout, the caller is told first, with null. The request is then
                        // removed from the LockCmdManager queue by its task key, and both threads
                        // are interrupted, the same end as a final result.
                        lockApiExecuteCallBack.result(code, msg, null);

                        LockCmdManager.getInstance().removeCmd(userReqIndexCmdBean.getTaskKey());

                        currCmdThread.interrupt();
                        currObserverThread.interrupt();
                    }
                };
                // Starts the task; doInBackground and doTimeOut above are the two places it
                // reports back from, both through lockApiExecuteCallBack.
                lockCmdTask.execLockCmdTask();
            }
        });
    }

    /**
     * @param huid
     * @param pid
     * @param lockMac
     */
    public final static <T> void execBasicInstruct(final Context context, String huid, String pid, String lockMac, UserReqCmdEnum instruct, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // For commands that need only user, pid, mac and the command: these four go into a
        // UserCmdInfo, and the request bean is built from it.
        UserCmdInfo userCmdInfo = new UserCmdInfo(huid, pid, lockMac, instruct);
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean(userCmdInfo);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 设置智能锁序号
     *
     * @param huid
     * @param pid
     * @param lockMac
     * @param startTime
     * @param endTime
     * @param remarkName
     * @param customParam 其他参数
     * @param indexType
     * @param lockApiExecuteCallBack
     */
    public final static <T> void execAddIndex(Context context, String huid, String pid, String lockMac, String startTime,
                                              String endTime, String remarkName, Map<String, String> customParam,
                                              IndexTypeEnum indexType, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // A bindIndex request: indexType chooses what is bound, and remarkName and customParam
        // travel with it. Unlike execEditIndex, no index number is set.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setStartTime(startTime);
        userReqIndexCmdBean.setEndTime(endTime);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.bindIndex);
        userReqIndexCmdBean.setIndexType(indexType);
        userReqIndexCmdBean.setRemark(remarkName);
        userReqIndexCmdBean.setExtraParams(customParam);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 修改密码序号
     *
     * @param huid
     * @param pid
     * @param lockMac
     * @param startTime
     * @param endTime
     * @param indexNo
     * @param customParam 客户自定义参数
     * @param indexType
     * @param lockApiExecuteCallBack
     */
    public final static <T> void execEditIndex(Context context, String huid, String pid, String lockMac, String startTime,
                                               String endTime, String indexNo, Map<String, String> customParam,
                                               IndexTypeEnum indexType, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // An editIndex request names the existing entry by indexNo and indexType and carries the
        // new time window; unlike execAddIndex, it sets no remark.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setStartTime(startTime);
        userReqIndexCmdBean.setEndTime(endTime);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.editIndex);
        userReqIndexCmdBean.setIndexNo(indexNo);
        userReqIndexCmdBean.setIndexType(indexType);
        userReqIndexCmdBean.setExtraParams(customParam);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }


    /**
     * 设置自定义密码
     *
     * @param huid
     * @param pid
     * @param lockMac
     * @param password
     * @param startTime
     * @param endTime
     * @param remarkName
     * @param lockApiExecuteCallBack
     */
    public final static <T> void execSetPassword(Context context, String huid, String pid, String lockMac, String password,
                                                 String startTime, String endTime, String remarkName, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // Binds a password supplied by the caller: the type is fixed to CustomPassword, and the
        // password text goes into the bean with its time window and remark.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setPassword(password);
        userReqIndexCmdBean.setStartTime(startTime);
        userReqIndexCmdBean.setEndTime(endTime);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.bindIndex);
        userReqIndexCmdBean.setIndexType(IndexTypeEnum.CustomPassword);
        userReqIndexCmdBean.setRemark(remarkName);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 控法密码
     *
     * @param huid
     * @param pid
     * @param lockMac
     * @param password
     * @param startTime
     * @param endTime
     * @param remarkName
     * @param lockApiExecuteCallBack
     */
    public final static <T> void execKongFaPassword(Context context, String huid, String pid, String lockMac, String password,
                                                    String startTime, String endTime, String remarkName, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // Builds the same request as execSetPassword, field for field: bindIndex, CustomPassword,
        // the password, the times and the remark.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setPassword(password);
        userReqIndexCmdBean.setStartTime(startTime);
        userReqIndexCmdBean.setEndTime(endTime);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.bindIndex);
        userReqIndexCmdBean.setIndexType(IndexTypeEnum.CustomPassword);
        userReqIndexCmdBean.setRemark(remarkName);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 解绑序号
     *
     * @param huid
     * @param pid
     * @param lockMac
     */
    public final static <T> void execUnbindIndex(Context context, String huid, String pid, String lockMac, String indexNo, IndexTypeEnum indexType, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        // Unbind, freeze and unfreeze requests differ only in the command; each names its entry by
        // indexNo and indexType and carries no times.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.unbindIndex);
        userReqIndexCmdBean.setIndexNo(indexNo);
        userReqIndexCmdBean.setIndexType(indexType);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 冻结序号
     *
     * @param huid
     * @param pid
     * @param lockMac
     */
    public final static <T> void execFreezeIndex(Context context, String huid, String pid, String lockMac, String indexNo, IndexTypeEnum indexType, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.freezeIndex);
        userReqIndexCmdBean.setIndexNo(indexNo);
        userReqIndexCmdBean.setIndexType(indexType);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 解冻序号
     *
     * @param huid
     * @param pid
     * @param lockMac
     */
    public final static <T> void execUnfreezeIndex(Context context, String huid, String pid, String lockMac, String indexNo, IndexTypeEnum indexType, LockApiExecuteCallBack<T> lockApiExecuteCallBack) {
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.unfreezeIndex);
        userReqIndexCmdBean.setIndexNo(indexNo);
        userReqIndexCmdBean.setIndexType(indexType);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 删除动态密码
     *
     * @param huid
     * @param pid
     * @param lockMac
     */
    public static void execDelDynamicPwd(Context context, String huid, String pid, String lockMac, String pwd, LockApiExecuteCallBack<Object> lockApiExecuteCallBack) {
        // Only the dynamic password text identifies what to delete; no index type or number is
        // set.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.delDynamicPwd);
        userReqIndexCmdBean.setDynamicPwd(pwd);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }


    /**
     * 映射密码
     *
     * @param huid                   用户ID
     * @param pid                    锁ID
     * @param lockMac
     * @param dynamicPwd
     * @param password
     * @param startTime
     * @param endTime
     * @param lockApiExecuteCallBack
     */
    public final static void execEditDynamicPwdToCustom(Context context, String huid, String pid, String lockMac, String dynamicPwd, String password,
                                                        String startTime, String endTime, LockApiExecuteCallBack<Object> lockApiExecuteCallBack) {
        // Carries both the dynamic password being replaced and the new custom password, plus the
        // time window, under type CustomPassword.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.editDynamicPwdToCustom);
        userReqIndexCmdBean.setIndexType(IndexTypeEnum.CustomPassword);
        userReqIndexCmdBean.setDynamicPwd(dynamicPwd);
        userReqIndexCmdBean.setStartTime(startTime);
        userReqIndexCmdBean.setEndTime(endTime);
        userReqIndexCmdBean.setPassword(password);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }

    /**
     * 清空cpu卡
     *
     * @param huid                   用户ID
     * @param pid                    锁ID
     * @param lockMac
     * @param cardNo
     * @param lockApiExecuteCallBack
     */
    public final static void execCleanCpuCard(Context context, String huid, String pid, String lockMac, String cardNo, LockApiExecuteCallBack<Object> lockApiExecuteCallBack) {
        // Targets a CPU card by cardNo, with index type CPU_Card.
        UserReqIndexCmdBean userReqIndexCmdBean = new UserReqIndexCmdBean();
        userReqIndexCmdBean.setHuid(huid);
        userReqIndexCmdBean.setPid(pid);
        userReqIndexCmdBean.setLockMac(lockMac);
        userReqIndexCmdBean.setCommand(UserReqCmdEnum.cleanCpuCard);
        userReqIndexCmdBean.setIndexType(IndexTypeEnum.CPU_Card);
        userReqIndexCmdBean.setCardNo(cardNo);

        execInstruct(context, userReqIndexCmdBean, lockApiExecuteCallBack);
    }
}
