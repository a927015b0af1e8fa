/*
 * Unwraps the JSON envelope shared by app-server answers and turns error envelopes into
 * exceptions, so the mappers behind LoginClient and FeedbackApi receive the body text, not the
 * envelope.
 */
package com.aldevex.http;

import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.exceptions.ExpiredSubscriptionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app server's answer envelope: {"body": ...} on success, {"error": {...}} otherwise.
 */
public class ResponseParser2 {

    /**
     * The address is on one of the app's own servers.
     */
    public static boolean isAppServerUrl(final String url) {
        return url != null && AppConfig.getInstance().isAppServerUrl(url);
    }

    /**
     * Returns the body as JSON text. An error envelope is thrown: a subscription error as
     * ExpiredSubscriptionException, any other as AldeVexException with the server's message.
     */
    public static String extractBody(final String response) throws AldeVexException {
        try {
            JSONObject envelope = new JSONObject(response);
            JSONObject error = envelope.optJSONObject("error");
            if (error != null) {
                // A missing message falls back to a generic text, so the exception always has one
                // to show.
                String message = error.optString("message", "The server could not complete the request.");
                if ("subscription".equals(error.optString("type"))) {
                    // code becomes 0 and email null when the error object lacks them.
                    throw new ExpiredSubscriptionException(message, error.optInt("code"), error.optString("email", null));
                }
                throw new AldeVexException(message);
            }
            Object body = envelope.opt("body");
            // A missing body returns null to the mappers; an object or array body comes back as
            // its JSON text.
            return body != null ? body.toString() : null;
        } catch (JSONException e) {
            // Text that is not JSON, such as an HTML error page, becomes a generic
            // AldeVexException.
            throw new AldeVexException("The server sent an answer that could not be read.");
        }
    }
}
