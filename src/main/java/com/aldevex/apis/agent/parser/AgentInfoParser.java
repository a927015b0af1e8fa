/*
 * Turns the JSON text of a login answer into an AgentInfo, filling the agent fields only when an
 * "agent" object is present. It never throws: unreadable JSON comes back as an AgentInfo whose
 * status is error.
 */
package com.aldevex.apis.agent.parser;

import com.aldevex.models.AgentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the agent part of a login answer.
 */
public class AgentInfoParser {

    public AgentInfo parse(final String json) {
        AgentInfo agentInfo = new AgentInfo();
        try {
            JSONObject object = new JSONObject(json);
            // optString with a null fallback leaves absent fields null rather than empty.
            agentInfo.setStatus(object.optString("status", null));
            agentInfo.setErrorMessage(object.optString("errorMessage", null));
            agentInfo.setApiToken(object.optString("apiToken", null));
            agentInfo.setPhpSessionId(object.optString("sessionId", null));
            JSONObject agent = object.optJSONObject("agent");
            if (agent != null) {
                agentInfo.setUsername(agent.optString("username", null));
                agentInfo.setAgentID(agent.optString("agentId", null));
                agentInfo.setNumericAgentId(agent.optString("numericAgentId", null));
                agentInfo.setRole(agent.optString("role", null));
                agentInfo.setEmailAddress(agent.optString("email", null));
                agentInfo.setFirstName(agent.optString("firstName", null));
                agentInfo.setLastName(agent.optString("lastName", null));
                agentInfo.setSearchContext(agent.optString("searchContext", null));
                agentInfo.setUuid(agent.optString("uuid", null));
                // An absent count becomes 0.
                agentInfo.setBrandedUserCount(agent.optInt("brandedUserCount"));
                JSONArray mlsIds = agent.optJSONArray("mlsIds");
                for (int i = 0; mlsIds != null && i < mlsIds.length(); i++) {
                    // getJSONObject throws for a non-object entry, which sends the whole parse to
                    // the error branch; fields set before then stay set.
                    JSONObject mls = mlsIds.getJSONObject(i);
                    agentInfo.getMlsIds().add(new AgentInfo.MlsId(mls.optString("id"), mls.optString("name", null)));
                }
            }
        } catch (JSONException e) {
            // Overwrites any status already read, so callers can check status alone for failure.
            agentInfo.setStatus("error");
            agentInfo.setErrorMessage("The login answer could not be read.");
        }
        return agentInfo;
    }
}
