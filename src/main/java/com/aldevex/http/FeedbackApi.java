/*
 * Posts a single message field through the shared BaseHttpService, unwraps the answer's body with
 * ResponseParser2 and maps it to a ResponseStatus.
 */
package com.aldevex.http;

import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's feedback about the app to mraFeedbackUrl.
 */
public class FeedbackApi {

    /**
     * True when the server took the message.
     */
    public boolean sendFeedback(final String message) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraFeedbackUrl"), params);
        ResponseStatus status = new ResponseStatusMapper().parseResponseStatus(ResponseParser2.extractBody(answer));
        // A null status or any value other than exactly "success" gives false; an error envelope
        // throws in extractBody instead.
        return status != null && "success".equals(status.getStatus());
    }
}
