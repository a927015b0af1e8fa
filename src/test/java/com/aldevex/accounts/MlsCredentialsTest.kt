/*
 * Exercises MlsAuthenticationUtil's credential flow: an MLS password checked by the server, kept
 * encrypted in app preferences behind a four-digit PIN, and unlocked later by the PIN or a
 * fingerprint. Each test calls requestAuthentication with the shared callbacks object. It then
 * drives whichever dialog appears through the dialog, view and type helpers, and waits on the
 * outcomes list those callbacks fill. keepPasswordBehindPin seeds a stored password and PIN
 * directly, so a test can start at the unlock step. fingerprintReader prepares the keystore and
 * Robolectric's fingerprint shadow before a fingerprint path is tried.
 */
package com.aldevex.accounts

import android.Manifest
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.fragments.FingerprintAuthFragment
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.MlsCartsFragment
import com.aldevex.fragments.MlsLoginDialogFragment2
import com.aldevex.fragments.PinDialogFragment
import com.aldevex.security.SecurityCallbacks
import com.aldevex.security.SecurityManager
import com.aldevex.security.util.CryptoUtils
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The MLS password checked by the stand-in's MLS, kept encrypted behind a PIN, unlocked with
 * the PIN or the device's fingerprint (Robolectric's fingerprint shadow).
 */
@RunWith(RobolectricTestRunner::class)
class MlsCredentialsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Records callback results in call order, so a test can assert that exactly one authenticated
     * arrived. Tests clear it before a second request.
     */
    private val outcomes = mutableListOf<String>()
    /**
     * A single callbacks object serves every requestAuthentication call in a test, so results from
     * two requests would mix without the clear.
     */
    private val callbacks = object : SecurityCallbacks {
        override fun onAuthenticated() { outcomes += "authenticated" }
        override fun onAuthenticationCancelled() { outcomes += "cancelled" }
        override fun onError() { outcomes += "error" }
    }
    private lateinit var screen: FragmentActivity

    @Before
    fun logInAsAgent() {
        // The agent login keeps the agent's MLS user name (dwhitfield).
        SecurityManager.instance!!.login("dana", "dana-pass")
        screen = startMainScreen()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : DialogFragment> dialog(tag: String): T {
        // The fragment is cast to DialogFragment directly, so a non-dialog fragment under the tag
        // throws. A dialog not yet created keeps the loop polling.
        waitFor { screen.supportFragmentManager.findFragmentByTag(tag)?.let { (it as DialogFragment).dialog?.isShowing } == true }
        return screen.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Throws if the dialog has not been created, so it is only used after dialog() has waited for
     * it to show.
     */
    private fun DialogFragment.view(id: Int): View = dialog!!.findViewById(id)

    private fun DialogFragment.type(id: Int, text: String) {
        (view(id) as TextView).text = text
    }

    /**
     * Writes one digit into each of the four PIN boxes in order, so a PIN longer than four digits
     * throws IndexOutOfBounds. The create test calls it twice, once for the PIN and once to
     * confirm it.
     */
    private fun PinDialogFragment.enter(pin: String) = pin.forEachIndexed { i, digit ->
        type(listOf(R.id.pin_number_1, R.id.pin_number_2, R.id.pin_number_3, R.id.pin_number_4)[i], digit.toString())
    }

    /**
     * Starts the request and submits the form but does not wait for the result, so callers check
     * outcomes or the error text themselves.
     */
    private fun logInToMls(password: String): MlsLoginDialogFragment2 {
        MlsAuthenticationUtil.requestAuthentication(screen, screen.supportFragmentManager, callbacks)
        val login = dialog<MlsLoginDialogFragment2>(MlsLoginDialogFragment2.TAG)
        // The user name is already filled in from the agent login, so only the password is typed.
        assertEquals("dwhitfield", (login.view(R.id.username) as TextView).text.toString())
        login.type(R.id.password, password)
        login.view(R.id.login_button).performClick()
        return login
    }

    @Test
    fun mlsPasswordIsKeptEncryptedBehindAPinThatUnlocksIt() {
        val login = logInToMls("not-the-password")
        // The password check finishes asynchronously, so the error text is awaited before its
        // wording is compared.
        waitFor { (login.view(R.id.error_text) as TextView).text.isNotEmpty() }
        assertEquals("Incorrect password", (login.view(R.id.error_text) as TextView).text.toString())

        login.type(R.id.password, "matrix-pass-41")
        login.view(R.id.login_button).performClick()
        waitFor { "authenticated" in outcomes }

        // After a successful first login the PIN creation dialog appears, and its confirm button
        // is pressed before the digits are typed.
        val create = dialog<PinDialogFragment>(PinDialogFragment.TAG)
        create.view(R.id.button_create_pin_confirm).performClick()
        create.enter("2468")
        create.enter("2468")
        waitFor { create.view(R.id.success_container).visibility == View.VISIBLE }
        // The preference holds ciphertext: it differs from the plain password but decrypts back to
        // it with MlsAuthenticationUtil.encryptionKey.
        val stored = BaseApplication.appPreferences.getString("mlsCredentialsPassword", null)!!
        assertNotEquals("matrix-pass-41", stored)
        assertEquals("matrix-pass-41", CryptoUtils.decrypt(stored, MlsAuthenticationUtil.encryptionKey))
        create.view(android.R.id.closeButton).performClick()
        waitFor { !create.isAdded }

        outcomes.clear()
        MlsAuthenticationUtil.requestAuthentication(screen, screen.supportFragmentManager, callbacks)
        val unlock = dialog<PinDialogFragment>(PinDialogFragment.TAG)
        // A wrong PIN leaves the dialog open and shows the remaining attempts, 4 after this one
        // miss.
        unlock.enter("1357")
        assertEquals("Incorrect PIN. 4 Remaining Attempts", (unlock.view(R.id.error_text) as TextView).text.toString())
        unlock.enter("2468")
        waitFor { outcomes == listOf("authenticated") }
        // Once the PIN unlocks the stored copy, getCredentials returns the decrypted password.
        assertEquals("matrix-pass-41", MlsAuthenticationUtil.getCredentials().password)
    }

    /** The MLS password typed once and kept encrypted behind the PIN 2468. */
    private fun keepPasswordBehindPin() {
        MlsAuthenticationUtil.saveUsername("dwhitfield")
        MlsAuthenticationUtil.setMlsPassword("matrix-pass-41")
        // passwordInput updates asynchronously after setMlsPassword, so the value is awaited
        // before the PIN is saved.
        waitFor { MlsAuthenticationUtil.passwordInput.value != null }
        MlsAuthenticationUtil.saveSecurityPin("2468")
        MlsAuthenticationUtil.setSecurityPinInactive(true)
        MlsAuthenticationUtil.restoreCredentials()
    }

    @Test
    fun anMlsLoginOlderThanFourHoursIsUnlockedWithThePinBeforeTheCartsLoad() {
        keepPasswordBehindPin()
        // The last login is stamped now and the shadow clock moved five hours ahead, so opening
        // the carts first asks for the PIN.
        MlsAuthenticationUtil.updateLastLogin()
        ShadowSystemClock.advanceBy(Duration.ofHours(5))

        FragmentNavigator.showFragment(screen.supportFragmentManager, MlsCartsFragment.newInstance())
        // Entering the right PIN lets the carts load, and the test passes once the list has any
        // row.
        dialog<PinDialogFragment>(PinDialogFragment.TAG).enter("2468")
        val carts = screen.supportFragmentManager.findFragmentByTag(MlsCartsFragment.TAG)!!
        waitFor { (carts.view?.findViewById<android.widget.ListView>(android.R.id.list)?.adapter?.count ?: 0) > 0 }
    }

    private fun fingerprintReader(): ShadowFingerprintManager {
        // Installed before anything else, because the fingerprint path needs an Android keystore
        // and Robolectric provides none.
        AndroidKeyStoreStandIn.install()
        shadowOf(BaseApplication.app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        // Shadow.extract returns the shadow behind the app's FingerprintManager, which controls
        // hardware presence, enrolled prints and when a scan succeeds.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(BaseApplication.app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        return fingerprints
    }

    @Test
    fun theDevicesFingerprintUnlocksTheMlsLogin() {
        val fingerprints = fingerprintReader()

        logInToMls("matrix-pass-41")
        // On a device with a reader, the password login also saves the fingerprint unlock, so both
        // results are awaited.
        waitFor { "authenticated" in outcomes && MlsAuthenticationUtil.hasSavedFingerPrint() }

        outcomes.clear()
        MlsAuthenticationUtil.requestAuthentication(screen, screen.supportFragmentManager, callbacks)
        dialog<FingerprintAuthFragment>(FingerprintAuthFragment.TAG)
        // The shadow reports a successful scan to the listening FingerprintAuthFragment.
        fingerprints.authenticationSucceeds()
        waitFor { outcomes == listOf("authenticated") }
        assertTrue(MlsAuthenticationUtil.getCredentials().hasCredentials())
    }

    @Test
    fun choosingTheFingerprintAfterARestartKeepsTheStoredMlsPassword() {
        keepPasswordBehindPin()
        // After a restart only the encrypted password is kept.
        MlsAuthenticationUtil.setMlsPassword(null)
        waitFor { MlsAuthenticationUtil.passwordInput.value == null }
        val fingerprints = fingerprintReader()

        MlsAuthenticationUtil.requestAuthentication(screen, screen.supportFragmentManager, callbacks)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dialog<FingerprintAuthFragment>(FingerprintAuthFragment.TAG)
        fingerprints.authenticationSucceeds()
        waitFor { outcomes == listOf("authenticated") }
        // The password comes back from the encrypted copy in preferences, since the in-memory one
        // was cleared.
        assertEquals("matrix-pass-41", MlsAuthenticationUtil.getCredentials().password)
    }
}
