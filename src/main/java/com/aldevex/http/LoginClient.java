/*
 * Builds a form with the username and, when required, the password, then posts it through
 * BaseHttpService. ResponseParser2 unwraps the answer and LoginMapper maps it; an error envelope
 * throws before mapping.
 */
package com.aldevex.http;

import android.text.TextUtils;

import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.LoginMapper;
import com.aldevex.models.Login;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user (not an agent) in at mraUserLoginUrl, by username or email address. The answer is
 * a Login: "success" with its session, or "error" with its type (1: the account needs a
 * password) and message. The caller keeps the session.
 */
public class LoginClient {

    public Login login(final String username, final String password) throws IOException, AldeVexException {
        // This form always sends the password field, even when it is empty.
        return login(username, password, true);
    }

    /**
     * When no password is required, an empty password is not sent; an account that has one is
     * then answered with error type 1.
     */
    public Login login(final String username, final String password, final boolean passwordRequired)
            throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // With passwordRequired false, a null or empty password leaves the field out: login("ann",
        // "", false) posts only the username, while login("ann", "", true) posts an empty
        // password.
        if (passwordRequired || !TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraUserLoginUrl"), params);
        return new LoginMapper().parseLogin(ResponseParser2.extractBody(answer));
    }
}
