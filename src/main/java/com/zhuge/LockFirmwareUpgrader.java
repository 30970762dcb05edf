/*
 * Runs a lock firmware upgrade. checkLockStatus starts a callback chain (lock detail, firmware
 * info, download, upgrade instruction) that ends in sendInstruction. Once the lock accepts that
 * instruction, sendFirmwareChunks streams the firmware as fixed-size CMD_07 packets, waiting for
 * each acknowledgement before sending the next. Progress is reported with code 400 and a
 * percentage; final outcomes use other codes. The two static dispatchCommand overloads differ only
 * in callback type: an SdkExecuteCallBack starts a chunked transfer, while a LockBtExecuteCallBack
 * writes a single packet.
 */
package com.zhuge;

import app.lock.bt.command.BleConnectManager;
import app.lock.bt.command.LockCommand;
import app.lock.bt.command.LockCommandExecutor;
import door.lock.ble.command.BleErrorMessages;
import door.lock.ble.command.CmdPacketBuilder;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockBtExecuteCallBack;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.core.listener.OnLockCmdExecuteListener;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;
import link.here.btprotocol.utils.BitConverter;

public class LockFirmwareUpgrader {


    /**
     * Created lazily by getInstance, which takes the class lock only while this is still null.
     */
    public static LockFirmwareUpgrader instance;

    /**
     * 单例
     * @return 单例
     */
    public static LockFirmwareUpgrader getInstance() {
        if (instance == null) {
            synchronized (LockFirmwareUpgrader.class) {
                if (instance == null) {
                    instance = new LockFirmwareUpgrader();
                }
            }
        }
        return instance;
    }

    /**
     * 开始请求升级
     * @param request 请求参数
     */
    public void checkLockStatus(final InstructRequest request) {
        request.getProgressCallback().result(400, "正在检查门锁状态", null);
        final UserBtInstructKeyBean bean = new UserBtInstructKeyBean();
        bean.setLockmac(request.getLockInfo().getLockMac());
        bean.setPid(request.getLockInfo().getPid());
        bean.setHuid(request.getLockInfo().getHuid());
        // The status check goes out as CMD_76 with a time-sync payload, and its reply drives
        // LockDetailCallback.
        bean.setInstructionNum(LockCommand.CMD_76.getCmd());
        bean.setInstructionContent(CmdPacketBuilder.buildTimeSyncCmd());
        LockCommandExecutor.getInstance().execute(bean, new LockDetailCallback(this, request));
    }

    public void sendInstruction(UserBtInstructKeyBean bean, final String data, SdkExecuteCallBack callback) {
        final String lockMac = bean.getLockmac();
        BleConnectManager manager = HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().get(lockMac);
        // A missing manager, or one that is not connected, fails at once with e_301, and nothing
        // is written.
        if (manager == null || manager.getDeviceStatus() != EnumDeviceStatus.CONNECT_CONNECTED){
            callback.result(BleErrorMessages.BleErrorCode.e_301.getCode(), BleErrorMessages.BleErrorCode.e_301.getMessage());
            return;
        }
        // The instruction number and content are framed into a packet, joined as one hex string
        // and decoded to bytes.
        String instructionContent = CmdPacketBuilder.buildCmdPacket(LockCommand.getEnumCmd(bean.getInstructionNum()), bean.getInstructionContent()).concatFields();
        byte[] bytes = BitConverter.fromHexString(instructionContent, "");
        // CommandExecuteListener keeps data so the chunked transfer can start after the lock
        // replies.
        manager.writeData(bytes, new CommandExecuteListener(this, bean, callback, manager, data));
    }

    /**
     * 开始分包发送固件
     */
    public final void sendFirmwareChunks(final BleConnectManager manager, final String firmware, final SdkExecuteCallBack callback) {
        // A dedicated thread, so the acknowledgement waits never block the caller.
        new Thread() {
            // One monitor per upgrade, and a flag so that only this lock's acknowledgement ends a wait.
            private final Object ackLock = new Object();
            private boolean acked = false;

            @Override
            public void run() {
                try {
                    int position = 0;
                    String objFirmware = "";
                    // Chunks are 400 characters, and len drops only when 1 to 399 characters
                    // remain. For 1000 characters, chunks end at 400, 800 and 1000, with progress
                    // 40%, 80% and 100%.
                    int len = 400;
                    while (firmware.length() - position > 0) {
                        synchronized (ackLock) {
                            int end = Math.min(position + len, firmware.length());
                            objFirmware = firmware.substring(position, end);
                            int temlen = firmware.length() - end;
                            if (temlen > 0 && temlen < 400) {
                                len = temlen;
                            }
                            // Floored, so a chunk ending at 333 of 1000 reports 33.
                            double process = Math.floor(end * 1.0 / firmware.length() * 100);
                            String processStr = "" + (int) process;
                            if (objFirmware.length() < 400) {
                                System.out.println(objFirmware);
                            }
                            // A short last chunk is padded with F up to 400 characters, so every
                            // packet has the same length.
                            while (objFirmware.length() < 400) {
                                objFirmware += "F";
                            }
                            String cmd07 = CmdPacketBuilder.buildCmd07(objFirmware);
                            LockBtExecuteCallBack lockBtExecuteCallBack = new LockBtExecuteCallBack() {
                                @Override
                                public void result(String lockMac, int code, String message) {
                                    // Code 1 is the acknowledgement. Any other code is reported
                                    // and the thread interrupted.
                                    if (code != 1) {
                                        callback.result(code, message);
                                        interrupt();
                                    } else {
                                       callback.result(400, processStr + "%");
                                        synchronized (ackLock) {
                                            acked = true;
                                            ackLock.notify();
                                        }
                                    }
                                }
                            };
                            // The LockBtExecuteCallBack overload applies here, so each chunk is
                            // one writeLockCommand call.
                            dispatchCommand(LockFirmwareUpgrader.this, manager, cmd07, lockBtExecuteCallBack);
                            // wait releases ackLock so the callback can enter its block, and
                            // looping on the flag covers spurious wakeups.
                            while (!acked) {
                                ackLock.wait();
                            }
                            // Reset so the next chunk waits for its own acknowledgement.
                            acked = false;
                            position = end;
                        }
                    }
                    // An empty firmware string skips the loop and reports success immediately.
                    callback.result(1, "固件升级成功");
                } catch (Exception e) {
                    // Exceptions, including InterruptedException from wait, end the thread with no
                    // further callback.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void dispatchCommand(LockFirmwareUpgrader lockFirmwareUpgrader, BleConnectManager bleConnectManager, String cmd07, SdkExecuteCallBack sdkExecuteCallBack) {
        lockFirmwareUpgrader.sendFirmwareChunks(bleConnectManager, cmd07, sdkExecuteCallBack);
    }

    /**
     * 使用SDK写入蓝牙命令
     * @param bleConnectManager 蓝牙连接实例
     * @param transData 指令内容
     * @param callback 执行结果回调
     */
    public final synchronized void writeLockCommand(BleConnectManager bleConnectManager, String transData, LockBtExecuteCallBack callback) {
        // Always framed as CMD_07, whatever transData holds.
        String packetHex = CmdPacketBuilder.buildCmdPacket(LockCommand.CMD_07, transData).concatFields();
        bleConnectManager.writeData(BitConverter.fromHexString(packetHex, ""), new OnLockCmdExecuteListener() {
            @Override
            public void result(Object obj) {
                ApiResult<CmdPayload> resultBtDataDTO = (ApiResult<CmdPayload>) obj;
                int code = resultBtDataDTO.getCode();
                String message = resultBtDataDTO.getMessage();
                // On transport code 0, the payload's status and its mapped error message replace
                // the code and message.
                if (code == 0) {
                    code = resultBtDataDTO.getData().status;
                    message = BleErrorMessages.getErrorMessage(resultBtDataDTO.getData().status);
                }
                callback.result("", code, message);
            }
        });
    }

    public static void dispatchCommand(LockFirmwareUpgrader lockFirmwareUpgrader, BleConnectManager bleConnectManager, String cmd07, LockBtExecuteCallBack cmdCallback) {
        lockFirmwareUpgrader.writeLockCommand(bleConnectManager, cmd07, cmdCallback);
    }
}
