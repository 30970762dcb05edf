/*
 * Sends one lock instruction over that lock's connection and routes the reply. execute finds the
 * connection by lock MAC and writes a packet built from the instruction number and content. If the
 * lock answers with command type 0xA1, executeWithKey decrypts that reply, reads a two-byte
 * sequence, builds an encrypted A1 command and writes it. The final reply from either path goes to
 * executeWithResult, which picks a handler from the instruction number. Both writes need the
 * connection to be CONNECT_CONNECTED; otherwise the callback gets error 301 at once.
 */
package app.lock.bt.command;

import door.lock.ble.command.BleErrorMessages;
import door.lock.ble.command.CmdPacketBuilder;
import door.lock.ble.command.LockResponseParser;

import com.zhuge.ApiResult;
import com.zhuge.CmdPayload;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.core.listener.OnLockCmdExecuteListener;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

public class LockCommandExecutor {
    /**
     * Created on first getInstance call through the double-checked block below.
     */
    public static LockCommandExecutor instance;

    /**
     * A nonzero result code is passed on as is. Data status 0x01 parses the hex into a
     * LockDetailBean; any other status becomes the code, with its mapped message. For example,
     * status 0x03 gives result(3, getErrorMessage(3), null).
     */
    public final <T> void handleLockDetail(UserBtInstructKeyBean cmd, ApiResult<CmdPayload> result,
                                           LockApiExecuteCallBack callBack) {
        if (result.getCode() != 0) {
            callBack.result(result.getCode(), result.getMessage(), null);
            return;
        }
        if (result.getData().status == 0x01) {
            LockResponseParser.parseLockDetail(result.getData().hexData, new LockApiExecuteCallBack<LockDetailBean>() {
                @Override
                public void result(int code, String message, LockDetailBean lockDetailBean) {
                    callBack.result(code, message, lockDetailBean);
                }
            });
            return;
        }
        String errorMsg = BleErrorMessages.getErrorMessage(result.getData().status);
        callBack.result(result.getData().status, errorMsg, null);
    }

    public static LockCommandExecutor getInstance() {
        if(instance == null) {
            synchronized(LockCommandExecutor.class) {
                if(instance == null) {
                    instance = new LockCommandExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * 执行门锁蓝牙命令
     * <p>
     * 门锁返回CMD_A1时,先解密取出sequence,再加密组装A1指令发送
     *
     * @param cmd      门锁蓝牙指令
     * @param callBack 执行结果回调
     */
    public <T> void execute(UserBtInstructKeyBean cmd, LockApiExecuteCallBack callBack) {
        // Connections are keyed by lock MAC; a missing entry and a non-connected one get the same
        // error.
        BleConnectManager bleHandler = HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().get(cmd.getLockmac());
        if (bleHandler == null || bleHandler.getDeviceStatus() != EnumDeviceStatus.CONNECT_CONNECTED) {
            callBack.result(BleErrorMessages.BleErrorCode.e_301.getCode(),
                    BleErrorMessages.BleErrorCode.e_301.getMessage(), null);
        } else {
            bleHandler.writeData(BitConverter.fromHexString(CmdPacketBuilder.buildCmdPacket(LockCommand.getEnumCmd(cmd.getInstructionNum()),
                    cmd.getInstructionContent()).concatFields(), "")
                    , new OnLockCmdExecuteListener<ApiResult<CmdPayload>>() {
                        @Override
                        public void result(ApiResult<CmdPayload> resultBtData) {
                            // 返回CMD_A1时需要加密后再次执行
                            if (resultBtData.getCode() == 0 && resultBtData.getData().cmdType == (byte)0xA1) {
                                executeWithKey(cmd, resultBtData.getData(), callBack);
                            } else {
                                executeWithResult(cmd, resultBtData, callBack);
                            }
                        }
                    });
        }
    }

    public final <T> void executeWithKey(UserBtInstructKeyBean cmd, CmdPayload a1Reply, LockApiExecuteCallBack callBack) {
        BleConnectManager bleHandler = HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().get(cmd.getLockmac());
        if (bleHandler == null || bleHandler.getDeviceStatus() != EnumDeviceStatus.CONNECT_CONNECTED) {
            callBack.result(BleErrorMessages.BleErrorCode.e_301.getCode(),
                    BleErrorMessages.BleErrorCode.e_301.getMessage(), null);
        } else {
            //拿到了sequence去发送内容加密指令A1
            byte[] decodeData = DoorLockKit.getInstance().aesDecrypt2(BitConverter.fromHexString(a1Reply.hexData, ""));
            // The sequence is taken from bytes 1 and 2 of the decrypted A1 reply, joined by
            // toInt16.
            byte[] sequenceBytes = {decodeData[1], decodeData[2]};
            short sequence = BitConverter.toInt16(sequenceBytes, 0);
            // The encrypted A1 content is built from the user's huid, the lock MAC, that sequence
            // and the custom password.
            String cmdA1 = CmdPacketBuilder.buildEncryptedCmd(cmd.getHuid(), cmd.getLockmac(),
                    sequence, cmd.getCustomPassword());
            bleHandler.writeData(BitConverter.fromHexString(CmdPacketBuilder.buildCmdPacket(LockCommand.CMD_A1, cmdA1).concatFields())
                    , new OnLockCmdExecuteListener<ApiResult<CmdPayload>>() {
                        @Override
                        public void result(ApiResult<CmdPayload> resultBtData) {
                            // This second reply is always routed to executeWithResult, so a
                            // repeated A1 reply does not start another key exchange.
                            executeWithResult(cmd, resultBtData, callBack);
                        }
                    });
        }
    }

    public final <T> void executeWithResult(UserBtInstructKeyBean cmd, ApiResult<CmdPayload> result,
                                            LockApiExecuteCallBack callBack) {
        // Uses substring tests and the first match wins, in order: 76, 31, 01, then numbers
        // containing neither 71 nor 72 (flag false), else 71 or 72 (flag true). For example,
        // "0x72" fails the first four tests and gets flag true.
        if (cmd.getInstructionNum().contains(LockCommand.CMD_76.getCmd())) {
            handleLockDetail(cmd, result, callBack);
        } else if (cmd.getInstructionNum().contains(LockCommand.CMD_31.getCmd())) {
            LockCommandSender.getInstance().executeWithResult(cmd, result, callBack);
        } else if (cmd.getInstructionNum().contains(LockCommand.CMD_01.getCmd())) {
            LockCommandSender.getInstance().handleStatusResult(cmd, result, callBack);
        } else if (!cmd.getInstructionNum().contains(LockCommand.CMD_71.getCmd())
                && !cmd.getInstructionNum().contains(LockCommand.CMD_72.getCmd())) {
            LockCommandSender.getInstance().executeWithResponse(cmd, false, result, callBack);
        } else {
            LockCommandSender.getInstance().executeWithResponse(cmd, true, result, callBack);
        }
    }
}
