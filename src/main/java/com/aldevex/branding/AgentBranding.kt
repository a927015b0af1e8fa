/*
 * Reads and writes the branded agent in the app's shared preferences, with several aliases over
 * the same two checks: a stored agentId that is neither empty nor "0", and the agentLoggedIn flag.
 * Saving, loading or removing the agent rewrites the profile keys together and stamps agentUpdated
 * with the current time; isUpdateDue compares that stamp with one day, 86,400,000 ms, so a profile
 * never loaded (stamp 0) is always due. Each change can post an AgentEvent BRANDED after the edit
 * is applied, and apply updates the in-memory preferences at once, so listeners read the new
 * values.
 */
package com.aldevex.branding

import com.aldevex.BaseApplication
import com.aldevex.config.AppConfig
import com.aldevex.events.AgentEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.http.ResponseParser2
import com.aldevex.models.Agent
import com.aldevex.models.RosterAgent
import com.google.gson.Gson
import java.io.IOException

/**
 * The agent the app is branded to, as kept in appPreferences: the agent's id ("agentId"; missing
 * or "0" is no agent) and whether the user is that agent, logged in ("agentLoggedIn"); the agent's
 * profile as the profile screen shows it ("mlsAgentId", "agentName", "agentPhoto", "agentEmail",
 * "agentPhoneNumber", "agentOfficeName", "agentLicenseNumber", "agentMlsLogo"), the brand code
 * ("brandCode") and when the profile was last loaded ("agentUpdated").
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

    /**
     * Whether the app shows an agent's brand (the same as isAgentMode).
     */
    @JvmStatic
    fun isEnabled(): Boolean = isAgentMode

    /**
     * Turning branding off forgets the branded agent ("agentId").
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        // Enabling does nothing on its own; an agent becomes branded only through the save, set or
        // load calls below.
        if (!enabled) {
            // Only agentId is removed, so the stored profile and agentLoggedIn stay until
            // removeAgent runs.
            BaseApplication.appPreferences.edit().remove("agentId").apply()
        }
    }

    /**
     * Read on every use, so the preferences are looked up from BaseApplication each time.
     */
    private val prefs get() = BaseApplication.appPreferences

    /** How long a loaded agent profile is used before it is loaded again. */
    private const val UPDATE_INTERVAL_MILLIS = 24L * 60 * 60 * 1000

    /**
     * Same check as isEnabled and isAgentMode.
     */
    @JvmStatic
    fun isActive(): Boolean = isEnabled()

    @JvmStatic
    fun isAgentBranded(): Boolean = isEnabled()

    /**
     * True when the user is an agent, logged in.
     */
    @JvmStatic
    fun isAgent(): Boolean = isAgentSharing

    /**
     * Same flag as isAgent and isAgentSharing.
     */
    @JvmStatic
    fun isAgentApp(): Boolean = isAgentSharing

    /**
     * True when the app's agent is the logged-in agent themself (agent login brands the app to
     * the agent), false for a client's preferred agent.
     */
    @JvmStatic
    fun isSelfAgent(): Boolean = isAgentSharing && isAgentMode

    /**
     * The brand may not be changed by the user (setting "mraAgentBrandingLocked").
     */
    @JvmStatic
    fun isBrandingLocked(): Boolean = AppConfig.getInstance().isEnabled("mraAgentBrandingLocked")

    /**
     * The null check keeps an agent without an id from matching when no id is stored either;
     * branding must also be on.
     */
    @JvmStatic
    fun isBrandedAgent(agent: RosterAgent): Boolean =
        isEnabled() && agent.agentId != null && agent.agentId == prefs.getString("agentId", null)

    /**
     * The stored profile is older than a day (or was never loaded).
     */
    @JvmStatic
    fun isUpdateDue(): Boolean =
        System.currentTimeMillis() - prefs.getLong("agentUpdated", 0L) > UPDATE_INTERVAL_MILLIS

    /**
     * Makes the roster agent the app's agent; notify posts an AgentEvent BRANDED.
     */
    @JvmStatic
    fun setBrandedAgent(agent: RosterAgent, notify: Boolean) {
        // Email comes from the first EMAIL extra's target and phone from the first PHONE extra's
        // value; with no such extra putString gets null, which removes the key. agentMlsLogo is
        // not written here, so any stored logo stays.
        prefs.edit()
            .putString("agentId", agent.agentId)
            .putString("mlsAgentId", agent.mlsAgentId)
            .putString("agentName", agent.name)
            .putString("agentPhoto", agent.photoUrl)
            .putString("agentOfficeName", agent.officeName)
            .putString("agentLicenseNumber", agent.licenseNumber)
            .putString("agentEmail", agent.extras.firstOrNull { it.action == com.aldevex.models.RosterAgentExtra.Action.EMAIL }?.actionTarget)
            .putString("agentPhoneNumber", agent.extras.firstOrNull { it.action == com.aldevex.models.RosterAgentExtra.Action.PHONE }?.value)
            .putLong("agentUpdated", System.currentTimeMillis())
            .apply()
        if (notify) NotificationEventBus.post(AgentEvent(null, AgentEvent.Type.BRANDED))
    }

    /**
     * Stores the agent as the app's agent, or removes the app's agent when agent is null; notify
     * posts an AgentEvent BRANDED.
     */
    @JvmStatic
    fun saveBrandedAgent(agent: Agent?, notify: Boolean) {
        // A null agent takes the removal path with the same notify choice.
        if (agent == null) {
            removeAgent(notify)
            return
        }
        // Unlike setBrandedAgent, this also stores agentMlsLogo, and email and phone come straight
        // from the agent.
        prefs.edit()
            .putString("agentId", agent.agentId)
            .putString("mlsAgentId", agent.mlsAgentId)
            .putString("agentName", agent.name)
            .putString("agentPhoto", agent.photoUrl)
            .putString("agentEmail", agent.email)
            .putString("agentPhoneNumber", agent.phone)
            .putString("agentOfficeName", agent.officeName)
            .putString("agentLicenseNumber", agent.licenseNumber)
            .putString("agentMlsLogo", agent.mlsLogoUrl)
            .putLong("agentUpdated", System.currentTimeMillis())
            .apply()
        if (notify) NotificationEventBus.post(AgentEvent(null, AgentEvent.Type.BRANDED))
    }

    /**
     * Loads the agent's profile from the app server and stores it as the app's agent. Runs on the
     * caller's thread.
     */
    @JvmStatic
    @Throws(IOException::class, AldeVexException::class)
    fun loadAgent(agentId: String, notify: Boolean) {
        // fetchAgent runs first, so a failed request or empty answer throws before anything stored
        // is changed.
        saveBrandedAgent(fetchAgent(agentId), notify)
    }

    /**
     * The agent's profile from the app server ("/agent/{id}"). Runs on the caller's thread.
     */
    @JvmStatic
    @Throws(IOException::class, AldeVexException::class)
    fun fetchAgent(agentId: String): Agent {
        val body = ResponseParser2.extractBody(BaseHttpService.getInstance().get(BaseApplication.getBaseUrl() + "/agent/" + agentId))
        // Gson returns null for an empty body, which is turned into an AldeVexException naming the
        // id.
        return Gson().fromJson(body, Agent::class.java) ?: throw AldeVexException("No agent $agentId")
    }

    /**
     * The app no longer has an agent; notify posts an AgentEvent BRANDED.
     */
    @JvmStatic
    fun removeAgent(notify: Boolean) {
        // Removes every profile key and the update stamp in one edit; agentLoggedIn and brandCode
        // are left as they were.
        prefs.edit().apply {
            listOf("agentId", "mlsAgentId", "agentName", "agentPhoto", "agentEmail", "agentPhoneNumber",
                "agentOfficeName", "agentLicenseNumber", "agentMlsLogo", "agentUpdated").forEach { remove(it) }
        }.apply()
        if (notify) NotificationEventBus.post(AgentEvent(null, AgentEvent.Type.BRANDED))
    }

    @JvmStatic
    fun setBrandCode(code: String?) {
        // A null code removes the stored brandCode.
        prefs.edit().putString("brandCode", code).apply()
    }

    /**
     * Falls back step by step: the agent's name if it has one, else the stored agentName, else an
     * empty string.
     */
    @JvmStatic
    fun getBrandName(agent: Agent?): String = agent?.name ?: prefs.getString("agentName", "") ?: ""

    /**
     * The agent's id for analytics: the given agent's, else the app's agent's.
     */
    @JvmStatic
    fun getAgentKey(agent: Agent?): String = agent?.agentId ?: prefs.getString("agentId", "") ?: ""

    /**
     * For example an agent named A with id 42 gives "A (42)".
     */
    @JvmStatic
    fun getAnalyticsLabel(agent: RosterAgent): String = "${agent.name} (${agent.agentId})"

    /**
     * The app's agent, for analytics events.
     */
    @JvmStatic
    fun getAnalyticsParams(): Map<String, String> = buildAnalyticsParams(null)

    /**
     * The given agent (the app's agent when null), for analytics events.
     */
    @JvmStatic
    fun buildAnalyticsParams(agent: Agent?): Map<String, String> = mapOf(
        "agent_id" to getAgentKey(agent),
        "agent_name" to getBrandName(agent)
    )
}
