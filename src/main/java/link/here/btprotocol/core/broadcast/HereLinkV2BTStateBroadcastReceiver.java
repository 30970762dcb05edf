/*
 * Turns Bluetooth adapter power changes into calls on the shared HereLinkManager singleton. When
 * the adapter reports on, it enables auto-connect, adds every stored lock MAC to the manager's
 * user lock MAC collection, then starts scanning. When it reports off, it disables auto-connect,
 * stops scanning, closes all locks and clears the map of scanned lock MACs. Other adapter states
 * and other actions change nothing.
 */
package link.here.btprotocol.core.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zhuge.StoredLockMac;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.utils.store.SDKDataUtilStore;

public class HereLinkV2BTStateBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "HereLinkV2StateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields 0, which matches neither STATE_ON nor STATE_OFF, so such
                // an intent changes nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "蓝牙已经打开.");
                        HereLinkManager.getInstance().setAutoConncet(true);
                        for (StoredLockMac macAddressInfo : SDKDataUtilStore.getMacAddress()) {
                            HereLinkManager.getInstance().getUserLockMac().add(macAddressInfo.getMac());
                        }
                        // Scanning starts only after the stored MACs are added, so the manager
                        // already holds them when scanning begins.
                        HereLinkManager.getInstance().startScan();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "蓝牙已经关闭.");
                        HereLinkManager.getInstance().setAutoConncet(false);
                        HereLinkManager.getInstance().stopScan();
                        HereLinkManager.getInstance().lockClosesAll();
                        HereLinkManager.getInstance().getScanLockMacMaps().clear();
                        break;
                }
                break;
        }
    }
}
