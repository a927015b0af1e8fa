/*
 * Both overloads post form data through BaseHttpService and map the unwrapped body to a
 * ResponseStatus. The two-argument form builds username and password fields and sends them to
 * mraUserRegistrationUrl. Error envelopes throw from ResponseParser2 instead of returning a
 * status.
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
 * Registers user accounts. The server answers a ResponseStatus: "success" (with the account's
 * agent, and whether to skip the automatic login) or "error" with the reason to show.
 */
public class RegistrationClient {

    /**
     * Posts the registration form's fields (named by the form's urlParameter settings) to url.
     */
    public ResponseStatus register(final String url, final Map<String, String> formData) throws IOException, AldeVexException {
        // formData is posted as given, with no fields added, so the caller's keys must be the
        // names the server reads.
        String answer = BaseHttpService.getInstance().post(url, formData);
        return new ResponseStatusMapper().parseResponseStatus(ResponseParser2.extractBody(answer));
    }

    /**
     * Registers again with the credentials of an account already registered (username or email
     * address, and password): the server sends the account's verification email again.
     */
    public ResponseStatus register(final String username, final String password) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // Delegating keeps a single parse path for both overloads.
        return register(AppConfig.getInstance().getString("mraUserRegistrationUrl"), params);
    }
}
