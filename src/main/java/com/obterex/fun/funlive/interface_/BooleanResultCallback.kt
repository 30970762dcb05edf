/*
 * Observes a live-module HTTP call, passing false to its base observer, and discards the
 * LiveBooleanResultModel reply; bindOpenId uses it for its open-id query.
 */
package com.obterex.`fun`.funlive.interface_

import android.content.Context
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funlive.model.LiveBooleanResultModel
import com.zhuge.HttpResultObserver

class BooleanResultCallback(context: Context?) :
    HttpResultObserver<LiveBooleanResultModel>(context, false) {
    override fun onSuccess(result: HttpResult<LiveBooleanResultModel>?) {
        // 不处理返回结果
    }
}
