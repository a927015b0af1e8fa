/*
 * Keeps the MLS login credentials, and the settings for unlocking them with a security PIN or a
 * fingerprint, in the app preferences, and picks which unlock dialog to show. The password is
 * saved encrypted under a key that is itself stored in preferences: either a hash of the PIN or a
 * token from FingerprintHelper. So the key must be switched before the password is saved again
 * with it. A password typed in this session sits in passwordInput and overrides the stored one
 * through the combined LiveData chain that ends in mlsCredentialsLD. Dialogs report back through
 * SecurityCallbacks, and awaitAuthentication turns those calls into a suspending Boolean.
 */
package com.aldevex.security.util

import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.BaseApplication
import com.aldevex.StringResources2
import com.aldevex.fragments.FingerprintAuthFragment
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.MlsLoginDialogFragment2
import com.aldevex.fragments.PinDialogFragment
import com.aldevex.security.SecurityCallbacks
import com.aldevex.security.expiry.AuthConstants
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.mutableLiveData
import g.h.a.a.f_2
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

object MlsAuthenticationUtil {
    /**
     * Preference keys. The password value is ciphertext, the PIN value is a hash, and the
     * encryption key is stored as given beside them.
     */
    private const val PREF_CREDENTIALS_USERNAME = "mlsCredentialsUsername"
    private const val PREF_CREDENTIALS_PASSWORD = "mlsCredentialsPassword"
    private const val PREF_CREDENTIALS_HAS_SAVED_FINGERPRINT = "mlsCredentialsHasSavedFingerPrint"
    private const val PREF_CREDENTIALS_SECURITY_PIN = "mlsCredentialsSecurityPin"
    private const val PREF_CREDENTIALS_SECURITY_PIN_FAILURES = "mlsCredentialsSecurityPinFailures"
    private const val PREF_CREDENTIALS_LAST_LOGIN = "mlsCredentialsLastLogin"
    private const val PREF_CREDENTIALS_CHOOSER_BEEN_SHOWN = "mlsCredentialsHasChooserBeenShown"
    private const val PREF_CREDENTIALS_SECURITY_PIN_INACTIVE = "mlsCredentialsSecurityPinInactive"
    private const val PREF_ENCRYPTION_KEY = "mlsCredentialsEncryption"

    /**
     * Each stored value is decrypted with encryptionKey, which is read from preferences again on
     * every mapping, so a key change alters later results.
     */
    private val storedPasswordLD: LiveData<String?> =
        f_2.d(
            BaseApplication.appPreferences,
            PREF_CREDENTIALS_PASSWORD,
            ""
        ).map { pswd -> CryptoUtils.decrypt(pswd, encryptionKey) }

    /**
     * Password typed in this session, held in memory; it reaches preferences only through
     * restoreCredentials.
     */
    @JvmStatic
    val passwordInput: MutableLiveData<String?> = mutableLiveData()
    /**
     * A non-empty typed password wins. For example, stored "abc" with typed "" or null gives
     * "abc", while typed "xyz" gives "xyz".
     */
    private val mlsPasswordLD =
        storedPasswordLD.combine(passwordInput) { pswdFromPrefs, pswdFromInput ->
            if (pswdFromInput.isNullOrEmpty()) {
                return@combine pswdFromPrefs
            }
            pswdFromInput
        }
    /**
     * Pairs the username with the chosen password; getCredentials reads the sources directly when
     * this has no value.
     */
    private val mlsCredentialsLD =
        usernameLiveData().combine(mlsPasswordLD) { username, password ->
            MlsCredentials(username, password)
        }

    /**
     * The fingerprint token replaces the encryption key, and fingerprint unlock becomes the first
     * choice in requestAuthentication. A password encrypted under the old key has to be saved
     * again, as the chooser dialog does.
     */
    @JvmStatic
    fun enableFingerprint() {
        saveEncryptionKey(FingerprintHelper.getFingerprintToken())
        setHasSavedFingerPrint(true)
        setSecurityPinInactive(false)
    }

    /**
     * Timestamp that isLastLoginExpired compares against.
     */
    @JvmStatic
    fun updateLastLogin() {
        with(BaseApplication.appPreferences.edit()) {
            putLong(PREF_CREDENTIALS_LAST_LOGIN, System.currentTimeMillis())
            apply()
        }
    }

    /**
     * Refuses to store a non-empty password without a key: password "x" with key "" writes
     * nothing, while an empty password is written even with an empty key. The key is saved
     * together with the ciphertext so the two stay matched.
     */
    private fun savePasswordEncrypted(password: String, encryptionKey: String) {
        if (encryptionKey.isEmpty() && password.isNotEmpty()) {
            return
        }
        with(BaseApplication.appPreferences.edit()) {
            putString(
                PREF_CREDENTIALS_PASSWORD,
                CryptoUtils.encrypt(password, encryptionKey)
            )
            putString(PREF_ENCRYPTION_KEY, encryptionKey)
            apply()
        }
    }

    @JvmStatic
    fun saveUsername(username: String) {
        with(BaseApplication.appPreferences.edit()) {
            putString(PREF_CREDENTIALS_USERNAME, username)
            apply()
        }
    }

    /**
     * The PIN hash serves both as the stored PIN and as the new encryption key, so
     * isSecurityPinValid and decryption depend on the same value.
     */
    @JvmStatic
    fun saveSecurityPin(pin: String) {
        val pinKey = CryptoUtils.hashPassword(pin)
        saveEncryptionKey(pinKey)
        with(BaseApplication.appPreferences.edit()) {
            putString(PREF_CREDENTIALS_SECURITY_PIN, pinKey)
            apply()
        }
    }

    @JvmStatic
    fun saveEncryptionKey(encryptionKey: String?) {
        with(BaseApplication.appPreferences.edit()) {
            putString(PREF_ENCRYPTION_KEY, encryptionKey)
            apply()
        }
    }

    @JvmStatic
    fun setChooserBeenShown(chooserBeenShown: Boolean) {
        with(BaseApplication.appPreferences.edit()) {
            putBoolean(PREF_CREDENTIALS_CHOOSER_BEEN_SHOWN, chooserBeenShown)
            apply()
        }
    }

    /**
     * LiveData values must be set on the main thread, so this posts the change. The new value is
     * visible only after the main thread runs the launched block, not when this call returns.
     */
    @JvmStatic
    fun setMlsPassword(password: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            passwordInput.value = password
        }
    }

    @JvmStatic
    fun setSecurityPinInactive(isInactive: Boolean) {
        with(BaseApplication.appPreferences.edit()) {
            putBoolean(PREF_CREDENTIALS_SECURITY_PIN_INACTIVE, isInactive)
            apply()
        }
    }

    /**
     * Read back by getSecurityPinFailures; nothing here bounds the count.
     */
    @JvmStatic
    fun setSecurityPinFailures(numFailures: Int) {
        with(BaseApplication.appPreferences.edit()) {
            putInt(PREF_CREDENTIALS_SECURITY_PIN_FAILURES, numFailures)
            apply()
        }
    }

    private fun setHasSavedFingerPrint(hasSavedFingerPrint: Boolean) {
        with(BaseApplication.appPreferences.edit()) {
            putBoolean(PREF_CREDENTIALS_HAS_SAVED_FINGERPRINT, hasSavedFingerPrint)
            apply()
        }
    }

    /**
     * Reuses a dialog already present under the tag and only swaps its listener, so repeated
     * requests do not stack a second dialog.
     */
    private fun showFingerprintFragment(
        fragmentManager: FragmentManager,
        callback: SecurityCallbacks
    ) {
        val existingFragment =
            FragmentNavigator.findFragment(fragmentManager, FingerprintAuthFragment.TAG) as FingerprintAuthFragment?
        if (existingFragment == null) {
            FragmentNavigator.showDialog(fragmentManager, FingerprintAuthFragment.newInstance(callback))
        } else {
            existingFragment.setAuthListener(callback)
        }
    }

    private fun showLoginFragment(
        fragmentManager: FragmentManager,
        callback: SecurityCallbacks
    ) {
        val existingFragment =
            FragmentNavigator.findFragment(fragmentManager, MlsLoginDialogFragment2.TAG) as MlsLoginDialogFragment2?

        if (existingFragment == null) {
            FragmentNavigator.showDialog(fragmentManager, MlsLoginDialogFragment2.newInstance(callback))
        } else {
            // Existing fragment still exists. We can set our new callback as the listener.
            existingFragment.setListener(callback)
        }
    }

    /**
     * Suspends until the login dialog reports back: true on success, false on cancel or error.
     */
    @JvmStatic
    suspend fun awaitAuthentication(context: Context, fragmentManager: FragmentManager): Boolean {
        val isAuthenticated = suspendCancellableCoroutine<Boolean> { cont ->
            showLoginFragment(fragmentManager, object : SecurityCallbacks {
                override fun onAuthenticated() {
                    cont.resume(true)
                }

                override fun onAuthenticationCancelled() {
                    cont.resume(false)
                }

                override fun onError() {
                    cont.resume(false)
                }
            })
        }

        return isAuthenticated
    }

    /**
     * Order of checks: a saved fingerprint wins; a PIN is used only when one exists and is flagged
     * inactive; every other case falls back to the full login dialog.
     */
    @JvmStatic
    fun requestAuthentication(context: Context, manager: FragmentManager, callback: SecurityCallbacks) {
        when {
            hasSavedFingerPrint() -> showFingerprintFragment(manager, callback)
            hasSecurityPin() && isSecurityPinInactive() -> {
                // The chooser appears only on API 23 and up, when FingerprintHelper reports
                // fingerprint available and it has not been answered yet. Cancelling it does not
                // set the shown flag, so it appears again on the next request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && FingerprintHelper.isFingerprintAvailable()
                    && !hasChooserBeenShown()) {
                    // Allow choosing to use fingerprint or stick with the security PIN
                    MaterialAlertDialogBuilder(context)
                        .setTitle(StringResources2.fingerprint_available_title)
                        .setMessage(StringResources2.fingerprint_available_description)
                        .setPositiveButton(StringResources2.fingerprint_use_fingerprint) { _, _ ->
                            setChooserBeenShown(true)
                            // Decrypted before enableFingerprint swaps the key, because afterwards
                            // the ciphertext no longer matches the key in preferences.
                            val storedPassword = CryptoUtils.decrypt(
                                BaseApplication.appPreferences.getString(PREF_CREDENTIALS_PASSWORD, "") ?: "", encryptionKey
                            )
                            enableFingerprint()
                            // A typed password is saved again under the fingerprint token first.
                            // Only when there is none is the stored password re-encrypted, here
                            // with the token read back as the new encryptionKey.
                            if (!restoreCredentials() && !storedPassword.isNullOrEmpty()) {
                                savePasswordEncrypted(storedPassword, encryptionKey ?: "")
                            }
                            showFingerprintFragment(manager, callback)
                        }
                        .setNegativeButton(StringResources2.fingerprint_use_pin) { _, _ ->
                            setChooserBeenShown(true)
                            showPinChallengeFragment(manager, callback)
                        }
                        .setOnCancelListener {
                            // Dismissing the chooser falls back to the PIN for this request.
                            showPinChallengeFragment(manager, callback)
                        }
                        .show()
                } else {
                    showPinChallengeFragment(manager, callback)
                }
            }
            else -> showLoginFragment(manager, callback)
        }
    }

    private fun showPinChallengeFragment(fragmentManager: FragmentManager, callback: SecurityCallbacks) {
        val existingFragment =
            FragmentNavigator.findFragment(fragmentManager, PinDialogFragment.TAG) as PinDialogFragment?
        if (existingFragment == null) {
            FragmentNavigator.showDialog(fragmentManager, PinDialogFragment.newInstance(callback))
        } else {
            existingFragment.setCallback(callback)
        }
    }

    /**
     * Runs on the main thread because it may show a dialog. It prompts only when the username or
     * password is empty; otherwise it returns true at once.
     */
    @JvmStatic
    suspend fun checkMLSAuthentication(context: Context, fragmentManager: FragmentManager): Boolean {
        val isAuthenticated = withContext(Dispatchers.Main) {
            if (!getCredentials().hasCredentials()) {
                awaitAuthentication(context, fragmentManager)
            } else {
                true
            }
        }

        return isAuthenticated
    }

    /**
     * Only the flag is removed; the token stays as the encryption key until clearPassword or
     * clearSecurityPin runs.
     */
    @JvmStatic
    fun clearFingerprint() {
        with(BaseApplication.appPreferences.edit()) {
            remove(PREF_CREDENTIALS_HAS_SAVED_FINGERPRINT)
            apply()
        }
    }

    /**
     * The key goes too, so a later non-empty password is refused by savePasswordEncrypted until
     * saveSecurityPin or enableFingerprint stores a new key.
     */
    @JvmStatic
    fun clearPassword() {
        with(BaseApplication.appPreferences.edit()) {
            remove(PREF_CREDENTIALS_PASSWORD)
            remove(PREF_ENCRYPTION_KEY)
            apply()
        }
    }

    /**
     * Also drops the encryption key, which the fingerprint path shares.
     */
    @JvmStatic
    fun clearSecurityPin() {
        with(BaseApplication.appPreferences.edit()) {
            remove(PREF_CREDENTIALS_SECURITY_PIN)
            remove(PREF_ENCRYPTION_KEY)
            remove(PREF_CREDENTIALS_SECURITY_PIN_INACTIVE)
            apply()
        }
    }

    /**
     * A missing timestamp defaults to exactly the cutoff, and the cutoff itself counts as expired.
     * With time 30 in minutes, the cutoff is now minus 1,800,000 ms: a login 10 minutes ago is not
     * expired, one 31 minutes ago is, and a missing login is.
     */
    @JvmStatic
    @JvmOverloads
    fun isLastLoginExpired(time: Long, timeUnit: TimeUnit = AuthConstants.EXPIRY_UNIT): Boolean {
        val sharedPreferences = BaseApplication.appPreferences
        val currentTimeMillis = System.currentTimeMillis()
        val lastLogin = sharedPreferences.getLong(
            PREF_CREDENTIALS_LAST_LOGIN, currentTimeMillis - timeUnit.toMillis(time)
        )
        return lastLogin <= currentTimeMillis - timeUnit.toMillis(time)
    }

    /**
     * Returns "" when none is stored, so the null check in restoreCredentials passes and
     * savePasswordEncrypted then drops a non-empty password.
     */
    @JvmStatic
    val encryptionKey: String?
        get() = BaseApplication.appPreferences.getString(PREF_ENCRYPTION_KEY, "")

    /**
     * While nothing observes the combined value (a background caller), the credentials are read
     * from the same sources: a typed password wins over the decrypted stored one.
     */
    @JvmStatic
    fun getCredentials(): MlsCredentials =
        mlsCredentialsLD.value ?: MlsCredentials(
            username,
            passwordInput.value.takeUnless { it.isNullOrEmpty() } ?: CryptoUtils.decrypt(
                BaseApplication.appPreferences.getString(PREF_CREDENTIALS_PASSWORD, "") ?: "", encryptionKey
            )
        )

    /**
     * Exposed for observers; while it holds a value, getCredentials returns that value directly.
     */
    @JvmStatic
    val credentialsLiveData: MediatorLiveData<MlsCredentials>
        get() = mlsCredentialsLD

    /**
     * Holds the password chosen by mlsPasswordLD, not a username, and can be null.
     */
    @JvmStatic
    val storedCredentials: String?
        get() = mlsPasswordLD.value

    private fun getSecurityPin(): String? =
        BaseApplication.appPreferences.getString(PREF_CREDENTIALS_SECURITY_PIN, "")

    @JvmStatic
    fun getSecurityPinFailures() =
        BaseApplication.appPreferences.getInt(PREF_CREDENTIALS_SECURITY_PIN_FAILURES, 0)

    /**
     * Reads the preferences file named "APP_PREFS" directly instead of going through
     * appPreferences.
     */
    @JvmStatic
    val username: String?
        get() = BaseApplication.app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
            .getString(PREF_CREDENTIALS_USERNAME, "")

    private fun usernameLiveData(): LiveData<String?> = f_2.d(
        BaseApplication.appPreferences, PREF_CREDENTIALS_USERNAME,
        ""
    )

    @JvmStatic
    fun hasChooserBeenShown(): Boolean =
        BaseApplication.appPreferences.getBoolean(PREF_CREDENTIALS_CHOOSER_BEEN_SHOWN, false)

    @JvmStatic
    fun hasSavedFingerPrint() =
        BaseApplication.appPreferences.getBoolean(PREF_CREDENTIALS_HAS_SAVED_FINGERPRINT, false)

    @JvmStatic
    fun hasSecurityPin() = !getSecurityPin().isNullOrEmpty()

    @JvmStatic
    fun isSecurityPinInactive() =
        BaseApplication.appPreferences.getBoolean(PREF_CREDENTIALS_SECURITY_PIN_INACTIVE, false)

    /**
     * Checks against the stored hash through CryptoUtils.verifyHash, since the plain PIN is never
     * stored.
     */
    @JvmStatic
    fun isSecurityPinValid(pinToCheck: String): Boolean {
        val securityPin = getSecurityPin()
        return if (securityPin != null) CryptoUtils.verifyHash(pinToCheck, securityPin) else false
    }

    /**
     * Removes every credential key except the PIN failure counter, then clears the typed password
     * asynchronously through setMlsPassword.
     */
    @JvmStatic
    fun clearAllCredentials() {
        with(BaseApplication.appPreferences.edit()) {
            remove(PREF_CREDENTIALS_USERNAME)
            remove(PREF_CREDENTIALS_PASSWORD)
            remove(PREF_ENCRYPTION_KEY)
            remove(PREF_CREDENTIALS_HAS_SAVED_FINGERPRINT)
            remove(PREF_CREDENTIALS_SECURITY_PIN)
            remove(PREF_ENCRYPTION_KEY)
            remove(PREF_CREDENTIALS_SECURITY_PIN_INACTIVE)
            remove(PREF_CREDENTIALS_LAST_LOGIN)
            remove(PREF_CREDENTIALS_CHOOSER_BEEN_SHOWN)
            apply()
        }
        setMlsPassword(null)
    }

    /**
     * Attempt to restore the MLS credentials to SharedPreferences
     *
     * @return true if MLS credentials were restored to SharedPreferences
     */
    @JvmStatic
    fun restoreCredentials(): Boolean {
        // Only a password typed in this session counts. It is saved under whatever key preferences
        // hold at that moment, for example the PIN hash after saveSecurityPin or the token after
        // enableFingerprint.
        val password = passwordInput.value
        val encryptionKey = encryptionKey
        if (!password.isNullOrEmpty() && encryptionKey != null) {
            savePasswordEncrypted(password, encryptionKey)
            return true
        }

        return false
    }

}
