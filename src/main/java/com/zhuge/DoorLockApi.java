/*
 * Static request builders for the door-lock cloud service: each method packs its arguments into a
 * HashMap under the key names the server expects, turns it into JSON with GsonUtil, and posts it
 * through the shared DtApiClient instance to a relative path. The reply reaches the caller only
 * through the callback, since no method returns a value. No method keeps state of its own; shared
 * inputs are read from singletons at call time, chiefly the business key from HereLinkManager,
 * which every method except registerApp adds as appKey. Because the map is a HashMap, the order of
 * put calls does not fix the order of keys in the JSON.
 */
package com.zhuge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.api.IndexStateEnum;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.utils.GsonUtil;

public class DoorLockApi {

    // 业务鉴权
    public static void authorizeBusiness(String appId, String huid, String pid, HttpCallback callback) {
        // appId, huid and pid are sent exactly as passed; only appKey comes from HereLinkManager,
        // so the request carries whatever getBusinessKey returns at the moment of the call.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/business/get/authbst", GsonUtil.createGsonString(params), callback);
    }

    // 注册智能锁
    // huid, bid, 智能锁mac, 智能锁名称, 品牌编号, 型号, 硬件版本, 固件版本
    public static void registerDoorLock(String huid, String bid, String mac, String alias, String
            brandId, String model, String hardVersion, String firmware, HttpCallback callback) {
        // Several arguments go out under different server keys: mac as lockMac, alias as lockName,
        // brandId as lockBrandNo and firmware as firmVersion. Renaming a parameter is harmless,
        // but changing these key strings changes what the server receives.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        // bid is the caller's argument here, unlike deleteDoorLock, which reads it from
        // HereLinkManager.
        params.put("bid", bid);
        params.put("lockMac", mac);
        params.put("lockName", alias);
        params.put("lockBrandNo", brandId);
        params.put("model", model);
        params.put("hardVersion", hardVersion);
        params.put("firmVersion", firmware);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/register", GsonUtil.createGsonString(params), callback);
    }

    //删除智能锁
    public static void deleteDoorLock(String huid, String pid, HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        // bid is not a parameter of this method; it is read from HereLinkManager when the call
        // runs, so the caller cannot pass a different one.
        params.put("bid", HereLinkManager.getInstance().getBid());
        params.put("pid", pid);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/del/doorlock", GsonUtil.createGsonString(params), callback);
    }

    //获取智能锁时间和电量
    public static void getTimePower(String pid, HttpCallback callback) {
        // Sends only pid and appKey; queryTimePower posts to a different path and also sends huid,
        // appId and lockMac.
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/get/doorlock/time/power", GsonUtil.createGsonString(params), callback);
    }

    // 软件检查
    public static void softCheck(String pid, HttpCallback callback) {
        // The body has the same two keys as getTimePower and getDoorLockInfo, pid and appKey, so
        // the path alone separates these three requests.
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/soft/check", GsonUtil.createGsonString(params), callback);
    }

    // 重置智能锁
    public static void resetDoorLock(String huid, String pid, String appId, String mac, HttpCallback callback) {
        // This is the common shape used by most lock commands in this class: huid, pid, appId, the
        // MAC sent as lockMac, and appKey.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/reset", GsonUtil.createGsonString(params), callback);
    }

    // 开锁
    public static void openDoorLock(String huid, String pid, String appId, String mac, HttpCallback callback) {
        // The body is identical to resetDoorLock's, so the path is the only thing telling the
        // server to open rather than reset; a wrong path string sends the wrong command with no
        // other difference in the request.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/open", GsonUtil.createGsonString(params), callback);
    }

    // 关锁
    public static void closeDoorLock(String huid,
                                     String pid,
                                     String appId,
                                     String mac,
                                     HttpCallback callback) {
        // Differs from openDoorLock only in the path ending in close; every key and every value
        // source is the same.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/close", GsonUtil.createGsonString(params), callback);
    }

    // 查询锁固件信息
    public static void queryDoorLockFirmware(String huid,
                                             String pid,
                                             String appId,
                                             String mac,
                                             HttpCallback callback) {
        // Only the identifying lock fields are sent; the firmware details can come back only
        // through the callback.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/query/doorlock/firmware", GsonUtil.createGsonString(params), callback);
    }

    //锁初始化
    public static void initDoorLock(String huid,
                                    String pid,
                                    String appId,
                                    String mac,
                                    HttpCallback callback) {
        // Builds the same body as resetDoorLock and openDoorLock, so the init path string is what
        // distinguishes this request from them.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/init", GsonUtil.createGsonString(params), callback);
    }

    //锁OTA
    public static void upgradeDoorLock(String huid,
                                       String pid,
                                       String appId,
                                       String mac,
                                       HttpCallback callback) {
        // The OTA request carries no firmware version or image, only the identifying fields shared
        // with the other lock commands.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/doorlock/ota", GsonUtil.createGsonString(params), callback);
    }

    // cpu卡，卡片写入
    public static void setCpuCard(String huid,
                                  String pid,
                                  String appId,
                                  String mac,
                                  String bindKey,
                                  HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        // The bindKey argument is sent under brandSeqNum, not under a key named after the
        // parameter.
        params.put("brandSeqNum", bindKey);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/set/cpu/card", GsonUtil.createGsonString(params), callback);
    }

    // cpu卡，清除卡片
    public static void cleanCpuCard(String huid, String pid, String appId, String mac, String
            cardId, HttpCallback callback) {
        // Adds the card to clear as cardId on top of the usual lock fields; setCpuCard takes no
        // card identifier, so its body has no cardId.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("cardId", cardId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/clean/cpu/card", GsonUtil.createGsonString(params), callback);
    }

    // nfc卡，读取卡片
    public static void readNfcCard(String huid, String pid, String appId, String mac,
                                   HttpCallback callback) {
        // No card identifier is sent; the request names only the lock through pid and lockMac, and
        // anything read comes back through the callback.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/read/nfc/card", GsonUtil.createGsonString(params), callback);
    }

    //重置智能锁时间
    public static void resetTime(String huid, String pid, String appId, String mac, HttpCallback callback) {
        // No time value is sent from this side; only the identifying lock fields go out. The put
        // order differs from the other methods, which has no effect on a HashMap.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        params.put("lockMac", mac);
        DtApiClient.getInstance().post("api/v2/sdk/execute/reset/time", GsonUtil.createGsonString(params), callback);
    }

    //查询智能锁时间和电量
    public static void queryTimePower(String huid, String pid, String appId, String mac, HttpCallback callback) {
        // Posts to the query/time/power path with the full set of lock fields, whereas
        // getTimePower sends pid alone to a separate path.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/query/time/power", GsonUtil.createGsonString(params), callback);
    }

    //查询智能锁日志
    public static void queryDoorLockLog(String huid, String pid, String appId, String mac,
                                        HttpCallback callback) {
        // No paging, count or time-range keys are sent; the body holds only the identifying lock
        // fields.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/query/doorlock/log", GsonUtil.createGsonString(params), callback);
    }

    // 保存秘钥
    public static void saveSecret(String huid, String secretKey, HttpCallback callback) {
        // appId is read from the register bean held by SdkManager, so that bean must be set
        // beforehand; a null bean throws NullPointerException here, before any request is built or
        // sent.
        SdkRegisgerBean bean = SdkManager.getInstance().getRegisterBean();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", bean.getAppId());
        params.put("huid", huid);
        params.put("secretKey", secretKey);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/business/secret/save", GsonUtil.createGsonString(params), callback);
    }

    //上报结果（含秘钥）
    public static void notifyResultWithKeys(String pid, String instructionNum, String seqNum,
                                            String excuteStatus,
                                            String huid,
                                            String commandSecretKey,
                                            String passwordSecretKey,
                                            HttpCallback callback) {
        // Reports a command outcome to the same result/notify path as notifyResult; the only
        // difference is the two extra keys passwordSecretKey and commandSecretKey.
        Map<String, Object> params = new HashMap<>();
        params.put("seqNum", seqNum);
        params.put("pid", pid);
        // protocolVersion is fixed to "v2" in both notify methods, so callers cannot choose it.
        params.put("protocolVersion", "v2");
        params.put("excuteStatus", excuteStatus);
        params.put("huid", huid);
        params.put("passwordSecretKey", passwordSecretKey);
        params.put("instructionNum", instructionNum);
        params.put("commandSecretKey", commandSecretKey);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/business/result/notify", GsonUtil.createGsonString(params), callback);
    }

    //上报结果（不含秘钥）
    public static void notifyResult(String pid, String instructionNum, String seqNum,
                                    String excuteStatus,
                                    String huid,
                                    HttpCallback callback) {
        // Same body as notifyResultWithKeys without the two secret keys; those keys are absent
        // from the map rather than present with empty values.
        Map<String, Object> params = new HashMap<>();
        params.put("seqNum", seqNum);
        params.put("protocolVersion", "v2");
        params.put("pid", pid);
        params.put("excuteStatus", excuteStatus);
        params.put("huid", huid);
        params.put("instructionNum", instructionNum);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/business/result/notify", GsonUtil.createGsonString(params), callback);
    }

    // 注册App
    public static void registerApp(String appKey, String bid, String pubKey,
                                   String deviceInfo,
                                   String deviceModel,
                                   String deviceVendor,
                                   String deviceImei,
                                   String deviceVersion,
                                   String deviceName,
                                   HttpCallback callback) {
        // The one request whose appKey is an argument instead of HereLinkManager's business key,
        // so it does not depend on that manager having a key set. It sends pubKey and device
        // descriptors, and no huid or pid.
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("bid", bid);
        params.put("pubKey", pubKey);
        params.put("deviceInfo", deviceInfo);
        params.put("deviceModel", deviceModel);
        params.put("deviceVendor", deviceVendor);
        params.put("deviceImei", deviceImei);
        params.put("deviceVersion", deviceVersion);
        params.put("deviceName", deviceName);
        DtApiClient.getInstance().post("api/v2/sdk/execute/app/register", GsonUtil.createGsonString(params), callback);
    }

    //查询锁索引列表
    public static void listLockKeys(String huid, String pid, String indexType, IndexStateEnum
            indexState, HttpCallback callback) {
        // indexType is sent exactly as given; the optional state filter is handled separately
        // below.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("indexType", indexType);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        // A null indexState leaves the state key out of the map entirely instead of adding it with
        // a null value; otherwise the enum's getState() result is sent.
        if (indexState != null) {
            params.put("state", indexState.getState());
        }
        DtApiClient.getInstance().post("api/v2/sdk/execute/list/lock/keys", GsonUtil.createGsonString(params), callback);
    }

    // 获取动态密码
    public static void getDynamicPassword(String huid, String pid, String appId, String start,
                                          String end,
                                          String type, String startegy, String endPoint, String
                                                  remark,
                                          HttpCallback callback) {
        // Unlike most lock commands, no lockMac is sent. start and end go out as startTime and
        // endTime, and startegy and endPoint as loopStartegy and loopEndPoint. All are strings
        // passed through unchecked, so their format is whatever the caller supplies.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("startTime", start);
        params.put("endTime", end);
        params.put("type", type);
        params.put("remark", remark);
        params.put("loopStartegy", startegy);
        params.put("loopEndPoint", endPoint);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/get/doorlock/dynamic/pwd", GsonUtil.createGsonString(params), callback);
    }

    //动态密码转自定义密码
    public static void editDynamicPasswordToCustom(String huid, String pid, String appId,
                                                   String mac, String password, String indexType,
                                                   HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("indexType", indexType);
        params.put("appId", appId);
        params.put("lockMac", mac);
        // The password argument is sent under oldPassword; no other password field is added.
        params.put("oldPassword", password);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/edit/dynamic/pwd/to/custom", GsonUtil.createGsonString(params), callback);
    }

    //绑定用户智能锁
    public static void bindUserDoorLock(String huid,
                                        String pid,
                                        String appId,
                                        String mac,
                                        HttpCallback callback) {
        // Same five-key body as resetDoorLock; only the bind/user/doorlock path sets it apart.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/bind/user/doorlock", GsonUtil.createGsonString(params), callback);
    }

    // 绑定索引
    public static void bindIndex(String huid,
                                 String pid,
                                 String appId,
                                 String mac,
                                 String indexType,
                                 String index,
                                 String start,
                                 String end,
                                 String instNum,
                                 Map<String, String> tags,
                                 HttpCallback callback) {
        // Key names here differ from editIndex for the same values: start and end become
        // validStartTime and validEndTime, and instNum is sent as remark.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("indexType", indexType);
        // The index argument is sent as cardId, whereas editIndex, freezeIndex and unbindIndex
        // send it under index.
        params.put("cardId", index);
        params.put("validStartTime", start);
        params.put("validEndTime", end);
        params.put("remark", instNum);
        // tags is stored as a single value, so it is serialized nested under the tags key rather
        // than spread into top-level keys. A null map is still put into the map with a null value.
        params.put("tags", tags);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/bind/index", GsonUtil.createGsonString(params), callback);
    }

    //查询智能锁列表
    public static void listDoorLocks(String huid,
                                     List<String> tags,
                                     HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        // tags is a list here, not a map as in bindIndex and editIndex, so it goes out as a JSON
        // array under tags.
        params.put("tags", tags);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/list/doorlock", GsonUtil.createGsonString(params), callback);
    }

    //查询智能锁信息
    public static void getDoorLockInfo(String pid,
                                       HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Needs only pid; no huid, appId or lockMac is sent, unlike the command requests.
        params.put("pid", pid);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/get/doorlock/info", GsonUtil.createGsonString(params), callback);
    }

    //编辑索引
    public static void editIndex(String huid,
                                 String pid,
                                 String appId,
                                 String mac,
                                 String indexType,
                                 String index,
                                 String start,
                                 String end,
                                 Map<String, String> tags,
                                 HttpCallback callback) {
        // Unlike bindIndex, the index is sent under the key index and no remark is added. The
        // validity window uses the same validStartTime and validEndTime keys.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("indexType", indexType);
        params.put("index", index);
        params.put("validStartTime", start);
        params.put("validEndTime", end);
        params.put("tags", tags);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/edit/index", GsonUtil.createGsonString(params), callback);
    }

    //锁索引冻结解冻
    public static void freezeIndex(String huid, String pid, String appId, String mac, String indexType, String index, HttpCallback callback) {
        // freezeIndex and unfreezeIndex build identical bodies; whether the index is frozen or
        // unfrozen is carried only by the path.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("indexType", indexType);
        params.put("index", index);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/freeze/index", GsonUtil.createGsonString(params), callback);
    }

    public static void unfreezeIndex(String huid, String pid, String appId, String mac, String indexType, String index, HttpCallback callback) {
        // The body matches freezeIndex key for key. The two methods are separate copies, so a key
        // changed in one does not change in the other.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("indexType", indexType);
        params.put("index", index);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/unfreeze/index", GsonUtil.createGsonString(params), callback);
    }

    //解绑索引
    public static void unbindIndex(String huid,
                                   String pid,
                                   String appId,
                                   String mac,
                                   String indexType,
                                   String index,
                                   HttpCallback callback) {
        // Identifies the index with the same indexType and index keys as freezeIndex, not the
        // cardId key that bindIndex uses.
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        params.put("indexType", indexType);
        params.put("index", index);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/unbind/index", GsonUtil.createGsonString(params), callback);
    }

    //删除动态密码
    public static void deleteDynamicPassword(String huid,
                                             String pid,
                                             String appId,
                                             String mac,
                                             String dynamicPassword,
                                             HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("huid", huid);
        params.put("pid", pid);
        params.put("appId", appId);
        params.put("lockMac", mac);
        // The password itself identifies what to delete and is sent under password, whereas
        // editDynamicPasswordToCustom sends its password under oldPassword.
        params.put("password", dynamicPassword);
        params.put("appKey", HereLinkManager.getInstance().getBusinessKey());
        DtApiClient.getInstance().post("api/v2/sdk/execute/del/dynamic/pwd", GsonUtil.createGsonString(params), callback);
    }

}
