/*
 * Static helpers that chain asynchronous calls to get lock passwords and lock records for the
 * caller. Each password method asks LockProtocolManager.createPassword for a password of a given
 * type. It passes the returned text with huid to LockResponseParser.decryptAppString and wraps the
 * result, with its validity times, in a DisplayPassWordBean. The temporary, eliminate and forever
 * variants first fetch a time string from LockApiClient and start the password 22 hours before it.
 * registerDoorlock reads model and version bytes from the lock through HereLinkAPI before
 * registering it, and the other methods hand their arguments straight to LockApiManager. Every
 * result, success or failure, reaches the caller only through its callback.
 */
package link.here.btprotocol.api;

import door.lock.ble.command.LockResponseParser;

import com.zhuge.LockApiClient;
import com.zhuge.LockApiManager;
import com.zhuge.LockProtocolManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.http.api.bean.DisplayPassWordBean;
import link.here.btprotocol.http.api.bean.DoorLockKeysBean;
import link.here.btprotocol.http.api.bean.DoorlockRegisterBean;
import link.here.btprotocol.http.api.bean.DoorlockTimePowerBean;
import link.here.btprotocol.http.api.bean.DynamicPasswordBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.btprotocol.utils.DateTimerUtils;

/**
 * 比较多业务封装在HLBusiness里
 */
public final class HLBusinessAPI {
    /**
     * 获取循环动态密码
     *
     * @param huid
     * @param pid
     * @param startTime 有效期开始时间，格式yyyy-MM-dd HH:mm:ss，长度19字节
     * @param endTime 有效期结束时间，格式yyyy-MM-dd HH:mm:ss，长度19字节
     * @param lse 循环策略
     * @param lepe 循环结束时间
     * @param remark 备注
     */
    public final static void getCyclePwd(final String huid, String pid, final String startTime, final String endTime, LoopStrategyEnum lse, LoopEndPointEnum lepe, String remark, final LockApiExecuteCallBack<DisplayPassWordBean> lockApiExecuteCallBack){
        // Sends password type "6" with the codes from lse and lepe, so both enums must be non-null
        // or this line throws before any request is made; startTime and endTime are passed through
        // as given.
        LockProtocolManager.getInstance().createPassword(huid, pid, startTime, endTime, "6",lse.getLoopstrategy(),lepe.getLoopEndPoint(),remark, new LockApiExecuteCallBack<DynamicPasswordBean>() {
            @Override
            public void result(int code, String msg, DynamicPasswordBean dynamicPasswordBean) {
                // A failed createPassword ends here: the caller gets its code and msg with a null
                // bean, and no decryption is tried.
                if (code != 0){
                    lockApiExecuteCallBack.result(code,msg,null);
                    return;
                }

                // The password from createPassword is passed with huid to decryptAppString, and
                // only the decrypted text reaches the caller.
                LockResponseParser.decryptAppString(huid, dynamicPasswordBean.getPassword(), new LockApiExecuteCallBack<String>() {
                    @Override
                    public void result(int code, String msg, String t) {
                        // The bean is built and sent with whatever code decryption returns, so
                        // after a failed decryption the caller still gets a bean with its times
                        // set; check code before using passwd.
                        DisplayPassWordBean displayPassWordBean = new DisplayPassWordBean();
                        displayPassWordBean.setPasswd(t);
                        displayPassWordBean.setStartTime(startTime);
                        displayPassWordBean.setStopTime(endTime);
                        lockApiExecuteCallBack.result(code,msg,displayPassWordBean);
                    }
                });

            }
        });
    }

    /**
     * 删除智能锁
     * @param huid
     * @param pid
     * @param lockApiExecuteCallBack
     */
    public final static void doorlockDel(String huid, String pid, LockApiExecuteCallBack<String> lockApiExecuteCallBack){
        // Forwards unchanged to deleteDoorLock, and the callback gets that call's result as is.
        LockApiManager.getInstance().deleteDoorLock(huid,pid,lockApiExecuteCallBack);
    }

    /**
     * 获取智能锁信息
     * @param huid
     * @param lockApiExecuteCallBack
     */
    public final static void getDoorlockInfo(String huid, LockApiExecuteCallBack<DoorlockRegisterBean> lockApiExecuteCallBack){
        // Like the other lookups here, this is a direct hand-off to LockApiManager with no checks
        // or conversion of its own.
        LockApiManager.getInstance().getDoorLockInfo(huid,lockApiExecuteCallBack);
    }

    /**
     * 获取智能锁的时间和权限信息
     * @param huid
     * @param lockApiExecuteCallBack
     */
    public final static void getDoorlockTimePower(String huid, LockApiExecuteCallBack<DoorlockTimePowerBean> lockApiExecuteCallBack){
        LockApiManager.getInstance().fetchDoorlockTimePower(huid,lockApiExecuteCallBack);
    }

    /**
     * 获取用户绑定智能锁列表
     * @param huid
     * @param pidList
     * @param lockApiExecuteCallBack
     */
    public final static void getListDoorlock(String huid, List<String> pidList, LockApiExecuteCallBack<List<DoorlockRegisterBean>>  lockApiExecuteCallBack){
        // pidList is passed on as given; this method neither copies nor checks it.
        LockApiManager.getInstance().fetchDoorlockList(huid,pidList,lockApiExecuteCallBack);
    }

    /**
     * 查询多个单个指纹密码 以及卡的信息
     * @param huid
     * @param pid
     * @param indexType
     * @param lockApiExecuteCallBack
     */
    public final static void getListDoorlockKeys(String huid, String pid, String indexType, IndexStateEnum ise, LockApiExecuteCallBack<List<DoorLockKeysBean>> lockApiExecuteCallBack){
        // indexType goes on as a raw string while the state filter stays an IndexStateEnum; the
        // list comes back on the callback unchanged.
        LockApiManager.getInstance().fetchLockKeysByIndex(huid,pid,indexType,ise,lockApiExecuteCallBack);
    }

    /**
     * 范围时间动态密码
     * @param huid
     * @param pid
     * @param startTime 有效期开始时间，格式yyyy-MM-dd HH:mm:ss，长度19字节
     * @param endTime 有效期结束时间，格式yyyy-MM-dd HH:mm:ss，长度19字节
     * @param remark 备注
     * @param lockApiExecuteCallBack
     */
    public final static void getNormalPwd(final String huid, String pid, final String startTime, final String endTime, String remark, final LockApiExecuteCallBack<DisplayPassWordBean> lockApiExecuteCallBack){
        // Same chain as getCyclePwd, but with type "1" and an empty loop strategy and end point,
        // so the window is just startTime to endTime.
        LockProtocolManager.getInstance().createPassword(huid, pid, startTime, endTime, "1","","",remark, new LockApiExecuteCallBack<DynamicPasswordBean>() {
            @Override
            public void result(int code, String msg, DynamicPasswordBean dynamicPasswordBean) {
                if (code != 0){
                    lockApiExecuteCallBack.result(code,msg,null);
                    return;
                }

                LockResponseParser.decryptAppString(huid, dynamicPasswordBean.getPassword(), new LockApiExecuteCallBack<String>() {
                    @Override
                    public void result(int code, String msg, String t) {
                        DisplayPassWordBean displayPassWordBean = new DisplayPassWordBean();
                        displayPassWordBean.setPasswd(t);
                        displayPassWordBean.setStartTime(startTime);
                        displayPassWordBean.setStopTime(endTime);
                        lockApiExecuteCallBack.result(code,msg,displayPassWordBean);
                    }
                });

            }
        });
    }

    /**
     * 随机密码
     *
     * @param huid
     * @param pid
     * @param remark 备注
     * @param lockApiExecuteCallBack
     */
    public final static void getTempPwd(final String huid, final String pid, final String remark, final LockApiExecuteCallBack<DisplayPassWordBean> lockApiExecuteCallBack){
        //现在时间减去22小时
        LockApiClient.getInstance().fetchRawResult("yyyy-MM-dd HH:mm:ss", new LockApiExecuteCallBack<String>() {
            @Override
            public void result(int code, String msg, String s) {
                // If the time fetch fails, no password is requested, and the caller gets its code
                // and msg with null.
                if (code != 0){
                    lockApiExecuteCallBack.result(code,msg,null);
                    return;
                }

                // The string s returned for the pattern is parsed with that same pattern, so the
                // start time follows the fetched time rather than the phone's clock.
                Date ntpDate = DateTimerUtils.forStrFormatDate("yyyy-MM-dd HH:mm:ss",s) ;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(ntpDate);
                // HOUR is the 12-hour field; with Calendar's default lenient mode, a value below
                // zero rolls back across AM/PM and days, so the net effect is 22 hours earlier.
                // Example: s at 15:30:00 gives 17:30:00 on the previous day.
                calendar.set(Calendar.HOUR,calendar.get(Calendar.HOUR) - 22);
                final String ntpTime = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss",calendar.getTime());

                // Type "2" is requested with the shifted start and an empty end time, so this
                // request carries no end.
                LockProtocolManager.getInstance().createPassword(huid, pid, ntpTime, "", "2","","",remark, new LockApiExecuteCallBack<DynamicPasswordBean>() {
                    @Override
                    public void result(int code, String msg, DynamicPasswordBean dynamicPasswordBean) {
                        if (code != 0){
                            lockApiExecuteCallBack.result(code,msg,null);
                            return;
                        }

                        LockResponseParser.decryptAppString(huid, dynamicPasswordBean.getPassword(), new LockApiExecuteCallBack<String>() {
                            @Override
                            public void result(int code, String msg, String t) {
                                DisplayPassWordBean displayPassWordBean = new DisplayPassWordBean();
                                displayPassWordBean.setPasswd(t);
                                // The shown start is the fetched time s, not the shifted ntpTime
                                // sent in the request.
                                displayPassWordBean.setStartTime(s);
                                //结束时间的时，做实际结束时间的处理
                                calendar.set(Calendar.HOUR,calendar.get(Calendar.HOUR) + 24);
                                // calendar still holds the shifted start, so adding 24 hours gives
                                // s plus 2 hours; the "yyyy-MM-dd HH" format then drops minutes
                                // and seconds before ":00:00" is appended. Example: s at 15:30:00
                                // gives a stop of 17:00:00 the same day, and s at 22:45:10 gives
                                // 00:00:00 the next day.
                                displayPassWordBean.setStopTime(DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH",calendar.getTime())+":00:00");
                                lockApiExecuteCallBack.result(code,msg,displayPassWordBean);
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * 消法
     * 现在时间减去22小时
     * @param huid
     * @param pid
     * @param remark 备注
     * @param lockApiExecuteCallBack
     */
    public final static void getEliminatePwd(final String huid , final String pid, final String remark, final LockApiExecuteCallBack<DisplayPassWordBean> lockApiExecuteCallBack){
        //现在时间减去22小时
        LockApiClient.getInstance().fetchRawResult("yyyy-MM-dd HH:mm:ss", new LockApiExecuteCallBack<String>() {
            @Override
            public void result(int code, String msg, String s) {
                if (code != 0){
                    lockApiExecuteCallBack.result(code,msg,null);
                    return;
                }
                //开始时间生成
                Date ntpDate = DateTimerUtils.forStrFormatDate("yyyy-MM-dd HH:mm:ss",s) ;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(ntpDate);
                // The start shift works as in getTempPwd, 22 hours before s, and the request below
                // uses type "4" with no end time.
                calendar.set(Calendar.HOUR,calendar.get(Calendar.HOUR) - 22);
                final String ntpTime = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss",calendar.getTime());

                //获取动态密码
                LockProtocolManager.getInstance().createPassword(huid, pid, ntpTime, "", "4","","",remark, new LockApiExecuteCallBack<DynamicPasswordBean>() {
                    @Override
                    public void result(int code, String msg, DynamicPasswordBean dynamicPasswordBean) {
                        if (code != 0){
                            lockApiExecuteCallBack.result(code,msg,null);
                            return;
                        }

                        LockResponseParser.decryptAppString(huid, dynamicPasswordBean.getPassword(), new LockApiExecuteCallBack<String>() {
                            @Override
                            public void result(int code, String msg, String t) {
                                DisplayPassWordBean displayPassWordBean = new DisplayPassWordBean();
                                displayPassWordBean.setPasswd(t);
                                displayPassWordBean.setStartTime(s);
                                //结束时间的时，做实际结束时间的处理
                                calendar.set(Calendar.HOUR,calendar.get(Calendar.HOUR) + 24);
                                // The stop time follows the getTempPwd rule: s plus 2 hours, cut
                                // down to the whole hour.
                                displayPassWordBean.setStopTime(DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH",calendar.getTime())+":00:00");
                                lockApiExecuteCallBack.result(code,msg,displayPassWordBean);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * 长期有效密码
     * 现在时间减去22小时
     * @param huid
     * @param pid
     * @param remark 备注
     * @param lockApiExecuteCallBack
     */
    public final static void getForeverPwd( final String huid, final String pid, final String remark, final LockApiExecuteCallBack<DisplayPassWordBean> lockApiExecuteCallBack){
        //现在时间减去22小时
        LockApiClient.getInstance().fetchRawResult("yyyy-MM-dd HH:mm:ss", new LockApiExecuteCallBack<String>() {
            @Override
            public void result(int code, String msg, String s) {
                if (code != 0){
                    lockApiExecuteCallBack.result(code,msg,null);
                    return;
                }

                Date ntpDate = DateTimerUtils.forStrFormatDate("yyyy-MM-dd HH:mm:ss",s) ;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(ntpDate);
                // Same 22-hour shift as getTempPwd; the request below is type "3" with an empty
                // end time.
                calendar.set(Calendar.HOUR,calendar.get(Calendar.HOUR) - 22);
                final String ntpTime = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss",calendar.getTime());

                LockProtocolManager.getInstance().createPassword(huid, pid, ntpTime, "", "3","","",remark, new LockApiExecuteCallBack<DynamicPasswordBean>() {
                    @Override
                    public void result(int code, String msg, DynamicPasswordBean dynamicPasswordBean) {
                        if (code != 0){
                            lockApiExecuteCallBack.result(code,msg,null);
                            return;
                        }

                        LockResponseParser.decryptAppString(huid, dynamicPasswordBean.getPassword(), new LockApiExecuteCallBack<String>() {
                            @Override
                            public void result(int code, String msg, String t) {
                                DisplayPassWordBean displayPassWordBean = new DisplayPassWordBean();
                                displayPassWordBean.setPasswd(t);
                                // Only the start is set here, so the caller's bean carries no stop
                                // time for this type.
                                displayPassWordBean.setStartTime(s);
                                lockApiExecuteCallBack.result(code,msg,displayPassWordBean);
                            }
                        });

                    }
                });
            }
        });
    }


    /**
     * 注册智能锁
     * @param huid
     * @param lockmac
     * @param lockName
     * @param lockApiExecuteCallBack
     */
    public final static void registerDoorlock(String huid, final String lockmac, final String lockName, final LockApiExecuteCallBack<DoorlockRegisterBean> lockApiExecuteCallBack){
        // Registration needs lock data first: obtainLockDetail runs a lock command through
        // HereLinkAPI.execInstruct, and only its callback goes on to the server registration.
        HereLinkAPI.obtainLockDetail(HereLinkManager.getInstance().getContext(), huid, lockmac, new LockApiExecuteCallBack<LockDetailBean>() {
            @Override
            public void result(int code, String msg, LockDetailBean lockDetailBean) {
                // Success from the lock detail call is code 1, unlike the 0 checked elsewhere in
                // this class; any other code is passed on with null, and nothing is registered.
                if (code != 1) {
                    lockApiExecuteCallBack.result(code, msg, null);
                    return;
                }

                // Each detail byte becomes an int through BitConverter.byteToInt and then decimal
                // text through string concatenation; the three strings are sent as the model and
                // the two versions.
                String lockModel = "" + BitConverter.byteToInt(lockDetailBean.getLockModel());
                String hardwareVersion = "" + BitConverter.byteToInt(lockDetailBean.getHardwareVersion());
                String firmwareVersion = "" + BitConverter.byteToInt(lockDetailBean.getFirmwareVersion());

                // The caller's callback is handed straight to LockApiManager, so the registration
                // result reaches the caller unchanged. huid, mac and name come from the arguments,
                // bid from HereLinkManager and the brand from the lock detail.
                LockApiManager.getInstance().registerDoorlock(huid, HereLinkManager.getInstance().getBid(), lockmac, lockName, lockDetailBean.getLockBrand(), lockModel, hardwareVersion, firmwareVersion, lockApiExecuteCallBack);
            }
        });
    }
}
