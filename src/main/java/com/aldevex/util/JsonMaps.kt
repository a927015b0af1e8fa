/*
 * Converts maps to JSON text with org.json and back with Gson, yielding an empty map for non-map
 * results.
 */
package com.aldevex.util

import com.google.gson.Gson
import org.json.JSONObject

fun Map<String, Any>.toJsonString(): String {
    return JSONObject(this).toString()
}

fun String.toMapFromJson(): Map<String, Any> {
    return Gson().fromJson(this, Map::class.java) as? Map<String, Any> ?: mapOf()
}
