/*
 * Owns the one Retrofit instance that every repository's service is created from. subscribe ties
 * each request's threading and lifetime to a screen. create and createService are the same call.
 * Callers get no Disposable back, so the lifecycle subject is the only way a request stops early.
 */
package com.obterex.fun.funbase.http;

import com.obterex.fun.funbase.ActivityLifeCycleEvent;
import com.obterex.fun.funbase.model.HttpResult;
import com.zhuge.CommonUtils;
import com.zhuge.HttpResultObserver;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit (Gson, RxJava 2) over OkHttp, on the gateway's base URL. */
public class HttpManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile HttpManager instance;
    private final Retrofit retrofit;

    private HttpManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new com.zhuge.AuthInterceptor())
                .addInterceptor(new com.zhuge.IssueTokenInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtils.getPmsBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    /** Runs the request on io, answers on main, and stops once the screen is destroyed. */
    public <T> void subscribe(Observable<HttpResult<T>> observable, PublishSubject<ActivityLifeCycleEvent> lifecycleSubject,
                              HttpResultObserver<T> observer) {
        Observable<ActivityLifeCycleEvent> destroyed = lifecycleSubject == null ? Observable.never()
                : lifecycleSubject.filter(event -> event == ActivityLifeCycleEvent.DESTROY);
        observable.subscribeOn(Schedulers.io())
                .takeUntil(destroyed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
