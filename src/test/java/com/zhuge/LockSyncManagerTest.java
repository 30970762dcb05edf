/*
 * Tests two sync paths against the platform on StubServer. First, an instruction stored in
 * PendingInstructionStore with an encrypted reply for a platform-issued seqNum is sent again when
 * the SDK registers again, and the platform marks that instruction "done". Second, after a lock is
 * registered, a bind key is saved and the user is bound, the tasks the platform holds under the
 * lock's pid are fetched. They are then run on the lock once it connects, reported with result 1
 * and cleared from LockTaskCache.
 */
package com.zhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.obterex.stub.LockPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockRig;
import link.here.btprotocol.api.HereLinkAPI;
import link.here.btprotocol.http.api.bean.DoorlockRegisterBean;
import link.here.btprotocol.utils.BitConverter;
import link.here.iot.jni.DoorLockKit;

/** Failed reports re-sent at registration; pending lock tasks synced after a bind, run on connect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockSyncManagerTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh platform and a registered SDK; register needs the host and
        // app that start sets.
        LockRig.start();
        LockRig.register();
    }

    @Test
    public void resendsStoredReportsAndRunsPendingTasksWhenTheLockConnects() {
        JsonObject request = new JsonObject();
        request.addProperty("huid", "user-10");
        request.addProperty("instructionNum", "73");
        // The platform issues the instruction and returns the seqNum that the stored report must
        // carry to be matched.
        String seq = LockPlatform.issue(request, "73").get("seqNum").getAsString();
        byte[] reply = {0x73, 1, 50};
        // The reply bytes 0x73, 1, 50 are followed by their crc16DNP checksum, encrypted with
        // aesEncrypt2 and kept as hex, the form in which the pending store holds a lock's answer.
        byte[] sealed = DoorLockKit.getInstance().aesEncrypt2(BitConverter.fromHexString(BitConverter.toHexString(reply, "") + BitConverter.toHexString(DoorLockKit.getInstance().crc16DNP(reply), "")));
        PendingInstructionStore.getInstance().addPending(new PendingInstruction("user-10", seq, "73", "", LockRig.MAC, BitConverter.toHexString(sealed, "")));
        // Registering again is what makes the SDK send the stored reports.
        LockRig.register();
        assertTrue(LockRig.until(() -> PendingInstructionStore.getInstance().getAllPending().isEmpty(), 5000));
        assertEquals("done", LockPlatform.instructions.get(seq).get("status").getAsString());

        LockRig.Results<DoorlockRegisterBean> registered = new LockRig.Results<>();
        LockApiManager.getInstance().registerDoorlock("user-10", "bid-1", LockRig.MAC, "Hall", "HLBRD", "5", "2", "3", registered);
        // The pid from the registration result is the key under which the platform's task list is
        // stored.
        String pid = ((DoorlockRegisterBean) registered.last().data).getPid();
        List<JsonObject> tasks = new ArrayList<>();
        tasks.add(request);
        LockPlatform.tasks.put(pid, tasks);
        // The bind key for this user and MAC is stored before the device is added for connection.
        BindStateStore.getInstance().saveBindKey("user-10", LockRig.MAC, "00112233445566778899AABBCCDDEEFF");
        HereLinkAPI.addConnectDevices(LockRig.MAC, pid);

        LockRig.Results<Object> bind = new LockRig.Results<>();
        // Binding the user starts the fetch of pending tasks for the connected lock.
        HereLinkManager.getInstance().userBindSdk("user-10", bind);
        assertEquals(1, bind.last().code);
        // Waits up to 15 s for the platform to record a task result of 1; the lock's received list
        // then shows that command "73" reached it.
        assertTrue(LockRig.until(() -> LockPlatform.taskResults.containsValue(1), 15000));
        assertTrue(LockRig.lock.received.contains("73"));
        // The cache is expected to empty once the task's result has been reported.
        assertTrue(LockRig.until(() -> LockTaskCache.getInstance().getLockTasks().isEmpty(), 3000));
    }
}
