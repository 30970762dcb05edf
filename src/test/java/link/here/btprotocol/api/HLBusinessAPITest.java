/*
 * Robolectric tests of the lock business API, run against LockRig's lock and the LockPlatform
 * data. Before every test, setUp starts the rig and then registers, in that order. Each API call
 * takes a LockRig.Results collector as its callback. The tests read last() for the final result,
 * expect code 1, and cast its data to the bean the call fills. Besides the beans, they check what
 * the calls leave in LockPlatform's locks and passwords maps, and one test checks DateTimerUtils
 * on its own.
 */
package link.here.btprotocol.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obterex.stub.LockPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockRig;
import link.here.btprotocol.http.api.bean.DisplayPassWordBean;
import link.here.btprotocol.core.utils.bean.LockDetailBean;
import link.here.btprotocol.http.api.bean.DoorLockKeysBean;
import link.here.btprotocol.http.api.bean.DoorlockRegisterBean;
import link.here.btprotocol.http.api.bean.DoorlockTimePowerBean;
import link.here.btprotocol.utils.DateTimerUtils;

/** Lock detail over the link and lock registration; the platform's lock data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HLBusinessAPITest {

    @Before
    public void setUp() throws Exception {
        LockRig.start();
        LockRig.register();
    }

    @Test
    public void readsTheLockDetailAndRegistersTheLock() {
        LockRig.Results<LockDetailBean> detail = new LockRig.Results<>();
        HereLinkAPI.obtainLockDetail(LockRig.app, "user-5", LockRig.MAC, detail);
        LockRig.Result d = detail.last();
        assertEquals(1, d.code);
        assertEquals(LockRig.MAC, ((LockDetailBean) d.data).getLockMac());
        // 87 is the battery level BluetoothLock starts with, which its detail reply carries.
        assertEquals(87, ((LockDetailBean) d.data).getPower());

        LockRig.Results<DoorlockRegisterBean> registered = new LockRig.Results<>();
        HLBusinessAPI.registerDoorlock("user-5", LockRig.MAC, "Front door", registered);
        LockRig.Result r = registered.last();
        assertEquals(1, r.code);
        DoorlockRegisterBean lock = (DoorlockRegisterBean) r.data;
        assertEquals("Front door", lock.getLockName());
        // The model "5" and firmware version "3" match the values BluetoothLock.detail() writes
        // into its reply, so the platform record holds what the lock reported.
        assertEquals("5", lock.getModel());
        assertEquals("3", LockPlatform.locks.get(lock.getPid()).get("firmVersion").getAsString());
    }

    @Test
    public void listsReadsAndDeletesTheUsersLocks() {
        LockRig.Results<DoorlockRegisterBean> registered = new LockRig.Results<>();
        // Registers straight through LockApiManager with every field given and a MAC other than
        // LockRig.MAC; the later calls all use the pid this returns.
        com.zhuge.LockApiManager.getInstance().registerDoorlock("user-6", "bid-1", "11:22:33:44:55:66", "Back door", "HLBRD", "5", "2", "3", registered);
        String pid = ((DoorlockRegisterBean) registered.last().data).getPid();

        LockRig.Results<DoorlockRegisterBean> info = new LockRig.Results<>();
        HLBusinessAPI.getDoorlockInfo(pid, info);
        assertEquals("Back door", ((DoorlockRegisterBean) info.last().data).getLockName());
        LockRig.Results<List<DoorlockRegisterBean>> list = new LockRig.Results<>();
        // Called with an empty list, the listing for user-6 holds only the lock registered above.
        HLBusinessAPI.getListDoorlock("user-6", Collections.emptyList(), list);
        assertEquals(1, ((List<?>) list.last().data).size());
        LockRig.Results<DoorlockTimePowerBean> power = new LockRig.Results<>();
        HLBusinessAPI.getDoorlockTimePower(pid, power);
        assertEquals(1, power.last().code);
        LockRig.Results<List<DoorLockKeysBean>> keys = new LockRig.Results<>();
        HLBusinessAPI.getListDoorlockKeys("user-6", pid, "2", IndexStateEnum.Valid, keys);
        assertEquals(1, keys.last().code);

        LockRig.Results<String> deleted = new LockRig.Results<>();
        HLBusinessAPI.doorlockDel("user-6", pid, deleted);
        assertEquals(1, deleted.last().code);
        // Deleting must remove the record from LockPlatform.locks as well as report success.
        assertFalse(LockPlatform.locks.containsKey(pid));
    }

    @Test
    public void limitsARangeToLessThanOneMonth() {
        // From 15 January, 13 February lies 29 days on and passes, while 14 February is a whole
        // month and fails, so the bound is strict.
        assertTrue(DateTimerUtils.lessOneMonth("2024-01-15", "2024-02-13"));
        assertFalse(DateTimerUtils.lessOneMonth("2024-01-15", "2024-02-14"));
        // a month from January 31 ends at February's end, not in March
        assertFalse(DateTimerUtils.lessOneMonth("2024-01-31", "2024-02-29"));
    }

    @Test
    public void makesOfflinePasswordsTheUserCanRead() {
        LockRig.Results<Object> bind = new LockRig.Results<>();
        // user-9 is bound to the SDK before its passwords are asked for.
        HereLinkManager.getInstance().userBindSdk("user-9", bind);
        assertEquals(1, bind.last().code);

        LockRig.Results<DisplayPassWordBean> normal = new LockRig.Results<>();
        HLBusinessAPI.getNormalPwd("user-9", "P-9", "2026-12-16 08:00:00", "2026-12-16 20:00:00", "guest", normal);
        DisplayPassWordBean pwd = (DisplayPassWordBean) normal.last().data;
        assertEquals(1, normal.last().code);
        // The stop time is the end given in the request, and the password shown to the user must
        // be one that LockPlatform.passwords holds.
        assertEquals("2026-12-16 20:00:00", pwd.getStopTime());
        assertTrue(LockPlatform.passwords.containsValue(pwd.getPasswd()));

        LockRig.Results<DisplayPassWordBean> temp = new LockRig.Results<>();
        HLBusinessAPI.getTempPwd("user-9", "P-9", "once", temp);
        DisplayPassWordBean once = (DisplayPassWordBean) temp.last().data;
        assertTrue(LockPlatform.passwords.containsValue(once.getPasswd()));
        // The once-only password's stop time falls on a whole hour.
        assertTrue(once.getStopTime().endsWith(":00:00"));
    }
}
