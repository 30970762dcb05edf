/*
 * Both levels are nullable, so readers must check data and images.
 */
package com.obterex.`fun`.rn.model

/**
 * The uploadImage action's params: {"data":{"images":[local paths]}}.
 */
class RNUploadImageModel(val data: DataBean? = null) {
    class DataBean(val images: ArrayList<String>? = null)
}
