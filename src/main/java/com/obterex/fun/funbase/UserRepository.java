/*
 * Each call builds its request body as a JSON object, creates the Retrofit call through UserApi
 * and hands it to HttpManager.subscribe. That runs the request off the main thread and delivers
 * the HttpResult to the caller's observer on the main thread. The repository is a lazily created
 * singleton, and creating it also builds HttpManager on first use.
 */
package com.obterex.fun.funbase;

import com.google.gson.JsonObject;
import com.obterex.fun.funbase.http.HttpManager;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funbase.model.ResponseModel;
import com.obterex.fun.funbase.model.UpdateModel;
import com.zhuge.CommonUtils;
import com.zhuge.HttpResultObserver;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user gateway's calls: one-time-password login and the app update check.
 */
public class UserRepository {

    interface UserApi {
        /**
         * The leading slash makes Retrofit resolve each path against the host root, dropping any
         * path part of the base URL.
         */
        @POST("/ac/user/verify-otp")
        Observable<HttpResult<ResponseModel>> verifyOtp(@Body JsonObject jsonObject);

        @POST("/fun/app/version/check")
        Observable<HttpResult<UpdateModel>> checkUpdate(@Body JsonObject jsonObject);
    }

    private final UserApi api;

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call; class initialisation makes this thread-safe without
         * locks.
         */
        private static final UserRepository INSTANCE = new UserRepository();
    }

    public static UserRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserRepository() {
        api = HttpManager.getInstance().createService(UserApi.class);
    }

    /**
     * Posts {"mobile", "otp"}; the result goes to observer and is tied to lifeCycle.
     */
    public void verifyOtp(String mobile, String otp, PublishSubject<ActivityLifeCycleEvent> lifeCycle, HttpResultObserver<ResponseModel> observer) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("otp", otp);
        HttpManager.getInstance().subscribe(api.verifyOtp(body), lifeCycle, observer);
    }

    /**
     * Posts {"platform": "android", "version": the installed version}; the server answers with the
     * offered version and its update type.
     */
    public void checkUpdate(HttpResultObserver<UpdateModel> observer) {
        JsonObject body = new JsonObject();
        body.addProperty("platform", "android");
        body.addProperty("version", CommonUtils.getVersionName(CommonUtils.getAppContext()));
        // With no lifecycle subject, the check runs to completion even if the screen that asked
        // for it is gone.
        HttpManager.getInstance().subscribe(api.checkUpdate(body), null, observer);
    }
}
