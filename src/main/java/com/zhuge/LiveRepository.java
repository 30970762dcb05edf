/*
 * Holds one LiveApi built by HttpManager and exposes the live calls. The upload returns a Retrofit
 * Call for the caller to run, while the two queries build a JSON body through
 * SignUtils.toJsonObject and pass the observable to HttpManager.subscribe with the caller's
 * lifecycle subject and observer.
 */
package com.zhuge;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.http.HttpManager;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funlive.model.LiveBooleanResultModel;
import com.obterex.fun.funlive.model.LiveUploadPermissionModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.HashMap;
import java.util.List;

public class LiveRepository {

    private final LiveApi api;
    /**
     * The holder class is initialized only on the first getInstance call, so the service is
     * created once and lazily, guarded by JVM class initialization.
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

    public Call<ResponseBody> uploadFileRequest(String actionUrl, HashMap<String, RequestBody> params, List<MultipartBody.Part> files) {
        // The OSS host comes from the policy reply; it goes through the one host setting like the code's own hosts.
        return api.uploadFile(HostSetting.resolve(actionUrl), params, files);
    }

    public void queryOpenIdStatus(String openId, PublishSubject<ActivityLifeCycleEvent> lifeCycle, HttpResultObserver<LiveBooleanResultModel> observer) {
        final HashMap<String, String> hashMap = new HashMap<>();
        // The map becomes the only field of the JSON body, keyed openId.
        hashMap.put("openId", openId);

        Observable<HttpResult<LiveBooleanResultModel>> request = api.updateMobileAndSendMessage(SignUtils.toJsonObject(hashMap));

        HttpManager.getInstance().subscribe(request, lifeCycle, observer);
    }

    public void queryUploadPermission(PublishSubject<ActivityLifeCycleEvent> lifeCycle, HttpResultObserver<LiveUploadPermissionModel> observer) {
        final HashMap<String, String> hashMap = new HashMap<>();
        // The policy request carries just this fixed type value, sent as the string "5" rather
        // than a number.
        hashMap.put("type", "5");

        Observable<HttpResult<LiveUploadPermissionModel>> request = api.getOssPolicy(SignUtils.toJsonObject(hashMap));

        HttpManager.getInstance().subscribe(request, lifeCycle, observer);
    }
}
