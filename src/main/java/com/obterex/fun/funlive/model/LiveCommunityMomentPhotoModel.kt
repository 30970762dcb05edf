/*
 * Holds one moment photo's image URL, add-tile flag and upload state, with uploading defaulting to
 * true.
 */
package com.obterex.`fun`.funlive.model

class LiveCommunityMomentPhotoModel(val imageUrl: String, val isShowAdd: Boolean, var isUploading: Boolean? = true, var uploadFileName: String = "")
