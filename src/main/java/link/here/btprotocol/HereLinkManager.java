/*
 * Keeps process-wide Bluetooth lock state in one lazily created instance: the adapter, MACs
 * waiting to connect, scan results by MAC, one connection manager per MAC, and the scan and status
 * listeners. The public sdkResgister must run first, because its authorization callback fetches
 * the adapter, loads stored MACs, enables auto-connect, starts scanning and registers the
 * Bluetooth state receiver. Scan hits flow through leScanCallback to each scan listener. connect
 * only opens a link for a MAC already in the scan map and otherwise restarts the scan.
 */
package link.here.btprotocol;

import app.lock.bt.command.BleConnectManager;
import app.lock.bt.command.LockCommandSender;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zhuge.SdkManager;
import com.zhuge.StoredLockMac;
import com.zhuge.BindStateStore;
import com.zhuge.BleScanCallback;
import com.zhuge.SdkAuthClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import link.here.btprotocol.core.broadcast.HereLinkV2BTStateBroadcastReceiver;
import link.here.btprotocol.core.listener.OnRealTimeDeviceStatusListener;
import link.here.btprotocol.core.listener.OnRealTimeScanDeviceListener;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.utils.HereLinkBTUtils;
import link.here.btprotocol.utils.store.SDKDataUtilStore;

public final class HereLinkManager {
   
    public BluetoothAdapter bluetoothAdapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
     * that thread needs a looper.
     */
    public Handler handler = new Handler();
    public Application context;
  
    public boolean autoConncet = false;
    public static HereLinkManager hereLinkManager;

    /**
     * Keyed by the address passed to putBluetoothLeConnenctManager; lockClosed and lockClosesAll
     * close managers but leave them in the map.
     */
    public Map<String, BleConnectManager> bluetoothLeConnenctManagerMap = new ConcurrentHashMap<>();
    //需要连接的锁
    public List<String> userLockMac = Collections.synchronizedList(new ArrayList<String>());
    /**
     * setScanLockMacMaps replaces this whole map rather than copying into it.
     */
    public Map<String, ScanResult> scanLockMacMaps = new ConcurrentHashMap<>();

    public List<OnRealTimeScanDeviceListener> onRealTimeScanDeviceListeners = Collections.synchronizedList(new ArrayList<OnRealTimeScanDeviceListener>());
    public List<OnRealTimeDeviceStatusListener> onRealTimeDeviceStatusListener = Collections.synchronizedList(new ArrayList<OnRealTimeDeviceStatusListener>());

  
    public String busHost1 = "";

    public String busHost2 = "";

    public String protocolHost = "";

    public String businessKey;


    public String bid;

    public boolean cacheLockMac = true;

    /**
     * Set on the first successful registration, so later registrations skip registering another
     * receiver.
     */
    public HereLinkV2BTStateBroadcastReceiver btStateReceiver;

    public static final String tag= "herelinksdk20";

    /**
     * The new listener is immediately given the current device and status of each known connection
     * manager, so it starts from the present state. An exception during this replay skips the
     * remaining managers, but the listener stays added.
     */
    public synchronized void addOnRealTimeDeviceStatusListener(OnRealTimeDeviceStatusListener onRealTimeDeviceStatusListener) {
        getOnRealTimeDeviceStatusListeners().add(onRealTimeDeviceStatusListener);
        try {
            for (BleConnectManager bleConnectManager : getBluetoothLeConnenctManagerMap().values()) {
                onRealTimeDeviceStatusListener.OnDeviceStatusChange(bleConnectManager.getDevice(), bleConnectManager.getDeviceStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  
    public synchronized void addOnRealTimeScanDeviceListener(OnRealTimeScanDeviceListener onRealTimeScanDeviceListener) {
        getonRealTimeScanDeviceListeners().add(onRealTimeScanDeviceListener);
    }

    public synchronized void connect(String macAddress) {
        try {
            // Returns silently when the adapter exists but is switched off.
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                return;
            }
            if (getScanLockMacMaps().containsKey(macAddress)) {
                // Scanning stops before the link opens, and the MAC leaves the pending list.
                // getRemoteDevice needs an upper-case address: a lower-case MAC throws, and the
                // catch swallows that exception.
                stopScan();
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
                getUserLockMac().remove(macAddress);
                BleConnectManager bleConnectManager = new BleConnectManager();
                bleConnectManager.connect(remoteDevice);
                putBluetoothLeConnenctManager(remoteDevice.getAddress(), bleConnectManager);
            } else {
                // For an unscanned MAC the scan restarts in the background, and this call does not
                // connect afterwards.
                resStartScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBid() {
        return bid;
    }

    public Map<String, BleConnectManager> getBluetoothLeConnenctManagerMap() {
        return bluetoothLeConnenctManagerMap;
    }

    public String getBusHost1() {
        return busHost1;
    }

    public String getBusHost2() {
        return busHost2;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static HereLinkManager getInstance() {
        if (hereLinkManager == null) {
            hereLinkManager = new HereLinkManager();
        }
        return hereLinkManager;
    }

    public Context getContext() {
        return context;
    }

    public List<OnRealTimeDeviceStatusListener> getOnRealTimeDeviceStatusListeners() {
        return onRealTimeDeviceStatusListener;
    }

    public String getProtocolHost() {
        return protocolHost;
    }

    public Map<String, ScanResult> getScanLockMacMaps() {
        return scanLockMacMaps;
    }

    public List<String> getUserLockMac() {
        return userLockMac;
    }

    public synchronized List<OnRealTimeScanDeviceListener> getonRealTimeScanDeviceListeners() {
        return onRealTimeScanDeviceListeners;
    }

    public SdkRegisgerBean getsdkRegisgerBean() {
        return SdkManager.getInstance().getRegisterBean();
    }

    public boolean isAutoConncet() {
        return autoConncet;
    }

    public boolean isCacheLockMac() {
        return cacheLockMac;
    }

    /**
     * The MAC is upper-cased before lookup, so letter case does not matter. TextUtils.isEmpty
     * treats a null key and an empty key alike as unbound.
     */
    public boolean isSdkBindLock(String bid,String macAddress){
        String pubKey = BindStateStore.getInstance().getBindKey(bid, macAddress.toUpperCase());
        if(TextUtils.isEmpty(pubKey)){
            return false;
        }else {
            return true;
        }
    }


    /**
     * Removes the MAC from the pending list and closes its manager if one exists.
     */
    public void lockClosed(String macAddress) {
        getUserLockMac().remove(macAddress);
        if (getBluetoothLeConnenctManagerMap().containsKey(macAddress)) {
            getBluetoothLeConnenctManagerMap().get(macAddress).close();
        }
    }

    /**
     * Clears pending MACs and turns auto-connect off before closing managers. An exception from
     * one close skips the rest.
     */
    public void lockClosesAll() {
        try {
            getUserLockMac().clear();
            autoConncet = false;
            for (BleConnectManager bleConnectManager : getBluetoothLeConnenctManagerMap().values()) {
                bleConnectManager.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


  
    public void putBluetoothLeConnenctManager(String macAddress, BleConnectManager bleConnectManager) {
        bluetoothLeConnenctManagerMap.put(macAddress, bleConnectManager);
    }

    /**
     * Runs on a new thread so callers such as connect are not blocked by the one-second pause
     * between stopping and starting. An interrupt during the sleep is caught, and the scan is then
     * not restarted.
     */
    public void resStartScan() {
        new Thread() {
            @Override
            public void run() {
                try {
                    stopScan();
                    Thread.sleep(1000);
                    startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Also stores the context, because registration runs this before authorizing.
     */
    private void setCacheLockMac(Application context, boolean cacheLockMac) {
        this.cacheLockMac = cacheLockMac;
        this.context = context;
        if (!this.cacheLockMac) {
            SDKDataUtilStore.clearMacAddress();
        }
    }

    public void setAutoConncet(boolean autoConncet) {
        this.autoConncet = autoConncet;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBusHost1(String busHost1) {
        this.busHost1 = busHost1;
    }

    public void setBusHost2(String busHost2) {
        this.busHost2 = busHost2;
    }



    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setProtocolHost(String protocolHost) {
        this.protocolHost = protocolHost;
    }

    public void setScanLockMacMaps(Map<String, ScanResult> scanLockMacMaps) {
        this.scanLockMacMaps = scanLockMacMaps;
    }

    //开始扫描
    public void startScan() {
        // A no-op while the adapter is null or off, as it is before registration has fetched it.
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // The permission check answers through a callback. Only code 0 starts scanning;
                // any other code leaves scanning off without notice.
                HereLinkBTUtils.BTPermissions(context, new SdkExecuteCallBack() {
                    @Override
                    public void result(int code, String message) {
                        if (code == 0) {
                            Log.d(tag,"启动扫描");
                            // Low latency favours fast discovery. On API 23 and above every
                            // advertisement is reported, and sticky matching needs a stronger
                            // signal before it reports.
                            ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
                            }
                            // A report delay of 0 delivers each result at once instead of
                            // batching.
                            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                                builder.setReportDelay(0);
                            }
                            // A null filter list means no filtering, so every advertising device
                            // reaches leScanCallback.
                            bluetoothAdapter.getBluetoothLeScanner().startScan(null, builder.build(), leScanCallback);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the listener list on each index. A listener's exception is caught so that later
     * listeners still get the result.
     */
    public BleScanCallback leScanCallback = new BleScanCallback() {
        @Override
        public void onLockFound(ScanResult device) {
            for (int i = 0; i < getonRealTimeScanDeviceListeners().size(); i++) {
                try {
                    getonRealTimeScanDeviceListeners().get(i).scanDevices(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off. Exceptions here are swallowed,
     * and the log line runs either way.
     */
    public void stopScan() {
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
            }
        } catch (Exception e) {
          
        }
        Log.d(tag,"停止扫描");
    }

    /**
     * Authorization leads to BindAfterRegisterCallback, which binds on code 1; BindResultCallback
     * then reports and syncs. Each path ends in sdkExecuteCallBack.
     */
    public void userBindSdk(final String macAddress, final SdkExecuteCallBack sdkExecuteCallBack) {
        SdkAuthClient.getInstance().authorize(businessKey, bid, new BindAfterRegisterCallback(this, sdkExecuteCallBack, macAddress));
    }

    /**
     * Stores the hosts, key and bid before authorizing, because userBindSdk and the getters read
     * these fields.
     */
    private void sdkResgister(Application context, final String businessKey, String bid,String busHost1,
                             String busHost2,String protocolHost, final SdkExecuteCallBack sdkExecuteCallBack) {
        this.context = context;
        this.busHost1=busHost1;
        this.busHost2=busHost2;
        this.businessKey = businessKey;
        this.protocolHost=protocolHost;
        this.bid=bid;
        SdkAuthClient.getInstance().authorize(businessKey,bid, new SdkExecuteCallBack() {
            @Override
            public void result(int code, String message) {
                // Stored instructions are resent first, then the adapter is fetched. startScan
                // needs that adapter to be non-null.
                if (code == 1) {
                    LockCommandSender.getInstance().resendStoredInstructions();
                   
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                  
                    for (StoredLockMac lockMacAddress : SDKDataUtilStore.getMacAddress()) {
                        getUserLockMac().add(lockMacAddress.getMac());
                    }
                    setAutoConncet(true);
                    // Scanning starts only when at least one MAC is pending.
                    if (!getUserLockMac().isEmpty()) {
                        startScan();
                    }
                  
                    // A new receiver is built each time but registered only when btStateReceiver
                    // is still null.
                    HereLinkV2BTStateBroadcastReceiver receiver = new HereLinkV2BTStateBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                    filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    if (btStateReceiver == null) {
                        btStateReceiver = receiver;
                        HereLinkManager.this.context.registerReceiver(receiver, filter);
                    }
                }
                // The caller hears every code, and on success only after the setup above.
                sdkExecuteCallBack.result(code, message);
            }
        });
    }

    /**
     * Applies the cache setting before delegating, so stored MACs are cleared before the
     * authorization callback loads them.
     */
    public void sdkResgister(Application context, String businessKey, String bid,boolean cacheLockMac, String busHost1,
                             String busHost2,String protocolHost, SdkExecuteCallBack sdkExecuteCallBack) {
        setCacheLockMac(context, cacheLockMac);
        sdkResgister(context, businessKey,bid,busHost1, busHost2, protocolHost,
                sdkExecuteCallBack);
    }
}
