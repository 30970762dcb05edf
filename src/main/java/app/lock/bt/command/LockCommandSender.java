/*
 * Sends lock instructions in two legs and merges their outcomes into one callback result. The
 * first leg passes a payload to LockApiClient.notifyProtocol; the second reports that outcome to
 * LockApiManager, or for synced tasks reports a status to LockTaskManager. In sendInstruction and
 * sendToLock a lock failure wins over a reporting failure, and 1 means both legs succeeded. When
 * saving is asked for, failed sends are kept in PendingInstructionStore and replayed by
 * resendStoredInstructions. Server results with payload type 1 branch into key parsing, and the
 * static dispatch methods let the separate callback classes reach an instance.
 */
package app.lock.bt.command;

import door.lock.ble.command.BleErrorMessages;
import door.lock.ble.command.LockResponseParser;

import com.zhuge.ApiResult;
import com.zhuge.BindStateStore;
import com.zhuge.CmdPayload;
import com.zhuge.KeyPacketBean;
import com.zhuge.LockApiClient;
import com.zhuge.LockApiManager;
import com.zhuge.LockRequest;
import com.zhuge.LockSyncManager;
import com.zhuge.LockTaskManager;
import com.zhuge.PendingInstruction;
import com.zhuge.PendingInstructionStore;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.btprotocol.utils.GsonUtil;
import link.here.iot.jni.DoorLockKit;

public class LockCommandSender {


    public static LockCommandSender instance = null;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * test inside the lock stops two racing first callers from each creating one.
     */
    public static LockCommandSender getInstance() {
        if (instance == null) {
            synchronized (LockCommandSender.class) {
                if (instance == null) {
                    instance = new LockCommandSender();
                }
            }
        }
        return instance;
    }


    // Sends again every instruction that was stored after a failed attempt.
    public void resendStoredInstructions() {
        // Each stored value is a JSON PendingInstruction whose fields rebuild the key bean the
        // original send used, together with its stored payload.
        for (String beanStr : PendingInstructionStore.getInstance().getAllPending().values()) {
            PendingInstruction instructionBean = GsonUtil.changeGsonToBean(beanStr, PendingInstruction.class);
            final UserBtInstructKeyBean userBtInstructKeyBean = new UserBtInstructKeyBean();
            userBtInstructKeyBean.setSeqNum(instructionBean.getSeqNum());
            userBtInstructKeyBean.setInstructionNum(instructionBean.getInstructionNum());
            userBtInstructKeyBean.setPid(instructionBean.getPid());
            userBtInstructKeyBean.setHuid(instructionBean.getHuid());
            userBtInstructKeyBean.setLockmac(instructionBean.getLockmac());

            // Resent with saving on, so a repeated failure is stored again; the null callback
            // means no caller is told the outcome.
            sendLockRequest(userBtInstructKeyBean, instructionBean.getPayload(), true, null);
        }
    }

    /**
     * Forwards a server result to the lock through sendInstruction without saving, so the caller's
     * callback gets the merged code, 1 for success.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public <T> void executeWithResult(final UserBtInstructKeyBean userBtInstructKeyBean, ApiResult<CmdPayload> result, final LockApiExecuteCallBack callback) {
        final CmdPayload payload = result.getData();
        // A type 1 payload holds a key packet that is parsed before sending. Any other type, no
        // data, or a non-zero result code, takes the plain path.
        if (result.getCode() == 0 && payload != null && payload.type == 1) {
            LockResponseParser.parseKeyPacket(payload.payload, new LockApiExecuteCallBack<KeyPacketBean>() {
                @Override
                public void result(int innerCode, String innerMsg, final KeyPacketBean keyPacket) {
                    String response = "";
                    // The packet's key data becomes the payload only when parsing returned 1;
                    // otherwise an empty payload is still sent.
                    if (innerCode == 1) {
                        response = keyPacket.getKeyData();
                    }
                    LockCommandSender.this.sendInstruction(userBtInstructKeyBean, response, false, new LockApiExecuteCallBack<T>() {
                        @Override
                        public void result(int code, String message, T data) {
                            // Only a fully successful exchange stores the packet's IV as the bind
                            // key for this huid and lock MAC, and this happens before the caller
                            // is told.
                            if (code == 1) {
                                BindStateStore.getInstance().saveBindKey(userBtInstructKeyBean.getHuid(), userBtInstructKeyBean.getLockmac(), keyPacket.getIv());
                            }
                            callback.result(code, message, data);
                        }
                    });
                }
            });
        } else {
            // The payload is forwarded only when the server call succeeded with data, and this path
            // always passes null data to the callback.
            sendInstruction(userBtInstructKeyBean, result.getCode() == 0 && payload != null ? payload.payload : "", false, new LockApiExecuteCallBack<T>() {
                @Override
                public void result(int bCode, String bMsg, T bData) {
                    callback.result(bCode, bMsg, null);
                }
            });
        }
    }


    /**
     * Sends the result's payload, or an empty one when it has no data, whatever the result code,
     * with the caller's save flag, and passes the merged code, message and data through unchanged.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public <T> void executeWithResponse(final UserBtInstructKeyBean userBtInstructKeyBean, final boolean isNeedSave, ApiResult<CmdPayload> result, final LockApiExecuteCallBack callback) {
        final CmdPayload payload = result.getData();
        String response = payload == null ? "" : result.getData().payload;
        sendInstruction(userBtInstructKeyBean, response, isNeedSave, new LockApiExecuteCallBack<T>() {
            @Override
            public void result(int bCode, String bMsg, T bData) {
                callback.result(bCode, bMsg, bData);
            }
        });
    }

    /**
     * Sends the payload to the lock, then reports the lock's code to the SDK and merges both
     * replies. For example, lock 0 and SDK 0 give (1, success text, data); lock -3 gives (-3, lock
     * message, null) whatever the SDK says; lock 0 and SDK 5 give (5, SDK message, data).
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public <T> void sendInstruction(final UserBtInstructKeyBean userBtInstructKeyBean, String payload, final boolean isNeedSave, final LockApiExecuteCallBack callback) {
        sendLockRequest(userBtInstructKeyBean, payload, isNeedSave, new LockApiExecuteCallBack<T>() {
            @Override
            public void result(final int code, final String error, final T data) {
                // The SDK receives "1" for a delivered instruction and otherwise the lock code as
                // text; with saving on, sendLockRequest has already turned -2000 into 0, so that
                // case also goes out as "1".
                String instruction = (code == 0) ? "1" : code + "";
                dispatchSdkInstruction(LockCommandSender.this, userBtInstructKeyBean, instruction, new SdkExecuteCallBack() {
                    @Override
                    public void result(int code1, String error1) {
                        // -2000 counts as success when the instruction is kept for resending
                        if (isNeedSave && (code1 == -2000)) {
                            code1 = 0;
                        }
                        if (code != 0) {
                            callback.result(code, error, null);
                        } else if (code1 != 0) {
                            callback.result(code1, error1, data);
                        } else {
                            callback.result(1, "成功", data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a synced task's lock reply for the user LockSyncManager synced, then reports the task
     * (by its seqNum) to the task manager with status 1 for success or 2 for failure. Results are combined with the same precedence as in
     * sendInstruction.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public <T> void sendToLock(final LockRequest lockRequest, String payload, final LockApiExecuteCallBack callback) {
        // The synced MAC address stands where sendLockRequest puts the huid, and the command comes
        // from the request's instruction; nothing is stored when this fails.
        LockApiClient.getInstance().notifyProtocol(LockSyncManager.macAddress, lockRequest.getPid(), lockRequest.getLockmac(), lockRequest.getInstruction().getCmd(), lockRequest.getSeqNum(), payload, new LockApiExecuteCallBack<T>() {
            @Override
            public void result(final int code, final String error, final T data) {
                // Every non-zero lock code, -2000 included, becomes status 2.
                int finalCode = (code == 0) ? 1 : 2;
                sendAtInstruction(lockRequest.getSeqNum(), finalCode, new SdkExecuteCallBack() {
                    @Override
                    public void result(int code1, String error1) {
                        if (code != 0) {
                            callback.result(code, error, null);
                        } else if (code1 != 0) {
                            callback.result(code1, error1, data);
                        } else {
                            callback.result(1, "成功", data);
                        }
                    }
                });
            }
        });
    }

    /**
     * A successful type 1 result starts the key chain through AuthCallback; anything else is sent
     * as a plain instruction whose final report goes through InstructCallback and
     * SdkReplyCallback.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public <T> void handleStatusResult(final UserBtInstructKeyBean userBtInstructKeyBean, ApiResult<CmdPayload> result, final LockApiExecuteCallBack callback) {
        // -1 marks a result without data, so the plain path below skips decryption.
        int type = (result.getData() == null) ? -1 : result.getData().type;
        if (result.getCode() == 0 && type == 1) {
            LockResponseParser.parseTripleKeyPacket(result.getData().payload, new AuthCallback(this, userBtInstructKeyBean, callback));
        } else {
            String payload = "";
            String error = result.getMessage();
            // Only after a successful call is the error text chosen by type and any data decrypted.
            // Otherwise the server message is kept and the payload stays empty.
            if (result.getCode() == 0) {
                error = BleErrorMessages.getErrorMessage(type);
                // The data payload is hex text: it is turned into bytes, decrypted by
                // DoorLockKit.aesDecrypt2 and turned back into hex for the lock. For example, a
                // successful type 2 result sends the decrypted payload, and SdkReplyCallback later
                // reports code 2 with the text from getErrorMessage(2).
                payload = type == -1 ? "" : BitConverter.toHexString(DoorLockKit.getInstance().aesDecrypt2(BitConverter.fromHexString(result.getData().payload, "")), "");
            }
            // Sent without saving, so a -2000 reply reaches InstructCallback unchanged.
            sendLockRequest(userBtInstructKeyBean, payload, false, new InstructCallback(this, userBtInstructKeyBean, type, callback, error));
        }
    }

    /**
     * Sends a payload to the lock through notifyProtocol, using the bean's huid, pid, MAC,
     * instruction number and seqNum; the callback may be null, as resendStoredInstructions passes
     * it.
     */
    public final <T> void sendLockRequest(final UserBtInstructKeyBean userBtInstructKeyBean, final String payload, final boolean isNeedSave, final LockApiExecuteCallBack callback) {
        LockApiClient.getInstance().notifyProtocol(userBtInstructKeyBean.getHuid(),
                userBtInstructKeyBean.getPid(),
                userBtInstructKeyBean.getLockmac(),
                userBtInstructKeyBean.getInstructionNum(),
                userBtInstructKeyBean.getSeqNum(),
                payload, new LockApiExecuteCallBack<T>() {
                    @Override
                    public void result(int code, String message, T data) {
                        // Any non-zero code is stored when isNeedSave is set, not only -2000.
                        // Storing happens before the callback runs; a delivered one leaves the store.
                        if (code == 0) {
                            PendingInstructionStore.getInstance().removePending(userBtInstructKeyBean.getSeqNum());
                        }
                        if (code != 0 && isNeedSave) {
                            // Keeps every field resendStoredInstructions needs to rebuild the
                            // request, including the exact payload sent.
                            PendingInstruction bean = new PendingInstruction(userBtInstructKeyBean.getHuid(),
                                    userBtInstructKeyBean.getSeqNum(),
                                    userBtInstructKeyBean.getInstructionNum(),
                                    userBtInstructKeyBean.getPid(),
                                    userBtInstructKeyBean.getLockmac(),
                                    payload);
                            PendingInstructionStore.getInstance().addPending(bean);
                            // the instruction is stored for resending, so -2000 is reported as success
                            if (code == -2000) {
                                code = 0;
                            }
                        }
                        if (callback != null) {
                            callback.result(code, message, data);
                        }
                    }
                });
    }


    /**
     * Reports a task's status by seqNum to LockTaskManager and passes back only its code and
     * message; the reply data is dropped.
     */
    public final void sendAtInstruction(final String seqNum, final int status, final SdkExecuteCallBack callback) {
        LockTaskManager.getInstance().reportTaskResult(seqNum, status, new LockApiExecuteCallBack<String>() {
            @Override
            public void result(int code, String message, String data) {
                callback.result(code, message);
            }
        });

    }


    /**
     * Tells LockApiManager the outcome of an instruction, identified by pid, huid, instruction
     * number and seqNum, where instruction is the outcome text such as "1"; the reply data is
     * dropped.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public final void sendSdkInstruction(final UserBtInstructKeyBean userBtInstructKeyBean, final String instruction, final SdkExecuteCallBack sdkExecuteCallBack) {
        LockApiManager.getInstance().notifyResult(
                userBtInstructKeyBean.getPid(),
                userBtInstructKeyBean.getHuid(),
                userBtInstructKeyBean.getInstructionNum(),
                userBtInstructKeyBean.getSeqNum(),
                instruction, new LockApiExecuteCallBack<Object>() {
                    @Override
                    public void result(int statusCode, String describe, Object data) {
                        sdkExecuteCallBack.result(statusCode, describe);
                    }
                });
    }

    /**
     * Same report with two key strings; callers with no keys pass empty strings, while
     * BindStepCallback passes the TripleKeyBean's key A and key B.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    public final void sendSdkInstructionWithKeys(final UserBtInstructKeyBean userBtInstructKeyBean, final String instruction, String key1, String key2, final SdkExecuteCallBack sdkExecuteCallBack) {
        LockApiManager.getInstance().notifyResultWithKeys(
                userBtInstructKeyBean.getPid(),
                userBtInstructKeyBean.getHuid(),
                userBtInstructKeyBean.getInstructionNum(),
                userBtInstructKeyBean.getSeqNum(),
                instruction, key1, key2, new LockApiExecuteCallBack<Object>() {
                    @Override
                    public void result(int statusCode, String describe, Object data) {
                        sdkExecuteCallBack.result(statusCode, describe);
                    }
                });
    }

    /**
     * These static helpers let the separate callback classes call an instance's methods through
     * the sender they hold.
     */
    public static void dispatchSdkInstruction(LockCommandSender sender, UserBtInstructKeyBean userBtInstructKeyBean, String instruction, SdkExecuteCallBack sdkExecuteCallBack) {
        sender.sendSdkInstruction(userBtInstructKeyBean, instruction, sdkExecuteCallBack);
    }

    public static void dispatchAtInstruction(LockCommandSender sender, String seqNum, int status, SdkExecuteCallBack callback) {
        sender.sendAtInstruction(seqNum, status, callback);
    }

    public static void dispatchSdkInstructionWithKeys(LockCommandSender sender, UserBtInstructKeyBean userBtInstructKeyBean, String instruction, String key1, String key2, SdkExecuteCallBack sdkExecuteCallBack) {
        sender.sendSdkInstructionWithKeys(userBtInstructKeyBean, instruction, key1, key2, sdkExecuteCallBack);
    }

    /**
     * AuthCallback calls this with saving off, so a failed key-exchange send is not stored.
     */
    public static void dispatchLockInstruction(LockCommandSender sender, UserBtInstructKeyBean userBtInstructKeyBean, String payload, boolean isNeedSave, LockApiExecuteCallBack callback) {
        sender.sendLockRequest(userBtInstructKeyBean, payload, isNeedSave, callback);
    }
}
