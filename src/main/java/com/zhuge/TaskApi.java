/*
 * Posts task queries and task result reports as JSON through the ApiClient singleton rather than
 * DtSdkClient, without an appKey field.
 */
package com.zhuge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.here.btprotocol.utils.GsonUtil;

public class TaskApi {

    public static void getTasks(String appId,String huid, List<String> pids, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // The pid list is serialized as a JSON array, e.g. ["p1","p2"].
        map.put("pids", pids);
        map.put("huid", huid);
        map.put("appId", appId);
        String json = GsonUtil.createGsonString(map);
        ApiClient.getInstance().post("api/herelinkv2/sdk/task/get", json, callback);
    }

    public static void reportTaskCallback(String seqNum, int result, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("seqNum", seqNum);
        // result is boxed to Integer and written as a JSON number.
        map.put("result", result);
        String json = GsonUtil.createGsonString(map);
        ApiClient.getInstance().post("api/herelinkv2/sdk/task/callback", json, callback);
    }


}
