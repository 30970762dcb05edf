/*
 * Robolectric tests that send commands through HereLinkAPI and LockCommandSender to LockRig's
 * BluetoothLock, then check what the lock and LockPlatform hold afterwards. setUp starts the rig
 * and registers before each test. The run helper sends one basic instruction as user-7 on pid P-7.
 * Results arrive in a LockRig.Results collector: its all list keeps every callback in order,
 * progress reports included, and last() gives the final one. The last test leaves the lock aside
 * and serves a cut-short HTTP response from a local socket to the firmware downloader.
 */
package link.here.btprotocol.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obterex.stub.LockPlatform;
import com.zhuge.ApiErrorCallback;
import com.zhuge.ApiResult;
import com.zhuge.BindStateStore;
import com.zhuge.FirmwareDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.lock.bt.command.LockCommandSender;
import link.here.btprotocol.LockRig;
import link.here.btprotocol.http.api.bean.ProtocolNotifyResultBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/** Lock commands and key indexes, from HereLinkAPI to the lock and the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HereLinkAPITest {

    @Before
    public void setUp() throws Exception {
        LockRig.start();
        LockRig.register();
    }

    /**
     * Returns the collector rather than one result, so callers can read last() or walk all.
     */
    LockRig.Results<Object> run(UserReqCmdEnum command) {
        LockRig.Results<Object> r = new LockRig.Results<>();
        HereLinkAPI.execBasicInstruct(LockRig.app, "user-7", "P-7", LockRig.MAC, command, r);
        r.last();
        return r;
    }

    @Test
    public void opensClosesAfterResyncAndReadsTheLog() {
        assertEquals(1, run(UserReqCmdEnum.open).last().code);
        assertTrue(LockRig.lock.opened);
        // the user was bound on the way: the lock's bind key answered the open challenge
        assertFalse(BindStateStore.getInstance().getBindKey("user-7", LockRig.MAC).isEmpty());
        // BluetoothLock records each command byte it gets as two hex digits. A1 is the challenge
        // answer the lock asks for before it runs 71.
        assertTrue(LockRig.lock.received.contains("A1"));

        // the lock's clock is an hour behind: close expires (227), the time is synced and close sent again
        LockRig.lock.clockOffset = -3600;
        assertEquals(1, run(UserReqCmdEnum.close).last().code);
        assertFalse(LockRig.lock.opened);
        assertTrue(LockRig.lock.received.contains("74"));
        // The lock sets clockOffset to the time in the 74 frame minus the real clock, so an offset
        // under 5 seconds means the synced time was the real one.
        assertTrue(Math.abs(LockRig.lock.clockOffset) < 5);

        // three logs: two progress reports with the logs left, then the end
        LockRig.lock.logs.add(1L);
        LockRig.lock.logs.add(2L);
        LockRig.Results<Object> log = run(UserReqCmdEnum.queryLockLog);
        assertEquals(1, log.last().code);
        // The open above logged one entry, so three are queued. Each 75 reply removes one and
        // reports how many are left, giving messages 2 and then 1 before the last result.
        assertEquals("2", log.all.get(0).message);
        assertEquals("1", log.all.get(1).message);
        assertTrue(LockRig.lock.logs.isEmpty());
    }

    @Test
    public void answersAReplyThatCameWithoutData() {
        // An instruction-31 reply with code 0, an empty message and null data is fed straight into
        // the sender, once as a keyed result and once as a status result.
        UserBtInstructKeyBean bean = new UserBtInstructKeyBean();
        bean.setHuid("user-7");
        bean.setPid("P-7");
        bean.setLockmac(LockRig.MAC);
        bean.setInstructionNum("31");
        bean.setSeqNum("1");
        LockRig.Results<Object> keyed = new LockRig.Results<>();
        LockCommandSender.getInstance().executeWithResult(bean, new ApiResult<>(0, "", null), keyed);
        assertTrue(keyed.last() != null);
        LockRig.Results<Object> status = new LockRig.Results<>();
        LockCommandSender.getInstance().handleStatusResult(bean, new ApiResult<>(0, "", null), status);
        // A status reply without data ends in the fixed error message asserted here.
        assertEquals("未定义的错误", status.last().message);
    }

    @Test
    public void addsAndFreezesAFingerprint() {
        LockRig.Results<ProtocolNotifyResultBean> added = new LockRig.Results<>();
        HereLinkAPI.execAddIndex(LockRig.app, "user-8", "P-8", LockRig.MAC, "2026-01-01 00:00:00", "2027-01-01 00:00:00",
                "thumb", null, IndexTypeEnum.Fingerprint, added);
        LockRig.Result r = added.last();
        assertEquals(1, r.code);
        // The index 1 reported back is also the number BluetoothLock stored from the add frame.
        assertEquals("1", ((ProtocolNotifyResultBean) r.data).getIndex());
        assertTrue(LockRig.lock.indexes.contains(1));

        LockRig.Results<Object> frozen = new LockRig.Results<>();
        HereLinkAPI.execFreezeIndex(LockRig.app, "user-8", "P-8", LockRig.MAC, "1", IndexTypeEnum.Fingerprint, frozen);
        assertEquals(1, frozen.last().code);
        // Freezing shows on the platform as state "2" on P-8's first key.
        assertEquals("2", LockPlatform.keys.get("P-8").get(0).get("state").getAsString());
    }

    @Test
    public void upgradesTheFirmwareInChunksWithProgress() {
        LockRig.Results<link.here.btprotocol.http.api.bean.DoorlockRegisterBean> registered = new LockRig.Results<>();
        HLBusinessAPI.registerDoorlock("user-11", LockRig.MAC, "Gate", registered);
        String pid = ((link.here.btprotocol.http.api.bean.DoorlockRegisterBean) registered.last().data).getPid();
        // The OTA is sent for the pid just registered, not a fixed one.
        LockRig.Results<Object> ota = new LockRig.Results<>();
        HereLinkAPI.execBasicInstruct(LockRig.app, "user-11", pid, LockRig.MAC, UserReqCmdEnum.ota, ota);
        assertEquals(1, ota.last().code);
        // Progress arrives as code-400 results with a percent message, and one of them must read
        // 100%.
        assertTrue(ota.all.stream().anyMatch(r -> r.code == 400 && "100%".equals(r.message)));
        // the image (under one 200-byte block) reached the lock, padded with 0xFF
        byte[] written = LockRig.lock.firmware.toByteArray();
        assertEquals(200, written.length);
        // Byte 149 still comes from the image, and byte 150 is fill.
        assertEquals(LockPlatform.firmware[149], written[149]);
        assertEquals((byte) 0xFF, written[150]);
    }

    @Test
    public void aFirmwareDownloadCutShortFails() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads the request headers up to the blank line, then declares 1000 bytes,
                    // sends only 4 and closes the socket.
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            LockRig.Results<Object> got = new LockRig.Results<>();
            FirmwareDownloader.getInstance().downloadFirmware("http://127.0.0.1:" + server.getLocalPort() + "/fw", new ApiErrorCallback() {
                @Override
                public void onResult(int code, String msg, String data) {
                    got.result(code, msg);
                }
            });
            // A body 996 bytes short of its Content-Length gives code -2000.
            assertEquals(-2000, got.last().code);
        }
    }
}
