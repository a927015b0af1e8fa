/*
 * Posts the email as the only form field through BaseHttpService, then unwraps the envelope with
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
 * Asks the server (mraForgotPasswordUrl) to email a password reset to an account's address.
 */
public class PasswordResetService {

    /**
     * True when the server knows the address and sent the reset.
     */
    public boolean requestReset(final String email) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraForgotPasswordUrl"), params);
        ResponseStatus status = new ResponseStatusMapper().parseResponseStatus(ResponseParser2.extractBody(answer));
        // A null status or any value other than exactly "success" gives false; an error envelope
        // throws AldeVexException rather than returning false.
        return status != null && "success".equals(status.getStatus());
    }
}
