/*
 * Tests SDK registration and user binding against the platform, then Bluetooth readiness,
 * connection and reconnection to the single lock from LockRig. A device status listener collects
 * the states reported for that lock's MAC, and broadcasts of Bluetooth turning off and on drive
 * the disconnect and the reconnect.
 */
package link.here.btprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.obterex.stub.LockPlatform;
import com.zhuge.BindStateStore;
import com.zhuge.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import link.here.btprotocol.api.HereLinkAPI;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.utils.HereLinkBTUtils;

/** Register and bind; Bluetooth readiness, scan, connect and reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HereLinkManagerTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset singletons, a fresh platform and one lock in range.
        LockRig.start();
    }

    @Test
    public void registersTheAppAndBindsTheUser() {
        LockRig.register();
        String appId = SdkManager.getInstance().getRegisterBean().getAppId();
        // The app id returned by registration must be one the platform has on record.
        assertTrue(LockPlatform.apps.containsKey(appId));

        LockRig.Results<Object> bind = new LockRig.Results<>();
        HereLinkManager.getInstance().userBindSdk("user-1", bind);
        assertEquals(1, bind.last().code);
        // the randoms the platform decrypted are the ones the SDK keeps
        assertEquals(LockPlatform.users.get("user-1").get("appRandom"), BindStateStore.getInstance().getAppRandom("user-1"));
        assertEquals(LockPlatform.users.get("user-1").get("secretRandom"), BindStateStore.getInstance().getSecretRandom("user-1"));
    }

    @Test
    public void connectsTheLockAndReconnectsAfterBluetoothToggles() {
        LockRig.Results<Object> ready = new LockRig.Results<>();
        HereLinkManager.getInstance().context = LockRig.app;
        HereLinkBTUtils.BTPermissions(LockRig.app, ready);
        // With Bluetooth LE reported present and both location permissions granted by start, the
        // readiness check answers 0.
        assertEquals(0, ready.last().code);

        LockRig.register();
        List<EnumDeviceStatus> states = new CopyOnWriteArrayList<>();
        HereLinkManager.getInstance().addOnRealTimeDeviceStatusListener((device, status) -> {
            // Only the rig lock's states are kept, so other devices cannot satisfy the waits
            // below.
            if (device.getAddress().equals(LockRig.MAC)) states.add(status);
        });
        // The MAC is passed in lower case, yet the scan map is checked with the upper-case MAC, so
        // the address is expected to be normalised when it is added.
        HereLinkAPI.addConnectDevices(LockRig.MAC.toLowerCase(), "P-1");
        assertTrue(LockRig.until(() -> states.contains(EnumDeviceStatus.CONNECT_CONNECTED), 10000));
        assertTrue(HereLinkManager.getInstance().getScanLockMacMaps().containsKey(LockRig.MAC));

        states.clear();
        // Bluetooth turning off is expected to report CONNECT_DISCONNECT; turning it back on must
        // reconnect without the device being added again.
        LockRig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(LockRig.until(() -> states.contains(EnumDeviceStatus.CONNECT_DISCONNECT), 5000));
        LockRig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(LockRig.until(() -> states.contains(EnumDeviceStatus.CONNECT_CONNECTED), 10000));
    }
}
