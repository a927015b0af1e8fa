/*
 * Each test writes branding into appPreferences, pushes it into AppConfig and calls
 * ShareUtil.tryShareApp. It then waits for the chooser the call starts and checks the subject and
 * text of the wrapped send intent. The call gives false in both cases that have a customer short
 * code and true in the case without one. In every case the chooser is reached only through
 * sharedIntent, which keeps idling the main looper until the chooser appears.
 */
package com.aldevex.util

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * "Share this app": the chooser's subject and text, from the agent's share texts on the stand-in
 * when the app has a customer short code, else from the settings and default strings.
 */
@RunWith(RobolectricTestRunner::class)
class ShareUtilTest {
    @get:Rule
    val standIn = StandInRule()

    private val application: Application get() = BaseApplication.app

    /** The app's branding as the login / agent screens leave it in appPreferences, and its short code. */
    private fun brand(agentId: String?, agentName: String?, customerShortCode: String) {
        // commit writes at once, and a null agentId removes that key. agentHostName is always
        // dwhitfield, which is why both short-code cases link to /app/dwhitfield while the
        // consumer case links only to /app/.
        BaseApplication.appPreferences.edit()
            .putString("agentId", agentId)
            .putString("agentName", agentName)
            .putString("agentHostName", "dwhitfield")
            .putString("mraCustomerShortCode", customerShortCode)
            .commit()
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
    }

    /** The send intent of the chooser the share started, once the share request has answered. */
    private fun sharedIntent(): Intent {
        // Polls for up to 10 seconds. Each pass runs the queued main-thread work, so work posted
        // by the share request can start the chooser, then sleeps 20 ms. When time runs out, check
        // throws IllegalStateException.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(application).nextStartedActivity?.let { chooser ->
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                // The chooser carries the ACTION_SEND intent as EXTRA_INTENT, and the subject and
                // text are on that inner intent.
                return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
            }
            check(System.currentTimeMillis() < deadline) { "no share chooser was started" }
            Thread.sleep(20)
        }
    }

    @Test
    fun brandedAgentSharesTheAgentsTextsFromTheServer() {
        brand("2041", "Dana Whitfield", "aldevex")

        assertFalse(ShareUtil.tryShareApp(application))

        val send = sharedIntent()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Search homes with Dana Whitfield", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Search homes for sale with Dana Whitfield of Foothill Realty Group: ${standIn.server.url()}/app/dwhitfield",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun unknownAgentFallsBackToTheAgentModeDefaults() {
        brand("9999", "Pat Doe", "aldevex")

        assertFalse(ShareUtil.tryShareApp(application))

        val send = sharedIntent()
        assertEquals("The Aldevex Realty home search app from Pat Doe", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Search homes for sale with the Aldevex Realty app: ${standIn.server.url()}/app/dwhitfield",
            send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
    }

    @Test
    fun consumerWithoutShortCodeSharesTheAppAtOnce() {
        brand(null, "", "")

        assertTrue(ShareUtil.tryShareApp(application))

        val send = sharedIntent()
        assertEquals("The Aldevex Realty home search app", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Find homes for sale with the Aldevex Realty app: ${standIn.server.url()}/app/",
            send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
    }
}
