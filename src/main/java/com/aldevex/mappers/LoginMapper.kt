/*
 * Maps login JSON onto a Login by hand. optString(key, null) leaves every missing key null, and
 * optInt leaves errorType 0. A null input becomes "", which JSONObject rejects, so both null and
 * non-JSON text give null.
 */
package com.aldevex.mappers

import com.aldevex.models.Login
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the status and session of a login answer; null when the text is not a login answer.
 */
class LoginMapper {
    fun parseLogin(json: String?): Login? = try {
        JSONObject(json ?: "").let { answer ->
            Login().apply {
                status = answer.optString("status", null)
                errorType = answer.optInt("errorType")
                errorMessage = answer.optString("errorMessage", null)
                sessionId = answer.optString("sessionId", null)
                apiToken = answer.optString("apiToken", null)
                // username and email are filled only when an "agent" object is present; otherwise
                // they keep Login's defaults.
                answer.optJSONObject("agent")?.let { agent ->
                    username = agent.optString("username", null)
                    email = agent.optString("email", null)
                }
            }
        }
    } catch (e: JSONException) {
        null
    }
}
