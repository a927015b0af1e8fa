package com.aldevex.mappers

import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.http.ResponseParser2
import com.aldevex.models.EditProfileData
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the app server's answer to a profile change ({"body": {"success", "photoUrl"}}); an error
 * answer is thrown with its message.
 */
class EditProfileDataMapper : BaseHttpService.ResponseMapper<EditProfileData> {
    /**
     * ResponseParser2.extractBody picks the body out of the response text. When it gives null, the
     * body is read as {}, which yields success false and no photo URL. Only a body that isn't JSON
     * reaches the catch.
     */
    override fun map(response: String): EditProfileData = try {
        JSONObject(ResponseParser2.extractBody(response) ?: "{}").let { body ->
            EditProfileData(body.optBoolean("success"), body.optString("photoUrl").takeUnless { it.isEmpty() })
        }
    } catch (e: JSONException) {
        throw AldeVexException("The server sent an answer that could not be read.")
    }
}
