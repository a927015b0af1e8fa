/*
 * Copies a form answer's JSON keys onto a ResponseStatus. Missing strings stay null, and a missing
 * skipAutoLogin reads as false. Null input is parsed as "", which throws and so returns null, the
 * same as any malformed text.
 */
package com.aldevex.mappers

import com.aldevex.models.ResponseStatus
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the status and messages of a form's answer; null when the text is not such an answer.
 */
class ResponseStatusMapper {
    fun parseResponseStatus(json: String?): ResponseStatus? = try {
        JSONObject(json ?: "").let { answer ->
            ResponseStatus().apply {
                status = answer.optString("status", null)
                message = answer.optString("message", null)
                error = answer.optString("error", null)
                errorTitle = answer.optString("errorTitle", null)
                dialogMessage = answer.optString("dialogMessage", null)
                // optBoolean also accepts the strings "true" and "false" and gives false for
                // anything else.
                setSkipAutoLogin(answer.optBoolean("skipAutoLogin"))
                agentId = answer.optString("agentId", null)
            }
        }
    } catch (e: JSONException) {
        null
    }
}
