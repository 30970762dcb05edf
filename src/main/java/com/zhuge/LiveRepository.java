package com.zhuge;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.http.HttpManager;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funlive.model.LiveBooleanResultModel;
import com.obterex.fun.funlive.model.LiveUploadPermissionModel;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;

public class LiveRepository {

    private final LiveApi api;
    /**
     * The holder class defers creating the repository until the first getInstance call, and JVM
     * class initialisation makes that creation run once.
     */
    private static class SingletonHolder {
        private static final LiveRepository INSTANCE = new LiveRepository();
    }

    public static LiveRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LiveRepository() {
        api = HttpManager.getInstance().createService(LiveApi.class);
    }

    public retrofit2.b<okhttp3.ae> uploadFileRequest(String actionUrl, HashMap<String, okhttp3.ac> params, List<okhttp3.z.c> files) {
        return api.uploadFile(actionUrl, params, files);
    }

    /**
     * Posts {"openId": openId} to updateMobileAndSendMessage. The result goes to observer and is
     * tied to lifeCycle by HttpManager.subscribe.
     */
    public void queryOpenIdStatus(String openId, PublishSubject<ActivityLifeCycleEvent> lifeCycle, HttpResultObserver<LiveBooleanResultModel> observer) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openId", openId);

        io.reactivex.h<HttpResult<LiveBooleanResultModel>> request = api.updateMobileAndSendMessage(SignUtils.toJsonObject(hashMap));

        HttpManager.getInstance().subscribe(request, lifeCycle, observer);
    }

    public void queryUploadPermission(PublishSubject<ActivityLifeCycleEvent> lifeCycle, HttpResultObserver<LiveUploadPermissionModel> observer) {
        final HashMap<String, String> hashMap = new HashMap<>();
        // The OSS policy request body is {"type":"5"}.
        hashMap.put("type", "5");

        io.reactivex.h<HttpResult<LiveUploadPermissionModel>> request = api.getOssPolicy(SignUtils.toJsonObject(hashMap));

        HttpManager.getInstance().subscribe(request, lifeCycle, observer);
    }
}
