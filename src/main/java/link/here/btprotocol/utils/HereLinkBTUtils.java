/*
 * Bluetooth checks for the SDK: BTPermissions goes from BLE support to the adapter being on to the
 * location permission group and reports the outcome through callBack.result with a code and
 * message. The query methods read a device's GATT connection state. Support, enabled and
 * connection checks take their Context from the HereLinkManager singleton rather than a parameter.
 * userTaskWiatTimeout maps a request command to a wait value.
 */
package link.here.btprotocol.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.herelink.permission.PermissionAction;
import com.herelink.permission.PermissionHelper;
import com.zhuge.PermissionConstants;

import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.api.UserReqCmdEnum;

public class HereLinkBTUtils {



    /**
     * Codes: 0 granted, 100 no BLE feature, 101 Bluetooth off, 102 denied; 0 and 102 arrive later,
     * from the permission listeners.
     */
    public static void BTPermissions(Context mContext, SdkExecuteCallBack callBack){

        if(!isBluetoothSupported()) {
            callBack.result(100,"设备不支持蓝牙");
        }else {
            if(!isBluetoothEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Starting an activity from a Context that is not an Activity requires this flag.
                enableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(enableIntent);
                // Sent right after the enable request is shown, without waiting for the user's
                // answer, so callers must check again once Bluetooth is on.
                callBack.result(101,"蓝牙没有打开");
            }else {
                PermissionHelper.with(mContext)
                        .runtime()
                        .permission(PermissionConstants.Group.LOCATION)
                        .onGranted(new PermissionAction<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                callBack.result(0,"蓝牙权限获取成功");
                            }
                        })
                        .onDenied(new PermissionAction<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {

                                // 只有后台定位权限被拒绝时仍视为成功
                                if(permissions.size() == 1 && permissions.get(0).equals("android.permission.ACCESS_BACKGROUND_LOCATION")){
                                    callBack.result(0,"蓝牙权限获取成功");
                                }else {
                                    callBack.result(102,"蓝牙权限被拒绝");
                                }
                            }
                        })
                        .start();
            }
        }

    }


    public static int getConnectState(BluetoothDevice connectDevice){

        BluetoothManager mBluetoothManager = (BluetoothManager) HereLinkManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(mBluetoothManager != null){
            // Returns one of the BluetoothProfile STATE_ values; isConnected treats connecting and
            // disconnecting as not connected.
            int connectionState = mBluetoothManager.getConnectionState(connectDevice, BluetoothProfile.GATT);
            return connectionState;
        }

        // A missing BluetoothManager reads as not connected.
        return BluetoothProfile.STATE_DISCONNECTED;

    }


    public static boolean isBluetoothEnabled(){
        BluetoothManager mBluetoothManager = (BluetoothManager) HereLinkManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(mBluetoothManager != null){
            BluetoothAdapter mAdapter = mBluetoothManager.getAdapter();
            return mAdapter.isEnabled();
        }else {
            return false;
        }
    }



    public static boolean isConnected(BluetoothDevice connectDevice)      {
        int connectState = getConnectState(connectDevice);
        return connectState == BluetoothProfile.STATE_CONNECTED;
    }



    public static boolean isBluetoothSupported(){
        //判读是否支持Ble蓝牙
        Context context = HereLinkManager.getInstance().getContext();
        // A device with only classic Bluetooth counts as unsupported, so BTPermissions answers
        // 100.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    public static short userTaskWiatTimeout(UserReqCmdEnum reqCmd) {
        short result = 0;
        // cleanCpuCard, bindIndex and unbindIndex fall through to share 35, init gets 20, and
        // every other command gets 10.
        switch (reqCmd) {
            case cleanCpuCard:
            case bindIndex:
            case unbindIndex:  result = 35;  break;
            case init : result = 20;  break;
            default: result = 10;
        }
        return result;
    }

}
