/*
 * Authenticates a user by posting credentials to the URL configured as "mraVerifyLoginUrl" and
 * reading the single JSON response twice, once as a Login and once as an AgentInfo. fetchAgentInfo
 * performs the request and saves login and session through SessionManager when the Login reports
 * success, then parses the AgentInfo. authenticate wraps it and turns any AgentInfo status other
 * than "success" into an AldeVexException, carrying the server's message or a fixed fallback text.
 */
package com.aldevex.security.auth;

import android.text.TextUtils;

import com.aldevex.apis.agent.parser.AgentInfoParser;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.mappers.LoginMapper;
import com.aldevex.models.AgentInfo;
import com.aldevex.models.Login;
import com.aldevex.session.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AuthService {

    /**
     * Common REST call to authenticate logins.
     */
    protected AgentInfo fetchAgentInfo(final String demoUsername, final String demoPassword)
            throws IOException, AldeVexException {
        final AppConfig config = AppConfig.getInstance();

        final String url = config.getString("mraVerifyLoginUrl");
        final Map<String, String> params = new HashMap<>();

        // Credentials are added only when both are non-empty; otherwise the POST carries an empty
        // parameter map.
        if (!TextUtils.isEmpty(demoUsername) && !TextUtils.isEmpty(demoPassword)) {
            params.put("username", demoUsername);
            params.put("password", demoPassword);
        }

        // The body is extracted once and shared by the Login mapping and the AgentInfo parsing
        // that follow.
        final String jsonObject = ResponseParser2.extractBody(BaseHttpService.getInstance().post(url, params));

        final LoginMapper loginMapper = new LoginMapper();
        final Login login = loginMapper.parseLogin(jsonObject);
        // A null Login or any status other than "success" leaves SessionManager untouched, yet the
        // AgentInfo is still parsed and returned.
        if (login != null && "success".equals(login.getStatus())) {
            SessionManager.storeLogin(login);
            SessionManager.storeSession(login);
        }

        final AgentInfoParser parser = new AgentInfoParser();
        final AgentInfo agentInfo = parser.parse(jsonObject);

        // For accounts of this domain keep the entered user name
        // for integration with other endpoints/calls
        if (demoUsername != null && demoUsername.contains("@brokerage.example")) {
            agentInfo.setUsername(demoUsername);
        }

        return agentInfo;
    }

    /**
     * Authenticates the user and throws when the response does not report success.
     */
    public AgentInfo authenticate(final String demoUsername, final String demoPassword)
            throws AldeVexException, IOException {
        Timber.d("Authenticating user now...");

        final AgentInfo agentInfo = fetchAgentInfo(demoUsername, demoPassword);

        // The literal is the receiver, so a null status also counts as failure instead of
        // throwing.
        if (!"success".equals(agentInfo.getStatus())) {
            String msg = agentInfo.getErrorMessage();
            // A null or empty server message falls back to the generic text below.
            if (TextUtils.isEmpty(msg)) {
                msg = "There was an error while attempting to authenticate your account.";
            }
            throw new AldeVexException(msg);
        }

        // For accounts of this domain keep the entered user name
        // for integration with other endpoints/calls
        if (demoUsername != null && demoUsername.contains("@brokerage.example")) {
            agentInfo.setUsername(demoUsername);
        }

        return agentInfo;
    }

}
