/*
 * Sends door-lock requests to fixed server paths through the DtSdkClient singleton and hands each
 * outcome to the caller's HttpCallback. The NTP time call is a GET with its format in the path.
 * Each other call gathers its arguments into a HashMap and adds HereLinkManager's business key as
 * appKey. It then serializes the map to JSON with GsonUtil and posts it. The instruction request
 * and its result report send the same identifying fields (instructionNum, huid, pid, appId,
 * lockMac), and the report also carries seqNum and a derived result code.
 */
package com.zhuge;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.utils.GsonUtil;

public class DoorLockApi2 {

    /*
     * net time
     */
    public static void getNtpTime(String format,HttpCallback callback) {
        // The format value is appended as the last path segment exactly as given.
        String url = "herelink/api/herelinkv2/sdk/ntp/"+format;
        // No body or appKey is sent here, unlike the POST calls in this class; the callback gets
        // whatever DtSdkClient's get delivers.
        DtSdkClient.getInstance().get(url, callback);
    }

    // 获取动态密码
    public static void getDynamicPassword(String huid, String appId, String pid, String startTime,
                                          String endTime,
                                          String type, String loopStrategy, String loopEndPoint,
                                          String remark,HttpCallback callback) {
        // Keys go into a HashMap, so the order of fields in the JSON body is not fixed; only the
        // key names matter to the server.
        Map<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("type", type);
        map.put("loopStrategy", loopStrategy);
        map.put("loopEndPoint", loopEndPoint);
        map.put("appId", appId);
        map.put("huid", huid);
        map.put("remark", remark);
        // The business key is read from HereLinkManager on every call, so the body carries
        // whatever key the manager holds at that moment.
        map.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        String json = GsonUtil.createGsonString(map);
        DtSdkClient.getInstance().post("herelink/api/herelinkv2/sdk/door/lock/get/password/dynamic", json, callback);
    }

    // 账号初始化
    public static void initLockApp(String huid,String passwordDisplayKey, HttpCallback callback) {
        // Unlike the other calls, appId is not a parameter here but comes from the SdkManager's
        // register bean; if that bean is null, the next line throws NullPointerException before
        // anything is sent.
        SdkRegisgerBean regisgerBean = SdkManager.getInstance().getRegisterBean();
        Map<String, Object> map = new HashMap<>();
        map.put("appId", regisgerBean.getAppId());
        map.put("huid", huid);
        map.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        map.put("passwordDisplayKey", passwordDisplayKey);
        String json = GsonUtil.createGsonString(map);
        DtSdkClient.getInstance().post("herelink/api/herelinkv2/sdk/door/lock/app/init", json, callback);
    }

    // 请求蓝牙指令（v2）
    public static void requestBluetoothInstruction(
            String instructionNum,String huid, String pid, String appId, String lockMac,
            HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("instructionNum", instructionNum);
        map.put("huid", huid);
        map.put("pid", pid);
        map.put("appId", appId);
        map.put("lockMac", lockMac);
        map.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        String json = GsonUtil.createGsonString(map);
        DtSdkClient.getInstance().post("herelink/api/herelinkv2/sdk/door/lock/bluetooth/instruction/request", json,
                callback);
    }

    // 上报蓝牙执行结果指令（v2）
    public static void sendBluetoothInstructionResponse(
            String instructionNum, String huid,String pid, String appId, String lockMac,
            String seqNum, String respData, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("instructionNum", instructionNum);
        map.put("huid", huid);
        map.put("pid", pid);
        map.put("appId", appId);
        map.put("lockMac", lockMac);
        map.put("seqNum", seqNum);
        map.put("appKey", HereLinkManager.getInstance().getBusinessKey());


        // The result code is derived from respData alone: null or "" gives respCode "-1" and no
        // respData field, while any other value gives "0". For example, "0a1b" gives respCode "0"
        // and respData "0A1B".
        map.put("respCode", TextUtils.isEmpty(respData) ? "-1" : "0");
        if(!TextUtils.isEmpty(respData)){
            map.put("respData", respData.toUpperCase());
        }


        String json = GsonUtil.createGsonString(map);
        DtSdkClient.getInstance().post("herelink/api/herelinkv2/sdk/door/lock/bluetooth/instruction/response", json,
                callback);
    }

}
