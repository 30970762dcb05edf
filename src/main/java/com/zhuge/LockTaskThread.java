/*
 * Works through the cached tasks for one lock MAC on its own thread. run copies the matching tasks
 * out of LockTaskCache while holding the list's lock. For each task it then sorts the instructions
 * by taskOrder, runs each through runInstruction, and removes the task once all are done.
 * runInstruction writes one command packet over the lock's BLE connection and waits up to 20 s for
 * the reply, then reports that reply through LockCommandSender and waits up to 20 s again. An
 * InterruptedException, including one for a missing connection, ends the whole run, and the MAC
 * leaves runningThreads on every exit.
 */
package com.zhuge;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.lock.bt.command.BleConnectManager;
import app.lock.bt.command.LockCommand;
import app.lock.bt.command.LockCommandSender;
import door.lock.ble.command.CmdPacketBuilder;
import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.listener.OnLockCmdExecuteListener;
import link.here.btprotocol.http.api.bean.LockTaskBean;
import link.here.btprotocol.utils.BitConverter;

/**
 * Runs the cached tasks of one connected lock: writes each instruction, in task order, and reports
 * the lock's reply through LockCommandSender.sendToLock. Done tasks leave the cache; the thread
 * leaves LockTaskCache.runningThreads when it ends.
 */
public class LockTaskThread extends Thread {
    public final String mac;

    public LockTaskThread(String mac) {
        this.mac = mac;
    }

    @Override
    public void run() {
        try {
            // Copying under the list's monitor lets the slow BLE work below run without holding
            // that lock, so other threads can still add and remove tasks meanwhile.
            List<LockTaskBean> tasks = new ArrayList<>();
            synchronized (LockTaskCache.getInstance().getLockTasks()) {
                for (LockTaskBean task : LockTaskCache.getInstance().getLockTasks()) {
                    if (mac.equals(task.getLockMac())) {
                        tasks.add(task);
                    }
                }
            }
            for (LockTaskBean task : tasks) {
                List<LockTaskBean.InstructionBean> instructions = new ArrayList<>(task.getInstruction());
                // Sorts a copy, so the task's own list is untouched; the sort is stable and
                // unparsable orders count as 0, so orders "2", "x", "1" run as x, 1, 2.
                instructions.sort((a, b) -> Integer.compare(order(a), order(b)));
                for (LockTaskBean.InstructionBean instruction : instructions) {
                    runInstruction(task, instruction);
                }
                // Reached only after every instruction ran or timed out; a task cut off by an
                // InterruptedException stays in the cache.
                LockTaskCache.getInstance().getLockTasks().remove(task);
            }
        } catch (InterruptedException e) {
            Log.d("LockTaskThread", "interrupted " + mac);
        } finally {
            // In finally, so the entry goes away whether the run completes, is interrupted or
            // throws any other exception.
            LockTaskCache.getInstance().runningThreads.remove(mac);
        }
    }

    /**
     * Anything Integer.parseInt rejects, null included, sorts as 0 instead of failing the run.
     */
    public static int order(LockTaskBean.InstructionBean instruction) {
        try {
            return Integer.parseInt(instruction.getTaskOrder());
        } catch (Exception e) {
            return 0;
        }
    }

    public final void runInstruction(LockTaskBean task, LockTaskBean.InstructionBean instruction) throws InterruptedException {
        BleConnectManager manager = HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().get(mac);
        // A missing connection ends the whole run, not just this instruction, because run catches
        // the exception outside both loops.
        if (manager == null) {
            throw new InterruptedException("lock gone");
        }
        LockCommand command = LockCommand.getEnumCmd(instruction.getInstructionNum());
        // One-element array so the listener can hand back the reply; it stays empty if the write
        // fails or times out, and that empty reply is still reported.
        final String[] reply = {""};
        final CountDownLatch written = new CountDownLatch(1);
        // The packet is built from the command and the instruction's content, flattened with
        // concatFields, and converted from hex into bytes.
        manager.writeData(BitConverter.fromHexString(CmdPacketBuilder.buildCmdPacket(command, instruction.getInstructionContent()).concatFields(), ""),
                new OnLockCmdExecuteListener<ApiResult<CmdPayload>>() {
                    @Override
                    public void result(ApiResult<CmdPayload> result) {
                        // Only code 0 stores the payload; any other code leaves the reply empty
                        // but still releases the latch.
                        if (result.getCode() == 0) {
                            reply[0] = result.getData().payload;
                        }
                        written.countDown();
                    }
                });
        // The result of await is not checked, so after 20 s without a callback the report goes
        // ahead with whatever reply holds.
        written.await(20, TimeUnit.SECONDS);
        final CountDownLatch reported = new CountDownLatch(1);
        // The report ties the reply to the task pid, this MAC, the instruction's seqNum and the
        // decoded command.
        LockCommandSender.getInstance().sendToLock(new LockRequest(task.getPid(), mac, instruction.getSeqNum(), command),
                reply[0], new LockApiExecuteCallBack<Object>() {
                    @Override
                    public void result(int code, String message, Object data) {
                        Log.d("LockTaskThread", "task " + instruction.getSeqNum() + " reported " + code + " " + message);
                        reported.countDown();
                    }
                });
        // Also bounded at 20 s, so one instruction waits at most about 40 s in total before the
        // next one starts.
        reported.await(20, TimeUnit.SECONDS);
    }
}
