/*
 * Holds upload permission data with an expiry time; every string field defaults to empty and may
 * be null.
 */
package com.obterex.`fun`.funlive.model

class LiveUploadPermissionModel(val dir: String? = "",
                                val policy: String? = "",
                                val accessid: String? = "",
                                val signature: String? = "",
                                val host: String? = "",
                                val expireTime: Long)
