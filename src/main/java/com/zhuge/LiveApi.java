/*
 * Retrofit service for the live module: a multipart upload to a URL given per call, plus two
 * JSON-body POSTs that return Rx observables of HttpResult.
 */
package com.zhuge;

import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funlive.model.LiveBooleanResultModel;
import com.obterex.fun.funlive.model.LiveUploadPermissionModel;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;

public interface LiveApi {

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(
            @Url String actionUrl,
            @PartMap HashMap<String, RequestBody> params,
            @Part List<MultipartBody.Part> files
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/mp-living/room/updateMobileAndMemberIdAndSendMessage")
    Observable<HttpResult<LiveBooleanResultModel>> updateMobileAndSendMessage(
            @Body JsonObject jsonObject
    );

    @POST("/mp-oss/security/get-oss-policy")
    Observable<HttpResult<LiveUploadPermissionModel>> getOssPolicy(
            @Body JsonObject jsonObject
    );

}
