package com.obterex.`fun`.funlive.model

/**
 * The data of the WeChat openId bind reply; its fields are not read.
 */
class LiveBooleanResultModel
