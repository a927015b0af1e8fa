/*
 * Registers a new consumer through RegistrationClient at the configured registration URL, then
 * logs in with LoginClient using the right password and a wrong one, against the StandInRule's
 * server.
 */
package com.aldevex.http

import com.aldevex.StandInRule
import com.aldevex.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountClientsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun newConsumerRegistersAndLogsIn() {
        val form = hashMapOf(
            "app" to "android", "first_name" to "Robin", "last_name" to "Hale",
            "email_address" to "robin.hale@example.org", "password" to "robin123"
        )
        // register may return null, hence the safe call before status.
        val registered = RegistrationClient().register(AppConfig.getInstance().getString("mraUserRegistrationUrl"), form)
        assertEquals("success", registered?.status)

        assertEquals("success", LoginClient().login("robin.hale@example.org", "robin123").status)
        val refused = LoginClient().login("robin.hale@example.org", "not-robins")
        assertEquals("error", refused.status)
        // A refused login has status error and carries errorType 2.
        assertEquals(2, refused.errorType)
    }
}
