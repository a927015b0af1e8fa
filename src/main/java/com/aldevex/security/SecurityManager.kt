/*
 * Manages the signed-in agent's session, which is kept as key/value entries in
 * BaseApplication.appPreferences. login authenticates through AuthService and then has saveSession
 * write the session, start analytics and stamp the login time, while logout has clearSession
 * remove those entries and reset the shared services, caches and push tokens. The companion's
 * checks read the same preferences: isLoggedIn, the auto-logout age and the 15-minute refresh
 * test. LoginRefreshTask runs login again off the main thread with the stored username and
 * password.
 */
package com.aldevex.security

import android.os.AsyncTask
import android.text.TextUtils

import com.aldevex.BaseApplication
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.ApiService
import com.aldevex.apis.agent.AgentApiClient
import com.aldevex.apis.matrix.MatrixApi
import com.aldevex.branding.AgentBranding
import com.aldevex.chat.ChatService
import com.aldevex.chat.push.ChatPushUtil
import com.aldevex.config.AppConfig
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.listingdetails.views.RequestInfoView
import com.aldevex.models.AgentInfo
import com.aldevex.security.auth.AuthService
import com.aldevex.security.expiry.AuthConstants
import com.aldevex.security.util.MlsAuthenticationUtil

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class SecurityManager private constructor() {

    /**
     * Counts consecutive retries of the current login; saveSession and clearSession both set it
     * back to 0.
     */
    private var mLoginAttempts: Int = 0

    /**
     * Retries by recursion while authenticate throws AldeVexException. Starting from 0, the count
     * goes 0→1→2→3, so there are up to four calls before the fourth failure clears the session and
     * rethrows. A null result saves nothing and returns null. An IOException is not caught here
     * and goes to the caller with the count unchanged.
     */
    @Throws(AldeVexException::class, IOException::class)
    fun login(username: String?, password: String?): AgentInfo? {
        val authService = AuthService()
        try {
            val agentInfo = authService.authenticate(username, password)
            if (agentInfo != null) {
                saveSession(agentInfo, username, password)
                return agentInfo
            } else {
                mLoginAttempts = 0
            }
        } catch (e: AldeVexException) {
            if (mLoginAttempts > 2) {
                clearSession()
                throw e
            } else {
                mLoginAttempts++
                return login(username, password)
            }
        }

        return null
    }

    fun logout(): Boolean {
        clearSession()
        return true
    }

    private fun saveSession(agentInfo: AgentInfo, username: String?, password: String?) {
        // The name the server returns wins over the typed one; the typed one is used only when the
        // server's is empty.
        val apiUsername = if (!TextUtils.isEmpty(agentInfo.username)) agentInfo.username else username
        val agentId = agentInfo.agentID
        val numericAgentId = agentInfo.numericAgentId
        // Only the first MLS ID is kept; an agent with none gets "".
        val mlsId = if (agentInfo.mlsIds.size > 0) agentInfo.mlsIds[0].id else ""
        val role = agentInfo.role
        val email = agentInfo.emailAddress
        val firstName = agentInfo.firstName
        val lastName = agentInfo.lastName
        val context = BaseApplication.appPreferences

        val prefs = context.getString("currentMlsId", "")
        // The stored ID is compared without regard to case. A first login, where the stored value
        // is "" and the new ID is non-empty, also clears the cached contacts.
        if (!prefs.equals(mlsId, ignoreCase = true)) {
            // The active MLS ID has changed, so clear the local database (the cached contacts).
            GlobalScope.launch {
                BaseApplication.requireInstance().database.getContactDao().clearAll()
            }
        }

        // If this is a ListHub user then remove any branding.
        if ("listHubMember" == agentInfo.role && AgentBranding.isEnabled()) {
            Timber.d("Removing branding for Listhub user")
            AgentBranding.setEnabled(false)
        }

        // This passes agentInfo.username, not apiUsername, so an empty server name resets Intercom
        // even when the typed name was stored.
        configureIntercom(agentInfo.username)

        // The MLS account has the agent's user name, not the agent id.
        MlsAuthenticationUtil.saveUsername(apiUsername ?: "")

        val editor = context.edit()
        editor.putString("username", apiUsername)
        editor.putString("email", email)
        editor.putString("firstName", firstName)
        editor.putString("lastName", lastName)
        editor.putString(
            "fullName",
            String.format("%s %s", firstName, lastName).trim { it <= ' ' }
        )
        // "agentId" holds the numeric ID when there is one, otherwise the same value as
        // "mraAgentId".
        editor.putString(
            "agentId",
            if (TextUtils.isEmpty(numericAgentId)) agentId else numericAgentId
        )
        editor.putString("mraAgentId", agentId)
        // An empty password leaves any earlier stored password in place, so a later background
        // refresh can still use it.
        if (password != null && !password.isEmpty()) {
            editor.putString("password", password)
        }
        editor.putString(
            "role",
            if (TextUtils.isEmpty(role)) "agent" else role
        )
        editor.putString("api_token", agentInfo.apiToken)
        editor.putString("currentMlsId", mlsId)
        editor.putString("agentSearchContext", agentInfo.searchContext)
        editor.putString("uuid", agentInfo.uuid)
        editor.putString("phpSessionId", agentInfo.phpSessionId)
        editor.putBoolean("loggedIn", true)
        editor.putBoolean("agentLoggedIn", true)
        editor.putLong("dateLoggedIn", System.currentTimeMillis())
        editor.putInt("branded_user_count", agentInfo.brandedUserCount)
        // Everything after this line runs once the values are in the editor's preferences, so
        // later reads of appPreferences see the new session.
        editor.apply()

        // start analytics session
        startAnalyticsSession()

        // Update the login time stamp
        updateLastLoginCallTime()

        // Successful login, reset login attempts
        logPreferences()
        mLoginAttempts = 0
    }

    /**
     * Undoes saveSession and also drops "matrixId" and "searchContext". It then clears contacts,
     * push tokens, branding, forms and Intercom, resets the shared API clients, and removes
     * lastLoginCallTime.
     */
    private fun clearSession() {
        val prefs = BaseApplication.appPreferences
        val editor = prefs.edit()
        editor.remove("username")
        editor.remove("email")
        editor.remove("firstName")
        editor.remove("lastName")
        editor.remove("fullName")
        editor.remove("agentId")
        editor.remove("mraAgentId")
        editor.remove("matrixId")
        editor.remove("password")
        editor.remove("role")
        editor.remove("api_token")
        editor.remove("currentMlsId")
        editor.remove("searchContext")
        editor.remove("agentSearchContext")
        editor.remove("uuid")
        editor.remove("phpSessionId")
        editor.remove("loggedIn")
        editor.remove("agentLoggedIn")
        editor.remove("dateLoggedIn")
        editor.apply()

        // Clear the stored properties in the background
        GlobalScope.launch {
            BaseApplication.requireInstance().database.getContactDao().clearAll()
        }

        // clear notification tokens
        ChatPushUtil.clearToken()
        ActivityFeedNotificationUtil.clearStoredToken()
        ActivityFeedNotificationUtil.clearTokenSentFlag()

        // Clear any branding
        AgentBranding.setEnabled(false)

        // Reset the request info forms
        RequestInfoView.resetForms()

        // Configure Intercom
        configureIntercom(null)

        // reset services with no active user
        resetServices()

        // Successful logout, clear last login time
        clearLastLoginTime()
        logPreferences()
        mLoginAttempts = 0
    }

    /**
     * When Intercom support is enabled, logs in to Intercom with the username if it is not empty,
     * otherwise logs out of Intercom.
     */
    private fun configureIntercom(username: String?) {
        // With the flag off, Intercom is neither registered nor reset.
        if (AppConfig.getInstance().getBoolean("mraEnableIntercomSupport")) {
            // Ensure there is a username
            if (!TextUtils.isEmpty(username)) {
                // Setup the Intercom user
                Intercom.client().registerIdentifiedUser(Registration.create()
                    .withUserId(username!!))
            } else {
                // There is no user name, log out of intercom
                Intercom.client().reset()
            }
        }
    }

    /*
     * Reset any services with the new user authentication
     */
    private fun resetServices() {
        // Runs the search-context check before the API clients and stored MLS credentials are
        // reset.
        BaseApplication.requireInstance().checkSearchContextChanged()
        AgentApiClient.reset()
        BaseHttpService.setAuthenticated(false)
        MatrixApi.reset()
        ApiService.reset()
        MlsAuthenticationUtil.clearAllCredentials()
        HsAnalytics.reset()
        ChatService.getInstance().reset()
    }

    companion object {
        @JvmStatic
        val instance: SecurityManager? by lazy {
            SecurityManager()
        }
        /**
         * 15 minutes, which is 900,000 ms; needsLoginRefresh uses it.
         */
        private val sessionTimeoutMillis = TimeUnit.MINUTES.toMillis(15)

        /**
         * Startup all the analytics related sessions.
         */
        @JvmStatic
        fun startAnalyticsSession() {
            HsAnalytics.startUserSession()
            HsAnalytics.identifyUser()
            HsAnalytics.updateUserProperties()
            HsAnalytics.startTracking()

            BaseApplication.requireInstance().checkSearchContextChanged()
        }

        /**
         * True while an agent or a user is logged in and the login is not older than
         * mraAutoLogoutTime hours (AuthConstants.EXPIRY_UNIT); an older login is logged out here.
         */
        @JvmStatic
        fun isLoggedIn(): Boolean {
            // Either flag counts as logged in; saveSession sets both.
            val loggedIn = agentLoggedInOrLoggedIn
            // Look for an autolog out time.
            val appConfig = AppConfig.getInstance()
            // The limit is only checked when the config has the key, so the 6.0 default matters
            // only if getDouble falls back for another reason.
            if (loggedIn && appConfig.has("mraAutoLogoutTime")) {
                // Find the date the user logged in
                val logoutTime =
                    (AuthConstants.EXPIRY_UNIT.toMillis(1) * appConfig.getDouble(
                        "mraAutoLogoutTime",
                        6.0
                    )).toLong()
                val loggedInDate = dateLoggedIn
                // For example, if EXPIRY_UNIT is hours and the config value is 6, any login
                // stamped more than 21,600,000 ms ago is logged out.
                if (loggedInDate < System.currentTimeMillis() - logoutTime) {
                    SecurityManager.Companion.instance!!.logout()
                }
            }
            // The flags are read again because logout may have just removed them, which turns the
            // result false.
            return agentLoggedInOrLoggedIn
        }

        /**
         * True when the agent's session is due for a login call (see needsLoginRefresh).
         */
        @JvmStatic
        val isLoginRequired: Boolean
            get() = needsLoginRefresh()

        /**
         * Calls to this are also guarded by the auto-logout check in isLoggedIn.
         */
        private val agentLoggedInOrLoggedIn: Boolean
            get() {
                val prefs = BaseApplication.appPreferences
                return prefs.getBoolean("agentLoggedIn", false)
                        || prefs.getBoolean("loggedIn", false)
            }

        private val dateLoggedIn: Long
            get() {
                val prefs = BaseApplication.appPreferences
                // A missing stamp counts as a login six hours ago. An auto-logout limit shorter
                // than that therefore expires the session at once.
                return prefs.getLong(
                    "dateLoggedIn",
                    System.currentTimeMillis() - 1000L * 60L * 60L * 6L
                )
            }

        /**
         * Returns when the login method was last called successfully.
         */
        val lastLoginCallTime: Long
            get() {
                val prefs = BaseApplication.appPreferences
                // Returns 0 when absent, which makes needsLoginRefresh true for any agent who is
                // logged in.
                return prefs.getLong("lastLoginCallTime", 0)
            }

        private fun logPreferences() {
            Timber.d("--------------------------------- Saved SharedPreferences ---------------------------------")
            // Prints every preference, not only the session keys, with the three secret values
            // masked.
            val m = BaseApplication.appPreferences.all
            for (entry in m.entries) {
                // Keep credentials and session tokens out of the log
                val value = if (entry.key == "password" || entry.key == "api_token" || entry.key == "phpSessionId") "****" else entry.value
                val message = entry.key + ": " + value
                Timber.d(message)
            }
            Timber.d("-------------------------------------------------------------------------------------------")
        }

        /**
         * Clears the last login time to allow a test for refreshing the login.
         */
        fun clearLastLoginTime() {
            val context = BaseApplication.appPreferences
            val editor = context.edit()
            // With the key gone, lastLoginCallTime returns 0, so the next needsLoginRefresh call
            // is true if an agent is logged in.
            editor.remove("lastLoginCallTime")
            editor.apply()
        }

        /**
         * Logs the current user in again in the background with the stored credentials.
         */
        fun refreshLoginInBackground() {
            // Call the login
            LoginRefreshTask().execute()
        }

        /*
     * Is the last login time past the refresh time limits.
     *
     */
        fun needsLoginRefresh(): Boolean {
            // Only the agent flag counts here, so a session with only "loggedIn" never needs a
            // refresh.
            val loggedIn = BaseApplication.appPreferences.getBoolean(
                "agentLoggedIn",
                false
            )
            // For example, a call stamped 16 minutes ago is older than now minus 900,000 ms, so a
            // refresh is needed.
            return loggedIn && lastLoginCallTime < System.currentTimeMillis() - sessionTimeoutMillis
        }

        /**
         * Updates the last login call time to now .
         */
        fun updateLastLoginCallTime() {
            val prefs = BaseApplication.appPreferences
            val editor = prefs.edit()
            editor.putLong("lastLoginCallTime", System.currentTimeMillis())
            editor.apply()
        }

        /**
         * Attempts to re-login the user in the background. This makes a blocking call to the login service in the current context
         * which should use a background thread.
         */
        class LoginRefreshTask : AsyncTask<Void, Void, Void>() {

            /**
             * Missing credentials are sent as "" strings. Four failed attempts inside login clear
             * the session, which logs the user out.
             */
            override fun doInBackground(vararg params: Void): Void? {
                try {
                    val prefs = BaseApplication.appPreferences
                    val username = prefs.getString("username", "")
                    val password = prefs.getString("password", "")
                    SecurityManager.Companion.instance!!.login(username, password)
                    // This is reached even when login returned null; a successful login has
                    // already stamped the time in saveSession.
                    updateLastLoginCallTime()
                } catch (e: AldeVexException) {
                    // Failures are only printed, and the stamp is not updated, so
                    // needsLoginRefresh stays true.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return null
            }
        }
    }
}
