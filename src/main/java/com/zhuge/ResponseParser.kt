/*
 * Pulls string fields out of a raw response by removing every "params=" and parsing the rest as
 * JSON. extractData reparses the "data" field as an object.
 */
package com.zhuge

import org.json.JSONObject

object ResponseParser {

    private fun parseParams(raw: String?): JSONObject {
        val json = raw?.replace("params=", "") ?: ""
        return JSONObject(json)
    }

    fun extractField(raw: String?, key: String): String {
        return try {
            parseParams(raw ?: "").getString(key)
        } catch (e: Exception) {
            ""
        }
    }

    fun extractData(raw: String?): JSONObject {
        return parseParams(extractField(raw, "data"))
    }
}
