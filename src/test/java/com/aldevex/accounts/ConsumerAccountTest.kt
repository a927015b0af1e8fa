/*
 * Exercises the consumer account dialogs on the main screen against StandInServer: registration
 * and a repeat sign-in, the automatic logout, form checks with a password reset, and the VOW terms
 * for sold listings. The helpers wait for a dialog fragment with a given tag to be showing, then
 * work on views inside its dialog. Outcomes are checked through SessionManager, SecurityManager,
 * alert messages and the mail the server records.
 */
package com.aldevex.accounts

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.events.NotificationEventBus
import com.aldevex.events.UserAccountEvent
import com.aldevex.fragments.AccountLoginFragment
import com.aldevex.fragments.ForgotPasswordFragment
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.LoginFragment
import com.aldevex.fragments.RegistrationDialogFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.fragments.VowLoginFragment
import com.aldevex.fragments.VowTermsDialogFragment
import com.aldevex.security.SecurityManager
import com.aldevex.session.SessionManager
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import com.aldevex.util.LocationHelper
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * A consumer registers and signs in again from the main screen, a wrong password is
 * refused; the password reset; VOW access for sold listings.
 */
@RunWith(RobolectricTestRunner::class)
class ConsumerAccountTest {
    @get:Rule
    val standIn = StandInRule()

    private lateinit var screen: FragmentActivity

    @Before
    fun openMainScreen() {
        // JUnit runs the rule's before ahead of this, so the main screen starts against the new
        // app and server.
        screen = startMainScreen()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : DialogFragment> shown(tag: String): T {
        // Ready means a fragment with that tag is a DialogFragment whose dialog is showing; the
        // cast to T is unchecked.
        waitFor { (screen.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return screen.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * This searches the dialog's own view tree, since a DialogFragment's views are not in the
     * activity's tree; a missing dialog throws.
     */
    private fun DialogFragment.find(id: Int): View = dialog!!.findViewById(id)

    private fun DialogFragment.type(id: Int, text: String) {
        (find(id) as TextView).text = text
    }

    /**
     * This reads the most recent alert and fails if no alert has been shown.
     */
    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun registeredConsumerSignsInAgainAndAWrongPasswordIsRefused() {
        NotificationEventBus.post(UserAccountEvent.UserAccountAction.REGISTER)
        // The loop after this looks up the fields by the view IDs 1 to 6, using i + 1 for each
        // index.
        val registration = shown<RegistrationDialogFragment>(RegistrationDialogFragment.TAG)
        // The form's fields in the order of mraUserRegistrationFieldList.
        listOf("Robin", "Hale", "robin.hale@example.org", "(208) 555-0123", "robin123", "robin123").forEachIndexed { i, value ->
            (registration.find(i + 1) as TextInputLayout).editText!!.setText(value)
        }
        registration.find(R.id.btn_register).performClick()
        // Registering opens the VOW terms, which must be accepted before the registration dialog
        // goes away.
        shown<VowTermsDialogFragment>(VowTermsDialogFragment.TAG).find(R.id.btn_accept).performClick()
        waitFor { !registration.isAdded }
        assertTrue(SessionManager.isLoggedIn())

        // This ends the session only; the sign-in form still comes up with the registered email
        // filled in.
        SessionManager.clearSession()
        NotificationEventBus.post(UserAccountEvent.UserAccountAction.LOGIN)
        val signIn = shown<SignInDialogFragment>(SignInDialogFragment.TAG)
        assertEquals("robin.hale@example.org", (signIn.find(R.id.email_address) as TextView).text.toString())
        signIn.type(R.id.password, "not-robins")
        signIn.find(R.id.btn_login).performClick()
        // The alert is the refusal; the session stays closed and the same dialog stays open for a
        // second try.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Wrong email or password.", latestMessage())
        assertFalse(SessionManager.isLoggedIn())

        signIn.type(R.id.password, "robin123")
        signIn.find(R.id.btn_login).performClick()
        waitFor { !signIn.isAdded }
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    @Config(instrumentedPackages = ["com.aldevex"]) // the app reads Robolectric's clock
    fun aConsumersLoginEndsAfterTheAutoLogoutTime() {
        SessionManager.saveSession("casey", "casey-pass", com.aldevex.http.LoginClient().login("casey", "casey-pass"), true)
        assertTrue(SecurityManager.isLoggedIn())
        // Moving the clock is the only change between the two checks.
        ShadowSystemClock.advanceBy(Duration.ofHours(7)) // mraAutoLogoutTime: 6
        assertFalse(SecurityManager.isLoggedIn())
    }

    @Test
    fun emptyLoginFieldsAreRefusedAndAResetGoesToAKnownEmail() {
        val login = LoginFragment()
        FragmentNavigator.showDialog(screen.supportFragmentManager, login)
        // With both fields empty the error shows at once, so no wait is needed before reading it.
        shown<LoginFragment>(LoginFragment.TAG).find(R.id.login_button).performClick()
        assertEquals("ENTER AN EMAIL AND PASSWORD", (login.find(R.id.error_text) as TextView).text.toString())

        val forgot = ForgotPasswordFragment.newInstance(false)
        FragmentNavigator.showDialog(screen.supportFragmentManager, forgot)
        // The form itself refuses the first address before any request is made, so its error is
        // read right away.
        shown<ForgotPasswordFragment>(ForgotPasswordFragment.TAG).type(R.id.email_field, "casey.morgan@example")
        forgot.find(R.id.reset_password_button).performClick()
        assertEquals("ENTER A VALID EMAIL", (forgot.find(R.id.error_text) as TextView).text.toString())
        forgot.type(R.id.email_field, "casey.morgan@example.net")
        forgot.find(R.id.reset_password_button).performClick()
        // The reset goes to the server, so the success message appears only after the server
        // answers.
        waitFor { forgot.find(R.id.success_message).visibility == View.VISIBLE }
        // The server records each mail it sends, and the last one must be the reset.
        assertEquals("password-reset", standIn.server.state().mails.last()["kind"])
    }

    @Test
    fun soldListingsAskASignedInConsumerToAcceptTheVowTerms() {
        SessionManager.saveSession("casey", "casey-pass", com.aldevex.http.LoginClient().login("casey", "casey-pass"), true)
        // Before accepting the terms, a signed-in consumer has no VOW access.
        assertFalse(LocationHelper.hasVowAccess())

        LocationHelper.showVowAgreement(screen.supportFragmentManager, FilterCriteria())
        // The VOW login dialog is found under AccountLoginFragment's tag.
        shown<VowLoginFragment>(AccountLoginFragment.TAG)
        shown<VowTermsDialogFragment>(VowTermsDialogFragment.TAG).find(R.id.btn_accept).performClick()
        // Accepting sends a verification mail to the consumer's address; waiting for it makes sure
        // the access check below runs after the server has answered.
        waitFor { standIn.server.state().mails.any { it["kind"] == "verification" && it["to"] == "casey.morgan@example.net" } }
        assertTrue(LocationHelper.hasVowAccess())
    }
}
