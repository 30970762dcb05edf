/*
 * Tests LockCmdManager's queue against a UserInstructPresenter that only records commands, then
 * the link timeouts and the rebind path against the lock from LockRig. Because the recording
 * presenter never answers, each request stays in flight until the test feeds a code through its
 * result callback, so the run order can be observed step by step. tearDown puts the static
 * presenter and the connect timeout back, so no test depends on what an earlier one changed.
 */
package com.zhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import door.lock.ble.command.LockCmdTask;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.LockRig;
import link.here.btprotocol.api.HereLinkAPI;
import link.here.btprotocol.api.UserReqCmdEnum;
import link.here.btprotocol.http.api.bean.ProtocolNotifyResultBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/** The command queue and the link timeouts the lock commands rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockCmdManagerTest {

    @After
    public void tearDown() {
        UserInstructPresenter.instance = null;
        // The second test lowers this timeout to 1, so it is set back to 15 after every test.
        LockCmdTask.btConnectTimeOut = 15;
    }

    /**
     * Builds a request for the given command and MAC whose callback is the given Results, so a
     * test can later answer it through getResultCallback.
     */
    static InstructRequest request(UserReqCmdEnum command, String mac, LockRig.Results<Object> results) {
        InstructRequest r = new InstructRequest();
        r.setRequest(new UserReqIndexCmdBean(new UserCmdInfo("u", "p", mac, command)));
        r.setCallback(results);
        return r;
    }

    @Test
    public void runsOneRequestAtATimeWithOpenLastAndProgressKeepingItOpen() {
        List<UserReqCmdEnum> ran = new CopyOnWriteArrayList<>();
        UserInstructPresenter.instance = new UserInstructPresenter() {
            @Override
            public void handleRequest(InstructRequest request) {
                ran.add(request.getParams().getCommand());
            }
        };
        // A null instance makes getInstance build a fresh manager, with no queue left over from
        // another test.
        LockCmdManager.instance = null;
        LockRig.Results<Object> first = new LockRig.Results<>();
        InstructRequest timePower = request(UserReqCmdEnum.queryTimePower, "M1", first);
        LockCmdManager.getInstance().enqueueCmdFront(timePower);
        // Waits up to 2000 ms for the manager to hand the first request to the presenter.
        assertTrue(LockRig.until(() -> ran.size() == 1, 2000));
        LockCmdManager.getInstance().enqueueCmd(request(UserReqCmdEnum.open, "M2", new LockRig.Results<>()));
        InstructRequest close = request(UserReqCmdEnum.close, "M3", new LockRig.Results<>());
        // open was appended at the back and close is pushed to the front, so close is expected to
        // run first once the running request ends.
        LockCmdManager.getInstance().enqueueCmdFront(close);

        // Code 400 counts as progress, as Results.last also treats it, so the request must stay
        // running: after the 300 ms wait only one command has run.
        timePower.getResultCallback().result(400, "50%", null);
        LockRig.until(() -> ran.size() > 1, 300);
        assertEquals(1, ran.size());
        // A final code releases the queue, and close, put at the front, runs before open even
        // though open was queued earlier.
        timePower.getResultCallback().result(1, "成功", null);
        assertTrue(LockRig.until(() -> ran.size() == 2, 2000));
        assertEquals(UserReqCmdEnum.close, ran.get(1));
        // A failing code (2) also ends the request, so open runs next.
        close.getResultCallback().result(2, "指令执行失败", null);
        assertTrue(LockRig.until(() -> ran.size() == 3, 2000));
        assertEquals(UserReqCmdEnum.open, ran.get(2));
        // The first callback got both answers, the progress 400 and the final 1, hence two
        // entries.
        assertEquals(2, first.all.size());
    }

    @Test
    public void timesOutWithoutALinkAndWithoutAnAnswer() throws Exception {
        LockRig.start();
        LockRig.register();
        LockCmdTask.btConnectTimeOut = 1;
        LockRig.Results<Object> away = new LockRig.Results<>();
        // This MAC is not the lock installed by LockRig, so with the one-unit connect timeout the
        // command ends with code 1001.
        HereLinkAPI.execBasicInstruct(LockRig.app, "u", "p", "A4:C1:38:00:99:99", UserReqCmdEnum.queryTimePower, away);
        assertEquals(1001, away.last().code);

        // The muted lock receives commands but never answers, so the call ends with 1002; the
        // received list shows the command did reach the lock, and the empty task map shows the
        // timed-out task was removed.
        LockRig.lock.mute = true;
        LockRig.Results<Object> silent = new LockRig.Results<>();
        HereLinkAPI.execBasicInstruct(LockRig.app, "u", "p", LockRig.MAC, UserReqCmdEnum.queryTimePower, silent);
        assertEquals(1002, silent.last().code);
        assertTrue(LockRig.lock.received.size() > 0);
        assertTrue(LockCmdManager.getInstance().getTaskMap().isEmpty());
    }

    @Test
    public void aKeyFetchFindingTheUserUnboundBindsAndRestarts() throws Exception {
        LockRig.start();
        LockRig.register();
        LockRig.Results<Object> linked = new LockRig.Results<>(); // another user's command links the lock
        // A command from a second user, "v", links the lock first, so a connection exists for the
        // 304 path below.
        HereLinkAPI.execBasicInstruct(LockRig.app, "v", "p", LockRig.MAC, UserReqCmdEnum.queryTimePower, linked);
        assertEquals(1, linked.last().code);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // dispatchResult is given code 304 for an open request; the test expects the presenter to
        // bind the user and restart the command, which ends with code 0 within 20 s.
        new UserInstructPresenter().dispatchResult(304, "用户未绑定门锁", request(UserReqCmdEnum.open, LockRig.MAC, new LockRig.Results<>()),
                new UserBtInstructKeyBean(), new LockApiExecuteCallBack<ProtocolNotifyResultBean>() {
                    @Override
                    public void result(int code, String message, ProtocolNotifyResultBean result) {
                        codes.add(code);
                    }
                });
        assertTrue(LockRig.until(() -> !codes.isEmpty(), 20000));
        assertEquals(0, (int) codes.get(0));
    }
}
