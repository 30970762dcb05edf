package com.zhuge;

import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funlive.model.LiveBooleanResultModel;
import com.obterex.fun.funlive.model.LiveUploadPermissionModel;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * uploadFile has no fixed path; its target URL is actionUrl on each call. The other two calls post
 * a JSON body to fixed paths.
 */
public interface LiveApi {

    @MultipartForm
    @PostRequest
    retrofit2.b<okhttp3.ae> uploadFile(
            @DynamicUrl String actionUrl,
            @PartMapParam HashMap<String, okhttp3.ac> params,
            @PartParam List<okhttp3.z.c> files
    );

    @PostRequest("/mp-living/room/updateMobileAndMemberIdAndSendMessage")
    io.reactivex.h<HttpResult<LiveBooleanResultModel>> updateMobileAndSendMessage(
            @BodyParam JsonObject jsonObject
    );

    @PostRequest("/mp-oss/security/get-oss-policy")
    io.reactivex.h<HttpResult<LiveUploadPermissionModel>> getOssPolicy(
            @BodyParam JsonObject jsonObject
    );

}
