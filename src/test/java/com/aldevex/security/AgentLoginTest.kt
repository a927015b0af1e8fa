/*
 * Tests AuthService.authenticate and AgentApiClient.startTrial against accounts held by the
 * StandInRule server. A good login returns the agent's details and stores signedIn. A wrong
 * password surfaces the server's message as an AldeVexException. An account without an active
 * subscription throws ExpiredSubscriptionException carrying an errorCode. The last test needs a
 * fixed order: refused, trial started, login succeeds, and a second trial is refused.
 */
package com.aldevex.security

import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.apis.agent.AgentApiClient
import com.aldevex.exceptions.AldeVexException
import com.aldevex.exceptions.ExpiredSubscriptionException
import com.aldevex.security.auth.AuthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgentLoginTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun agentInTrialTermLogsIn() {
        // authenticate runs on the test thread and returns only once the server has answered.
        val agentInfo = AuthService().authenticate("dana", "dana-pass")

        assertEquals("success", agentInfo.status)
        assertEquals("2041", agentInfo.agentID)
        assertEquals("tok-dana-trial", agentInfo.apiToken)
        assertEquals("Dana", agentInfo.firstName)
        // A successful login also stores signedIn in app preferences.
        assertEquals(true, BaseApplication.appPreferences.getBoolean("signedIn", false))
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        try {
            AuthService().authenticate("dana", "not-her-password")
            fail("a wrong password logs in")
        } catch (e: AldeVexException) {
            assertEquals("Invalid username or password.", e.message)
        }
    }

    @Test
    fun subscriptionStateGivesTheCodeTheLoginScreenReads() {
        // The code for each subscription state is 0, 1 or 2. The username is passed as the
        // assertion message, so a failure names the account.
        val expected = mapOf("dana.meridian" to 0, "marcus" to 1, "priya" to 2)
        val passwords = mapOf("dana.meridian" to "meridian-pass", "marcus" to "marcus-pass", "priya" to "priya-pass")
        for ((username, code) in expected) {
            try {
                AuthService().authenticate(username, passwords.getValue(username))
                fail("$username logs in without a subscription")
            } catch (e: ExpiredSubscriptionException) {
                assertEquals(username, code, e.errorCode)
            }
        }
    }

    @Test
    fun agentWithoutSubscriptionStartsTheTrialOnceAndLogsIn() {
        try {
            AuthService().authenticate("dana.meridian", "meridian-pass")
            fail("an agent without a subscription logs in")
        } catch (e: ExpiredSubscriptionException) {
            assertEquals(ExpiredSubscriptionException.NO_SUBSCRIPTION, e.errorCode)
            // The trial is started with the email address carried by the exception.
            AgentApiClient.getInstance().startTrial("dana.meridian", e.emailAddress)
        }

        assertEquals("success", AuthService().authenticate("dana.meridian", "meridian-pass").status)
        // A second trial for the same user is refused, whatever email address is given.
        assertThrows(AldeVexException::class.java) { AgentApiClient.getInstance().startTrial("dana.meridian", "dana.whitfield@example.com") }
    }
}
