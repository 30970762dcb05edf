/*
 * Turns a user request into one or more lock instructions and reports the outcome through the
 * request's result callback. handleRequest first runs ensureBound, which accepts a stored bind key
 * or a command that skips binding, and otherwise binds; only a status of 1 lets dispatch route the
 * command to its operation method. Most operations fetch an instruction bean from LockApiManager
 * or LockProtocolManager and pass it to dispatchResult, which sends it to the lock through
 * sendInstruct, binds on code 304, or ends the request. When the code handed back is 0 the
 * operation calls itself again to fetch a fresh key, so one request can run several fetch-and-send
 * rounds before its result callback fires. sendInstruct adds a lock time sync and a resend when
 * the lock answers 227.
 */
package com.zhuge;

import app.lock.bt.command.LockCommand;
import app.lock.bt.command.LockCommandExecutor;
import door.lock.ble.command.CmdPacketBuilder;

import android.text.TextUtils;
import android.util.Log;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.api.UserReqCmdEnum;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.http.api.bean.ProtocolNotifyResultBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/**
 * Holds no state of its own besides the shared instance; every call carries its ids, lock address
 * and callbacks inside the InstructRequest, so one presenter can serve requests for several locks.
 */
public class UserInstructPresenter {
    /**
     * Set lazily by getInstance; it is public and static, so any code can read or replace it.
     */
    public static UserInstructPresenter instance;

    /**
     * Adds a fingerprint or custom password index and is reached from bindIndex for those two
     * types. The key fetch uses the request's index type code, validity window, remark and extra
     * params, and the lock reply is reported with the index number the fetched bean carries.
     */
    public final void addIndex(final InstructRequest request) {

        LockApiManager.getInstance().bindIndex(request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getIndexType().getIndexType(), "",
                request.getParams().getStartTime(), request.getParams().getEndTime(), request.getParams().getRemark(),
                request.getParams().getExtraParams(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        // dispatchResult calls back here only after a send or a successful rebind;
                        // on any other fetch code it reports to the result callback itself, so
                        // this callback is skipped.
                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                // Code 0 reaches this callback either after dispatchResult bound
                                // the lock on 304 or as the lock's own reply; both start the whole
                                // add again with a newly fetched key.
                                if (code == 0) {
                                    addIndex(request);
                                } else {
                                    // result is null on the rebind path and may be null from the
                                    // lock, so the index is copied only when there is a bean to
                                    // carry it; bean is the fetched key bean, not the lock reply.
                                    if (null != result) {
                                        result.setIndex(bean.getIndex());
                                    }
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Removes the index given by the request's index type and index number; reached from dispatch
     * for unbindIndex. It follows the same fetch, send and restart-on-0 round as addIndex but
     * reports the lock reply unchanged.
     */
    public final void deleteIndex(final InstructRequest request) {

        LockApiManager.getInstance().unbindIndex(request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getIndexType().getIndexType(), request.getParams().getIndexNo(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    deleteIndex(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Unfreezes one index, selected by type code and index number; the reverse of freezeIndex,
     * with the same restart-on-0 rule.
     */
    public final void unfreezeIndex(final InstructRequest request) {

        LockApiManager.getInstance().unfreezeIndex(request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getIndexType().getIndexType(), request.getParams().getIndexNo(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    unfreezeIndex(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Fetches its key from LockProtocolManager.fetchResetTimeKey, the same source syncLock uses.
     * Unlike syncLock it goes through dispatchResult, so it can bind on 304 and resync on 227
     * before reporting.
     */
    public final void resetTime(final InstructRequest request) {

        LockProtocolManager.getInstance().fetchResetTimeKey(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    resetTime(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Public entry point. The request's result callback is where a final outcome is reported; a
     * binding failure reports its status and message with null data, and no instruction is sent.
     */
    public void handleRequest(final InstructRequest request) {

        ensureBound(request, new SdkExecuteCallBack() {

            @Override
            public void result(int code, String message) {

                // Only status 1 counts as bound. ensureBound reports 1 for a stored key or a
                // command that needs no bind, and bindLock passes on the lock's own code, so any
                // other value, including 0, ends the request.
                if (code != 1) {
                    request.getResultCallback().result(code, message, null);
                    return;
                }

                // dispatch runs inside the callback, so the command goes out only after any bind
                // round has finished.
                dispatch(request);
            }
        });

    }

    /**
     * Maps each command enum value to one operation method; all of them report through the
     * request's callbacks rather than returning a value. It can be called directly, which skips
     * the bind check in handleRequest.
     */
    public final void dispatch(InstructRequest request) {

        // A null command throws NullPointerException at this switch.
        switch (request.getParams().getCommand()) {
            case init: {
                initLock(request);
                break;
            }
            case reset: {
                resetLock(request);
                break;
            }
            case ota: {
                upgradeFirmware(request);
                break;
            }
            case firmwareInfo: {
                queryFirmwareInfo(request);
                break;
            }
            case bindIndex: {
                bindIndex(request);
                break;
            }
            case unbindIndex: {
                deleteIndex(request);
                break;
            }
            case editIndex: {
                editIndex(request);
                break;
            }
            case freezeIndex: {
                freezeIndex(request);
                break;
            }
            case unfreezeIndex: {
                unfreezeIndex(request);
                break;
            }
            case delDynamicPwd: {
                deleteDynamicPwd(request);
                break;
            }
            case editDynamicPwdToCustom: {
                editDynamicPwdToCustom(request);
                break;
            }
            case cleanCpuCard: {
                cleanCpuCard(request);
                break;
            }
            case open: {
                openLock(request);
                break;
            }
            case close: {
                closeLock(request);
                break;
            }
            case resetTime: {
                resetTime(request);
                break;
            }
            case queryTimePower: {
                queryTimePower(request);
                break;
            }
            case queryLockLog: {
                queryLockLog(request);
                break;
            }
            case obtainlockDetail: {
                queryLockDetail(request);
                break;
            }
            // Commands not listed here do nothing: no instruction is sent and neither callback is
            // called, so the caller gets no reply.
            default: {
                break;
            }
        }
    }

    /**
     * Initialises the lock. ensureBound lets init through without a stored bind key, so it can run
     * on a lock that has not been bound.
     */
    public final void initLock(final InstructRequest request) {

        LockApiManager.getInstance().initDoorLock(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    initLock(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Resets the lock; like init, ensureBound lets this command skip binding. It restarts with a
     * fresh key whenever code 0 comes back.
     */
    public final void resetLock(final InstructRequest request) {

        LockApiManager.getInstance().resetDoorLock(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    resetLock(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Hands the whole request to LockFirmwareUpgrader, which then owns the request's callbacks;
     * nothing here fetches a key or reports a result.
     */
    public final void upgradeFirmware(InstructRequest request) {

        LockFirmwareUpgrader.getInstance().checkLockStatus(request);

    }

    /**
     * Reads the lock's firmware details through a fetched instruction; the lock reply, whatever
     * its type, goes straight to the result callback unless the code is 0.
     */
    public final void queryFirmwareInfo(final InstructRequest request) {

        LockApiManager.getInstance().queryDoorLockFirmware(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    queryFirmwareInfo(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Picks the flow by index type: a card needs the three-round read, set and bind sequence in
     * bindCard, while fingerprints and custom passwords are added in one round by addIndex.
     */
    public final void bindIndex(InstructRequest request) {

        // Any other index type falls out of the switch with no callback, so such a request gets no
        // reply; a null index type throws NullPointerException here.
        switch (request.getParams().getIndexType()) {
            case BindCard:
                bindCard(request);
                break;
            case Fingerprint:
            case CustomPassword:
                addIndex(request);
                break;
        }
    }

    /**
     * Changes the validity window and extra params of an existing index, addressed by type code
     * and index number. Unlike addIndex it sends no remark and copies no index number into the
     * reply.
     */
    public final void editIndex(final InstructRequest request) {

        LockApiManager.getInstance().editIndex(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                request.getParams().getIndexType().getIndexType(), request.getParams().getIndexNo(),
                request.getParams().getStartTime(), request.getParams().getEndTime(), request.getParams().getExtraParams(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    editIndex(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Freezes one index by type code and number, with the same fetch, send and restart-on-0 round
     * as unfreezeIndex.
     */
    public final void freezeIndex(final InstructRequest request) {

        LockApiManager.getInstance().freezeIndex(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getIndexType().getIndexType(),
                request.getParams().getIndexNo(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    freezeIndex(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Deletes the dynamic password carried in the request's dynamicPwd field; the password goes
     * into the key fetch, and the fetched bean carries the instruction.
     */
    public final void deleteDynamicPwd(final InstructRequest request) {

        LockApiManager.getInstance().deleteDynamicPassword(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getDynamicPwd(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    deleteDynamicPwd(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Turns the request's dynamic password into an index of the request's index type; both the
     * password and the type code go into the key fetch.
     */
    public final void editDynamicPwdToCustom(final InstructRequest request) {

        LockApiManager.getInstance().editDynamicPasswordToCustom(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), request.getParams().getDynamicPwd(),
                request.getParams().getIndexType().getIndexType(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    editDynamicPwdToCustom(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Clears the CPU card whose number is in the request's cardNo field.
     */
    public final void cleanCpuCard(final InstructRequest request) {

        LockApiManager.getInstance().cleanCpuCard(
                request.getParams().getHuid(), request.getParams().getPid(), request.getParams().getLockMac(),
                request.getParams().getCardNo(),
                new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    cleanCpuCard(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Open, close and time-power queries take their keys from LockProtocolManager rather than
     * LockApiManager and pass nothing beyond the ids and lock address.
     */
    public final void openLock(final InstructRequest request) {

        LockProtocolManager.getInstance().fetchOpenKey(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    openLock(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Mirror of openLock with the close key, under the same restart-on-0 rule.
     */
    public final void closeLock(final InstructRequest request) {

        LockProtocolManager.getInstance().fetchCloseKey(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    closeLock(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Queries the lock's time and power with a key from LockProtocolManager; the reply bean goes
     * to the result callback as it came.
     */
    public final void queryTimePower(final InstructRequest request) {

        LockProtocolManager.getInstance().fetchTimePowerKey(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                if (code == 0) {
                                    queryTimePower(request);
                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Pulls the lock log in repeated rounds. Each round fetches a fresh key; progress goes to the
     * request's progress callback and the final reply to the result callback.
     */
    public final void queryLockLog(final InstructRequest request) {

        LockApiManager.getInstance().queryDoorLockLog(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean bean) {

                        dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                // Unlike the other operations, a success is not final while
                                // the lock reports logs remaining.
                                if (code == 0) {

                                    queryLockLog(request);

                                } else if (code == 1 && result != null && result.getRemainingLogQuantity() > 0) {

                                    // report the remaining log count as progress and keep fetching
                                    request.getProgressCallback().result(400, result.getRemainingLogQuantity() + "", null);
                                    // For example, a reply with code 1 and 12 remaining logs
                                    // yields progress (400, "12", null) and then a new fetch; when
                                    // a later reply shows 0 remaining, it falls to the else branch
                                    // and ends the request.
                                    queryLockLog(request);

                                } else {
                                    request.getResultCallback().result(code, message, result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Asks the lock for its details without any server key fetch. ensureBound also lets this
     * command through without a bind key, so it can run against an unbound lock.
     */
    public final void queryLockDetail(final InstructRequest request) {

        // The bean is built here with the lock address, huid, the CMD_76 instruction number and a
        // packet from CmdPacketBuilder.buildTimeSyncCmd; sendInstruct later fills in pid and
        // password.
        UserBtInstructKeyBean bean = new UserBtInstructKeyBean();
        bean.setLockmac(request.getParams().getLockMac());
        bean.setHuid(request.getParams().getHuid());
        bean.setInstructionNum(LockCommand.CMD_76.getCmd());
        bean.setInstructionContent(CmdPacketBuilder.buildTimeSyncCmd());

        // Passing code 0 sends dispatchResult straight into sendInstruct, and its message argument
        // is not read on that path. The reply is typed LockDetailBean and every code, including 0,
        // ends the request, so this operation never restarts.
        dispatchResult(0, "message", request, bean, new LockApiExecuteCallBack<LockDetailBean>() {

            @Override
            public void result(int code, String message, LockDetailBean result) {
                request.getResultCallback().result(code, message, result);
            }
        });

    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from creating two
     * presenters.
     */
    public static UserInstructPresenter getInstance() {

        if (null == instance) {
            synchronized (UserInstructPresenter.class) {
                if (null == instance) {
                    instance = new UserInstructPresenter();
                }
            }
        }

        return instance;
    }

    /**
     * Decides whether the request may proceed: back gets 1 when it may, and bindLock's own status
     * otherwise.
     */
    public void ensureBound(final InstructRequest request, final SdkExecuteCallBack back) {

        // A non-empty bind key stored for this huid and lock address means the lock is treated as
        // bound, so no bind round is run.
        if (!TextUtils.isEmpty(BindStateStore.getInstance().getBindKey(request.getParams().getHuid(), request.getParams().getLockMac()))) {
            back.result(1, "绑定成功");
            return;
        }

        // Lock detail, init and reset are let through unbound; every other command binds first.
        if ((request.getParams().getCommand() == UserReqCmdEnum.obtainlockDetail)
                || (request.getParams().getCommand() == UserReqCmdEnum.init)
                || (request.getParams().getCommand() == UserReqCmdEnum.reset)) {
            back.result(1, "不需要绑定");
            return;
        }

        // bindLock reports the fetch code if the bind fetch fails, or the lock's code from its
        // execute step.
        bindLock(request, back);
    }

    /**
     * Binds a card in three chained rounds: readNfcCard, then setCpuCard keyed by the read bean's
     * seqNum, then bindIndex with the card type and id from the set bean. Only the first round
     * restarts on code 0; the result callback fires at the end of the third round, or earlier when
     * dispatchResult ends a round on its own.
     */
    public final void bindCard(final InstructRequest request) {

        LockApiManager.getInstance().readNfcCard(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, final UserBtInstructKeyBean configBean) {

                        dispatchResult(code, message, request, configBean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {

                                // Any non-zero code from the read round, not only a success code,
                                // moves on to the set round.
                                if (code == 0) {

                                    bindCard(request);

                                } else {

                                    // Step two is keyed by the seqNum of the step-one bean
                                    // (configBean), not by anything in the lock's result.
                                    LockApiManager.getInstance().setCpuCard(request.getParams().getHuid(),
                                            request.getParams().getPid(), request.getParams().getLockMac(), configBean.getSeqNum(),
                                            new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                                                @Override
                                                public void result(int code, String message, final UserBtInstructKeyBean bean) {

                                                    dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                                                        @Override
                                                        public void result(int code, String message, ProtocolNotifyResultBean result) {

                                                            // The set round's callback does not check its code:
                                                            // whenever dispatchResult calls back here, the bind
                                                            // round follows. bean is the set round's fetched
                                                            // bean. Card type "1" maps to "03" and any other
                                                            // value, including null, to "04"; for example "2"
                                                            // gives "04".
                                                            String cardType = TextUtils.equals(bean.getCardType(), "1") ? "03" : "04";
                                                            Log.d("ReqUserInstructPersenter", "cardType=" + cardType);
                                                            // The card type code goes where addIndex passes the
                                                            // index type code, and the card id goes in the next
                                                            // slot; the validity window, remark and extra params
                                                            // come from the request as in addIndex.
                                                            LockApiManager.getInstance().bindIndex(
                                                                    request.getParams().getHuid(), request.getParams().getPid(),
                                                                    request.getParams().getLockMac(),
                                                                    cardType, bean.getCardId(),
                                                                    request.getParams().getStartTime(), request.getParams().getEndTime(),
                                                                    request.getParams().getRemark(), request.getParams().getExtraParams(),
                                                                    new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                                                                        @Override
                                                                        public void result(int code, String message, final UserBtInstructKeyBean bean) {

                                                                            dispatchResult(code, message, request, bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                                                                                @Override
                                                                                public void result(int code, String message, ProtocolNotifyResultBean result) {

                                                                                    // Here bean is the bind round's fetched bean, which
                                                                                    // shadows the set round's bean. Its index is copied
                                                                                    // into a non-null reply, and the reply is delivered
                                                                                    // whatever the code, with no restart.
                                                                                    if (null != result) {
                                                                                        result.setIndex(bean.getIndex());
                                                                                    }
                                                                                    request.getResultCallback().result(code, message, result);
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    });
                                                }
                                            }
                                    );

                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Syncs the lock time outside the dispatchResult path: it fetches a reset-time key and
     * executes it directly, so a 304 or 227 is not handled here but passed to back as is.
     * sendInstruct calls it on code 227 and resends only when back gets 1.
     */
    public final void syncLock(final InstructRequest request, final SdkExecuteCallBack back) {

        LockProtocolManager.getInstance().fetchResetTimeKey(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, UserBtInstructKeyBean bean) {

                        // A failed fetch ends here with the fetch code, and bean is not read on
                        // that path.
                        if (code != 0) {
                            back.result(code, message);
                            return;
                        }

                        // The executor is given the ids and lock address on the bean; unlike
                        // sendInstruct, no custom password is set.
                        bean.setHuid(request.getParams().getHuid());
                        bean.setPid(request.getParams().getPid());
                        bean.setLockmac(request.getParams().getLockMac());

                        // Only the code and message of the lock reply reach back; the reply bean
                        // itself is not passed on.
                        LockCommandExecutor.getInstance().execute(bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean bean) {
                                back.result(code, message);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Routes the outcome of a key fetch. Code 0 sends the fetched instruction to the lock and
     * hands the lock's code to back. Code 304 binds the lock first; if binding reports 1, back
     * gets 0 and no data, so the caller starts over with a fresh key. Every other code ends the
     * request: the fetch code, message and fetched bean go to the result callback, and back is
     * never called.
     */
    public final <T> void dispatchResult(final int code, final String message, final InstructRequest request,
                                         final UserBtInstructKeyBean bean, final LockApiExecuteCallBack<T> back) {

        // code is the key fetch result, not a lock reply; the lock has not been contacted yet.
        switch (code) {

            case 0:
                // On this path the fetch's message is not passed on; back receives the lock's own
                // code and message.
                sendInstruct(request, bean, new LockApiExecuteCallBack<T>() {

                    @Override
                    public void result(int code, String message, T result) {
                        // The lock detail command gives a LockDetailBean, the others a
                        // ProtocolNotifyResultBean; it is passed on as it came.
                        back.result(code, message, result);
                    }
                });
                break;

            // lock not bound yet: bind first, then continue with the fetched key
            case 304:
                // bindLock runs its own fetch and execute round. Example: openLock fetches and
                // gets 304, bindLock reports 1, back gets 0 with null, and openLock calls itself
                // to fetch a new open key.
                bindLock(request, new SdkExecuteCallBack() {

                    @Override
                    public void result(int status, String message) {

                        if (status == 1) {
                            // No lock result is handed on: the callers only restart on code 0
                            // and do not read it.
                            back.result(0, message, null);
                        } else {
                            // On a failed bind, the bind status replaces the original 304, and the
                            // data is the key bean from the first fetch, not a lock reply.
                            request.getResultCallback().result(status, message, bean);
                        }
                    }
                });
                break;

            default:
                request.getResultCallback().result(code, message, bean);
                break;
        }
    }

    /**
     * Sends one fetched instruction to the lock through LockCommandExecutor and passes the lock's
     * code, message and data to back, with one detour: a 227 reply triggers syncLock and then a
     * resend of the same bean.
     */
    public <T> void sendInstruct(final InstructRequest request, final UserBtInstructKeyBean bean,
                                 final LockApiExecuteCallBack<T> back) {

        // These setters write onto the caller's bean object, so a resend after 227 reuses the same
        // filled bean; the password comes from the request's password field for every command.
        bean.setHuid(request.getParams().getHuid());
        bean.setPid(request.getParams().getPid());
        bean.setLockmac(request.getParams().getLockMac());
        bean.setCustomPassword(request.getParams().getPassword());

        LockCommandExecutor.getInstance().execute(bean, new LockApiExecuteCallBack<T>() {

            @Override
            public void result(int code, String message, final T data) {

                // 227: sync the lock first, then send the same instruction again
                if (code == 227) {
                    syncLock(request, new SdkExecuteCallBack() {

                        @Override
                        public void result(int status, String message) {

                            // If the sync fails, back gets the sync status and message but the
                            // data from the 227 reply.
                            if (status != 1) {
                                back.result(status, message, data);
                                return;
                            }

                            // The resend goes through sendInstruct again, so another 227 leads to
                            // another sync; the loop stops at the first reply that is not 227 or
                            // the first sync status other than 1.
                            sendInstruct(request, bean, back);
                        }
                    });
                } else {
                    back.result(code, message, data);
                }
            }
        });
    }


    /**
     * Binds the app to the lock in one round: fetch a bind instruction with bindUserSdk, then
     * execute it. On a failed fetch back gets the fetch code; otherwise it gets the lock's code,
     * which callers treat as bound only when it is 1.
     */
    public final void bindLock(final InstructRequest request, final SdkExecuteCallBack back) {

        LockApiManager.getInstance().bindUserSdk(
                request.getParams().getHuid(), request.getParams().getPid(),
                request.getParams().getLockMac(), new LockApiExecuteCallBack<UserBtInstructKeyBean>() {

                    @Override
                    public void result(int code, String message, UserBtInstructKeyBean bean) {

                        if (code != 0) {
                            back.result(code, message);
                            return;
                        }

                        // The fetched bean gets the request's ids and lock address before
                        // execution, as in syncLock.
                        bean.setHuid(request.getParams().getHuid());
                        bean.setPid(request.getParams().getPid());
                        bean.setLockmac(request.getParams().getLockMac());

                        LockCommandExecutor.getInstance().execute(bean, new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {

                            @Override
                            public void result(int code, String message, ProtocolNotifyResultBean result) {
                                // Only the code and message are reported; the lock's reply bean is
                                // not passed on.
                                back.result(code, message);
                            }
                        });
                    }
                }
        );

    }

}
