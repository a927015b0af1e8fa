/*
 * Drives the agent login screen through the subscription outcomes StandInServer answers with, plus
 * a wrong password and an expired login. The helpers fill in the login form and click, wait for
 * the activity the screen starts, and rebuild that activity from the recorded intent. Each step of
 * the flow therefore runs as a real activity, with its result passed back by hand. StandInRule
 * gives every test a new app and server.
 */
package com.aldevex.accounts

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.AgentLoginActivity
import com.aldevex.activities.ExpiredSubscriptionActivity
import com.aldevex.activities.ExpiredTrialActivity
import com.aldevex.activities.StartTrialActivity
import com.aldevex.events.NotificationEventBus
import com.aldevex.security.SecurityManager
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import com.aldevex.views.ContactMenuOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The agent login screen as BaseActivity.launchLogin opens it, against the stand-in's
 * subscription gate.
 */
@RunWith(RobolectricTestRunner::class)
class AgentLoginFlowTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * setup runs the activity through create, start and resume before it is returned.
     */
    private fun openLogin() = Robolectric.buildActivity(AgentLoginActivity::class.java,
        Intent(BaseApplication.app, AgentLoginActivity::class.java)).setup().get()

    private fun logIn(login: AgentLoginActivity, username: String, password: String) {
        login.findViewById<TextView>(R.id.username).text = username
        login.findViewById<TextView>(R.id.password).text = password
        login.findViewById<Button>(R.id.btn_login).performClick()
    }

    /** The main screen's Log Out entry logs out and opens the login (BaseActivity.launchLogin). */
    private fun logOutFromTheMainScreen(): AgentLoginActivity {
        val main = startMainScreen()
        NotificationEventBus.post(ContactMenuOption.Logout)
        // peek leaves the recorded start in place for the next line, which consumes it.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AgentLoginActivity::class.java.name, intent.component!!.className)
        // Building from the recorded intent keeps whatever extras the main screen put on it.
        return Robolectric.buildActivity(AgentLoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun agentWithoutSubscriptionStartsTheTrialAndIsLoggedIn() {
        // The test logs in first, so the logout has a signed-in agent to end.
        SecurityManager.instance!!.login("dana", "dana-pass")
        val login = logOutFromTheMainScreen()
        assertFalse(SecurityManager.isLoggedIn())
        logIn(login, "dana.meridian", "meridian-pass")

        waitFor { shadowOf(login).peekNextStartedActivityForResult() != null }
        val offer = shadowOf(login).nextStartedActivityForResult
        assertEquals(StartTrialActivity::class.java.name, offer.intent.component!!.className)
        // Signing in waits for the trial result, so the agent is not logged in while the offer is
        // open.
        assertFalse(SecurityManager.isLoggedIn())

        val trial = Robolectric.buildActivity(StartTrialActivity::class.java, offer.intent).setup().get()
        trial.findViewById<Button>(R.id.trial_submit_button).performClick()
        waitFor { trial.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trial).resultCode)

        // This hands the trial's OK back to the login screen as Android would, after which the
        // login completes.
        shadowOf(login).receiveResult(offer.intent, Activity.RESULT_OK, null)
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(SecurityManager.isLoggedIn())
        assertEquals("2043", BaseApplication.appPreferences.getString("mraAgentId", null))
    }

    @Test
    fun endedTrialAndSubscriptionShowTheirScreensAndAWrongPasswordItsMessage() {
        for ((username, screen) in listOf("marcus" to ExpiredTrialActivity::class.java, "priya" to ExpiredSubscriptionActivity::class.java)) {
            val login = openLogin()
            logIn(login, username, "$username-pass")
            // These screens are started on the application, not for a result on the login screen.
            waitFor { shadowOf(BaseApplication.app).peekNextStartedActivity() != null }
            assertEquals(screen.name, shadowOf(BaseApplication.app).nextStartedActivity.component!!.className)
            assertFalse(SecurityManager.isLoggedIn())
        }

        val login = openLogin()
        logIn(login, "dana", "not-her-password")
        // The progress dialog goes, the error's alert stays.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && it !is android.app.ProgressDialog } == true }
        assertEquals("Invalid username or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun aLoginOlderThanTheAutoLogoutTimeIsLoggedOut() {
        SecurityManager.instance!!.login("dana", "dana-pass")
        assertTrue(SecurityManager.isLoggedIn())

        // 7 × 3,600,000 ms is 25,200,000 ms, which is seven hours before now.
        val sevenHoursAgo = System.currentTimeMillis() - 7 * 3_600_000L
        // Backdating the stored login time alone is enough for isLoggedIn to report a logout.
        BaseApplication.appPreferences.edit().putLong("dateLoggedIn", sevenHoursAgo).commit()
        assertFalse(SecurityManager.isLoggedIn())
    }
}
