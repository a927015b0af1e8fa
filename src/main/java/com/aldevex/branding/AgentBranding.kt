package com.aldevex.branding

import com.aldevex.BaseApplication

/**
 * The agent the app is branded to, as kept in appPreferences: the agent's id ("agentId"; missing
 * or "0" is no agent) and whether the user is that agent, logged in ("agentLoggedIn").
 */
object AgentBranding {

    /**
     * True when the app carries an agent's brand, for the agent's clients or the agent.
     */
    @JvmStatic
    val isAgentMode: Boolean
        get() = BaseApplication.appPreferences.getString("agentId", null).let { !it.isNullOrEmpty() && it != "0" }

    /**
     * True when the one sharing is the agent, logged in.
     */
    @JvmStatic
    val isAgentSharing: Boolean
        get() = BaseApplication.appPreferences.getBoolean("agentLoggedIn", false)
}
